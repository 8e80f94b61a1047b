package com.selnevik.quiz.Helpers;

import android.content.Intent;

import common.AppHelper;
import common.TokenUploader;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppHelper appHelper = AppHelper.INSTANCE;
        appHelper.log("bbb From: " + remoteMessage.getFrom());
        appHelper.log("bbb From: " + remoteMessage.getRawData());
        appHelper.log("bbb From: " + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();
        // Messages without a data payload carry no command and are ignored.
        if (!data.isEmpty()) {
            String doWhat = (String) remoteMessage.getData().get("doWhat");
            appHelper.log("bbb onMessageReceived what: " + doWhat);
            if ("liveMatch".equals(doWhat)) {
                String friendGoogleId = (String) remoteMessage.getData().get("friendGoogleID");
                String friendUserIdText = (String) remoteMessage.getData().get("friendUserID");
                String friendNameText = (String) remoteMessage.getData().get("friendName");
                long seekId = appHelper.parseLong((String) remoteMessage.getData().get("seekID"));
                String friendName = appHelper.sanitize(friendNameText);
                // A missing friendUserID becomes 0, which the check below treats as no challenge.
                long friendUserId = friendUserIdText != null ? appHelper.parseLong(friendUserIdText) : 0L;
                // A challenge is forwarded only for a positive user id; otherwise the message is
                // dropped without notice.
                if (friendUserId > 0) {
                    sendFriendChallengeBroadcast(friendUserId, friendGoogleId, friendName, seekId);
                    return;
                }
                return;
            } else if ("offlineMatch".equals(doWhat)) {
                sendOfflineMatchBroadcast();
            }
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        TokenUploader tokenUploader = new TokenUploader(this);
        AppHelper appHelper = AppHelper.INSTANCE;
        // Tokens that fail the validity check are not uploaded.
        if (appHelper.isValidString(token)) {
            tokenUploader.uploadToken(token);
        }
    }

    public final void sendFriendChallengeBroadcast(long friendUserId, String friendGoogleId, String friendName, long seekId) {
        // Outside the foreground the challenge is only logged; nothing is kept for later.
        if (isAppInForeground()) {
            AppHelper appHelper = AppHelper.INSTANCE;
            appHelper.log("bbb APP IS IN FOREGROUND");
            // The suffix is appended to the package name with no separator; receivers must
            // register exactly this string.
            String action = getPackageName() + "FRIEND_CHALLENGE_RECEIVED";
            Intent intent = new Intent(action);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("friendUserId", friendUserId);
            intent.putExtra("friendGoogleID", friendGoogleId);
            intent.putExtra("friendName", friendName);
            intent.putExtra("seekID", seekId);
            sendBroadcast(intent);
            appHelper.log("bbb broadcast sent");
            return;
        }
        AppHelper.INSTANCE.log("bbb APP IS NOT IN FOREGROUND");
    }

    public final void sendOfflineMatchBroadcast() {
        if (isAppInForeground()) {
            AppHelper appHelper = AppHelper.INSTANCE;
            appHelper.log("bbb handleOfflineMatch send broadcast");
            String action = getPackageName() + "OFFLINE_MATCH_UPDATE";
            appHelper.log("bbb action " + action);
            Intent intent = new Intent(action);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("handleOfflineMatch", "1");
            sendBroadcast(intent);
        }
    }

    public final boolean isAppInForeground() {
        AppHelper appHelper = AppHelper.INSTANCE;
        // Both package names are checked, so either variant being in front counts as foreground.
        return appHelper.isAppInForeground(this, "com.selnevik.quiz") || appHelper.isAppInForeground(this, "com.selnevik.quizpro");
    }
}

/*
 * Receives push messages and token refreshes. A data message's "doWhat" value picks the action.
 * With "liveMatch", it reads the friend fields and sends a friend-challenge broadcast, but only
 * when the friend user id is positive. With "offlineMatch", it sends an offline-match broadcast.
 * Both broadcasts go out only while a process named after one of two package names is in the
 * foreground; otherwise nothing is delivered and nothing is queued. A new token is saved to
 * settings when it isn't empty.
 */
package com.selnevik.quiz.Helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;
import app.util.SettingsStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils appHelper = AppUtils.INSTANCE;
        appHelper.logDebug("bbb From: " + remoteMessage.getFrom());
        appHelper.logDebug("bbb From: " + remoteMessage.getRawData());
        appHelper.logDebug("bbb From: " + remoteMessage.getData());
        // Messages with an empty data map are ignored. So is any "doWhat" value other than the two
        // handled below.
        Map<String, String> data = remoteMessage.getData();
        if (!data.isEmpty()) {
            String doWhat = (String) remoteMessage.getData().get("doWhat");
            appHelper.logDebug("bbb onMessageReceived what: " + doWhat);
            if ("liveMatch".equals(doWhat)) {
                String friendGoogleId = (String) remoteMessage.getData().get("friendGoogleID");
                String friendUserIdText = (String) remoteMessage.getData().get("friendUserID");
                String friendNameText = (String) remoteMessage.getData().get("friendName");
                // The seek id is parsed even if the challenge is later dropped. It is passed
                // through unchanged as the "seekID" extra.
                long seekId = appHelper.parseLongOrZero((String) remoteMessage.getData().get("seekID"));
                String friendName = appHelper.nullToEmpty(friendNameText);
                // A missing friendUserID gives 0, so that message is dropped just like one with a
                // non-positive id.
                long friendUserId = friendUserIdText != null ? appHelper.parseLongOrZero(friendUserIdText) : 0L;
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
        SettingsStore settings = new SettingsStore(this);
        AppUtils appHelper = AppUtils.INSTANCE;
        // An empty token never reaches settings, so an empty value can't replace a stored token
        // through this method.
        if (appHelper.isNonEmpty(token)) {
            // The stored token goes to the server with the next user data sync.
            settings.setFirebaseMessagingToken(token);
        }
    }

    /**
     * When the app isn't visible, the challenge is only logged and then discarded. It is not
     * stored or retried here.
     */
    public final void sendFriendChallengeBroadcast(long friendUserId, String friendGoogleId, String friendName, long seekId) {
        if (isAppInForeground()) {
            AppUtils appHelper = AppUtils.INSTANCE;
            appHelper.logDebug("bbb APP IS IN FOREGROUND");
            // The action is the running package name plus a fixed suffix, so each installed
            // variant's receivers listen on their own action.
            String action = getPackageName() + "FRIEND_CHALLENGE_RECEIVED";
            Intent intent = new Intent(action);
            // The intent carries the DEFAULT category, so a receiver's intent filter must list
            // that category to match.
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("friendUserId", friendUserId);
            intent.putExtra("friendGoogleID", friendGoogleId);
            intent.putExtra("friendName", friendName);
            intent.putExtra("seekID", seekId);
            sendBroadcast(intent);
            appHelper.logDebug("bbb broadcast sent");
            return;
        }
        AppUtils.INSTANCE.logDebug("bbb APP IS NOT IN FOREGROUND");
    }

    public final void sendOfflineMatchBroadcast() {
        if (isAppInForeground()) {
            AppUtils appHelper = AppUtils.INSTANCE;
            appHelper.logDebug("bbb handleOfflineMatch send broadcast");
            String action = getPackageName() + "OFFLINE_MATCH_UPDATE";
            appHelper.logDebug("bbb action " + action);
            Intent intent = new Intent(action);
            intent.addCategory("android.intent.category.DEFAULT");
            // The only extra is the string "1" under "handleOfflineMatch"; the action itself
            // carries the meaning.
            intent.putExtra("handleOfflineMatch", "1");
            sendBroadcast(intent);
        }
    }

    public final boolean isAppInForeground() {
        // Either of the two package names counts as foreground, whichever variant is running.
        return isAppInForeground(this, "com.selnevik.quiz") || isAppInForeground(this, "com.selnevik.quizpro");
    }

    /** Whether the package's process is the one the user sees. */
    private static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // The process name must equal the package name exactly, and its importance must be
            // foreground.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packageName.equals(process.processName)) return true;
        }
        return false;
    }
}

package com.selnevik.quiz.Helpers;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.selnevik.quiz.R;
import com.selnevik.quiz.TwoPlayers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends TwoPlayers {
    @Test
    public void bobsLiveChallengeComesByPushAndAnnAcceptsHisSeek() throws Exception {
        annAcceptsBobsInvite();
        long seek = new JSONObject(post("multiplayer.php", "what", "seek", "user_id", "" + bob, "user_name", "Bob", "language", "eng"))
                .getLong("seekID");
        Bundle push = new Bundle();
        push.putString("doWhat", "liveMatch");
        push.putString("friendUserID", "" + bob);
        push.putString("friendName", "Bob");
        push.putString("seekID", "" + seek);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        idle(300);

        // The friends button answers the challenge: the seek is Ann's on the server, and the match starts
        tap(game.findViewById(R.id.btnFriends));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.category_label_1) != null, 5000));
        JSONObject seen = new JSONObject(post("multiplayer.php", "what", "checkOpponentAnswers", "seekID", "" + seek, "user_id", "" + bob));
        assertEquals("accepted", seen.getString("status"));
        assertEquals("Ann", seen.getString("opponentName"));
        assertEquals("Bob", logic().getOfflineMatch().getFriend().getName());
    }
}

/*
 * Drives a live challenge that arrives by push. Once the friend invite is accepted, the friend
 * posts a seek to the server, and a Firebase message naming that seek is delivered to the
 * messaging service. Tapping the friends button answers the challenge. The test then checks the
 * server's view of the seek, the final score and the lost match point.
 */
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

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends TwoPlayers {
    @Test
    public void bobsLiveChallengeComesByPushAndAnnPlaysHisSeek() throws Exception {
        annAcceptsBobsInvite();
        int points = settings().getMatchPoints();
        JSONObject bobsSeek = new JSONObject(post("multiplayer.php", "what", "seek", "user_id", "" + bob, "user_name", "Bob", "language", "eng"));
        long seek = bobsSeek.getLong("seekID");
        Bundle push = new Bundle();
        push.putString("doWhat", "liveMatch");
        push.putString("friendUserID", "" + bob);
        push.putString("friendName", "Bob");
        push.putString("seekID", "" + seek);
        // The service is built through Robolectric so that onMessageReceived runs with an attached
        // context, as it would for a delivered push.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        idle(300);

        // The friends button answers the challenge: the seek is Ann's on the server, and its round starts
        tap(game.findViewById(R.id.btnFriends));
        String[] ids = bobsSeek.getString("selected_questions").split("-");
        idle(500);
        JSONObject seen = new JSONObject(post("multiplayer.php", "what", "checkOpponentAnswers", "seekID", "" + seek, "user_id", "" + bob));
        assertEquals("accepted", seen.getString("status"));
        assertEquals("Ann", seen.getString("opponentName"));
        // The expected score line puts this side at 0 against one point per question for the
        // friend: for example, five ids give "0   :   5".
        assertEquals("0   :   " + ids.length, playOnlineRound(seek, ids, false, ids.length));
        assertEquals("Bob " + game.getString(R.string.Wins), text(R.id.tvResultsFooter));
        assertEquals("a loss takes a match point", points - 1, settings().getMatchPoints());
    }
}

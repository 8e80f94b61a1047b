/*
 * Plays one online match with this device as Ann and a second player, Bob, driven by posting
 * straight to multiplayer.php. Ann's app registers her seek first, so Bob's seek is matched with
 * hers and the server returns the seek id and the question ids for the round. playOnlineRound
 * plays those questions, after which the win, the added match point and the answers Bob's side can
 * read are checked.
 */
package com.selnevik.quiz.MGame;

import static org.junit.Assert.*;

import com.selnevik.quiz.R;
import com.selnevik.quiz.TwoPlayers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest extends TwoPlayers {
    @Test
    public void annSeeksAnOpponentUntilBobAnswersAndWinsTheRound() throws Exception {
        startGame();
        int points = settings().getMatchPoints();
        chooseMode(R.id.Menu1);
        annTypesHerName();
        // Ann's seek is open on the server, and her app asks again while nobody answers it
        assertTrue(waitFor(() -> settings().getUserId() > 0, 5000));
        idle(3000);
        bob = Long.parseLong(post("multiplayer.php", "what", "getNextUserId"));
        JSONObject bobsSeek = new JSONObject(post("multiplayer.php", "what", "seek", "user_id", "" + bob, "user_name", "Bob", "language", "eng"));
        assertEquals("matched", bobsSeek.getString("status"));
        assertEquals("Ann", bobsSeek.getString("opponentName"));
        long seek = bobsSeek.getLong("seekID");
        // The question ids come as one dash-separated string, so "12-7-30" gives three ids.
        String[] ids = bobsSeek.getString("selected_questions").split("-");

        // The expected result line sets ids.length against 3, so a round of ten questions must
        // read "10   :   3".
        assertEquals(ids.length + "   :   3", playOnlineRound(seek, ids, true, 3));
        assertEquals(game.getString(R.string.YouWin), text(R.id.tvResultsFooter));
        assertEquals("a win adds a match point", points + 1, settings().getMatchPoints());
        // Bob's app sees all of Ann's answers on the seek
        String annsAnswers = new JSONObject(post("multiplayer.php", "what", "checkOpponentAnswers", "seekID", "" + seek, "user_id", "" + bob))
                .getString("opponentAnswers");
        // The answers string holds one '/'-separated entry per question; none of them may contain
        // ":1".
        assertEquals(ids.length, annsAnswers.split("/").length);
        assertFalse(annsAnswers.contains(":1"));
    }
}

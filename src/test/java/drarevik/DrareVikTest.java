package drarevik;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.quiz.Friend;
import app.quiz.TopicCategory;
import com.google.firebase.messaging.RemoteMessage;
import com.selnevik.quiz.Helpers.MyFirebaseMessagingService;
import com.selnevik.quiz.MGame.GameLogic.GameMode;
import com.selnevik.quiz.R;
import com.selnevik.quiz.TwoPlayers;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Offline friend matches between a user of the app and a friend who plays through the server (a second client). */
@RunWith(RobolectricTestRunner.class)
public class DrareVikTest extends TwoPlayers {
    @Test
    public void twoNewUsersPlayAMatchAndARematch() throws Exception {
        Dialog categories = annStartsAMatchWithBob();
        int[] score = playMatch();

        // Ann's result, and her answers on the server for Bob to see
        String stats = text(R.id.tvResultsStats);
        assertTrue(stats, stats.startsWith(score[0] + " " + game.getString(R.string.right) + " " + score[1] + " ("));
        JSONObject match = bobsMatch("answersPlayer1");
        assertEquals("Ann", match.getString("namePlayer1"));
        String[] ids = match.getString("selected_questions").split("-");
        assertEquals(score[1], ids.length);
        assertEquals(score[1], match.getString("answersPlayer1").split(",").length);

        // Bob answers all of them wrong
        StringBuilder bobs = new StringBuilder();
        for (String id : ids) bobs.append(id).append(":1,");
        post("friends.php", "sendOfflineResults", "1", "userId", "" + bob, "seekID", match.getString("_id"), "answersString", bobs.toString());

        // The rematch button syncs first (Bob's answers come in) and offers the categories again
        tap(game.findViewById(R.id.btnAction));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != categories && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.category_label_1));
        DrareVik stored = logic().getDatabase().drareVikFor(logic().getOfflineMatch().getFriend());
        assertEquals(bobs.toString(), stored.getFriend().getFriendCode());
        assertEquals(score[0], stored.computeScore().getMyCorrect());
        assertEquals(0, stored.computeScore().getFriendCorrect());

        // The rematch (same categories offered) shows only its own questions, and a finger answers them
        ShadowDialog.getLatestDialog().findViewById(pick).performClick();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCat1).performClick();
        assertTrue(waitFor(() -> logic().getGameMode() == GameMode.OfflineMatch && rightRow() != null, 30000));
        assertEquals("the last results are gone", 0, ((ViewGroup) game.findViewById(R.id.secondaryBanner)).getChildCount());
        sleep(450);
        tap(rightRow());
        assertFalse("answered", logic().isQuestionActive());
    }

    @Test
    public void aResultTheServerDidNotGetIsSentAtTheNextSync() throws Exception {
        annStartsAMatchWithBob();
        assertTrue(waitFor(() -> logic().getGameMode() == GameMode.OfflineMatch && logic().isQuestionActive(), 30000));
        // The server can't be reached while Ann plays and her result goes out
        BooleanSupplier sent = () -> "sent".equals(logic().getDatabase().drareVikFor(logic().getOfflineMatch().getFriend()).getSyncState());
        server.stop();
        try {
            playMatch();
            assertFalse("marked sent while the server was away", waitFor(sent, 3000));
        } finally {
            server.start(Integer.parseInt(serverAddress.substring(serverAddress.lastIndexOf(':') + 1)));
        }
        // Back online, the rematch button syncs first and the answers reach the server
        tap(game.findViewById(R.id.btnAction));
        assertTrue(waitFor(sent, 5000));
        assertFalse(bobsMatch("answersPlayer1").getString("answersPlayer1").isEmpty());
    }

    /** The category label the match was started with. */
    private int pick;

    /** Returns the category dialog, which Ann answers with a category the seed data has questions for and the first difficulty. */
    private Dialog annStartsAMatchWithBob() {
        annAcceptsBobsInvite();
        annChallengesBob();
        // Category and difficulty, as the settings ask by default; a category the seed data has questions for
        Dialog categories = ShadowDialog.getLatestDialog();
        pick = R.id.category_label_1;
        String social = TopicCategory.helper.getCategoryLabel(game, TopicCategory.BroadCategory.SocialSciences);
        if (text(categories, pick).equals(social)) pick = R.id.category_label_2;
        categories.findViewById(pick).performClick();
        idle(300);
        Dialog difficulty = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.Easy), text(difficulty, R.id.txtCat1));
        difficulty.findViewById(R.id.txtCat1).performClick();
        return categories;
    }

    /** The row that shows the right answer as text, or null. */
    private View rightRow() {
        String answer = logic().getCurrentQuestion().getCorrectAnswer();
        for (int i = 1; i <= 4; i++) if (answerText(i).isShown() && answerText(i).getText().toString().equals(answer)) return answerView(i);
        return null;
    }

    @Test
    public void bobsChallengeComesByPushAndAnnSeesTheComparison() throws Exception {
        annAcceptsBobsInvite();
        long ann = settings().getUserId();
        JSONObject created = new JSONObject(post("friends.php", "initOfflineMatch", "1", "userId", "" + bob, "userName", "Bob",
                "friendUserId", "" + ann, "friendName", "Ann", "nrQ", "3", "category", "", "difficulty", "", "lang", "eng"));
        String[] ids = created.getString("selected_questions").split("-");
        post("friends.php", "sendOfflineResults", "1", "userId", "" + bob, "seekID", created.getString("seekID"),
                "answersString", ids[0] + ":C," + ids[1] + ":2," + ids[2] + ":O,");
        // The server's push, as Firebase hands it to the app's messaging service
        Bundle push = new Bundle();
        push.putString("doWhat", "offlineMatch");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        Friend friend = (Friend) logic().getDatabase().friendsList(true, false, null).get(0);
        assertTrue(waitFor(() -> logic().getDatabase().drareVikFor(friend) != null, 5000));

        // Ann opens the match with Bob: his questions, no category or difficulty to choose
        annChallengesBob();
        int[] score = playMatch();
        assertEquals(3, score[1]);
        assertEquals(score[0] + "   :   1", text(R.id.tvResultsHeader));
        assertEquals("Bob", text(R.id.tvResultsScore));
        assertEquals("Ann", text(R.id.tvResultsFooter));
        assertEquals(3, bobsMatch("answersPlayer2").getString("answersPlayer2").split(",").length);
    }

    @Test
    public void onlyTheRoundsBothPlayedCountAndNoAnswersLoses() {
        DrareVik.MatchScore score = DrareVik.FACTORY.getPointsResult("7:C,8:C,9:C,", "7:1,8:C,");
        assertEquals(2, score.getAnswered());
        assertEquals(2, score.getMyCorrect());
        assertEquals(1, score.getFriendCorrect());
        assertEquals(1, score.compareResults());
        assertEquals(-1, DrareVik.FACTORY.getPointsResult("", "7:1,").compareResults());
        assertEquals(0, DrareVik.FACTORY.getPointsResult("7:O,", "7:2,").compareResults());
    }
}

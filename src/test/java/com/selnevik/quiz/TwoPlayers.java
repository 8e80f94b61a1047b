package com.selnevik.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.quiz.QuizQuestion;
import com.selnevik.quiz.MGame.GameLogic.GameMode;

import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ann plays in the app; her friend Bob is a second client that talks to the server stand-in over
 * HTTP as his app would.
 */
public abstract class TwoPlayers extends ModeTestBase {
    protected long bob;

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Bob (a second client) gets his user id and registers his invite code; returns his invite link. */
    protected Uri bobsInviteLink() {
        bob = Long.parseLong(post("multiplayer.php", "what", "getNextUserId"));
        assertEquals("OK", post("friends.php", "registerInviteCode", "CODE" + bob, "userId", "" + bob, "userName", "Bob"));
        return Uri.parse("https://www.quizbackend.example/invite/CODE" + bob);
    }

    /** Ann gives her name in the prompt Bob's link brought up, and Bob becomes her friend. */
    protected void annGivesHerName() {
        annTypesHerName();
        assertTrue(waitFor(() -> logic().getDatabase().friendsList(true, false, null).size() == 1, 5000));
    }

    /** Ann gives her name in the name prompt that is up. */
    protected void annTypesHerName() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.EnterUserName), text(prompt, R.id.title));
        ((EditText) prompt.findViewById(R.id.input_text)).setText("Ann");
        tap(prompt.findViewById(R.id.edit_text_pos_button));
    }

    /**
     * Plays an online round on the seek (its questions' ids as the server chose them): before Ann
     * answers each question, Bob's app sends his answers so far, the first bobRight of them right
     * and the others wrong; Ann answers each as annRight says. Returns the results panel's score line.
     */
    protected String playOnlineRound(long seek, String[] ids, boolean annRight, int bobRight) {
        assertTrue("the round against Bob starts", waitFor(() -> game.findViewById(R.id.txtGameCounter) != null
                && text(R.id.txtGameCounter).equals(game.getString(R.string.Against) + " Bob") && logic().isQuestionActive(), 10000));
        assertEquals(GameMode.Multiplayer, logic().getGameMode());
        StringBuilder bobsAnswers = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            assertTrue(waitFor(() -> logic().isQuestionActive(), 5000));
            assertEquals("the panel counts the round's own questions", (i + 1) + "/" + ids.length, text(R.id.headerText));
            String id = "" + logic().getCurrentQuestion().getCloudId();
            assertTrue("one of the seek's questions", Arrays.asList(ids).contains(id) && !("/" + bobsAnswers).contains("/" + id + ":"));
            bobsAnswers.append(id).append(i < bobRight ? ":C/" : ":1/");
            post("multiplayer.php", "what", "checkOpponentAnswers", "seekID", "" + seek, "user_id", "" + bob, "user_answers", bobsAnswers.toString());
            answer(annRight);
        }
        assertTrue(waitFor(() -> logic().getGameMode() == GameMode.Endless && logic().getSecondaryBanner().isShown(), 5000));
        return text(R.id.tvResultsHeader);
    }

    /** Bob shares his invite link; Ann opens it in a fresh app and gives her name. */
    protected void annAcceptsBobsInvite() {
        startGame(new Intent(Intent.ACTION_VIEW, bobsInviteLink()).setClass(RuntimeEnvironment.getApplication(), Game.class));
        annGivesHerName();
        assertTrue(friendsSynced());
    }

    /** Waits for the friends sync that follows a new friend (its time stored). */
    protected boolean friendsSynced() {
        return waitFor(() -> !settings().getOfflineMatchesSyncDate().startsWith("2010"), 5000);
    }

    /** Bob's app's view of his latest match with Ann, once Ann's answers are in if wanted. */
    protected JSONObject bobsMatch(String annsAnswersKey) {
        JSONObject[] match = new JSONObject[1];
        waitFor(() -> {
            try {
                match[0] = new JSONObject(post("friends.php", "fetchUnsyncedOfflineMatches", "1", "userId", "" + bob))
                        .getJSONArray("matches").getJSONObject(0);
                return !match[0].getString(annsAnswersKey).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000);
        return match[0];
    }

    /** Taps the friends button and picks Bob. */
    protected void annChallengesBob() {
        assertTrue(waitFor(() -> game.findViewById(R.id.btnFriends).getVisibility() == View.VISIBLE, 3000));
        tap(game.findViewById(R.id.btnFriends));
        idle(300);
        AlertDialog friends = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bob", friends.getListView().getItemAtPosition(0));
        shadowOf(friends).clickOnItem(0);
        idle(300);
    }

    /**
     * Plays the running match to its end, answering each question right (tapping the row that shows
     * the right answer; an image answer is left to time out). Returns {answered right, played}.
     */
    protected int[] playMatch() {
        return playRound(GameMode.OfflineMatch);
    }

    /** Plays the timed round of the mode as playMatch does. */
    protected int[] playRound(GameMode mode) {
        assertTrue(waitFor(() -> logic().getGameMode() == mode, 5000));
        int right = 0, played = 0;
        // until the mode ends, or a dialog (the name prompt) comes up first
        while (logic().getGameMode() == mode && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
            String answer = logic().getCurrentQuestion().getCorrectAnswer();
            for (int i = 1; i <= 4; i++) {
                TextView row = answerText(i);
                if (row.isShown() && row.getText().toString().equals(answer)) {
                    sleep(450); // the rounds refuse a tap within 400 ms (wall clock) of the one before
                    tap(answerView(i));
                    right++;
                }
            }
            played++;
            QuizQuestion q = logic().getCurrentQuestion();
            waitFor(() -> logic().getCurrentQuestion() != q || logic().getGameMode() != mode || ShadowDialog.getLatestDialog().isShowing(), 15000);
        }
        idle(500);
        return new int[]{right, played};
    }
}

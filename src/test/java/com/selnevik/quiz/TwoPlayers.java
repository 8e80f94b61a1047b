package com.selnevik.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.quiz.QuizQuestion;
import com.selnevik.quiz.MGame.GameLogic.GameMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ann plays in the app; her friend Bob is a second client that talks to the server stand-in over
 * HTTP as his app would.
 */
public abstract class TwoPlayers extends AppTest {
    protected long bob;

    /** Robolectric otherwise moves the clock a frame on every layout, which runs the 10 ms question timers away. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** A form post to the server as the friend's app makes it. */
    protected static String post(String page, String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(serverAddress + "/remote/quiz/" + page).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Bob (a second client) shares his invite code; Ann opens the link in a fresh app and gives her name. */
    protected void annAcceptsBobsInvite() throws IOException {
        bob = Long.parseLong(post("multiplayer.php", "what", "getNextUserId"));
        assertEquals("OK", post("friends.php", "registerInviteCode", "CODE" + bob, "userId", "" + bob, "userName", "Bob"));
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.quizbackend.example/invite/CODE" + bob))
                .setClass(RuntimeEnvironment.getApplication(), Game.class));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.EnterUserName), text(prompt, R.id.title));
        ((EditText) prompt.findViewById(R.id.input_text)).setText("Ann");
        tap(prompt.findViewById(R.id.edit_text_pos_button));
        assertTrue(waitFor(() -> logic().getDatabase().friendsList(true, false, null).size() == 1, 5000));
        assertTrue(friendsSynced());
    }

    /** Waits for the friends sync that follows a new friend (its time stored). */
    protected boolean friendsSynced() {
        return waitFor(() -> !settings().getOfflineMatchesSyncDate().startsWith("2010"), 5000);
    }

    /** Bob's app's view of his latest match with Ann, once Ann's answers are in if wanted. */
    protected JSONObject bobsMatch(String annsAnswersKey) throws IOException {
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
            for (int id : new int[]{R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4}) {
                TextView row = game.findViewById(id);
                if (row.isShown() && row.getText().toString().equals(answer)) {
                    sleep(450); // the rounds refuse a tap within 400 ms (wall clock) of the one before
                    tap((View) row.getParent());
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

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

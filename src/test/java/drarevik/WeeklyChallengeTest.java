package drarevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.PrelimResultsDialog;
import app.quiz.PlayerStats2;
import app.util.AppSettings;
import com.selnevik.quiz.ChallengeResultsAct;
import com.selnevik.quiz.MGame.GameLogic.GameMode;
import com.selnevik.quiz.R;
import com.selnevik.quiz.TwoPlayers;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The weekly challenge runs from Saturday to Monday morning (UTC). A test run may not depend on the
 * weekday, so these tests take the code's own override of that window: offline (developer) mode with
 * auto-advance, which the admin's forced weekly start uses.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyChallengeTest extends TwoPlayers {
    private final String week = WeeklyChallenge.Companion.formatDate(Calendar.getInstance());

    @Before
    public void anyDayOfTheWeek() {
        AppSettings.instance.setOfflineMode(true);
        AppSettings.instance.setAutoAdvance(true);
    }

    @After
    public void weekdaysCountAgain() {
        AppSettings.instance.setAutoAdvance(false);
    }

    /** Starts the app as a user who installed it two days ago. */
    private void startUsedApp() {
        startGame();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
                .putLong("firstStartTime", System.currentTimeMillis() - 2 * 86400000L).apply();
    }

    /** Answers endless questions until a dialog comes up (at most n); returns it, or null. */
    private Dialog answerUntilDialog(int n) {
        for (int i = 0; i < n; i++) {
            tap(answerView(1));
            if (waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000)) {
                idle(300); // laid out on screen before a finger can reach it
                return ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }

    private static String postResult(String date, String id, String name, int right, long millis) throws Exception {
        return post("weeklychallenge.php", "weeklyChallengeDate", date, "language", "eng", "userID", id, "userName", name,
                "rCountSuccess", "" + right, "rTotalMillis", "" + millis, "rPercentCorrect", "" + right * 100 / 15, "rTotalQuestions", "15");
    }

    @Test
    public void annPlaysTheWeekSeesHerRankAndTheResultsTabs() throws Exception {
        // Two players are in this week's results on the server already; two weeks ago Ann played too,
        // and her app stored the result but never got the rank
        postResult(week, "c1", "Cleo", 15, 1000);
        postResult(week, "d1", "Dan", 0, 999_999_999);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -14);
        String older = WeeklyChallenge.Companion.formatDate(earlier);
        startUsedApp();
        postResult(older, settings().getUserIdForWeekly(), "Ann", 12, 60000);
        postResult(older, "c1", "Cleo", 15, 1000);
        PlayerStats2 stored = new PlayerStats2();
        stored.setWeeklyChallengeDate(older);
        stored.setCountSuccess(12);
        stored.setTotalQuestions(15);
        stored.setTotalMillis(60000);
        WeeklyChallenge.Companion.persistResults(settings(), stored);

        // The offer (the server's questions of the week), and the round
        Dialog offer = answerUntilDialog(4);
        assertEquals(game.getString(R.string.StartWeeklyChallenge1) + " 15 " + game.getString(R.string.weekly_challenge_questions),
                text(offer, R.id.dialog_desc));
        idle(2000); // reading it, while the game behind it goes on to the next question
        tap(offer.findViewById(R.id.btn_reset_all));
        int[] score = playRound(GameMode.WeeklyChallenge);
        assertEquals(15, score[1]);

        // A new user gives a name; the result is stored and sent, and the rank comes back from the server
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.input_text)).setText("Ann");
        tap(prompt.findViewById(R.id.edit_text_pos_button));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != prompt && !text(ShadowDialog.getLatestDialog(), R.id.rank).isEmpty(), 5000));
        Dialog prelim = ShadowDialog.getLatestDialog();
        assertTrue(text(prelim, R.id.score).startsWith(score[0] + " " + game.getString(R.string.string_out_of) + " 15 ("));
        assertEquals("2nd " + game.getString(R.string.string_out_of) + " 3 " + game.getString(R.string.string_places), text(prelim, R.id.rank));
        assertEquals(score[0], settings().getResultCountSuccess(week));
        JSONObject board = new JSONObject(post("weeklychallenge.php", "weeklyChallengeDate", week, "language", "eng", "fetchResults", "true",
                "userID", settings().getUserIdForWeekly(), "userName", "Ann"));
        assertEquals(2, board.getInt("rank"));

        // Back in the game, the app offers the results, which open the results screen
        prelim.cancel();
        Dialog results = answerUntilDialog(6);
        assertEquals(game.getString(R.string.view_results), text(results, R.id.dialog_desc));
        tap(results.findViewById(R.id.btn_reset_all));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ChallengeResultsAct.class.getName(), started.getComponent().getClassName());
        ActivityController<ChallengeResultsAct> screen = Robolectric.buildActivity(ChallengeResultsAct.class, started).setup();
        ChallengeResultsAct act = screen.get();
        ViewGroup tabs = act.findViewById(R.id.tab_layout);

        // This week: Ann's fifteen answers (and the toggle)
        ViewGroup answers = act.findViewById(R.id.list_layout);
        assertEquals(16, answers.getChildCount());
        // Last week's tab: the leaderboard of the week played, Ann's row among the three
        tabs.getChildAt(1).performClick();
        assertTrue(waitFor(() -> {
            RecyclerView list = act.findViewById(R.id.listRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        }, 5000));
        assertEquals("Ann", text(act.findViewById(R.id.stats_shortcut_layout), R.id.stats_row_name_view));
        // Calendar: the older week, with the rank fetched from the server
        tabs.getChildAt(2).performClick();
        idle(2500);
        ViewGroup weeks = act.findViewById(R.id.recordings_holder);
        TextView olderRow = null;
        for (int i = 0; i < weeks.getChildCount(); i++) {
            View row = weeks.getChildAt(i);
            TextView day = row.findViewById(R.id.player_origin);
            if (day != null && day.getText().toString().equals(earlier.get(Calendar.DAY_OF_MONTH) + ":")) olderRow = row.findViewById(R.id.player_total);
        }
        assertEquals("2./2", olderRow.getText().toString());
        // Back steps through the pages before it leaves the screen
        act.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(act.findViewById(R.id.listRecyclerView));
        act.getOnBackPressedDispatcher().onBackPressed();
        act.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void offeredToAUserOfMoreThanADayAndNotAgainOnceDeclined() {
        startGame();
        assertNull(answerUntilDialog(4));
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
                .putLong("firstStartTime", System.currentTimeMillis() - 2 * 86400000L).apply();
        Dialog offer = answerUntilDialog(4);
        assertNotNull(offer.findViewById(R.id.btn_reset_all));
        tap(offer.findViewById(R.id.btn_go_unsolved));
        idle(300);
        assertFalse(offer.isShowing());
        assertNull(answerUntilDialog(4));
    }

    @Test
    public void theResultsDialogClosedBeforeTheRankCameStopsWaitingForIt() {
        startGame();
        settings().saveDailyChallengeDate();
        PrelimResultsDialog dialog = new PrelimResultsDialog();
        dialog.show(game.getSupportFragmentManager(), PrelimResultsDialog.Companion.tag());
        idle(1200);
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView rank = shown.findViewById(R.id.rank);
        assertEquals("", rank.getText().toString());
        shown.cancel();
        idle(300);
        settings().setRank(week, 4);
        settings().setNrPlayers(week, 10);
        idle(1200);
        assertEquals("", rank.getText().toString());
    }
}

/*
 * Drives the twenty-question timed round, opened through menu item Menu4, with the game's views
 * and GameLogic. startTwentyQuestions waits for the first question to be active with header "1/20"
 * and the timer shown. One test plays the round to its results and then into Endless play; the
 * other leaves the round with back after one answer.
 */
package drarevik;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.selnevik.quiz.ModeTestBase;
import com.selnevik.quiz.R;
import com.selnevik.quiz.MGame.GameLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessQuizControllerTest extends ModeTestBase {

    private void startTwentyQuestions() {
        startGame();
        chooseMode(R.id.Menu4);
        assertTrue(waitFor(() -> logic().isQuestionActive() && game.findViewById(R.id.headerText) != null
                && "1/20".equals(text(R.id.headerText)), 5000));
        assertTrue(game.findViewById(R.id.timerView).isShown());
    }

    @Test
    public void twentyTimedQuestionsEndInTheResultsThenEndlessPlay() {
        startTwentyQuestions();
        String first = text(R.id.txtQuestion);
        for (int i = 1; i <= 19; i++) {
            assertEquals(i + "/20", text(R.id.headerText));
            // Wrong at i = 4, 8, 12 and 16, so 15 of 19 are right; with the last one timing out,
            // the result is 15 of 20, or 75%.
            answer(i % 4 != 0);
        }
        // The last question runs out of time (12 s) and counts as wrong.
        assertEquals("20/20", text(R.id.headerText));
        // Advances the idle clock past the 12 s limit so the last question times out.
        idle(12500);

        ViewGroup rows = game.findViewById(R.id.llMatchfoundView);
        assertTrue(waitFor(() -> rows != null && rows.isShown(), 3000));
        assertEquals("15 right of 20 (75%)", text(R.id.tvResultsStats));
        // One row per question of the round, with the first row showing the first question.
        assertEquals(20, rows.getChildCount());
        assertEquals(first, text(rows.getChildAt(0), R.id.question));
        assertFalse(rows.getChildAt(0).findViewById(R.id.tvTimeout).isShown());
        // Only the timed-out last row shows the timeout mark.
        assertTrue(rows.getChildAt(19).findViewById(R.id.tvTimeout).isShown());
        assertEquals(GameLogic.GameMode.Endless, logic().getGameMode());
        // Tapping the banner hides the results and brings back an active Endless question.
        tap(game.findViewById(R.id.bannerView));
        idle(100);
        assertFalse(rows.isShown());
        assertTrue(answerView(1).isShown());
        assertTrue(logic().isQuestionActive());
    }

    @Test
    public void backEndsTheRoundWithoutResults() {
        startTwentyQuestions();
        answer(true);
        // Back ends the round but not the activity: no results panel is created, the timer is
        // hidden and Endless play continues.
        game.onBackPressed();
        idle(500);
        assertFalse(game.isFinishing());
        assertNull(game.findViewById(R.id.llMatchfoundView));
        assertFalse(game.findViewById(R.id.timerView).isShown());
        assertTrue(answerView(1).isShown());
        assertTrue(logic().isQuestionActive());
    }
}

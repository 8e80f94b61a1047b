/*
 * Drives the game screen's menu into category mode and checks what that mode does in the free
 * flavour. It covers the category list, the chosen category's panel, answer buttons that stay
 * tappable above that panel, and the hint button leading back to endless play. A second test
 * answers questions with known results and checks the category list's percentages, bar widths and
 * counts. It then stores a Swedish History question with a failed log to show that the stats leave
 * other languages out. The fixed qualifiers give a 411 by 891 dp screen, so the position checks
 * compare real layout.
 */
package app.dialog;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import app.quiz.QuestionAttempt;
import app.quiz.QuizQuestion;
import app.quiz.TopicCategory;
import com.selnevik.quiz.ModeTestBase;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GameMenuTest extends ModeTestBase {

    @Test
    public void categoryModeKeepsTheChosenCategoryUntilBackToEndless() {
        startGame();
        tap(game.findViewById(R.id.seeRankingsButton));
        idle(300);
        assertNull("the free flavour has no game modes", game.findViewById(R.id.Menu5));

        chooseMode(R.id.Menu5);
        ViewGroup list = game.findViewById(R.id.ll_category_list_holder);
        // The rows may appear only after the tap, so the test waits up to 3 s for rows that are
        // also on screen.
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.isShown(), 3000));
        View geography = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txtCategory).equals("Geography")) geography = list.getChildAt(i);
        }
        assertNotNull(geography);
        tap(geography);
        assertTrue(waitFor(() -> !list.isShown(), 3000));
        // the list fades out (400 ms) before the game takes a finger again
        idle(500);
        View panel = game.findViewById(R.id.rlCategoriesHolder);
        assertTrue(panel.isShown());
        assertEquals("Geography", text(R.id.txtCategory));
        // The chosen category is held as the logic's answer listener, here the Geography value of
        // BroadCategory.
        assertEquals(TopicCategory.BroadCategory.Geography, logic().getAnswerListener());
        // Serving only that category's questions is the Pro flavour's (QuestionPreparer checks the
        // bonus round again); the free flavour keeps playing its rating band.
        QuizQuestion q = logic().getCurrentQuestion();
        // Each of the four answers must lie wholly above the panel in window coordinates, with its
        // bottom edge at or above the panel's top. A tap on it must end the question, and
        // nextQuestion then waits for the one after q.
        for (int position = 1; position <= 4; position++) {
            int[] at = new int[2], panelAt = new int[2];
            answerView(position).getLocationInWindow(at);
            panel.getLocationInWindow(panelAt);
            assertTrue("answer " + position + " whole above the panel", at[1] + answerView(position).getHeight() <= panelAt[1]);
            tap(answerView(position));
            assertFalse("a finger answers " + position, logic().isQuestionActive());
            q = nextQuestion(q);
        }

        // The hint button leaves category mode: the panel hides and the answers show with a
        // question active.
        tap(game.findViewById(R.id.textGameShowHint));
        idle(1000);
        assertFalse(game.findViewById(R.id.rlCategoriesHolder).isShown());
        assertTrue(answerView(1).isShown());
        assertTrue(logic().isQuestionActive());
    }

    @Test
    public void categoryStatsCountEveryAnswerUpToTheCategorysQuestions() {
        startGame();
        // History has four questions, answered right, wrong, right, right; the rest right
        boolean[] history = {true, false, true, true};
        // h only advances on History answers, so the loop ends after the fourth History question.
        // Any number of other questions may come in between.
        for (int h = 0; h < 4; ) {
            assertTrue(waitFor(() -> logic().isQuestionActive(), 5000));
            answer(logic().getCurrentQuestion().getCategory().equals("History") ? history[h++] : true);
        }
        chooseMode(R.id.Menu5);
        ViewGroup list = game.findViewById(R.id.ll_category_list_holder);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.isShown(), 3000));
        idle(300);
        boolean full = false, historyRow = false;
        View historyView = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // the bar fills its holder as far as the share answered right
            double share = Integer.parseInt(text(row, R.id.txtPercentage).replace("%", "")) / 100.0;
            assertEquals(text(row, R.id.txtCategory), row.findViewById(R.id.percentHolder).getWidth() * share, row.findViewById(R.id.percentBar).getWidth(), 1);
            // full records whether some row shows 100%, which the categories answered only right
            // should give.
            full |= share == 1;
            if (!text(row, R.id.txtCategory).equals("History")) continue;
            // All four History questions are used up, so the bracketed count is 0. Three right out
            // of four gives 75%.
            assertEquals("none left to play", "(0)", text(row, R.id.txtCount));
            assertEquals("3 of 4 right", "75%", text(row, R.id.txtPercentage));
            historyRow = true;
            historyView = row;
        }
        assertTrue("a History row", historyRow);
        assertTrue("a category all right", full);

        // a History question in Swedish, answered wrong, does not count in the English stats
        QuizQuestion swedish = logic().getDatabase().questionByCloudId(logic().getCurrentQuestion().getCloudId());
        swedish.setCloudId(900001);
        swedish.setCategory("History");
        swedish.setLanguage("swe");
        logic().getDatabase().insertOrUpdateQuestion(swedish);
        logic().getDatabase().insertLog(swedish, QuestionAttempt.AttemptResult.FAIL, false);
        // Opening History puts its percentage on the panel, which must still read 75%.
        tap(historyView);
        assertTrue(waitFor(() -> !list.isShown(), 3000));
        idle(500);
        assertEquals("History", text(R.id.txtCategory));
        assertEquals("still 3 of 4 right", "75%", text(R.id.txtPercentage));
    }
}

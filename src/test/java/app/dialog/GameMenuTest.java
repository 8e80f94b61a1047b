package app.dialog;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import app.quiz.TopicCategory;
import com.selnevik.quiz.ModeTestBase;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest extends ModeTestBase {

    @Test
    public void categoryModeKeepsTheChosenCategoryUntilBackToEndless() {
        startGame();
        tap(game.findViewById(R.id.seeRankingsButton));
        idle(300);
        assertNull("the free flavour has no game modes", game.findViewById(R.id.Menu5));

        chooseMode(R.id.Menu5);
        ViewGroup list = game.findViewById(R.id.ll_category_list_holder);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.isShown(), 3000));
        View geography = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txtCategory).equals("Geography")) geography = list.getChildAt(i);
        }
        assertNotNull(geography);
        tap(geography);
        assertTrue(waitFor(() -> !list.isShown(), 3000));
        assertTrue(game.findViewById(R.id.rlCategoriesHolder).isShown());
        assertEquals("Geography", text(R.id.txtCategory));
        assertEquals(TopicCategory.BroadCategory.Geography, logic().getAnswerListener());
        // Serving only that category's questions is the Pro flavour's (QuestionPreparer checks the
        // bonus round again); the free flavour keeps playing its rating band.
        answer(true);

        tap(game.findViewById(R.id.textGameShowHint));
        idle(1000);
        assertFalse(game.findViewById(R.id.rlCategoriesHolder).isShown());
        assertTrue(answerText(1).isShown());
        assertTrue(logic().isQuestionActive());
    }

    @Test
    public void categoryStatsCountEveryAnswerUpToTheCategorysQuestions() {
        startGame();
        // History has four questions, answered right, wrong, right, right; the rest right
        boolean[] history = {true, false, true, true};
        for (int h = 0; h < 4; ) {
            assertTrue(waitFor(() -> logic().isQuestionActive(), 5000));
            answer(logic().getCurrentQuestion().getCategory().equals("History") ? history[h++] : true);
        }
        chooseMode(R.id.Menu5);
        ViewGroup list = game.findViewById(R.id.ll_category_list_holder);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.isShown(), 3000));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!text(list.getChildAt(i), R.id.txtCategory).equals("History")) continue;
            assertEquals("none left to play", "(0)", text(list.getChildAt(i), R.id.txtCount));
            assertEquals("3 of 4 right", "75%", text(list.getChildAt(i), R.id.txtPercentage));
            return;
        }
        fail("a History row");
    }
}

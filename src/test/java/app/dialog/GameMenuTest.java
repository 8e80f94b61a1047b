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
}

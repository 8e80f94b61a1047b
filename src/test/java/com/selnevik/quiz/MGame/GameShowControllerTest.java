package com.selnevik.quiz.MGame;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selnevik.quiz.ModeTestBase;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GameShowControllerTest extends ModeTestBase {

    private View resultDialog() {
        View dialog = game.findViewById(R.id.dialog_gameshow_success_layout);
        assertTrue(waitFor(dialog::isShown, 3000));
        return dialog;
    }

    /** Waits for the result dialog to close, then a frame more, which takes the ended fade off the shade under it. */
    private static void awaitClosed(View dialog) {
        assertTrue(waitFor(() -> !dialog.isShown(), 3000));
        idle(100);
    }

    /** The answer's text on screen, or its image for a question with image answers. */
    private boolean answerShown(int position) {
        return (logic().getCurrentQuestion().isImageRevision() ? answerView(position) : answerText(position)).isShown();
    }

    private int hiddenAnswers() {
        int hidden = 0;
        for (int i = 1; i <= 4; i++) if (!answerShown(i)) hidden++;
        return hidden;
    }

    @Test
    public void gameShowRunsToTheTopPrizeThenKeepsAndResetsTheHighScore() {
        startGame();
        chooseMode(R.id.Menu3);
        assertTrue(game.findViewById(R.id.layoutGameShow).isShown());
        assertEquals("$0", text(R.id.textGameShowScore));
        answer(true);
        assertEquals("$100", text(R.id.textGameShowScore));
        for (int level = 2; level <= 15; level++) answer(true);
        View dialog = resultDialog();
        assertEquals("Congratulations!", text(dialog, R.id.success_result));
        assertEquals("$1.6M", text(dialog, R.id.txtScore));
        assertEquals("A new high score!", text(dialog, R.id.success_highscorecaption));
        assertEquals(1638400L, settings().getHighScore());

        tap(dialog.findViewById(R.id.success_jump));
        awaitClosed(dialog);
        assertEquals("$0", text(R.id.textGameShowScore));
        answer(true);
        tap(game.findViewById(R.id.text1));
        View again = resultDialog();
        assertEquals("You took the money.", text(again, R.id.success_result));
        assertEquals("$100", text(again, R.id.txtScore));
        assertEquals("(Best so far: $1.6M)", text(again, R.id.success_highscorecaption));
        assertEquals(1638400L, settings().getHighScore());

        tap(again.findViewById(R.id.success_cancel));
        idle(300);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // the best so far is forgotten, with the reset button
        assertEquals(0L, settings().getHighScore());
        assertFalse(again.findViewById(R.id.success_cancel).isShown());

        tap(again.findViewById(R.id.btn_retry));
        assertTrue(waitFor(() -> !again.isShown(), 3000));
        assertFalse(game.findViewById(R.id.layoutGameShow).isShown());
        assertTrue(answerView(1).isShown());
        assertTrue(logic().isQuestionActive());
    }

    @Test
    public void eachLifelineWorksOncePerShowAndAWrongAnswerWinsNothing() {
        startGame();
        chooseMode(R.id.Menu3);
        // the prize and the three lifelines side by side on the screen, each on one line
        int edge = 0;
        for (int id : new int[] {R.id.textGameShowScore, R.id.textTitle, R.id.text1, R.id.text2}) {
            TextView view = game.findViewById(id);
            assertWholeOnOneLine(view);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(at[0] >= edge);
            edge = at[0] + view.getWidth();
        }
        int right = logic().getAnswerSlot();
        tap(game.findViewById(R.id.textTitle));
        idle(300);
        assertEquals(2, hiddenAnswers());
        assertTrue(answerShown(right));
        tap(game.findViewById(R.id.textTitle));
        idle(300);
        assertEquals(2, hiddenAnswers());

        // C draws another question of the level (with the seed's few questions per band it may be
        // the same one again), which brings back the answers A hid.
        tap(game.findViewById(R.id.text2));
        idle(300);
        assertEquals(0, hiddenAnswers());
        String question = text(R.id.txtQuestion);
        tap(game.findViewById(R.id.text2));
        idle(300);
        assertEquals(question, text(R.id.txtQuestion));

        answer(true);
        answer(false);
        View dialog = resultDialog();
        assertEquals("Sorry, that was wrong.", text(dialog, R.id.success_result));
        assertEquals("$0", text(dialog, R.id.txtScore));
        assertEquals(0L, settings().getHighScore());

        tap(dialog.findViewById(R.id.success_jump));
        awaitClosed(dialog);
        // the new show's first question is on screen with its four answers
        assertTrue(waitFor(() -> logic().isQuestionActive() && hiddenAnswers() == 0, 5000));
        tap(game.findViewById(R.id.textTitle));
        idle(300);
        assertEquals(2, hiddenAnswers());
    }
}

/*
 * Assigns a question's four answers to four buttons in random order and records which button holds
 * the correct one. setQuestion draws distinct slots from 0..3, redrawing on repeats; slot 0 stands
 * for the correct answer and 1 to 3 for the wrong ones. For each button 1 to 4 it passes the
 * controller's answer image A to D, the drawn slot and the button number to a fresh
 * ResultImageViews. Whichever draw yields slot 0 sets index to that button number.
 */
package app.quiz.ui2;

import app.quiz.QuizQuestion;

import app.util.AppUtils;

import com.selnevik.quiz.MGame.GameViewController;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class QuestionButtons {

    private GameViewController game;
    /**
     * Button number 1 to 4 holding the correct answer after setQuestion; 0 before any question is
     * set.
     */
    private int index;
    private final boolean enabled;

    private ResultImageViews buttons;

    public QuestionButtons(GameViewController gl) {
        super();
        game = gl;
        buttons = new ResultImageViews();
        enabled = true;

    }

    public final int getIndex() {
        return index;
    }

    public final ResultImageViews getButtons() {
        return buttons;
    }

    // Places the correct and the three wrong answers on the four buttons in random order.
    public final void setQuestion(QuizQuestion q) {


        AppUtils au = AppUtils.INSTANCE;

        au.logDebug("SET QUESTION IMG bUTTON");

        // Local list of slots drawn so far; it shadows the buttons field.
        List buttons = new ArrayList();
        ResultImageViews ivc = new ResultImageViews();
        // The field is replaced before filling, so getButtons returns the new, still-filling set
        // from here on.
        this.buttons = ivc;

        // Assumes randomInRange(0, 3) can return each of 0 to 3; the later redraw loops end only
        // if every unused slot can come up.
        int i = au.randomInRange(0, 3);
        buttons.add(i);
        switch (i) {
            default:
                break;

            case 0:
                index = 1;
                // checkNotNull throws NullPointerException when the chosen answer is null, so a
                // question missing that answer fails here.
                Intrinsics.checkNotNull(q.getCorrectAnswer());
                break;

            case 1:
                Intrinsics.checkNotNull(q.getWrongAnswer1());
                break;

            case 2:
                Intrinsics.checkNotNull(q.getWrongAnswer2());
                break;

            case 3:
                Intrinsics.checkNotNull(q.getWrongAnswer3());
                break;


        }

        ivc.setImageAt(game.getAnswerImageA(), i, 1);

        // Redraws until an unused slot appears; e.g. first draw 2, then 2 again, then 0 places
        // slot 0 on button 2 and sets index to 2.
        while (buttons.contains(i)) {
            i = au.randomInRange(0, 3);
        }
        buttons.add(i);
        switch (i) {
            default:
                break;

            case 0:
                index = 2;
                Intrinsics.checkNotNull(q.getCorrectAnswer());
                break;

            case 1:
                Intrinsics.checkNotNull(q.getWrongAnswer1());
                break;

            case 2:
                Intrinsics.checkNotNull(q.getWrongAnswer2());
                break;

            case 3:
                Intrinsics.checkNotNull(q.getWrongAnswer3());
                break;


        }
        ivc.setImageAt(game.getAnswerImageB(), i, 2);

        while (buttons.contains(i)) {
            i = au.randomInRange(0, 3);
        }
        buttons.add(i);
        switch (i) {
            default:
                break;

            case 0:
                index = 3;
                Intrinsics.checkNotNull(q.getCorrectAnswer());
                break;

            case 1:
                Intrinsics.checkNotNull(q.getWrongAnswer1());
                break;

            case 2:
                Intrinsics.checkNotNull(q.getWrongAnswer2());
                break;

            case 3:
                Intrinsics.checkNotNull(q.getWrongAnswer3());
                break;


        }
        ivc.setImageAt(game.getAnswerImageC(), i, 3);

        while (buttons.contains(i)) {
            i = au.randomInRange(0, 3);
        }
        // After four distinct draws every slot from 0 to 3 is used once, so exactly one switch
        // sets index.
        buttons.add(i);
        switch (i) {
            default:
                break;

            case 0:
                index = 4;
                Intrinsics.checkNotNull(q.getCorrectAnswer());
                break;

            case 1:
                Intrinsics.checkNotNull(q.getWrongAnswer1());
                break;

            case 2:
                Intrinsics.checkNotNull(q.getWrongAnswer2());
                break;

            case 3:
                Intrinsics.checkNotNull(q.getWrongAnswer3());
                break;
        }

        ivc.setImageAt(game.getAnswerImageD(), i, 4);
    }

}

package app.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.quiz.QuizQuestion;
import com.selnevik.quiz.AppTest;
import com.selnevik.quiz.Player;
import com.selnevik.quiz.R;

import java.util.ArrayList;
import java.util.List;

/** Steps of the stats screen and the dialogs reached from it, taken as a user takes them. */
public abstract class ScreenTest extends Player {
    /** A tap on the view, then half a second for what it opens. */
    protected static void tap(View view) {
        AppTest.tap(view);
        idle(500);
    }

    /** The first text view under root that shows exactly this text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The content of the dialog shown under this tag, or null when none is showing. */
    protected View dialog(String tag) {
        DialogFragment f = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().getWindow().getDecorView();
    }

    /** The back key on the dialog shown under this tag. */
    protected void back(String tag) {
        ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        idle(1500);
    }

    /** Starts the game, answers n questions with the first answer and opens the stats screen from the top label. */
    protected List<QuizQuestion> playAndOpenStats(int n) {
        startGame();
        List<QuizQuestion> played = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            played.add(logic().getCurrentQuestion());
            tap(answerView(1));
            idle(3000);
        }
        tap(game.findViewById(R.id.textLabelTop));
        idle(1500);
        return played;
    }

    /** Opens the side menu from the stats screen's info icon and taps one of its rows. */
    protected void menuRow(int rowId) {
        tap(game.findViewById(R.id.btnInfo));
        tap(game.findViewById(rowId));
    }
}

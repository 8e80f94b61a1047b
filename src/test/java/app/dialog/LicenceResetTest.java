/*
 * Two tests of the game screen started through Player.startGame. One checks the image licence
 * dialog opened from a question's picture. It stops the activity, writes an attribution into the
 * questions table, restarts and answers until an image question comes, then checks that the dialog
 * splits the attribution into author and licence. The other starts under a German device locale
 * with the resetAll extra and expects the extra's language to win.
 */
package app.dialog;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import app.quiz.QuizQuestion;
import app.util.AppDatabase;
import com.selnevik.quiz.Game;
import com.selnevik.quiz.Player;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The image licence popup from the question image, and the resetAll extra at start. */
@RunWith(RobolectricTestRunner.class)
public class LicenceResetTest extends Player {
    @Test
    public void tappingTheQuestionImageShowsWhoMadeItAndItsLicence() {
        settings().setUseSound(false);
        startGame();
        // The activity is stopped and destroyed so the database edit is in place before the next
        // startGame reads it.
        controller.pause().stop().destroy();
        // the image questions as the server sends them, with their attribution
        String path = game.getDatabasePath(AppDatabase.companion.dbName()).getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0)) {
            // Author and licence code are joined by §. The dialog shows the first part as the
            // author and the code CC BY-SA 4.0 under its full licence name.
            db.execSQL("UPDATE MC_Questions SET imgattribution = 'Jane Roe\u00a7CC BY-SA 4.0' WHERE flags = 'img'");
        }
        startGame();
        // At most 45 questions are answered right while looking for an image question; the
        // assertion below fails if none came.
        for (int n = 0; n < 45 && !logic().getCurrentQuestion().isImageQuestion(); n++) {
            QuizQuestion q = logic().getCurrentQuestion();
            tapAnswer(true);
            nextQuestion(q);
        }
        idle(500);
        assertTrue(logic().getCurrentQuestion().isImageQuestion());

        tap(game.findViewById(R.id.imgQuestion));
        idle(500);
        DialogFragment licence = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("DialogImgLicence");
        View box = licence.getDialog().findViewById(R.id.boxFrame);
        assertTrue(box.isShown());
        assertEquals("Jane Roe", text(box, R.id.TextView_attrib));
        assertEquals("Creative Commons: Attribution-ShareAlike 4.0 Unported (CC BY-SA 4.0)", text(box, R.id.TextView_licence_link));
        tap(box.findViewById(R.id.TextView_ok));
        idle(500);
        // The OK button removes the fragment itself, not only its dialog.
        assertNull(game.getSupportFragmentManager().findFragmentByTag("DialogImgLicence"));
    }

    /** After a reset all, the app starts again in the language the user picked there, not the device's. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theResetAllExtraPicksTheLanguageOfTheFreshStart() {
        // The resetAll extra carries the code eng, which must override the de-rDE locale set by
        // Config. A non-empty question shows the game started.
        startGame(new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("resetAll", "eng"));
        assertEquals("eng", settings().getLanguage());
        assertFalse(text(R.id.txtQuestion).isEmpty());
    }
}

/*
 * Opens the sheet of a played question from the stats screen and follows it to the question's link
 * and to a mistake report. openSheetOfATextQuestion plays two questions and taps the row of one
 * asked in words. report taps the sheet's report button, confirms the alert and returns the
 * feedback dialog while it shows. corrections() posts to admin.php to read back the unhandled
 * reports on the server, so the test sees what was really sent. The second test empties the
 * questions table under an open sheet. It checks that the report and the sheet close and that the
 * rows then open no sheet.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.quiz.QuizQuestion;
import app.util.AppDatabase;
import com.selnevik.quiz.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sheet of a played question, its link and a mistake reported from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class QuestionSheetDialogTest extends ScreenTest {
    @Test
    public void aPlayedQuestionsSheetShowsItsRatingsOpensItsLinkAndItsReportReachesTheServer() throws Exception {
        QuizQuestion q = openSheetOfATextQuestion();
        View sheet = dialog(QuestionSheetDialog.Companion.getTAG());
        assertEquals(q.getQuestion(), text(sheet, R.id.nameSheet));
        assertEquals(q.getCorrectAnswer(), text(sheet, R.id.buttonExplainSheet));
        // The score must be a whole number and the label a signed one; their values depend on the
        // play.
        assertTrue(text(sheet, R.id.scoreText).matches("\\d+"));
        assertTrue(text(sheet, R.id.labelText).matches("[+-]?\\d+"));
        tap(sheet.findViewById(R.id.buttonExplainSheet));
        // The link is an ACTION_VIEW intent on the question's wiki or search URL, read from the
        // shadow without starting anything.
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(q.getWikiOrSearchUrl(), link.getDataString());

        View report = report(sheet);
        EditText comment = report.findViewById(R.id.edit_comment);
        // The hint colour against the box colour must reach a contrast of at least 4.5, as
        // computed by contrast below.
        assertTrue("the hint reads on its box", contrast(comment.getCurrentHintTextColor(), ((ColorDrawable) comment.getBackground()).getColor()) >= 4.5);
        assertEquals(q.getQuestion(), text(report, R.id.txtQuestion));
        assertEquals(q.getCorrectAnswer(), text(report, R.id.txt_correct_answer));
        // the comment needs ten characters and a space
        send(report, "wrong!!!!!");
        assertEquals(game.getString(R.string.message_bad_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(FeedbackDialog.Companion.getDialogTag()) != null);
        send(report, "bad answer");
        assertEquals(game.getString(R.string.message_feedback_sent), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(FeedbackDialog.Companion.getDialogTag()));
        // The report reaches the server later, so the test polls for this question's cloud id for
        // up to 5 s. The refused text must not be there.
        assertTrue(waitFor(() -> corrections().contains("\"cloudId\":" + q.getCloudId()), 5000));
        assertTrue(corrections().contains("\"message\":\"bad answer\""));
        assertTrue(!corrections().contains("wrong!!!!!"));
    }

    @Test
    public void aQuestionGoneFromTheDatabaseClosesTheReportAndTheSheetWithoutACrash() {
        openSheetOfATextQuestion();
        View sheet = dialog(QuestionSheetDialog.Companion.getTAG());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath(AppDatabase.dbName()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every question row is deleted while the sheet is open.
        db.execSQL("DELETE FROM MC_Questions");
        db.close();
        // With the question gone, the feedback dialog closes itself and report returns null.
        report(sheet);
        assertNull(dialog(FeedbackDialog.Companion.getDialogTag()));
        tap(sheet.findViewById(R.id.buttonCloseSheet));
        assertNull(dialog(QuestionSheetDialog.Companion.getTAG()));
        // The first stats row no longer opens a sheet.
        tap(((LinearLayout) game.findViewById(R.id.questions_container)).getChildAt(0).findViewById(R.id.lblQuestion));
        assertNull(dialog(QuestionSheetDialog.Companion.getTAG()));
    }

    /** Plays two questions and opens the sheet of the newest one asked in words. */
    private QuizQuestion openSheetOfATextQuestion() {
        List<QuizQuestion> played = playAndOpenStats(2);
        // Row 0 is the newest question, played[1]. If it is an image question or an image
        // revision, row 1 (played[0]) is tapped instead, and the question of the tapped row is
        // returned.
        int row = played.get(1).isImageQuestion() || played.get(1).isImageRevision() ? 1 : 0;
        tap(((LinearLayout) game.findViewById(R.id.questions_container)).getChildAt(row).findViewById(R.id.lblQuestion));
        return played.get(1 - row);
    }

    /** The sheet's report button, confirmed: the feedback dialog, or null when it closed itself. */
    private View report(View sheet) {
        tap(sheet.findViewById(R.id.buttonShareSheet));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        return dialog(FeedbackDialog.Companion.getDialogTag());
    }

    private static void send(View report, String comment) {
        ((EditText) report.findViewById(R.id.edit_comment)).setText(comment);
        report.findViewById(R.id.btnSendFeedback).performClick();
        idle(500);
    }

    /** The contrast ratio of two colours, 1 (none) to 21 (black on white). */
    private static double contrast(int a, int b) {
        // Color.luminance gives relative luminance from 0 to 1, and the 0.05 added to each keeps
        // the ratio finite. For example, white 1.0 on black 0.0 gives 1.05 / 0.05 = 21.
        double lighter = Math.max(Color.luminance(a), Color.luminance(b)), darker = Math.min(Color.luminance(a), Color.luminance(b));
        return (lighter + 0.05) / (darker + 0.05);
    }

    /** The reports not yet handled, as the admin tools fetch them from the server. */
    private static String corrections() {
        return post("admin.php", "what", "fetchCorrections");
    }
}

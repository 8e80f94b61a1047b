/*
 * Tests the admin dashboard and the CreateQuestions editor it opens, checking each step against
 * the local AppDatabase and against admin.php queries on the server. The tests cover the shown
 * counts, the creation of two questions, two submissions held back by the server's lock, feedback
 * worked off through the Corrections button, and a due recheck that is skipped. Server replies are
 * asynchronous, so the tests poll with waitFor instead of checking at once.
 */
package com.selnevik.quiz.SuperUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quiz.QuizQuestion;
import app.util.AppDatabase;
import app.util.QuizServerClient;
import com.selnevik.quiz.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The admin dashboard and the editor it opens: new questions, reported mistakes, rechecks. */
@RunWith(RobolectricTestRunner.class)
public class SuperUserTest extends AdminTestBase {

    /**
     * Stores the test server's address in the settings, then builds a client on the Robolectric
     * application.
     */
    private static QuizServerClient client() {
        settings().setServerAddress(serverAddress);
        return new QuizServerClient(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dashboardShowsTheCountsAndItsEditorCreatesAQuestion() throws Exception {
        SuperUser su = openDashboard();
        // Asserted above zero so the label check below can't pass by comparing two empty counts.
        int english = new AppDatabase(su).open().countForLang("eng");
        assertTrue(english > 0);
        assertEquals(String.valueOf(english), text(su, R.id.txtCountEnglish));
        LinearLayout untranslated = su.findViewById(R.id.llUntranslCount);
        // The untranslated counts come from the server after the dashboard opens, so the test
        // waits for exactly seven rows.
        assertTrue(waitFor(() -> untranslated.getChildCount() == 7, 3000));
        StringBuilder labels = new StringBuilder();
        // Every label is followed by a comma, so ",spa: 5," can't match a row reading "spa: 50";
        // the leading comma likewise stops a longer code ending in "spa" from matching.
        for (int i = 0; i < 7; i++) labels.append(((TextView) untranslated.getChildAt(i)).getText()).append(',');
        int spanish = new JSONObject(post("admin.php", "what", "untranslatedCount")).getInt("spa");
        assertTrue(labels.toString(), labels.toString().contains(",spa: " + spanish + ","));

        // Kept as the server's text reply and parsed inside the wait, as the baseline for the two
        // creations.
        String createdBefore = post("admin.php", "what", "countCreatedToday");
        su.findViewById(R.id.btnCreate).performClick();
        CreateQuestions editor = next(su, CreateQuestions.class);
        String[][] created = {{"Which river flows through Vienna?", "Danube", "Rhine", "Elbe", "Seine"}, {"Which river flows through Cairo?", "Nile", "Congo", "Niger", "Volga"}};
        long[] ids = new long[2];
        // n runs from 1, so it is both the expected rise in today's count and the expected number
        // of toasts; for example, with a baseline of "4", the second pass waits for 6.
        for (int n = 1; n <= 2; n++) {
            int[] fields = {R.id.edQuestion, R.id.edAnswer, R.id.edWA1, R.id.edWA2, R.id.edWA3};
            for (int i = 0; i < 5; i++) type(editor, fields[i], created[n - 1][i]);
            editor.findViewById(R.id.btnSubmit).performClick();
            // Copied into an effectively final local so the lambdas below can capture it.
            int count = n;
            assertTrue(waitFor(() -> Integer.parseInt(post("admin.php", "what", "countCreatedToday")) == Integer.parseInt(createdBefore) + count, 3000));
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() == count, 3000));
            // the server's answer: "RESULT: " and the new question's id
            ids[n - 1] = Long.parseLong(ShadowToast.getTextOfLatestToast().substring("RESULT: ".length()));
            // A cleared question field and an English total raised by n show that each submit
            // succeeded and was counted locally.
            assertEquals("", text(editor, R.id.edQuestion));
            assertTrue(text(editor, R.id.txtLeftToday).endsWith("Total-ENG: " + (english + n)));
        }
        // both stay on the device, each under the id the server gave it
        AppDatabase db = new AppDatabase(su).open();
        // Looks each question up by the id the server returned, so a question stored under the
        // wrong id fails here.
        for (int n = 0; n < 2; n++) assertEquals(created[n][0], db.questionByCloudId(ids[n]).getQuestion());
    }

    @Test
    public void twoQuestionsSubmittedBeforeTheServerAnswersAreEachStoredUnderTheirOwnId() {
        SuperUser su = openDashboard();
        su.findViewById(R.id.btnCreate).performClick();
        CreateQuestions editor = next(su, CreateQuestions.class);
        String[][] created = {{"Which river flows through Budapest?", "Danube", "Rhine", "Elbe", "Seine"}, {"Which river flows through Prague?", "Vltava", "Oder", "Inn", "Main"}};
        int[] fields = {R.id.edQuestion, R.id.edAnswer, R.id.edWA1, R.id.edWA2, R.id.edWA3};
        // the server stand-in answers under its own lock: holding it, both are sent before the first answer comes
        synchronized (server) {
            // No waiting happens inside the synchronized block: the answers can only come once the
            // lock is released.
            for (String[] q : created) {
                for (int i = 0; i < 5; i++) type(editor, fields[i], q[i]);
                editor.findViewById(R.id.btnSubmit).performClick();
            }
        }
        // Two toasts mean both answers have arrived.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2, 3000));
        AppDatabase db = new AppDatabase(su).open();
        // Searching by question text; exactly one hit each means neither submission was lost or
        // stored twice.
        List<QuizQuestion> first = db.searchQuestions(created[0][0]), second = db.searchQuestions(created[1][0]);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        // each under an id the server answered ("RESULT: " and the id), and not the same one
        assertTrue(ShadowToast.showedToast("RESULT: " + first.get(0).getCloudId()) && ShadowToast.showedToast("RESULT: " + second.get(0).getCloudId()));
        assertTrue(first.get(0).getCloudId() != second.get(0).getCloudId());
    }

    @Test
    public void reportedMistakesAreWorkedOffFirstToLast() {
        // a remark that names no question, then a question report as the game's feedback dialog sends them
        client().sendFeedbackAsync("General remark about the app", "");
        // Waits for the remark to reach the server before the report is sent, which fixes their
        // order as first and second.
        assertTrue(waitFor(() -> post("admin.php", "what", "fetchCorrections").contains("General"), 3000));
        // The report names cloud id 5 and carries the question text between "///" markers; the
        // editor later shows exactly that text.
        client().sendFeedbackAsync("Question_Cloud_id: 5\n /// Question: In which year did the Second World War end? ///\n\nThe answer seems to be wrong", "");
        SuperUser su = openDashboard();
        Button corrections = su.findViewById(R.id.btnCorrections);
        assertTrue(waitFor(() -> corrections.getText().toString().equals("Corrections (2)"), 3000));

        // the remark can only be marked handled
        corrections.performClick();
        // The label drops to 1 right after confirming, with no wait.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Corrections (1)", corrections.getText().toString());

        // the report opens its question in the editor; skipping it marks it handled and ends the list
        corrections.performClick();
        CreateQuestions editor = next(su, CreateQuestions.class);
        assertEquals("In which year did the Second World War end?", text(editor, R.id.edQuestion));
        // Skipping and confirming closes the editor; the corrections list on the server then comes
        // back as "[]".
        editor.findViewById(R.id.btnTrivia).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertTrue(waitFor(() -> post("admin.php", "what", "fetchCorrections").equals("[]"), 3000));
    }

    @Test
    public void aRecheckSkippedIsSentAsDone() {
        QuizQuestion due = question(7, "History", "Which empire built Machu Picchu?", "Inca", "Aztec", "Maya", "Olmec");
        due.setExtraText("0"); // the recheck date: in 0 days
        upload(due, true);

        SuperUser su = openDashboard();
        Button recheck = su.findViewById(R.id.btnRecheckQuestions);
        // The recheck button is shown only after the due count arrives.
        assertTrue(waitFor(() -> recheck.getVisibility() == View.VISIBLE, 3000));
        assertEquals("Recheck (1)", recheck.getText().toString());
        recheck.performClick();
        CreateQuestions editor = next(su, CreateQuestions.class);
        assertEquals("Which empire built Machu Picchu?", text(editor, R.id.edQuestion));
        editor.findViewById(R.id.btnTrivia).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Unlike the corrections test, the editor's finishing is waited for here.
        assertTrue(waitFor(editor::isFinishing, 3000));
        // An empty recheck list on the server shows that the skipped question was sent as done.
        assertEquals("[]", post("admin.php", "what", "fetchRecheck"));
    }
}

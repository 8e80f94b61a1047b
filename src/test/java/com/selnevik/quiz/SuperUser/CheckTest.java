/*
 * Drives the admin review screens after openDashboard has copied the seed and synced with the
 * server. Check is tested with a question uploaded unreviewed, which gets a rating and is then
 * confirmed. CheckScrape walks its three-question asset list and resumes where it stopped, and
 * CheckScrapeG1000 shows each question with its correct answer. Search is reached through
 * CheckScrape's skip button. Server state is read back through post, and local counts through a
 * separate AppDatabase opened on the application context.
 */
package com.selnevik.quiz.SuperUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppDatabase;
import com.selnevik.quiz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Question review: Check (questions not yet reviewed), CheckScrape and CheckScrapeG1000 (question lists in the assets), Search. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest extends AdminTestBase {

    @Test
    public void checkReviewsANewQuestionAndSetsItsRating() {
        // a player's new question reaches the server unreviewed, and the admin's device with the start's sync
        String id = upload(question(0, "Biology", "Which gas do plants take in?", "Carbon dioxide", "Oxygen", "Helium", "Neon"), false);
        openDashboard();
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).open();
        // The sync runs after the dashboard opens, so this polls for up to 3 s until exactly one
        // unreviewed English question is present.
        assertTrue(waitFor(() -> db.countQuestions(0, "eng") == 1, 3000));
        Check check = open(Check.class, new Intent());
        assertEquals("Which gas do plants take in?", text(check, R.id.txtQuestion));
        check.findViewById(R.id.btnMinRating).performClick();
        idle(200);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 8, 8); // 2400
        // The rating reaches the server asynchronously, so serverRating is polled until it reads
        // 2400.
        assertTrue(waitFor(() -> serverRating(id) == 2400, 3000));

        // OK stores it as reviewed
        int reviewed = db.countQuestions(1, "eng");
        check.findViewById(R.id.btnOK).performClick();
        // OK moves the question from the count for 0 to the count for 1, so the first count is
        // empty again.
        assertEquals(reviewed + 1, db.countQuestions(1, "eng"));
        assertEquals(0, db.countQuestions(0, "eng"));
    }

    private static int serverRating(String cloudId) {
        try {
            // Asks for questions starting after cloud id minus one and takes the first, so for id
            // "57" it sends fromId "56" and expects the uploaded question to come first.
            String page = post("fetch_questions.php", "language", "eng", "lastFetchDate", "", "fromId", String.valueOf(Long.parseLong(cloudId) - 1));
            return new JSONObject(page).getJSONArray("questions").getJSONObject(0).getInt("rating");
        } catch (Exception e) {
            // Checked JSON and I/O exceptions are rethrown as an AssertionError so that this
            // method can be called inside waitFor's lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void checkScrapeGoesThroughItsListAndKeepsItsPlace() {
        openDashboard();
        CheckScrape scrape = open(CheckScrape.class, new Intent());
        String first = text(scrape, R.id.txtQuestion);
        assertTrue(first.contains("Which planet is known as the Red Planet?"));
        // The counter reads questions gone through against the list's size: 0 of 3 at the start.
        assertEquals("eng:  0 / 3", text(scrape, R.id.txtGoneThrough));
        // Back at the first question stays there
        scrape.findViewById(R.id.btnBack).performClick();
        assertEquals(first, text(scrape, R.id.txtQuestion));
        // OK advances the counter from 0 to 1 of 3.
        scrape.findViewById(R.id.btnOK).performClick();
        assertEquals("eng:  1 / 3", text(scrape, R.id.txtGoneThrough));

        // Create takes the question into the editor
        scrape.findViewById(R.id.btnEdit).performClick();
        CreateQuestions editor = next(scrape, CreateQuestions.class);
        assertEquals(text(scrape, R.id.txtQuestion), text(editor, R.id.edQuestion));
        // The editor receives both the question text and its answer, which for this question is
        // "Au".
        assertEquals("Au", text(editor, R.id.edAnswer));

        // opened again, it goes on where it was; past the last question it closes
        CheckScrape again = open(CheckScrape.class, new Intent());
        // A new instance shows 1 of 3, so the position is stored outside the activity.
        assertEquals("eng:  1 / 3", text(again, R.id.txtGoneThrough));
        again.findViewById(R.id.btnOK).performClick();
        again.findViewById(R.id.btnOK).performClick();
        // The two OKs take the counter from 1 to 2 and then past the last question, which shows
        // this toast and finishes the screen.
        assertEquals("GONE THROUGH", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void checkScrapeG1000ShowsItsQuestionsWithTheirAnswers() {
        openDashboard();
        CheckScrapeG1000 scrape = open(CheckScrapeG1000.class, new Intent());
        assertEquals("Which is the largest planet of the Solar System?", text(scrape, R.id.txtQuestion));
        assertEquals("Jupiter", text(scrape, R.id.txtCorrect));
        scrape.findViewById(R.id.btnOK).performClick();
        assertEquals("How many sides does a hexagon have?", text(scrape, R.id.txtQuestion));
        assertEquals("Six", text(scrape, R.id.txtCorrect));
    }

    @Test
    public void searchListsTheMatchesAndOpensOneInTheEditor() {
        openDashboard();
        CheckScrape scrape = open(CheckScrape.class, new Intent());
        scrape.findViewById(R.id.btnSkip).performClick(); // "Search"
        enterText("capital of Australia");
        Search search = next(scrape, Search.class);
        LinearLayout rows = search.findViewById(R.id.llHolder);
        // Exactly one question in the list matches the search words.
        assertEquals(1, rows.getChildCount());
        assertEquals("Canberra", ((TextView) rows.getChildAt(0).findViewById(R.id.txtAnswer)).getText().toString());
        rows.getChildAt(0).performClick();
        CreateQuestions editor = next(search, CreateQuestions.class);
        assertEquals("What is the capital of Australia?", text(editor, R.id.edQuestion));

        // nothing found: the screen closes
        scrape.findViewById(R.id.btnSkip).performClick();
        enterText("no such words");
        // With no match, Search finishes itself as soon as it is set up.
        assertTrue(next(scrape, Search.class).isFinishing());
    }
}

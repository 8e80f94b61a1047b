/*
 * Plays endless mode on screen with one right and one wrong answer. It checks the answer
 * highlights, the displayed rating and the Log row each answer writes, then opens and closes the
 * help panel. A second test makes three right answers and resets the process-wide rating as a new
 * process would. It expects a restart to show the same rating again, read back from stored data.
 */
package com.selnevik.quiz.MGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.quiz.QuizQuestion;
import app.util.AppSettings;
import com.selnevik.quiz.Player;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Endless play, a right and a wrong answer, then the help panel. */
@RunWith(RobolectricTestRunner.class)
public class EndlessPlayTest extends Player {
    @Test
    public void answersAreShownRatedAndLoggedThenHelpOpens() {
        startGame();
        QuizQuestion first = logic().getCurrentQuestion();
        int start = rating();
        // tapAnswer returns the tapped position, which answerView maps back to the view whose
        // background is checked.
        View right = answerView(tapAnswer(true));
        assertEquals("right shows green", R.drawable.answer_image_bg_light_alt, backgroundOf(right));
        int afterRight = rating();
        assertTrue("the rating rises", afterRight > start);
        assertTrue("the help button shows it too", text(R.id.textLabelTop).startsWith(afterRight + " "));

        QuizQuestion second = nextQuestion(first);
        // Read before tapping: the wrong tap hits slot % 4 + 1 (slot 4 taps 1), and the right
        // answer's view is checked afterwards.
        int slot = logic().getAnswerSlot();
        View wrong = answerView(tapAnswer(false));
        assertEquals("wrong shows red", R.drawable.answer_image_bg_light_final, backgroundOf(wrong));
        assertEquals("and the right one green", R.drawable.answer_image_bg_light_alt, backgroundOf(answerView(slot)));
        assertTrue("the rating falls", rating() < afterRight);
        nextQuestion(second);

        // Log rows may be written after the taps, so the count is polled. ORDER BY _id then puts
        // the first answer in row 0.
        assertTrue(waitFor(() -> query("SELECT COUNT(*) FROM Log")[0][0].equals("2"), 5000));
        String[][] log = query("SELECT question_id, result, qRatingChange, oldUserRating, newUserRating FROM Log ORDER BY _id");
        assertEquals(String.valueOf(first.getCloudId()), log[0][0]);
        assertEquals("SUCCESS", log[0][1]);
        assertTrue("an answered question gets easier", Integer.parseInt(log[0][2]) < 0);
        assertTrue(Double.parseDouble(log[0][4]) > Double.parseDouble(log[0][3]));
        assertEquals(String.valueOf(second.getCloudId()), log[1][0]);
        assertEquals("FAIL", log[1][1]);
        assertTrue("a missed question gets harder", Integer.parseInt(log[1][2]) > 0);
        assertTrue(Double.parseDouble(log[1][4]) < Double.parseDouble(log[1][3]));

        tap(game.findViewById(R.id.textLabelTop));
        View panel = game.findViewById(R.id.content_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(500);
        assertNotNull("it lists the played questions", findText(panel, first.getQuestion()));
        // Each tap on the label counts as one use: one after opening, two after closing.
        assertEquals("the free flavour counts each use", 1, helpUses());
        tap(game.findViewById(R.id.textLabelTop));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, helpUses());
    }

    @Test
    public void aRestartShowsTheRatingTheLogHolds() {
        startGame();
        QuizQuestion q = logic().getCurrentQuestion();
        for (int i = 0; i < 3; i++, q = nextQuestion(q)) tapAnswer(true);
        int rating = rating();
        assertTrue("a rise from 800", rating > 800);
        assertTrue(waitFor(() -> query("SELECT COUNT(*) FROM Log")[0][0].equals("3"), 5000));
        controller.pause().stop().destroy();
        // a new process: its static rating starts at 800; the app's data stays
        AppSettings.instance.setUserRating(800);
        startGame();
        // The shown rating must come from stored data, since the static value was forced back to
        // 800.
        assertEquals(rating, rating());
    }

    private int rating() {
        return Integer.parseInt(text(R.id.txtScore));
    }

    private int helpUses() {
        return game.getSharedPreferences("MyPrefs", 0).getInt("helpUseCount", 0);
    }

    /**
     * Compares drawables by the resource id Robolectric's shadow records they were created from.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}

/*
 * Plays endless questions in landscape until one image question and one image-answer question have
 * each been answered, checking their images and answer layout on the way. Every question is
 * answered right with tapAnswer(true), and nextQuestion then waits for the one after it. At the
 * end the Log table is polled for successful answers among question ids 39 to 42.
 */
package com.selnevik.quiz.MGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import app.quiz.QuizQuestion;
import com.selnevik.quiz.Player;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The seed's image questions (a flag to name) and image-answer questions (names a flag to
 * pick) come up in endless play once their images are loaded from the server, and are answered by
 * tapping: a row, in landscape the landscape rows, or an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ImageQuestionTest extends Player {
    /**
     * Indexed by answer position minus one, so position 1 marks highlightA and position 4 marks
     * highlightD.
     */
    private static final int[] HIGHLIGHTS = {R.id.highlightA, R.id.highlightB, R.id.highlightC, R.id.highlightD};

    @Test
    public void imageQuestionsAreShownAndAnsweredByTapping() {
        startGame();
        QuizQuestion q = logic().getCurrentQuestion();
        boolean imageQuestion = false, imageAnswers = false;
        // Capped at 60 questions so that a run that never draws one of the two kinds still ends,
        // and then fails at the assertion after the loop.
        for (int i = 0; i < 60 && !(imageQuestion && imageAnswers); i++, q = nextQuestion(q)) {
            if (q.isImageQuestion()) {
                ImageView image = game.findViewById(R.id.imgQuestion);
                assertEquals(View.VISIBLE, image.getVisibility());
                // The drawable is set only once the image has loaded, so this polls for up to 2000
                // ms instead of checking once.
                assertTrue("the flag is shown", waitFor(() -> image.getDrawable() != null, 2000));
                assertEquals(q.getImageTitleQuestion(), text(R.id.txtQuestionTitle));
                assertEquals(View.VISIBLE, game.findViewById(R.id.answer_layout1Land).getVisibility());
                // The portrait row container must be GONE while the landscape one is visible, so
                // answers are tapped in the landscape rows.
                assertEquals("in landscape its own rows", View.GONE, game.findViewById(R.id.answer_layout1).getVisibility());
                tapAnswer(true);
                imageQuestion = true;
            } else if (q.isImageRevision()) {
                assertEquals(q.getQuestion(), text(R.id.txtQuestion));
                for (int id : new int[]{R.id.imgAnswerA, R.id.imgAnswerB, R.id.imgAnswerC, R.id.imgAnswerD}) {
                    ImageView image = game.findViewById(id);
                    assertEquals(View.VISIBLE, image.getVisibility());
                    assertTrue("the four flags are shown", waitFor(() -> image.getDrawable() != null, 2000));
                }
                // The returned position is treated as 1-based, so position 3 reads HIGHLIGHTS[2],
                // which is highlightC.
                int position = tapAnswer(true);
                assertEquals("the tapped flag is marked", View.VISIBLE, game.findViewById(HIGHLIGHTS[position - 1]).getVisibility());
                imageAnswers = true;
            } else {
                // Other questions are answered only to move the loop on to the next question.
                tapAnswer(true);
            }
        }
        assertTrue("both kinds came up", imageQuestion && imageAnswers);
        // The log rows are written after the answer, so this polls for up to 5 s; DISTINCT with at
        // least 2 requires two different ids among 39 to 42 logged as SUCCESS, one for each kind
        // answered above.
        assertTrue(waitFor(() -> query("SELECT DISTINCT question_id FROM Log WHERE question_id IN (39, 40, 41, 42)"
                + " AND result = 'SUCCESS'").length >= 2, 5000));
    }
}

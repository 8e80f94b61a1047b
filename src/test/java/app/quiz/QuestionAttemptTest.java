package app.quiz;

import static org.junit.Assert.assertEquals;

import app.util.AppSettings;
import com.selnevik.quiz.MGame.GameLogic.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rating rules of an answer: right, wrong and timed out, for the user and for the question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAttemptTest {
    /** An attempt of a user on a question, rated as given, after 20 answers (the full K-factor of 20). */
    private static QuestionAttempt attempt(int userRating, int questionRating, QuestionAttempt.AttemptResult result, boolean timedOut, boolean seenBefore) {
        AppSettings.instance.setQuestionCount(20);
        QuizQuestion q = new QuizQuestion();
        q.setRating(questionRating);
        q.setSkipped(timedOut);
        q.setWasSeen(seenBefore ? 1 : 0);
        QuestionAttempt attempt = new QuestionAttempt(q, userRating, null, null, null);
        attempt.setResult(result);
        attempt.computeNewRating(GameMode.Endless);
        return attempt;
    }

    @Test
    public void rightWrongAndTimedOutAnswersMoveBothRatings() {
        QuestionAttempt right = attempt(1000, 1000, QuestionAttempt.AttemptResult.SUCCESS, false, false);
        assertEquals(1010, right.getNewUserRating(), 0.001);
        assertEquals(-10, right.getRatingChange());
        QuestionAttempt wrong = attempt(1000, 1000, QuestionAttempt.AttemptResult.FAIL, false, false);
        assertEquals(990, wrong.getNewUserRating(), 0.001);
        assertEquals(10, wrong.getRatingChange());
        // A timed-out question counts as missed at half the K-factor; the question still gains in full.
        QuestionAttempt timedOut = attempt(1000, 1000, QuestionAttempt.AttemptResult.FAIL, true, false);
        assertEquals(995, timedOut.getNewUserRating(), 0.001);
        assertEquals(10, timedOut.getRatingChange());
        // Timed out on a question seen before: a fixed 3 points.
        assertEquals(997, attempt(1000, 1000, QuestionAttempt.AttemptResult.FAIL, true, true).getNewUserRating(), 0.001);
    }

    @Test
    public void everyAnswerMovesTheUserAtLeastTwoPoints() {
        // a user rated 1500, right on an easy question (rated 100)
        assertEquals(1502, attempt(1500, 100, QuestionAttempt.AttemptResult.SUCCESS, false, false).getNewUserRating(), 0.001);
    }

    @Test
    public void anAnswerIsLoggedUnderTheCurrentLevel() {
        AppSettings.instance.setPlayerCount(3);
        QuestionAttempt attempt = attempt(1000, 1000, QuestionAttempt.AttemptResult.SUCCESS, false, false);
        attempt.computeSkillChanges(GameMode.Endless);
        assertEquals(3, attempt.getRoundNumber());
        AppSettings.instance.setPlayerCount(1);
    }
}

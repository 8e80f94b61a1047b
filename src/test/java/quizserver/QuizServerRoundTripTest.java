/*
 * Creates a question through QuizServerClient, waits for the question sync to bring it into the
 * local database with its rating of 1300, then records a correct answer that changes the rating by
 * -15. It sends that rating update and waits until no logs are left unsent, then fetches fresh
 * ratings and expects 1285. Each client call answers on its own threads, so the test polls each
 * step with waitFor under a ten-second limit before taking the next.
 */
package quizserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz.QuestionAttempt;
import app.quiz.QuizQuestion;
import app.util.AppDatabase;
import app.util.QuizServerClient;
import app.util.SettingsStore;
import com.selnevik.quiz.AppTest;
import kotlin.Unit;

/** The app's own QuizServerClient against the server stand-in, as a new user would use it. */
@RunWith(RobolectricTestRunner.class)
public class QuizServerRoundTripTest extends AppTest {
    @Test
    public void aCreatedQuestionComesBackWithTheRatingItsUpdateGaveIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsStore settings = settings();
        // The address is set before the client is made or called, so every request in the test
        // goes to serverAddress.
        settings.setServerAddress(serverAddress);
        AppDatabase db = new AppDatabase(ctx).open();
        QuizServerClient client = new QuizServerClient(ctx, db, settings);

        QuizQuestion q = new QuizQuestion();
        q.setQuestion("Which planet is known as the Red Planet?");
        q.setCorrectAnswer("Mars");
        q.setWrongAnswer1("Venus");
        q.setWrongAnswer2("Jupiter");
        q.setWrongAnswer3("Saturn");
        q.setCategory("Astronomy");
        q.setLanguage("eng");
        q.setRating(1300);
        LinkedBlockingQueue<String> created = new LinkedBlockingQueue<>();
        // The callback gets the new cloud id as a string on the client's thread, and the queue
        // hands it over to the test thread; Unit.INSTANCE is returned because the callback is a
        // Kotlin function returning Unit.
        client.uploadQuestionAsync(q, false, false, false, id -> { created.add(id); return Unit.INSTANCE; });
        // poll gives null if no id came within ten seconds, and parseLong then throws, which fails
        // the test there.
        long cloudId = Long.parseLong(created.poll(10, TimeUnit.SECONDS));

        // the question sync brings it into the app's database (the client answers on its own threads)
        client.scheduleSyncFromDate(settings.getLastFetchFromServerDate());
        assertTrue(waitFor(() -> db.questionByCloudId(cloudId) != null, 10000));
        QuizQuestion stored = db.questionByCloudId(cloudId);
        assertEquals(1300, stored.getRating());

        // answered right: the question's rating falls by 15, and the update is sent
        QuestionAttempt attempt = new QuestionAttempt();
        attempt.setGame(stored);
        attempt.setResult(QuestionAttempt.AttemptResult.SUCCESS);
        attempt.setRatingChange(-15);
        attempt.setNewProgScore(10);
        db.insertPlay(attempt);
        client.sendRatingUpdate();
        // The cursor is closed on every poll by try-with-resources; an empty result from
        // unsentLogs means the attempt's log has gone out.
        assertTrue(waitFor(() -> { try (Cursor c = db.unsentLogs("500")) { return c.getCount() == 0; } }, 10000));

        client.fetchFreshRatingsAsync(false);
        // Waits for any change first, then checks the exact value: 1300 plus the change of -15
        // gives 1285.
        assertTrue(waitFor(() -> db.questionByCloudId(cloudId).getRating() != 1300, 10000));
        assertEquals(1285, db.questionByCloudId(cloudId).getRating());
    }
}

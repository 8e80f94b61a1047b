package app.util;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.selnevik.quiz.AppTest;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The developer tools with their flags as shipped (all off): what GameScheduler runs when a flag is
 * on, called the way it calls it, in developer (offline) mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperToolsTest extends AppTest {
    @Test
    public void aSimulatedPerfectPlayerAnswersEverythingRightAndRises() {
        startGame();
        AppDatabase db = logic().getDatabase();
        int done = db.countDoneQuestions();
        int played = AppSettings.instance.getQuestionCount();
        AtomicInteger finished = new AtomicInteger();
        AppSettings.instance.setOfflineMode(true);
        try {
            logic().getMatchFlow().runSimulation(10, SimulationRunner.Strength.Perfect, () -> {
                finished.incrementAndGet();
                return Unit.INSTANCE;
            });
        } finally {
            AppSettings.instance.setOfflineMode(false);
        }
        assertEquals(1, finished.get());
        assertEquals(played + 10, AppSettings.instance.getQuestionCount());
        assertEquals(done + 10, db.countDoneQuestions());
        // each simulated answer is logged like a played one, right, with the user's rating rising
        assertTrue(logged(db, 10));
        try (Cursor logs = db.unsentLogs("500")) {
            for (; !logs.isAfterLast(); logs.moveToNext()) {
                assertEquals("SUCCESS", logs.getString(logs.getColumnIndexOrThrow("result")));
                assertTrue(logs.getDouble(logs.getColumnIndexOrThrow("newUserRating")) > logs.getDouble(logs.getColumnIndexOrThrow("oldUserRating")));
            }
        }
    }

    @Test
    public void theAnswerSimulatorGivesEachAnswerItIsAskedFor() {
        startGame();
        AtomicInteger finished = new AtomicInteger();
        AppSettings.instance.setOfflineMode(true);
        try {
            logic().getMatchFlow().runAnswerSimulation(4, AnswerSimulator.AnswerMode.AlwaysRight, () -> {
                finished.incrementAndGet();
                return Unit.INSTANCE;
            });
            assertTrue(waitFor(() -> finished.get() == 1, 15000));
        } finally {
            AppSettings.instance.setOfflineMode(false);
        }
        AppDatabase db = logic().getDatabase();
        assertTrue("four answers, each logged right", logged(db, 4));
        try (Cursor logs = db.unsentLogs("500")) {
            for (; !logs.isAfterLast(); logs.moveToNext()) assertEquals("SUCCESS", logs.getString(logs.getColumnIndexOrThrow("result")));
        }
    }

    /** Waits (up to 3 s of app time) for the n answers' rows in the Log. */
    private static boolean logged(AppDatabase db, int n) {
        return waitFor(() -> {
            try (Cursor logs = db.unsentLogs("500")) {
                return logs.getCount() == n;
            }
        }, 3000);
    }
}

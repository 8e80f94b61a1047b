package com.selnevik.quiz.Helpers;

import static org.junit.Assert.*;

import android.database.Cursor;

import app.util.AppDatabase;
import com.selnevik.quiz.AppTest;
import drarevik.WeeklyChallenge;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background sync, as the game queues it with the WorkManager stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest extends AppTest {
    private static int unsent(AppDatabase db) {
        try (Cursor c = db.unsentLogs("500")) {
            return c.getCount();
        }
    }

    @Test
    public void ratingsGoUpOnPauseFreshRatingsAndWeeklyQuestionsComeDown() {
        startGame();
        long cloudId = logic().getCurrentQuestion().getCloudId();
        // a wrong answer: the question's rating rises, so it stays within the range fresh ratings take
        tapAnswer(false);
        idle(500);
        AppDatabase db = logic().getDatabase();
        assertEquals(1, unsent(db));
        assertEquals(50, db.questionByCloudId(cloudId).getPercentCorrect());

        // UPDATE_RATINGS on pause: the server takes the log and it is marked sent
        controller.pause();
        assertTrue("log sent", waitFor(() -> unsent(db) == 0, 5000));
        controller.stop().destroy();

        // FETCH_FRESH_RATINGS on a start that finds the fitted ratings not yet fetched
        settings().setAllFittedRatingsFetched(false);
        startGame();
        AppDatabase db2 = logic().getDatabase();
        assertTrue("fresh rating", waitFor(() -> db2.questionByCloudId(cloudId).getPercentCorrect() == 0, 5000));
        assertTrue(settings().areAllFittedRatingsFetched());

        // LOAD_WEEKLY_CHALLENGE_DATA: the week's questions come through the question download
        String week = WeeklyChallenge.Companion.formatDate(Calendar.getInstance());
        assertTrue(db2.questionsForWeekly(week, "eng").isEmpty());
        WeeklyChallenge.Companion.loadWeeklyData(game, false);
        assertTrue("weekly questions", waitFor(() -> !db2.questionsForWeekly(week, "eng").isEmpty(), 5000));
    }
}

/*
 * Tests the level and rating hand-over between the free and Pro apps through broadcasts. The first
 * test seeds a level row, match points and a rating, then sends the request and reads the free
 * app's reply. It clears its own points and rating as the Pro app would, imports the reply, and
 * checks that a repeat import changes nothing. The second test feeds the receiver raw level text
 * split by the section sign.
 */
package com.selnevik.quiz.Helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.quiz.LevelProgress;
import app.util.AppDatabase;
import app.util.AppSettings;
import com.selnevik.quiz.AppTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free app answers the Pro app's request; the Pro app's receiver imports the answer once. */
@RunWith(RobolectricTestRunner.class)
public class DataTransferTest extends AppTest {
    @Test
    public void theFreeAppsLevelsAndRatingAreImportedOnce() {
        startGame();
        AppDatabase db = logic().getDatabase();
        LevelProgress level = new LevelProgress();
        level.setLevel(3);
        level.setAverageElo(1312);
        level.setIntraLevelHighScore(14);
        level.setEndOfLevelScore(20);
        level.setTotalEndScore(40);
        level.setNumberPlayedIL(25);
        // The six values set above travel in this order in the reply, joined by commas.
        db.insertLevel(level);
        settings().setMatchPoints(7);
        AppSettings.instance.setUserRatingDouble(1350);

        // the request, as AppUtils.sendProUserDataBroadcast sends it from the Pro app
        game.sendBroadcast(new Intent("com.selnevik.quiz.updatePro").putExtra("requestUserData", true)
                .putExtra("lang", AppSettings.instance.getLanguage()));
        // The reply may come later, so the recorded broadcasts are polled for up to five seconds.
        assertTrue(waitFor(() -> reply() != null, 5000));
        assertEquals("3,1312,14,20,40,25", reply().getStringExtra("userData"));

        // the Pro app, with none of this yet, takes the reply in
        settings().setMatchPoints(0);
        AppSettings.instance.setUserRatingDouble(1200);
        new MyDataTransferReceiver().onReceive(game, reply());
        // The import may complete after onReceive returns, so the list is polled until it holds
        // two rows.
        assertTrue(waitFor(() -> db.levelStats(true, false).size() == 2, 5000));
        LevelProgress imported = (LevelProgress) db.levelStats(false, false).get(0);
        assertEquals("3 1312 14 20 40 25", row(imported));
        assertEquals(7, settings().getMatchPoints());
        assertEquals(1350, AppSettings.instance.getRoundedUserRating());

        // a second reply changes nothing
        settings().setMatchPoints(0);
        // The same reply again: points must stay at the 0 set just above, which shows the import
        // happens once.
        new MyDataTransferReceiver().onReceive(game, reply());
        idle(500);
        assertEquals(2, db.levelStats(true, false).size());
        assertEquals(0, settings().getMatchPoints());
    }

    /** Rows as older versions wrote them, with fractional averages; a row without six values is skipped. */
    @Test
    public void levelRowsWithFractionalAveragesAreImported() {
        // No activity runs here, so the database is opened directly on the application context.
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).open();
        new MyDataTransferReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.selnevik.quizPro.sendUpdatePro")
                .putExtra("userData", "3,812.5,14,20,40,25\u00a74,830.0,9,18,58,30\u00a75,900,1"));
        assertTrue(waitFor(() -> db.levelStats(true, false).size() == 2, 5000));
        // Averages are truncated to whole numbers: 812.5 becomes 812 and 830.0 becomes 830. The
        // three-value entry for level 5 is dropped.
        assertEquals("3 812 14 20 40 25", row((LevelProgress) db.levelStats(true, false).get(0)));
        assertEquals("4 830 9 18 58 30", row((LevelProgress) db.levelStats(true, false).get(1)));
    }

    private static String row(LevelProgress l) {
        return l.getLevel() + " " + l.getAverageElo() + " " + l.getIntraLevelHighScore() + " " + l.getEndOfLevelScore() + " "
                + l.getTotalEndScore() + " " + l.getNumberPlayedIL();
    }

    /**
     * Returns the first recorded broadcast with the Pro app's update action, or null before any
     * was sent.
     */
    private static Intent reply() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) if ("com.selnevik.quizPro.sendUpdatePro".equals(i.getAction())) return i;
        return null;
    }
}

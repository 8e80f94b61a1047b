package com.selnevik.quiz.MGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.quiz.QuizQuestion;
import app.util.AppSettings;
import com.selnevik.quiz.Player;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The banner with an interstitial after 25 answers, then the level's end: the results
 * dialog, sharing it, the next level's banner, the level stored and the highscore sent. Drawn with
 * real text metrics, so the results dialog has the size a finger meets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LevelEndTest extends Player {
    @Test
    public void levelEndShowsSharesAndStoresTheResults() throws Exception {
        // A level that ends with the 30th question, as the question preparer sets it when a level's questions run low.
        settings().setFixedLevelEndpoint(30);
        settings().setFixedLevelEndpointSetNew(true);
        // The scores live in static fields, which a new process starts at 0; Robolectric keeps them from test to test.
        AppSettings.instance.getLocalStats().setScore(0);
        AppSettings.instance.getRemoteStats().setScore(0);
        startGame();
        QuizQuestion q = logic().getCurrentQuestion();
        boolean banner = false;
        for (int i = 1; i < 30; i++, q = nextQuestion(q)) {
            tapAnswer(true);
            banner |= findText(game.getWindow().getDecorView(), "25 questions played") != null;
        }
        assertTrue("the 25 answers banner", banner);
        assertEquals("with an interstitial", 1, settings().getAdCounter());

        tapAnswer(true);
        idle(4000);
        DialogFragment results = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("DialogEndOfQuestions");
        assertNotNull("the results dialog", results);
        View dialog = results.getDialog().getWindow().getDecorView();
        idle(500);
        assertEquals("Level 1 completed", text(dialog, R.id.score_text));
        assertEquals("Your average rating in this level", text(dialog, R.id.elo_text_label));
        assertTrue("the average rating", text(dialog, R.id.average_statistics).matches("\\d+.*"));
        assertTrue("the best category", text(dialog, R.id.statistics_best_category).endsWith("%)"));
        assertTrue("the weakest category", text(dialog, R.id.statistics_second_category).endsWith("%)"));

        tap(dialog.findViewById(R.id.btn_continue_layout));
        idle(1000);
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(game.getPackageName(), screenshot.getAuthority());
        assertEquals("image/png", game.getContentResolver().getType(screenshot));
        try (Cursor file = game.getContentResolver().query(screenshot, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue("the screenshot", file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0);
        }

        tap(dialog.findViewById(R.id.btn_close_layout));
        idle(100);
        assertNotNull("the next level's banner", findText(game.getWindow().getDecorView(), "Level 2"));
        nextQuestion(q);
        assertEquals("the buttons are back", View.VISIBLE, game.findViewById(R.id.rlAnswerBar).getVisibility());
        assertNotNull("and the background", game.findViewById(R.id.rlBlobOverlay).getBackground());
        assertEquals(2, settings().getLevel());
        String[][] level = query("SELECT level, averageElo FROM levels");
        assertEquals("1", level[0][0]);
        assertTrue("the level's average rating", Double.parseDouble(level[0][1]) > 0);
        String[][] scores = query("SELECT newIntraLevelProgScore FROM Log WHERE level = 1 ORDER BY _id");
        for (int i = 0; i < 29; i++) assertEquals("each right answer adds one to the level score", String.valueOf(i + 1), scores[i][0]);
        // a score sent for the same language and level: the server answers "scores§atLeast"
        assertEquals("the level's highscore (up to 30) reached the server", "2§1", post("highscore.php", "hscore", "31", "lang", "eng", "level", "1"));
    }

    @Test
    public void anOfflineLevelEndStoresTheAnswersPlayed() {
        settings().setFixedLevelEndpoint(3);
        settings().setFixedLevelEndpointSetNew(true);
        startGame();
        QuizQuestion q = logic().getCurrentQuestion();
        for (int i = 1; i < 3; i++, q = nextQuestion(q)) tapAnswer(true);
        // offline at the level's end: no highscore is sent
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        tapAnswer(true);
        assertTrue(waitFor(() -> query("SELECT numberPlayedIL FROM levels WHERE level = 1").length > 0, 5000));
        assertEquals("the level's answers are stored", "3", query("SELECT numberPlayedIL FROM levels WHERE level = 1")[0][0]);
    }
}

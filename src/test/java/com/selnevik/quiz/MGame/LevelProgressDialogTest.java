/*
 * Calls LevelProgressDialog.Companion.checkAllQuestionsGoneThrough directly on the running game's
 * logic, changing one setting at a time to pin down when it reports a level end. The endpoint case
 * needs Endless mode, visual hints on, and a question count at the endpoint. A true result sets
 * the pending dialog flag and clears the endpoint to -1, so an immediate second call returns
 * false. The answer-ceiling case then ends the level again and pauses the question preparer.
 */
package com.selnevik.quiz.MGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.AppSettings;
import app.util.SettingsStore;
import com.selnevik.quiz.AppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When an answer ends the level (checked after each answer): at the level's endpoint or the answer ceiling, in endless play. */
@RunWith(RobolectricTestRunner.class)
public class LevelProgressDialogTest extends AppTest {
    /**
     * AppSettings.instance outlives the test, so the special mode and visual hints changed below
     * are put back after it, even when it fails.
     */
    @After
    public void leaveTheLevelEnd() {
        AppSettings.instance.setSpecialMode(false);
        AppSettings.instance.setVisualHintsOn(true);
    }

    @Test
    public void theLevelEndsAtItsEndpointOrAtTheAnswerCeiling() {
        startGame();
        GameLogic logic = logic();
        SettingsStore cfg = logic.getSettings();
        AppSettings app = AppSettings.instance;
        cfg.setFixedLevelEndpoint(30);
        cfg.setFixedLevelEndpointSetNew(true);
        // With the endpoint at 30, a count of 29 must not end the level; the count is then raised
        // to 30 for every check that follows.
        app.setQuestionCount(29);
        assertFalse("a question before the endpoint", ends(logic));
        app.setQuestionCount(30);
        logic.setGameMode(GameLogic.GameMode.TwentyQuestions);
        assertFalse("not in a round of another mode", ends(logic));
        logic.setGameMode(GameLogic.GameMode.Endless);
        app.setVisualHintsOn(false);
        assertFalse("not without the level cap", ends(logic));
        app.setVisualHintsOn(true);
        assertTrue("at the endpoint", ends(logic));
        assertTrue("the level end is pending", cfg.getPendingQuestionsResetDialog());
        assertEquals(-1, cfg.getFixedLevelEndpoint());
        assertFalse("once", ends(logic));

        // The endpoint is already -1 here, so only the answer ceiling can end the level in the
        // checks below.
        app.setSpecialMode(false);
        app.setAnswerCount(LevelProgressDialog.Companion.getAnswerCeiling() - 1);
        assertFalse(ends(logic));
        app.setAnswerCount(LevelProgressDialog.Companion.getAnswerCeiling());
        assertTrue("at the answer ceiling", ends(logic));
        assertTrue("no more questions are prepared", logic.getQuestionController().isPaused());
    }

    private static boolean ends(GameLogic logic) {
        return LevelProgressDialog.Companion.checkAllQuestionsGoneThrough(logic);
    }
}

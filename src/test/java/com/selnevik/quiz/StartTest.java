package com.selnevik.quiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start copies the seed questions, runs the set-up steps and shows a question with its answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Player {
    @Test
    public void firstStartShowsAQuestionFromTheSeedDatabase() {
        startGame();

        // The app keeps its questions encrypted; the seed it copied from holds them readable.
        String[][] seed = queryFile("src/main/assets/databases/data_eng",
                "SELECT cloud_id, CorrectAnswer, WA1, WA2, WA3 FROM MC_Questions WHERE Question = ?", text(R.id.txtQuestion));
        assertEquals("the question on screen is a seed question", 1, seed.length);
        String[] shown = {text(R.id.btnAnswer1), text(R.id.btnAnswer2), text(R.id.btnAnswer3), text(R.id.btnAnswer4)};
        String[] answers = Arrays.copyOfRange(seed[0], 1, 5);
        Arrays.sort(shown);
        Arrays.sort(answers);
        assertArrayEquals("with its four answers", answers, shown);
        assertEquals("copied into the app's database", 1, query("SELECT 1 FROM MC_Questions WHERE cloud_id = ?", seed[0][0]).length);
        assertEquals("all the seed questions", "45", query("SELECT COUNT(*) FROM MC_Questions")[0][0]);
        assertEquals("the copy's schema version", "1", query("PRAGMA user_version")[0][0]);
        assertEquals(1, settings().getStartCount());
        assertTrue("the migration step ran", settings().isEncryptedUpgraded());
    }
}

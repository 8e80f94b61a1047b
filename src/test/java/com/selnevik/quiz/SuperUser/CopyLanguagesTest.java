/*
 * Checks the admin translation screens against the server, using admin.php's per-language count of
 * untranslated questions as the measure. The first test opens CopyLanguages for Spanish, waits for
 * the prefilled translation, submits it, and expects the next English question and a count one
 * lower. The other tests check that CopySeriallyLanguages starts on an Italian copy of the first
 * question, and that ParseTransl and PrepareTransl are finishing as soon as they open. Each test
 * opens the dashboard first.
 */
package com.selnevik.quiz.SuperUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnevik.quiz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Translation: CopyLanguages (the dashboard's Create for a language), CopySeriallyLanguages, ParseTransl, PrepareTransl. */
@RunWith(RobolectricTestRunner.class)
public class CopyLanguagesTest extends AdminTestBase {

    /**
     * Reads the reply as a JSON object keyed by language code; getInt throws if the language is
     * missing, which fails the test.
     */
    private static int untranslated(String language) throws Exception {
        return new JSONObject(post("admin.php", "what", "untranslatedCount")).getInt(language);
    }

    @Test
    public void aTranslationPrefilledFromTheAssetsIsSubmitted() throws Exception {
        openDashboard();
        // Taken before the screen opens, so the later check of before - 1 counts only this one
        // submission.
        int before = untranslated("spa");
        CopyLanguages copy = open(CopyLanguages.class, new Intent().putExtra("lang", "spa"));
        // after the sync, the first English question without a Spanish copy, with its translation
        // (answers capitalised) and its Spanish wiki link from the assets
        assertTrue(waitFor(() -> text(copy, R.id.edWikiLink).contains("es.wikipedia") && !text(copy, R.id.edQuestion).isEmpty(), 8000));
        assertEquals("What is the capital of France?", text(copy, R.id.txtCopyQuestion));
        assertEquals("¿Cuál es la capital de Francia?", text(copy, R.id.edQuestion));
        assertEquals("París", text(copy, R.id.edAnswer));
        assertEquals("Niza", text(copy, R.id.edWA3));

        // The next question loads asynchronously, so the test waits until its answer field shows
        // the river's answer before checking.
        copy.findViewById(R.id.btnSubmit).performClick();
        assertTrue(waitFor(() -> "Nilo".equals(text(copy, R.id.edAnswer)), 5000));
        assertEquals("Which is the longest river in Africa?", text(copy, R.id.txtCopyQuestion));
        assertEquals(before - 1, untranslated("spa"));
    }

    @Test
    public void copySeriallyStartsWithItalian() {
        openDashboard();
        CopySeriallyLanguages copy = open(CopySeriallyLanguages.class, new Intent());
        // The question arrives after a sync, so the language is read only once a current question
        // exists.
        assertTrue(waitFor(() -> copy.getCurrentQuestion() != null, 8000));
        assertEquals("ita", copy.getLanguage());
        assertEquals("What is the capital of France?", text(copy, R.id.txtCopyQuestion));
    }

    @Test
    public void parseAndPrepareTranslationCloseAtOnce() {
        openDashboard();
        // isFinishing is true right after opening only if the activity calls finish while it is
        // being created.
        assertTrue(open(ParseTransl.class, new Intent()).isFinishing());
        assertTrue(open(PrepareTransl.class, new Intent()).isFinishing());
    }
}

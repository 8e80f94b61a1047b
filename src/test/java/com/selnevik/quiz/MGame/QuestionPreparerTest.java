/*
 * Drives QuestionPreparer's image bookkeeping by calling its report methods directly instead of
 * waiting for real image loads. An image-answer question is released only after reports for all
 * four answer positions, a flag question after its single image report, and
 * takePreparedImageQuestion hands a ready question out once. The second test checks that
 * pickStaticQuestion returns null instead of failing when kids mode and the language leave no
 * question to pick.
 */
package com.selnevik.quiz.MGame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.quiz.QuizQuestion;
import app.util.AppDatabase;
import app.util.AppSettings;
import com.selnevik.quiz.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An image question is served only once its images are ready (the image loads report to the preparer). */
@RunWith(RobolectricTestRunner.class)
public class QuestionPreparerTest extends AppTest {
    @Test
    public void anImageQuestionIsServedOnceAllItsImagesAreReady() {
        startGame();
        QuestionPreparer preparer = logic().getQuestionController();
        AppDatabase db = logic().getDatabase();
        QuizQuestion flag = db.questionByCloudId(39), pickFrance = db.questionByCloudId(41), pickSweden = db.questionByCloudId(42);
        // Clears anything the game's start had already begun preparing, so the counts below start
        // from zero.
        preparer.resetImageState();

        preparer.prepareImageIfNeeded(pickFrance);
        for (int i = 1; i <= 3; i++) {
            preparer.notifyAnswerImagePrepared(pickFrance, i);
            assertNull("not before all four answers", preparer.takePreparedImageQuestion());
        }
        preparer.notifyAnswerImagePrepared(pickFrance, 4);
        assertSame(pickFrance, preparer.takePreparedImageQuestion());
        // Taking the question consumes it, so an immediate second take finds nothing.
        assertNull("served once", preparer.takePreparedImageQuestion());

        preparer.prepareImageIfNeeded(pickSweden);
        for (int i = 1; i <= 3; i++) preparer.notifyAnswerImagePrepared(pickSweden, i);
        preparer.notifyAnswerImagePrepared(pickFrance, 4);
        preparer.notifyAnswerImagePrepared(pickSweden, 4);
        // Traced: Sweden's reports 1 to 3 count, France's stale report resets the tally, and
        // Sweden's fourth report alone is not enough, so nothing is ready.
        assertNull("another question's report starts over", preparer.takePreparedImageQuestion());

        preparer.prepareImageIfNeeded(flag);
        assertNull(preparer.takePreparedImageQuestion());
        preparer.notifyImagePrepared(flag);
        assertSame("a flag question needs its one image", flag, preparer.takePreparedImageQuestion());
    }

    @Test
    public void kidsModeWithNoQuestionsForItsSettingsPicksNone() {
        startGame();
        String language = AppSettings.instance.getLanguage();
        // the seed has English questions only
        AppSettings.instance.setKidsMode(true);
        AppSettings.instance.setLanguage("swe");
        // The finally restores kids mode and the language, because AppSettings.instance carries
        // them into later tests.
        try {
            assertNull("no question, no crash", logic().getQuestionController().pickStaticQuestion());
        } finally {
            AppSettings.instance.setKidsMode(false);
            AppSettings.instance.setLanguage(language);
        }
    }
}

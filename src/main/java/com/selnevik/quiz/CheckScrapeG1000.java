package com.selnevik.quiz;

import android.os.Bundle;

import com.selnevik.quiz.Helpers.Logger;

import e3.Unit;

import j3.TextStreamsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import k3.Function1;

import l3.Intrinsics;
import l3.Lambda;

import q3.StringsKt;

import y2.AppConfig;

import z2.Question;

/**
 * Loads quiz questions from a bundled text asset into getQuestions() and saves the current index
 * to AppConfig each time the next question is shown.
 */
public final class CheckScrapeG1000 extends CheckScrape {

    private final void loadQuestionsFromAssets() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(this.getAssets().open("databases/10000QuizGG.txt")));
            // Lines are split on "==="; the second field is the question, the last field the answer
            final class LineParser extends Lambda implements Function1 {
                LineParser() {
                    super(1);
                }

                @Override
                public Object invoke(Object o) {
                    parseLine((String) o);
                    return Unit.INSTANCE;
                }

                /**
                 * Only lines accepted by isValidLine with at least three "===" fields become
                 * questions. For "x===Q===mid===A" the question is "Q" and the answer "A"; the
                 * first and middle fields are ignored.
                 */
                public final void parseLine(String string) {
                    Intrinsics.checkParameterIsNotNull(string, "it");
                    if (Logger.INSTANCE.isValidLine(string)) {
                        List splitToList = StringsKt.split$default(string, new String[]{"==="}, false, 0, 6, null);
                        if (splitToList.size() >= 3) {
                            Question question = new Question();
                            question.setQuestion((String)splitToList.get(1));
                            question.setAnswer((String)splitToList.get(splitToList.size() - 1));
                            // This source has no distractors, so all three wrong answers are left
                            // empty.
                            question.setWrongAnswer1("");
                            question.setWrongAnswer2("");
                            question.setWrongAnswer3("");
                            question.normalize();
                            // getQuestions() must already hold a list; initQuestions sets one
                            // before loading.
                            List list = CheckScrapeG1000.this.getQuestions();
                            if (list == null) {
                                Intrinsics.throwNpe();
                            }
                            list.add(question);
                        }
                    }
                }
            }
            // An IOException stops reading, but questions added before it stay in the list.
            TextStreamsKt.forEachLine(bufferedReader, new LineParser());
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException iOException2) {
                    iOException2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initQuestions() {
        // The order matters: the list and config must exist before the saved index is restored and
        // the asset is parsed into the list.
        this.setQuestions(new ArrayList());
        this.setAppConfig(new AppConfig(this));
        AppConfig appConfig = this.getAppConfig();
        if (appConfig == null) {
            Intrinsics.throwNpe();
        }
        this.setIndex(appConfig.getSavedIndex());
        this.loadQuestionsFromAssets();
    }

    @Override
    public void showNext() {
        AppConfig appConfig = this.getAppConfig();
        if (appConfig == null) {
            Intrinsics.throwNpe();
        }
        // The index is saved before loadQuestion runs, so the stored value is the index as it was
        // on entry.
        appConfig.saveIndex(this.getIndex());
        this.loadQuestion();
        this.updateViews();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}

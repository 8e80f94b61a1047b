/*
 * Reads questions from a bundled text asset and steps through them, keeping the position across
 * sessions. initQuestions must run first: it creates the empty question list and the
 * SettingsStore, restores the saved index, then parses the asset. Both showNext and the parser
 * throw a NullPointerException if the store or the list is missing. showNext writes the current
 * index to the store before loading and rendering the question, so a new instance starts from the
 * index last saved.
 */
package com.selnevik.quiz.SuperUser;

import android.os.Bundle;

import app.util.AppUtils;

import kotlin.Unit;

import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import app.util.SettingsStore;

import app.quiz.QuizQuestion;

/**
 * Loads quiz questions from a bundled text asset into getQuestions() and saves the current index
 * to SettingsStore each time the next question is shown.
 */
public final class CheckScrapeG1000 extends CheckScrape {

    private final void loadQuestionsFromAssets() {
        BufferedReader bufferedReader = null;
        try {
            // Opening or reading can throw IOException. It is printed and parsing stops, leaving
            // the questions added so far in the list. If open itself fails, the reader stays null
            // and nothing is closed.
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
                 * Example: "7===Capital of France?===x===Paris" splits into four fields, giving
                 * question "Capital of France?" and answer "Paris". Lines rejected by isNonEmpty,
                 * or with fewer than three fields, are skipped. The three wrong answers are always
                 * blank.
                 */
                public final void parseLine(String string) {
                    Intrinsics.checkParameterIsNotNull(string, "it");
                    if (AppUtils.INSTANCE.isNonEmpty(string)) {
                        List splitToList = StringsKt.split(string, new String[]{"==="}, false, 0);
                        if (splitToList.size() >= 3) {
                            QuizQuestion question = new QuizQuestion();
                            question.setQuestion((String)splitToList.get(1));
                            question.setCorrectAnswer((String)splitToList.get(splitToList.size() - 1));
                            question.setWrongAnswer1("");
                            question.setWrongAnswer2("");
                            question.setWrongAnswer3("");
                            question.trimFields();
                            List list = CheckScrapeG1000.this.getQuestions();
                            if (list == null) {
                                Intrinsics.throwNpe();
                            }
                            list.add(question);
                        }
                    }
                }
            }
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
        this.setQuestions(new ArrayList());
        this.setCheckHelper(new SettingsStore(this));
        SettingsStore appConfig = this.getCheckHelper();
        if (appConfig == null) {
            Intrinsics.throwNpe();
        }
        this.setIndex(appConfig.getScrapeIndex());
        this.loadQuestionsFromAssets();
    }

    @Override
    public void showNext() {
        SettingsStore appConfig = this.getCheckHelper();
        if (appConfig == null) {
            Intrinsics.throwNpe();
        }
        appConfig.setScrapeIndex(this.getIndex());
        this.loadQuestion();
        this.updateViews();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}

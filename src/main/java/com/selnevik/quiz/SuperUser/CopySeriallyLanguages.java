/*
 * Extends CopyLanguages to walk questions across several languages in turn. startSyncThenLoad
 * syncs from the last fetch date; when the callback fires, loadNextQuestionOnUi sets the session
 * size and default language and loads a question, translations and wiki links on the UI thread.
 * findNextQuestion picks the language whose cloud id is lowest and loads that question.
 * copiedLanguages records which languages' translation CSVs have been loaded, so
 * markLanguageCopied loads each one once.
 */
package com.selnevik.quiz.SuperUser;

import app.util.AppUtils;

import kotlin.Unit;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.util.SettingsStore;
import app.util.AppDatabase;
import app.util.QuizServerClient;

import app.quiz.QuizQuestion;

public final class CopySeriallyLanguages extends CopyLanguages {

    private final long cloudBaseId = 19511L;
    /**
     * Candidate languages for findNextQuestion; "eng" and "ger" are listed but skipped there.
     */
    private String[] serialLangs = new String[]{"eng", "ger", "ita", "spa", "fra", "rus"};
    private ArrayList<String> copiedLanguages = (ArrayList<String>)new ArrayList();
    private static String defaultLang = "ita";

    static {
        new Companion(null);
    }

    @Override
    public void startSyncThenLoad() {
        QuizServerClient serverSync = new QuizServerClient(this);
        final class SyncFinishedCallback extends Lambda implements Function1 {
            SyncFinishedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                onSyncFinished(o);
                return Unit.INSTANCE;
            }

            /**
             * The sync result is ignored; any completion triggers the next load.
             */
            public final void onSyncFinished(Object o) {
                CopySeriallyLanguages.this.loadNextQuestionOnUi();
            }
        }
        SyncFinishedCallback callback = new SyncFinishedCallback();
        Object object = this.getSettings();
        if (object == null) {
            Intrinsics.throwNpe();
        }
        // getSettings must be non-null here, or a NullPointerException is thrown before syncing.
        serverSync.scheduleSyncFromDate(((SettingsStore)object).getLastFetchFromServerDate(), callback);
    }

    @Override
    public QuizQuestion findNextQuestion(String string) {
        Intrinsics.checkParameterIsNotNull(string, "lang");
        // Starts at 1000000, so only ids below that can win. Ties keep the earlier language
        // because the comparison is strict. Example: ita 20500, spa 19800, fra 21000 and rus
        // 1000000 give spa with 19800. The lang argument is only logged.
        long l = 1000000L;
        String string2 = "rus";
        AppUtils.INSTANCE.logDebug("uuu fetchNextQuestion_ForCopyToLanguage " + string);
        for (String string3 : this.serialLangs) {
            AppUtils.INSTANCE.logDebug("uuu for (mLang in serialLangs) { " + string3);
            if ((false == string3.equals("eng")) && (false == string3.equals("ger"))) {
                AppUtils.INSTANCE.logDebug("uuu do handle { " + string3);
                AppDatabase dataSync = this.getDatabase();
                if (dataSync == null) {
                    Intrinsics.throwNpe();
                }
                long l2 = dataSync.getLanguageCloudId(this.cloudBaseId, string3);
                AppUtils.INSTANCE.logDebug("CLOUDID " + l2);
                if (!(l2 < l)) continue;
                l = l2;
                string2 = string3;
                continue;
            }
        }
        AppDatabase database = this.getDatabase();
        QuizQuestion question = database != null ? database.questionByCloudId(l) : null;
        // When no question comes back for the chosen id, the method falls back to the default
        // language and the parent's lookup.
        if (question != null) {
            super.setLanguage(string2);
            super.setCurrentQuestion(question);
            this.changeLanguage(string2);
            this.markLanguageCopied(string2);
            return question;
        }
        super.setLanguage(CopySeriallyLanguages.defaultLang);
        this.changeLanguage(CopySeriallyLanguages.defaultLang);
        return super.findNextQuestion(CopySeriallyLanguages.defaultLang);
    }

    public final boolean isLanguageCopied(String string) {
        Intrinsics.checkParameterIsNotNull(string, "lang");
        return this.copiedLanguages.contains(string);
    }

    /**
     * Loads a language's translation CSV only the first time that language is seen.
     */
    public final void markLanguageCopied(String string) {
        Intrinsics.checkParameterIsNotNull(string, "lang");
        if (!this.isLanguageCopied(string)) {
            this.loadTranslationCsv(string);
            this.addCopiedLanguage(string);
        }
    }

    public final void addCopiedLanguage(String string) {
        Intrinsics.checkParameterIsNotNull(string, "lang");
        this.copiedLanguages.add(string);
    }

    @Override
    public void loadTranslationsAsync() {
        // Not guarded by isLanguageCopied, so the default language's CSV is loaded on each call.
        this.loadTranslationCsv(CopySeriallyLanguages.defaultLang);
        this.addCopiedLanguage(CopySeriallyLanguages.defaultLang);
    }

    @Override
    public void loadNextQuestionOnUi() {
        super.setSessionSize(4000);
        super.setLanguage(defaultLang);
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CopySeriallyLanguages.this.loadQuestion(true);
                CopySeriallyLanguages.this.loadTranslationsAsync();
                CopySeriallyLanguages.this.loadWikiLinksAsync();
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

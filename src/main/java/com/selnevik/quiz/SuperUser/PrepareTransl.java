/*
 * Opens the app database alongside a settings store and server client, then finishes itself during
 * onCreate. onStart reloads the held question from the database by its cloud id when one is set.
 * Companion maps translation mode codes to labels.
 */
package com.selnevik.quiz.SuperUser;

import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.util.SettingsStore;
import app.util.AppDatabase;
import app.util.QuizServerClient;

import app.quiz.QuizQuestion;
import com.selnevik.quiz.R;

public final class PrepareTransl extends AppCompatActivity {

    private AppDatabase database;
    private QuizQuestion currentTranslation;
    public static final Companion Companion = new Companion(null);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.prepare_transl);
        new SettingsStore(this);
        this.database = new AppDatabase(this);
        AppDatabase dataSync = this.database;
        dataSync.open();
        new QuizServerClient(this);
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.currentTranslation != null) {
            AppDatabase dataSync = this.database;
            if (dataSync == null) {
                Intrinsics.throwNpe();
            }
            QuizQuestion question = this.currentTranslation;
            if (question == null) {
                Intrinsics.throwNpe();
            }
            // Replaces the held question with whatever the database returns for that cloud id.
            this.currentTranslation = dataSync.questionByCloudId(question.getCloudId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The body is empty and does not call super, so the back key does nothing in this activity.
     */
    @Override
    public void onBackPressed() {
    }

    public static final class Companion {

        private Companion() {
        }
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Example: modeLabel(2) returns "Translate only answer". A value of -1, or any code
         * outside 0 to 3, gives "not set".
         */
        public static String modeLabel(int mode) {
            if (mode == -1) {
                return "not set";
            }
            if (mode == 0) {
                return "Translate all";
            }
            if (mode == 1) {
                return "Translated";
            }
            if (mode == 2) {
                return "Translate only answer";
            }
            if (mode == 3) {
                return "Proofreading only";
            }
            return "not set";
        }
    }
}

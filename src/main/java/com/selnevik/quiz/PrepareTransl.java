package com.selnevik.quiz;

import android.app.Activity;
import android.os.Bundle;

import l3.DefaultConstructorMarker;
import l3.Intrinsics;

import y2.AppConfig;
import y2.DataSync;
import y2.ServerSync;

import z2.Question;

/**
 * Like ParseTransl, this opens the database and then finishes inside onCreate.
 */
public final class PrepareTransl extends Activity {

    private DataSync database;
    private Question currentTranslation;
    public static final Companion Companion = new Companion(null);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.prepare_transl);
        new AppConfig(this);
        this.database = new DataSync(this);
        DataSync dataSync = this.database;
        dataSync.openDatabase();
        new ServerSync(this);
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // currentTranslation is only reassigned here. It is reloaded by cloud id, and becomes null
        // if that id is no longer found.
        if (this.currentTranslation != null) {
            DataSync dataSync = this.database;
            if (dataSync == null) {
                Intrinsics.throwNpe();
            }
            Question question = this.currentTranslation;
            if (question == null) {
                Intrinsics.throwNpe();
            }
            this.currentTranslation = dataSync.findQuestionByCloudId(question.getCloudId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The empty body means the back button does nothing on this screen.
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
         * Maps a translation mode code to a label. -1 and any unlisted code both give "not set".
         */
        public final String modeLabel(int mode) {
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

/*
 * Builds a settings store, opens the app database and creates a server client, then finishes at
 * once, so the activity closes right after onCreate.
 */
package com.selnevik.quiz.SuperUser;

import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;

import app.util.SettingsStore;
import app.util.AppDatabase;
import app.util.QuizServerClient;
import com.selnevik.quiz.R;

public final class ParseTransl extends AppCompatActivity {

    private AppDatabase database;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.parse_transl);
        new SettingsStore(this);
        this.database = new AppDatabase(this);
        AppDatabase dataSync = this.database;
        dataSync.open();
        new QuizServerClient(this);
        this.finish();
    }

}

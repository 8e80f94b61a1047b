package com.selnevik.quiz;

import android.app.Activity;
import android.os.Bundle;

import y2.AppConfig;
import y2.DataSync;
import y2.ServerSync;

/**
 * Opens the database, creates config and sync objects, then finishes at once without user
 * interaction.
 */
public final class ParseTransl extends Activity {

    private DataSync database;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.parse_transl);
        new AppConfig(this);
        this.database = new DataSync(this);
        DataSync dataSync = this.database;
        dataSync.openDatabase();
        new ServerSync(this);
        this.finish();
    }

}

package com.selnevik.quiz.SuperUser;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util.AppSettings;

public final class SuperUser extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    private static int maxLength = 500;
    /**
     * Evaluated once at class load, so later changes to the install flag are not reflected here.
     */
    private static boolean useSmallLayout = AppSettings.instance.isNewInstall();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

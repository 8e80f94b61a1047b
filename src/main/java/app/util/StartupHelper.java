package app.util;

import com.selnevik.quiz.Game;

/**
 * Marks the game session in the start time AppSettings keeps: Game.onCreate calls start(),
 * onDestroy calls stop(), which clears it (0 while no session runs).
 */
public final class StartupHelper {

    public StartupHelper(Game game) {
    }

    public final void start() {
        AppSettings.instance.setStartTimeMillis(System.currentTimeMillis());
    }

    public final void stop() {
        AppSettings.instance.setStartTimeMillis(0L);
    }
}

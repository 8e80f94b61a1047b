package com.selnevik.quiz.MGame;

import android.os.SystemClock;

/**
 * Times the question on screen (GameLogic.timer). It is paused once the question is answered or
 * while help is open, and restarted for each new question.
 */
public final class GameTimer {
    private long startMillis = SystemClock.uptimeMillis();
    private boolean paused = true;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void restart() {
        startMillis = SystemClock.uptimeMillis();
    }

    public int getElapsedSeconds() {
        return (int) ((SystemClock.uptimeMillis() - startMillis) / 1000);
    }
}

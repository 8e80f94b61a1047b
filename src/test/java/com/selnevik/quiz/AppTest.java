package com.selnevik.quiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.SettingsStore;
import com.selnevik.quiz.MGame.GameLogic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import quizserver.QuizServer;

/**
 * Starts Game the way the launcher does, with the quiz server stand-in on 127.0.0.1 and the stored
 * server address pointing the app at it.
 */
public abstract class AppTest {
    protected static QuizServer server;
    protected static String serverAddress;
    protected ActivityController<Game> controller;
    protected Game game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new QuizServer();
        serverAddress = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetLastTestsDatabase() {
        // Each test has a fresh application and data folder; the process-wide helper still points at
        // the previous test's database file.
        AppDatabase.companion.clearHelper();
        // The app keeps process-wide flags in static fields, which a new process starts without;
        // Robolectric keeps them from test to test.
        AppSettings.instance.setOfflineMode(false);
        AppSettings.instance.setLoaded(false);
    }

    protected static SettingsStore settings() {
        return new SettingsStore(RuntimeEnvironment.getApplication());
    }

    protected Game startGame() {
        return startGame(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Game.class));
    }

    protected Game startGame(Intent intent) {
        settings().setServerAddress(serverAddress);
        controller = Robolectric.buildActivity(Game.class, intent).setup();
        game = controller.get();
        idle(2000);
        return game;
    }

    protected GameLogic logic() {
        return game.getGameLogic();
    }

    /** Lets ms of main-looper time pass while the app's background threads run. */
    protected static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds; false when it still doesn't after timeoutMs of app time. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 50) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * A finger down and up at the view's centre, sent to its window (the activity or the dialog), so
     * the view tree decides who gets it.
     */
    protected static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        assertTrue("a finger reaches " + v, x >= 0 && y >= 0 && x < v.getRootView().getWidth() && y < v.getRootView().getHeight());
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text fits whole on one line of the view, and the view lies inside its window. */
    protected static void assertWholeOnOneLine(TextView view) {
        String text = view.getText().toString();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(text, view.getPaint().measureText(text) <= view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight()
                && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    /** The answer shown at position 1 to 4: its image for a question with image answers, else the row on screen. */
    protected View answerView(int position) {
        int[] images = {R.id.imgAnswerA, R.id.imgAnswerB, R.id.imgAnswerC, R.id.imgAnswerD};
        if (logic().getCurrentQuestion().isImageRevision()) return game.findViewById(images[position - 1]);
        int[] rows = {R.id.answer_layout1, R.id.answer_layout2, R.id.answer_layout3, R.id.answer_layout4};
        int[] landscapeRows = {R.id.answer_layout1Land, R.id.answer_layout2Land, R.id.answer_layout3Land, R.id.answer_layout4Land};
        View row = game.findViewById(rows[position - 1]);
        return row.getVisibility() == View.VISIBLE ? row : game.findViewById(landscapeRows[position - 1]);
    }

    /** Taps the right answer, or the one after it; returns the position tapped. */
    protected int tapAnswer(boolean right) {
        int slot = logic().getAnswerSlot();
        int position = right ? slot : slot % 4 + 1;
        tap(answerView(position));
        return position;
    }

    protected String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A form post to the server stand-in, as the app (or a friend's app) sends it; returns the answer. */
    protected static String post(String script, String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serverAddress + "/remote/quiz/" + script).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

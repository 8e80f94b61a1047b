package com.selnevik.quiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quiz.QuizQuestion;
import app.util.AppDatabase;

import java.time.Duration;

/** Plays the game screen as a user does: taps answers, waits for the next question, reads what the app stored. */
public abstract class Player extends AppTest {
    private static final int[] ROWS = {R.id.answer_layout1, R.id.answer_layout2, R.id.answer_layout3, R.id.answer_layout4};
    private static final int[] LAND_ROWS = {R.id.answer_layout1Land, R.id.answer_layout2Land, R.id.answer_layout3Land, R.id.answer_layout4Land};
    private static final int[] IMAGES = {R.id.imgAnswerA, R.id.imgAnswerB, R.id.imgAnswerC, R.id.imgAnswerD};

    /** A finger down and up on the view. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The answer shown at position 1 to 4: its image for a question with image answers, else the row on screen. */
    protected View answerView(int position) {
        if (logic().getCurrentQuestion().isImageRevision()) return game.findViewById(IMAGES[position - 1]);
        View row = game.findViewById(ROWS[position - 1]);
        return row.getVisibility() == View.VISIBLE ? row : game.findViewById(LAND_ROWS[position - 1]);
    }

    /** Taps the right answer, or the one after it; returns the position tapped. */
    protected int answer(boolean right) {
        int slot = logic().getAnswerSlot();
        int position = right ? slot : slot % 4 + 1;
        tap(answerView(position));
        return position;
    }

    /** Waits (up to 10 s of app time) for the question after q and returns it. */
    protected QuizQuestion nextQuestion(QuizQuestion q) {
        for (int t = 0; t < 10000 && (logic().getCurrentQuestion() == q || !logic().isQuestionActive()); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("a next question", logic().getCurrentQuestion() != q && logic().isQuestionActive());
        return logic().getCurrentQuestion();
    }

    protected String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** The first text view under root whose text starts with prefix, or null. */
    protected static TextView findText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The rows the query gives on the app's database (or the database file at path), each as its columns' text. */
    protected String[][] query(String sql, String... args) {
        return queryFile(game.getDatabasePath(AppDatabase.companion.dbName()).getPath(), sql, args);
    }

    protected static String[][] queryFile(String path, String sql, String... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, args)) {
            String[][] rows = new String[c.getCount()][c.getColumnCount()];
            for (int r = 0; c.moveToNext(); r++) {
                for (int i = 0; i < rows[r].length; i++) rows[r][i] = c.getString(i);
            }
            return rows;
        }
    }
}

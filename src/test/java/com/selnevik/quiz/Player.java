package com.selnevik.quiz;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quiz.QuizQuestion;
import app.util.AppDatabase;

/** Plays the game screen as a user does: taps answers, waits for the next question, reads what the app stored. */
public abstract class Player extends AppTest {
    /** Waits (up to 10 s of app time) for the question after q, its answers on screen, and returns it. */
    protected QuizQuestion nextQuestion(QuizQuestion q) {
        assertTrue("a next question", waitFor(() -> logic().getCurrentQuestion() != q && logic().isQuestionActive() && answerView(1).isShown(), 10000));
        return logic().getCurrentQuestion();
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

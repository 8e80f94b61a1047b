package com.selnevik.quiz.SuperUser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.quiz.QuizQuestion;
import app.util.AppSettings;
import app.util.QuizServerClient;
import com.selnevik.quiz.AppTest;
import com.selnevik.quiz.Game;
import com.selnevik.quiz.R;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The admin tools, reached as an admin device reaches them: offline mode and Game with the SuperUser extra. */
public abstract class AdminTestBase extends AppTest {
    /**
     * Game sends the admin to the dashboard, which opens the game over itself (its first start copies
     * the seed questions); back from the game, the dashboard shows again.
     */
    protected SuperUser openDashboard() {
        AppSettings.instance.setOfflineMode(true);
        Game first = startGame(new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("SuperUser", true));
        ActivityController<SuperUser> dashboard = Robolectric.buildActivity(SuperUser.class, shadowOf(first).getNextStartedActivity()).setup();
        startGame(shadowOf(dashboard.get()).getNextStartedActivity());
        dashboard.pause().stop();
        controller.pause().stop().destroy();
        dashboard.restart().start().resume();
        idle(1000);
        return dashboard.get();
    }

    /** A tool the manifest lists and the admin opens directly. */
    protected static <T extends Activity> T open(Class<T> tool, Intent extras) {
        return Robolectric.buildActivity(tool, extras.setClass(RuntimeEnvironment.getApplication(), tool)).setup().get();
    }

    /** The screen the activity asked for, started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    protected static void confirm(int button) {
        idle(200);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle(300);
    }

    /** Types into the text dialog and presses Enter. */
    protected static void enterText(String text) {
        idle(200);
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.input_text);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A question as a player's (or the admin's) device uploads it; returns the server's answer. */
    protected static String upload(QuizQuestion q, boolean hasCloudId) {
        settings().setServerAddress(serverAddress);
        AtomicReference<String> answer = new AtomicReference<>();
        new QuizServerClient(RuntimeEnvironment.getApplication()).uploadQuestionAsync(q, hasCloudId, true, false, r -> {
            answer.set(r);
            return Unit.INSTANCE;
        });
        waitFor(() -> answer.get() != null, 3000);
        return answer.get();
    }

    protected static QuizQuestion question(long cloudId, String category, String text, String... answers) {
        QuizQuestion q = new QuizQuestion();
        q.setCloudId(cloudId);
        q.setCategory(category);
        q.setQuestion(text);
        q.setCorrectAnswer(answers[0]);
        q.setWrongAnswer1(answers[1]);
        q.setWrongAnswer2(answers[2]);
        q.setWrongAnswer3(answers[3]);
        q.setLanguage("eng");
        return q;
    }
}

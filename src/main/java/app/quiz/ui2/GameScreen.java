package app.quiz.ui2;

import app.quiz.Answer;
import app.quiz.Tip;

import android.widget.TextView;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.jvm.functions.Function1;

/**
 * Operations the game calls on its screen. Each implementation decides how every call shows up on
 * screen.
 */
public interface GameScreen {

    void addEndState(GameLogic.Status status);

    void addScore();

    void addTip(Tip.ValueSource source);

    void clearAnswerIndices();

    void disableAnswers();

    void dismissProgress();

    void enableAnswers();

    TextView findHighScore();

    void hideResult();

    void hideScore();

    void hideVerdict();

    void incrementCorrectCount();

    void incrementWrongCount();

    void invalidate();

    boolean isShowing();

    void onNetwork();

    void onNoNetwork();

    void onResume();

    void onStop();

    void refreshBackground();

    void refreshViews();

    void resetCorrectCount();

    void resetProgress();

    void resetWrongCount();

    void revealAnswerColor(String cat, boolean enabled);

    void setAnswerEnabled(boolean bool);

    /**
     * The callback is an untyped Function1, so its argument and result types come from the
     * implementation.
     */
    void setCallback(Function1 callback);

    void setElapsedTime(long time);

    void setHorizontallyCentered(boolean obj);

    void setNumLives(int numLives);

    /**
     * The progress is passed together with its maximum.
     */
    void setProgress(int progress, int max);

    void setScale(double obj);

    void setSoundEnabled(boolean enabled);

    void setTotalQuestions(int typeName);

    void setVisibility1(int vis);

    void setVisibility2(int vis);

    void setupButtons1();

    void setupButtons2();

    void setupConnection();

    void showAnswer(boolean flag, Answer.Kind kind);

    void showItemSelectionDialog();

    void showResult();

    void toggleVisibility();

    void tryScreenTransition();
}

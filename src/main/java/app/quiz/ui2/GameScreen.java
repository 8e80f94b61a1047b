/*
 * Declares the operations a game screen offers to the game logic: showing and hiding loading,
 * progress, overlay, results and dialogs, styling and enabling answer buttons, labels and
 * lifelines, and starting timers, animations and game-show mode. It holds no state or default
 * behavior, so every call goes to the implementing class.
 */
package app.quiz.ui2;

import app.quiz.Submission;
import app.quiz.TopicCategory;

import android.widget.TextView;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface GameScreen {

    void applyTheme();

    void clearFriendIndicators();

    void dismissDialog();

    void enableButtons();

    void finish();

    TextView getPrimaryButton();

    void hideBlobs();

    void hideLoading();

    void hideOverlay();

    void hideProgress();

    void hideResult();

    boolean isShowing();

    void pause();

    void refreshActionButton();

    void resetOptionColors();

    void resetPrimaryButton();

    void resumeGame();

    void setButtonSize(int size);

    void showResultsLayout(int fadeMs);

    void setButtonPadding(int padding, int padding2);

    void setEnabled(boolean matchPoints);

    /**
     * The callback takes an Integer and returns Unit, so a Kotlin lambda can be passed directly.
     */
    void setListener(Function1<? super Integer, Unit> callback);

    void hideResultsLayout(int fadeMs);

    void setScale(double obj);

    void setTopLabelHighlighted(boolean enabled);

    void setGameShowPrize(long prize);

    void setupGameShow();

    void setVisible(boolean showPoints);

    void setButtonTextSize(int size);

    void showActionHint();

    void showCategories(TopicCategory.BroadCategory category);

    void showDialog(boolean b, Submission.Verdict result);

    void showEndState(GameLogic.FriendsStatus status);

    void showLoading();

    void showProgress();

    void showResult();

    void showText(String label, boolean matchPoints);

    void showTips();

    void startAnimation();

    void startGameShowMode();

    void startTimer();

    void greyOutOptionC();

    void greyOutLifelines();

    void updateView();
}

/*
 * Switches a shared GameLogic between endless and category play and restarts the question flow.
 * The constructor builds an AnswerSimulator, an EndlessQuizController and a GameShowController
 * around the same GameLogic, and the getters hand those helpers out. Each mode switch resets the
 * question preparer, sets the game mode, raises the new-question flag and ends with
 * showQuestion(0, true). The checkNotNull calls mean the logic must already hold a question
 * controller and a game screen, and for categories a background renderer, or a
 * NullPointerException is thrown.
 */
package com.selnevik.quiz.MGame;

import drarevik.EndlessQuizController;
import kotlin.jvm.internal.Intrinsics;
import app.util.AnswerSimulator;
import app.quiz.TopicCategory.BroadCategory;
import app.quiz.ui2.BlobController;

public final class GameActions {
    private final GameLogic logic;
    private AnswerSimulator answerSimulator;
    private EndlessQuizController endlessQuizController;
    private final GameShowController gameShowController;

    public GameActions(GameLogic logic) {
        // A null logic is rejected with an exception before any helper is built.
        Intrinsics.checkNotNullParameter(logic, "logic");
        this.logic = logic;
        this.answerSimulator = new AnswerSimulator(logic);
        this.endlessQuizController = new EndlessQuizController(logic);
        this.gameShowController = new GameShowController(logic);
    }

    /**
     * Clears the answer listener and shows the loading state on the button bar before the first
     * question is requested.
     */
    public final void startEndless() {
        QuestionPreparer questionController = this.logic.getQuestionController();
        Intrinsics.checkNotNull(questionController);
        questionController.reset();
        this.logic.setAnswerListener(null);
        this.logic.setGameMode(GameLogic.GameMode.Endless);
        GameViewController gameViewController = this.logic.getGameScreen();
        Intrinsics.checkNotNull(gameViewController);
        gameViewController.getBtnBar().showLoading();
        this.logic.setNewQuestionNeeded(true);
        this.logic.showQuestion(0, true);
    }

    /**
     * Unlike startEndless, this keeps the answer listener, and the screen (game-show panel
     * included) is restored only after the first question is requested.
     */
    public final void restartEndless() {
        QuestionPreparer questionController = this.logic.getQuestionController();
        Intrinsics.checkNotNull(questionController);
        questionController.reset();
        this.logic.setGameMode(GameLogic.GameMode.Endless);
        this.logic.setNewQuestionNeeded(true);
        this.logic.showQuestion(0, true);
        GameViewController gameViewController = this.logic.getGameScreen();
        Intrinsics.checkNotNull(gameViewController);
        gameViewController.getBtnBar().hideLoading();
    }

    public final AnswerSimulator getAnswerSimulator() {
        return answerSimulator;
    }

    public final EndlessQuizController getEndlessQuizController() {
        return endlessQuizController;
    }

    public final GameShowController getGameShowController() {
        return gameShowController;
    }

    /** The lifelines of the game show. */
    public final GameShowController getOptionHelper() {
        // Returns the same instance as getGameShowController; no separate object is created for
        // this getter.
        return gameShowController;
    }

    /** The game show's player: its level (elo) picks the rating band. */
    public final GameShowController getCurrentPlayer() {
        return gameShowController;
    }

    /**
     * The chosen category becomes the answer listener. The button bar shows it, and every
     * background blob is removed before the first question of the category is requested.
     */
    public final void selectCategory(BroadCategory broadCategory) {
        this.logic.setAnswerListener(broadCategory);
        this.logic.setGameMode(GameLogic.GameMode.Category);
        QuestionPreparer questionController = this.logic.getQuestionController();
        Intrinsics.checkNotNull(questionController);
        questionController.reset();
        GameViewController gameViewController = this.logic.getGameScreen();
        Intrinsics.checkNotNull(gameViewController);
        gameViewController.getBtnBar().showCategories(broadCategory);
        this.logic.setNewQuestionNeeded(true);
        BlobController blobController = this.logic.getBackgroundRenderer();
        Intrinsics.checkNotNull(blobController);
        blobController.removeAllBlobs();
        this.logic.showQuestion(0, true);
    }
}

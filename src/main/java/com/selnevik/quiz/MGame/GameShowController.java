package com.selnevik.quiz.MGame;

import android.view.View;

import app.dialog.GameResultDialog;
import app.quiz.ui2.GameScreen;
import com.selnevik.quiz.R;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game show (GameActions' gameShowController, optionHelper and currentPlayer): one question
 * per level, 1 to 15, each from the level's rating band (QuestionPreparer). A right answer raises
 * the prize on the panel; a wrong or timed-out answer ends the show with nothing, lifeline B ends
 * it with the prize won, the fifteenth right answer with the top prize. Lifeline A hides two wrong
 * answers (text rows or images) and lifeline C swaps the question, once each per show.
 */
public final class GameShowController {
    private static final int LAST_LEVEL = 15;
    private static final int[][] IMAGE_ANSWERS = {{R.id.imgAnswerA, R.id.txtStatusA}, {R.id.imgAnswerB, R.id.txtStatusB},
            {R.id.imgAnswerC, R.id.txtStatusC}, {R.id.imgAnswerD, R.id.txtStatusD}};
    private final GameLogic logic;
    /** The level of the question on screen; null while no show runs. */
    private Integer elo;
    private long score;
    private boolean optionAUsed;
    private boolean optionCUsed;

    public GameShowController(GameLogic logic) {
        this.logic = logic;
    }

    /** The callers set the GameShow mode first. */
    public void start() {
        elo = 1;
        score = 0;
        optionAUsed = false;
        optionCUsed = false;
        GameScreen panel = logic.getGameScreen().getBtnBar();
        panel.startGameShowMode();
        panel.resetOptionColors();
        logic.nextRound();
    }

    public Integer getElo() {
        return elo;
    }

    private boolean isRunning() {
        return elo != null && logic.getGameMode() == GameLogic.GameMode.GameShow;
    }

    /** GameLogic hands each game-show answer here once right and wrong have been shown. */
    public void onAnswer(boolean correct) {
        if (!isRunning()) return;
        if (!correct) {
            score = 0;
            end("FAILURE");
            return;
        }
        score = 100L << (elo - 1);
        logic.getGameScreen().getBtnBar().setGameShowPrize(score);
        if (elo == LAST_LEVEL) {
            end("SUCCESS");
        } else {
            elo++;
            logic.nextRound();
        }
    }

    /** Fifty-fifty: hides two wrong answers of the question on screen. */
    public boolean useOptionA() {
        if (optionAUsed || !isRunning() || !logic.isQuestionActive()) return false;
        optionAUsed = true;
        List<Integer> wrong = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        wrong.remove(Integer.valueOf(logic.getAnswerSlot()));
        Collections.shuffle(wrong);
        for (int position : wrong.subList(0, 2)) {
            // a question with image answers shows them, each with its licence caption, instead of the text rows
            if (logic.getCurrentQuestion().isImageRevision()) {
                for (int id : IMAGE_ANSWERS[position - 1]) logic.getActivity().findViewById(id).setVisibility(View.INVISIBLE);
            } else {
                logic.getGameScreen().hideAnswerText(position);
            }
        }
        logic.getGameScreen().getBtnBar().greyOutLifelines();
        return true;
    }

    /** Takes the money won so far. */
    public void useOptionB() {
        if (isRunning() && logic.isQuestionActive()) end("TAKEMONEY");
    }

    /** Swaps the question on screen for another of the same level. */
    public boolean useOptionC() {
        if (optionCUsed || !isRunning() || !logic.isQuestionActive()) return false;
        optionCUsed = true;
        logic.getGameScreen().getBtnBar().greyOutOptionC();
        logic.nextRound();
        return true;
    }

    /** The result dialog keeps the high score; closing it goes back to endless play. */
    private void end(String result) {
        elo = null;
        GameResultDialog dialog = new GameResultDialog(logic, closed -> {
            logic.getGameShowHelper().restartEndless();
            return Unit.INSTANCE;
        });
        dialog.setResult(result, score);
        dialog.show();
    }
}

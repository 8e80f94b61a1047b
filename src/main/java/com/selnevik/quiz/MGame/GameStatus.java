package com.selnevik.quiz.MGame;

/** Whether the game has ended (GameLogic.gameStatus): set at a level end, cleared by the next question. */
public final class GameStatus {
    private boolean ended;

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }
}

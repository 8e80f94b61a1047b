/*
 * Clears the game screen's images, and does nothing when no screen is set.
 */
package com.selnevik.quiz.MGame

internal fun runCleanupJob(logic: GameLogic) {
    val gameScreen = logic.gameScreen
    if (gameScreen != null)
        gameScreen.clearImages()
}

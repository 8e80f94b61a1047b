/*
 * Callback that ignores its result and shows the current question's text, so gameScreen must
 * already be set.
 */
package com.selnevik.quiz.MGame

internal class ApplyResultAction(private val logic: GameLogic) : (Any?) -> Unit {
    fun runAction(result: Any?) {
        val gameScreen = logic.gameScreen
        gameScreen!!.setQuestionText(logic.currentQuestion)
    }


    override fun invoke(result: Any?) {
        runAction(result)
    }
}

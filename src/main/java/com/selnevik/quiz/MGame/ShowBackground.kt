/*
 * Reloads the current question from the local database by its cloud id on the calling thread, then
 * loads it in BG mode on the UI thread.
 */
package com.selnevik.quiz.MGame

internal fun showBackground(logic: GameLogic) {
    logic.loadQuestionWithMode(GameLogic.RefreshMode.BG)
}

internal fun runShowBackground(logic: GameLogic) {
    val localDB = logic.database!!
    val cloudId: Long = logic.currentQuestion!!.cloudId
    val question = localDB.questionByCloudId(cloudId)
    logic.currentQuestion = question
    logic.activity.runOnUiThread {
        showBackground(logic)
    }
}

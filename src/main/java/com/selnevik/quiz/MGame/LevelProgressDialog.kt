/*
 * Runs the end-of-level sequence of the quiz. startLevel fixes fromLevel and launches an IO job
 * that reads toLevel, stores a LevelProgress record, exchanges highscores and resets the
 * endless-mode counters through finishLevel. On the main thread a handler waits (3000 ms when
 * particles play), joins that job and then opens EndOfQuestionsDialog with both values. Closing
 * the dialog runs resetLevelProgress once, which clears highscores and rebuilds the visuals. The
 * companion decides when every question counts as gone through, either by answer count or by a
 * computed question-count endpoint.
 */
package com.selnevik.quiz.MGame

import android.os.Handler
import android.os.Looper
import app.achievement.RoundFeedback
import app.dialog.EndOfQuestionsDialog
import app.quiz.GameState
import app.quiz.LevelProgress
import app.quiz.QuestionAttempt
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.SettingsStore
import kotlinx.coroutines.launch

class LevelProgressDialog(val logic: GameLogic) {

    /**
     * Player count read in startLevel, used as the stored level and as the dialog's question
     * count; stays -1 until startLevel runs.
     */
    var fromLevel = -1
        private set
    /**
     * Highest intra-level for fromLevel, written on the IO coroutine and read on the main thread
     * only after levelJob.join().
     */
    var toLevel = -1
    /**
     * Reset to false when the dialog opens; the first of the done or dismiss callbacks handles the
     * close and sets it, so the other callback does nothing.
     */
    var isWaiting = false

    fun saveLevelState() {
        logic.ioScope.launch { writeLevelState() }
    }

    /**
     * Runs inside startLevel's job before finishLevel, so answer count and scores are stored
     * before finishEndlessLevel zeroes them.
     */
    private fun writeLevelState() {
        run {

            val progress = LevelProgress()

            progress.level = fromLevel
            val avg = logic.database!!.averageRatingForLevel(AppSettings.instance.getPlayerCount())
            progress.averageElo = avg
            progress.intraLevelHighScore = toLevel

            progress.totalEndScore = AppSettings.instance.getLocalStats().score
            progress.endOfLevelScore = AppSettings.instance.getRemoteStats().score
            progress.numberPlayedIL = AppSettings.instance.getAnswerCount()

            logic.database?.insertLevel(progress)

            // The level is incremented first and then copied into the player count, so the next
            // startLevel reads the new level.
            logic.settings!!.incrementLevel()
            AppSettings.instance.setPlayerCount(logic.settings!!.level)
        }
    }

    fun showLevelDialog() {
        isWaiting = false
        val dialog = EndOfQuestionsDialog()

        // Top percent is computed only for a positive own highscore; resetLevelProgress sets it to
        // -1, so a stale value is skipped.
        if (logic.syncManager != null && logic.syncManager!!.ownHighscore > 0) {
            dialog.computeTopPercent(
                logic.syncManager!!.ownHighscore,
                logic.syncManager!!.otherHighscore
            )
        }

        dialog.setOnDoneListener {
            if (!isWaiting) {
                onLevelDialogClosed()
            }
            isWaiting = true
        }
        dialog.setOnDismissListener {
            if (!isWaiting) {
                onLevelDialogClosed()
            }
            isWaiting = true
        }

        dialog.setQuestionCount(fromLevel)
        dialog.setEloRating(toLevel)

        dialog.isCancelable = true
        dialog.show(logic.act.supportFragmentManager, EndOfQuestionsDialog.getTag())
    }

    fun onLevelDialogClosed() {
        resetLevelProgress()
    }

    /**
     * Called from the IO job, so the controller reset and the new GameState happen off the main
     * thread.
     */
    fun finishLevel() {
        finishEndlessLevel(logic)
        logic.questionController?.reset()
        logic.questionController?.schedulePrepareDelay()
        logic.questionTimer = GameState()
    }

    fun resetLevelProgress() {
        logic.syncManager?.ownHighscore = -1
        logic.syncManager?.otherHighscore = -1

        logic.backgroundRenderer?.resetBlobs()
        // resetBlobs leaves a fresh container without a background.
        logic.backgroundRenderer?.applyBackground()
        // Added after applyBackground, so the dark blob sits on the fresh background.
        logic.backgroundRenderer?.addDarkBlob()

        logic.gameScreen?.clearParticles()
        logic.gameScreen?.resetAnswers()

        // Feedback is attached to the game layout and may receive null when gameScreen is absent.
        val confirmation = RoundFeedback(logic, logic.gameScreen?.gameLayout)
        confirmation.show()
    }

    fun startLevel(isGreenedAnswers: Boolean) {

        logic.gameScreen?.hideAnswerBar()

        AppUtils.logDebug("Consts showDialogQuestionsReset")
        logic.questionController?.reset()
        AppSettings.instance.setSpecialMode(false)
        logic.settings?.setPendingQuestionsResetDialog(false)
        logic.settings?.fixedLevelEndpoint = -1
        logic.settings?.setFixedLevelEndpointSetNew(false)

        // Captured before the job starts; writeLevelState increments the level inside the job, so
        // it must not be re-read there.
        fromLevel = AppSettings.instance.getPlayerCount()
        if (logic.gamesClient != null) {
            logic.gamesClient!!.unlockOneTimeAchievement(fromLevel)
        }

        // Taken before the job runs, so the count sent with the highscores is the value from
        // before finishLevel resets it to 0.
        val _answerCount = AppSettings.instance.getAnswerCount()

        val levelJob = logic.ioScope.launch {

            if (logic.database != null) {
                toLevel = logic.database!!.maxIntraLevelForLevelLog(fromLevel)

                writeLevelState()
                logic.syncManager?.sendAndReceiveHighscore(toLevel, _answerCount, fromLevel)

                finishLevel()
            }
        }

        var delayedOpening = 0
        // The 3000 ms delay matches the particles' duration, so the dialog opens after them.
        if (isGreenedAnswers) {
            delayedOpening = 3000
            logic.gameScreen?.showParticles(3000)
        }

        logic.gameScreen?.disableAnswerButtons()
        logic.gameScreen?.disableImageAnswerButtons()
        val handler = Handler(Looper.getMainLooper())
        // The outer post waits for the particles, the coroutine waits for the database work, and
        // the inner post returns to the main thread to show the dialog.
        handler.postDelayed(
            {
                logic.ioScope.launch {
                    levelJob.join()
                    handler.post { showLevelDialog() }
                }
            },
            delayedOpening.toLong()
        )
    }

    companion object {

        // answer count at which all questions count as gone through
        var answerCeiling = 1000

        /**
         * Clears the round counters and logs a closing SUCCESS attempt with score 0. With remote
         * stats on, a rating above 1200 is capped, so 1350 becomes 1200 while 1100 stays 1100.
         */
        fun finishEndlessLevel(logic: GameLogic) {
            AppSettings.instance.setAnswerCount(0)
            logic.database?.resetLocalStatus()
            AppSettings.instance.getRemoteStats().score = 0

            var newRating = AppSettings.instance.getUserRating()

            if (AppSettings.instance.isUseRemoteStats()) {
                if (AppSettings.instance.getUserRating() > 1200.0) {
                    newRating = 1200.0
                }
                AppSettings.instance.setUserRating(newRating)
            }

            val attempt = QuestionAttempt(
                logic.currentQuestion,
                newRating,
                logic.database,
                logic.settings,
                null
            )

            attempt.result = QuestionAttempt.AttemptResult.SUCCESS
            // Equals newRating when remote stats are on, and the unchanged rating otherwise.
            attempt.newUserRating = AppSettings.instance.getUserRating()
            attempt.newScore = 0
            attempt.newProgScore = AppSettings.instance.getLocalStats().score
            attempt.roundNumber = AppSettings.instance.getPlayerCount()

            logic.database?.insertPlay(attempt)
        }

        /**
         * startLevel later clears both special mode and the pending dialog flag that showDialog
         * sets here.
         */
        fun markAllQuestionsDone(
            showDialog: Boolean,
            cfg: SettingsStore,
            dbHelper: AppDatabase
        ) {
            AppUtils.logDebug("Consts setAllQuestionsGoneThrough")
            cfg.setAllQuestionsGoneThroughOnce(true)
            cfg.isOldVersionProgScore = false
            cfg.fixedLevelEndpoint = -1
            cfg.setFixedLevelEndpointSetNew(false)

            if (showDialog) {
                AppSettings.instance.setSpecialMode(true)
                cfg.setPendingQuestionsResetDialog(true)
            }
        }

        /**
         * Returns false early outside Endless mode, while the quiz controller can wait, with
         * visual hints off, or when special mode is already on.
         */
        fun checkAllQuestionsGoneThrough(logic: GameLogic): Boolean {
            val gameMode = logic.gameMode ?: return false
            if (gameMode != GameLogic.GameMode.Endless) return false
            if (logic.quizController != null && logic.quizController!!.canWait()) return false
            if (!AppSettings.instance.isVisualHintsOn) return false
            if (AppSettings.instance.isSpecialMode()) return false


                // Both checks below run independently, and either one alone requests the reset
                // dialog.
                if (logic.settings!!.fixedLevelEndpointSetNew) {
                    val fixedLevelEndpoint = logic.settings!!.fixedLevelEndpoint
                    if (fixedLevelEndpoint > 0 &&
                        AppSettings.instance.getQuestionCount() >= fixedLevelEndpoint
                    ) {

                        AppUtils.logDebug("Consts setAllQuestionsGoneThrough III ")
                        markAllQuestionsDone(true, logic.settings!!, logic.database!!)
                    }
                }

                // With the default ceiling, the 1000th answer pauses the question controller and
                // marks all questions done.
                if (AppSettings.instance.getAnswerCount() >= answerCeiling) {

                    logic.questionController?.isPaused = true

                    AppUtils.logDebug("Consts setAllQuestionsGoneThrough IV ")
                    markAllQuestionsDone(true, logic.settings!!, logic.database!!)
                }
            // True when a check above requested the reset dialog (markAllQuestionsDone sets
            // special mode, which was off on entry).
            return AppSettings.instance.isSpecialMode()
        }

        /**
         * Example: 300 answers at 60 unsolved gives 300 / 0.6 = 500 expected answers, so 200
         * remain; with a question count of 450, the endpoint becomes 650. An unsolved value of 0
         * yields infinity, which toInt turns into Int.MAX_VALUE, and the ceiling then caps it at
         * 1000.
         */
        fun setFixedLevelEndpoint(cfg: SettingsStore, unsolved: Double) {

            var fixedEndpointByStatus =
                (AppSettings.instance.getAnswerCount() / (unsolved / 100)).toInt()

            if (fixedEndpointByStatus > answerCeiling) fixedEndpointByStatus = answerCeiling

            var fixedLevelEndpoint =
                (fixedEndpointByStatus - AppSettings.instance.getAnswerCount())

            // shift from answer count to question count
            fixedLevelEndpoint += AppSettings.instance.getQuestionCount()

            AppUtils.logDebug("ppp fixedEndpointByStatus $fixedEndpointByStatus")
            AppUtils.logDebug("ppp setFixedLevelEndpoint $unsolved")
            AppUtils.logDebug("ppp fixedLevelEndpoint $fixedLevelEndpoint")

            cfg.fixedLevelEndpoint = fixedLevelEndpoint
            // This flag lets checkAllQuestionsGoneThrough compare the question count with the new
            // endpoint.
            cfg.setFixedLevelEndpointSetNew(true)
        }
    }
}

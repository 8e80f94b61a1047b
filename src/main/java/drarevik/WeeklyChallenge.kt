/*
 * Runs a weekly quiz challenge inside a GameLogic game and switches back to endless play when it
 * ends. canStartWeekly screens each call through a click count, game mode, dates, a weekend time
 * window and language, then tryLoadAndUpdate loads questions and opens the invitation dialog,
 * whose result reaches handleDialogResult and startWeekly. During a round, nextQuestion hands out
 * questions and restarts a tick timer, and recordAnswer stores answers until the last one triggers
 * endRound. endRound builds and persists the results, writes each answer to the database in the
 * background, submits results to the server, then posts startEndlessGame to the UI thread. State
 * such as questions, answers, currentPos and timerPaused is shared across these calls and with the
 * timer loop.
 */
package drarevik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.work.Data
import app.calendar.PrelimResultsDialog
import app.dialog.WeeklyChallengeDialog
import app.quiz.MultiplayerMatch
import app.quiz.PlayerStats2
import app.quiz.QuestionAttempt.AttemptResult
import app.quiz.QuizAnswer
import app.quiz.QuizQuestion
import app.quiz.ResultsPayload
import app.quiz.Submission.Verdict
import app.util.AppSettings
import app.util.AppUtils
import app.util.SettingsStore
import com.selnevik.quiz.ChallengeResultsAct
import com.selnevik.quiz.Helpers.SyncWorker
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.MGame.GameLogic.GameMode
import com.selnevik.quiz.R
import com.selnevik.quiz.UI.UIHelpers.TimerView
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * Holds one weekly challenge run for the GameLogic it is given and reaches settings, database,
 * activity and screen through it; many methods dereference logic.settings, logic.database or
 * questions with !! and so expect them to be set.
 */
class WeeklyChallenge(val logic: GameLogic) {
        /**
         * Caps only the denominator of the progress label; a round still runs through every loaded
         * question.
         */
        private val displayLimit = 20
        /**
         * Fewest questions a round may start with, checked both before the dialog is shown and in
         * startWeekly.
         */
        private val minQuestions = 10

        /**
         * Counts timer ticks, not seconds: ticks are scheduled 10 ms of uptime apart, and the
         * count is reset to zero by startTimer and by the first tick after a pause.
         */
        var elapsedSeconds : Int = 0
        var timerPaused = false
        /**
         * Time of the last accepted button press or timeout, which isButtonPressAllowed compares
         * against its 400 ms gap.
         */
        private var lastPressTime : Long = 0
        /**
         * Uptime base for tick scheduling, taken from SystemClock.uptimeMillis because
         * Handler.postAtTime uses that clock.
         */
        var timerStartMillis : Long = 0
                private set
        var timerView: TimerView? = null
                private set

        /**
         * Wall-clock time of the last result submission; refreshFriendResults skips calls within
         * 60 seconds of it.
         */
        private var lastSyncTime : Long = 0
        /**
         * Incremented by each canStartWeekly call; it both delays the challenge offer and picks
         * which calls precacheImages acts on.
         */
        private var clickCount = 0
        /**
         * Volatile because the first tick reads it on a separate thread while later startTimer
         * calls change it.
         */
        @Volatile private var timerGeneration = 0

        var questions: ArrayList<QuizQuestion>? = null
        var answers: MutableList<QuizAnswer> = ArrayList()

        /**
         * Index of the next question nextQuestion hands out, so while a question is showing it is
         * one past that question's index.
         */
        private var currentPos = 0
        /**
         * Wall-clock start of the shown question; recordAnswer subtracts it to get timeTaken.
         */
        private var questionStartTime : Long = 0

        /**
         * Set through weeklyChallDataLoaded, which the two callbacks below call after being handed
         * to logic.endGameDialog.preload.
         */
        private var dataLoaded = false
        /**
         * Counts async reloads in tryLoadAndUpdate; it is never reset, so after three reloads that
         * path stops reloading.
         */
        private var loadAttempts = 0

        private var onLoadSuccess: () -> Unit = { AppUtils.logDebug("pop9 load success"); weeklyChallDataLoaded(true) }
        private var onLoadError:   () -> Unit = { AppUtils.logDebug("pop9 load error");   weeklyChallDataLoaded(false) }

        /**
         * Key for the round's stored results: the yyyy-MM-dd of the coming Sunday, set by
         * canStartWeekly.
         */
        var challengeDate = ""
                private set
        /**
         * Built by buildResults at the end of a round; showEndDialog reads it with !!.
         */
        var results: PlayerStats2? = null
                private set
        /**
         * Last server payload, kept by applyResults.
         */
        private var myResults: ResultsPayload? = null

        /**
         * True from startWeekly until startEndlessGame; endEarly acts only while it is set.
         */
        private var active = false
        private var endedEarly = false
        /**
         * Wall-clock start of the round, set in startTimedRound; buildResults takes totalMillis
         * from it.
         */
        private var startTime = 0L


        fun weeklyChallDataLoaded(loaded: Boolean) {
                dataLoaded = loaded
        }

        private fun updateProgressLabel() {
                // Example: currentPos 0 with 25 questions gives "1/20"; with 12 questions it gives
                // "1/12".
                val totalText = "${currentPos + 1}/" + Math.min(displayLimit, questions!!.size)
                logic.gameScreen!!.setHeaderText(totalText)
        }

        private fun startTimer() {
                // Looks the view up on each call, so the activity must be showing a TimerView with
                // R.id.timerView.
                timerView = logic.activity.findViewById<View>(R.id.timerView) as TimerView

                elapsedSeconds = 0
                AppUtils.logDebug("START TIMER SET TO ZERO")
                timerStartMillis = SystemClock.uptimeMillis()
                timerPaused = false

                // Ticks before timeout; at 10 ms per tick, 1200 ticks span about 12 seconds of
                // uptime.
                val maxTime: Int = 1200
                timerView!!.max = maxTime
                val handler = Handler(Looper.getMainLooper())
                val generation = ++timerGeneration
                // The first tick runs on this new thread; every later tick is posted to the main
                // looper through handler, so from then on the loop runs on the main thread.
                Thread(object : Runnable {
                        override fun run() {
                                // A loop from an earlier startTimer call stops without touching
                                // the count. A paused timer resets the count and does not post
                                // itself again, so pausing ends the loop one tick later.
                                if (generation != timerGeneration) return
                                if (timerPaused) {
                                        elapsedSeconds = 0
                                        return
                                }
                                // Example: the first tick raises the count to 1 and sets the bar
                                // to 1199; the 1200th tick sets it to 0, and the next one pauses
                                // and calls onTimeout.
                                if (elapsedSeconds < maxTime) {
                                        elapsedSeconds++
                                        logic.activity.runOnUiThread { timerView!!.setProgress(maxTime - elapsedSeconds) }
                                } else {
                                        // Pausing before onTimeout means the tick posted below
                                        // resets the count and ends the loop.
                                        timerPaused = true
                                        logic.activity.runOnUiThread { onTimeout() }
                                }
                                // Ticks are aimed at fixed offsets from the start rather than from
                                // now, so one late tick does not push back the rest; tick 5 is due
                                // at start + 50 ms.
                                val nextTick = timerStartMillis + (elapsedSeconds * 10)
                                handler.postAtTime(this, nextTick)
                        }
                }).start()
        }

        private fun startTimedRound() {
                // startTime is taken after this call, so its work is not counted in totalMillis.
                logic.startWeeklyChallenge()

                startTime = System.currentTimeMillis()
                logic.settings?.saveDailyChallengeDate()
        }

        private fun startEndlessGame() {
                // Clearing active makes later endEarly calls do nothing; setting timerPaused ends
                // the tick loop on its next tick.
                active = false
                timerPaused = true

                logic.gameMode = GameMode.Endless
                logic.setNewQuestionNeeded(true)
                logic.showQuestion(0, true)
                logic.gameScreen?.hideChallengeHolder()
                // An early end skips endRound and so buildResults, leaving results unset or from
                // an earlier round; that path only sets the mini flag for challengeDate instead of
                // showing the results dialog.
                if (!endedEarly) {
                        showEndDialog()
                } else {
                        logic.settings?.setMiniFlag(challengeDate)
                }
        }

        private fun showMiniResults(dailyChallengeDate: String) {
                // The flag is set before the dialog opens, so later precacheImages calls stop at
                // their isMiniFlagSet check.
                logic.settings!!.setMiniFlag(dailyChallengeDate)
                val frag = WeeklyChallengeDialog()
                val b = Bundle()
                b.putBoolean("showResultDialogMini", true) // show result dialog mini
                b.putString("weeklyChallengeDate", dailyChallengeDate)
                frag.setArguments(b)
                // Choices made in this dialog come back through handleDialogResult, the same
                // handler the invitation dialog uses.
                frag.setOnDoneListener { handleDialogResult(it) }
                frag.show(logic.activity.supportFragmentManager, WeeklyChallengeDialog.dialogTag)
        }

        private fun showEndDialog() {
                val frag = PrelimResultsDialog()
                val b = Bundle()
                b.putBoolean("END", true)
                // Each value comes from results, so this must run only after buildResults; all
                // four reads use !! on it.
                b.putLong("rTotalMillis", results!!.totalMillis)
                b.putInt("rCountSuccess", results!!.countSuccess)
                b.putInt("rTotalQuestions", results!!.totalQuestions)
                b.putInt("rPercentCorrect", results!!.percentCorrect)
                frag.setArguments(b)
                // onDismissed does nothing, so dismissing this dialog has no further effect.
                frag.setDismissCallback { onDismissed() }
                frag.show(logic.activity.supportFragmentManager, PrelimResultsDialog.tag())
        }

        fun showWeeklyDialog() {
                // Without a question list there is no count to show, so no dialog opens.
                questions ?: return

                val dialog = WeeklyChallengeDialog()
                val args = Bundle()
                args.putInt("rTotalQuestions", questions!!.size)
                args.putString("weeklyChallengeDate", challengeDate)
                dialog.arguments = args
                dialog.setOnDoneListener { result ->
                        handleDialogResult(result)
                }
                dialog.show(logic.activity.supportFragmentManager, WeeklyChallengeDialog.dialogTag)
        }

        private fun containsAnswer(obj: QuizAnswer): Boolean {
                // Linear scan; two answers match when sameQuestionAs says so, which lets
                // recordAnswer keep one answer per question.
                for (ans in this.answers) {
                        if (ans.sameQuestionAs(obj)) {
                                return true
                        }
                }
                return false
        }

        private fun tryLoadAndUpdate(): Boolean {
                AppUtils.logDebug("HANDLE LOAD WEEKLYCHALL")
                // If today's weekly data has not been fetched, a background sync is queued and the
                // offer waits for a later call.
                if (!logic.settings!!.isWeeklyChallengeDateToday()) {
                        AppUtils.logDebug("XXXXXX NOT wasWeeklyChallengeDataLoadedToday")
                        loadWeeklyData(logic.activity, false)
                        return false
                }

                // A null list with dataLoaded false also reloads, since !dataLoaded alone is
                // enough. Example: an empty list triggers reloads on the first three calls; the
                // fourth falls through even if it is still empty.
                if ((questions?.isEmpty() == true || !dataLoaded) && loadAttempts < 3) {
                        loadQuestionsAsync()
                        loadAttempts++
                        return false
                }

                // The dialog needs at least minQuestions questions, as startWeekly does.
                if (questions != null && questions!!.size >= minQuestions && dataLoaded) {
                        showWeeklyDialog()
                }

                // Runs and returns true whether or not the dialog was shown, so canStartWeekly
                // reports true whenever this point is reached.
                uploadChallenge()
                return true
        }

        private fun applyResults(payload: ResultsPayload?) {
                // A null payload leaves earlier results and the stored rank untouched.
                if (payload == null) {
                        return
                }
                myResults = payload
                // Stored per challengeDate, where updateBadges later reads them back.
                logic.settings?.setNrPlayers(challengeDate, payload.nrPlayers)
                logic.settings?.setRank(challengeDate, payload.rank)
        }

        private fun uploadChallenge() {
                // Skipped until challengeDate holds a value, which canStartWeekly sets.
                if (logic.activity != null && logic.database != null && AppUtils.isNonEmpty(challengeDate)) {
                        logic.ioScope.launch {
                                // The database call runs on logic.ioScope, off the caller's
                                // thread.
                                logic.database!!.resetOldWeeklyQuestions(challengeDate)
                        }
                }
        }

        private fun buildResults() {
                results = PlayerStats2()
                // Wall-clock span since startTimedRound, covering every question and any gaps
                // between them.
                results!!.totalMillis = System.currentTimeMillis() - startTime
                // Counts every loaded question, not the displayLimit shown in the label.
                results!!.totalQuestions = questions!!.size
                results!!.countSuccess = countSuccesses()
                results!!.updatePercentCorrect()
                results!!.weeklyChallengeDate = challengeDate
                results!!.userRating = AppSettings.instance.getRoundedUserRating()
                results!!.userName = logic.settings!!.userName
                // Without a user name the id is left unset here; endRound fills in both after
                // prompting.
                if (AppUtils.isNonEmpty(results!!.userName)) {
                        results!!.userId = logic.settings!!.userIdForWeekly
                }

                // Settings are written synchronously, before the database writes are launched.
                persistResults(logic.settings, results!!)
                submitAnswers()
        }

        private fun countSuccesses(): Int {
                var count = 0
                for (q in questions!!) {
                        // Questions without a stored answer count as failures through answerFor.
                        if (answerFor(q).result == AttemptResult.SUCCESS) count++
                }
                return count
        }

        private fun submitAnswers() {
                logic.ioScope.launch {
                        // Runs on logic.ioScope; every question, answered or not, gets a result
                        // row, a status update and a log entry.
                        questions!!.forEach { question ->
                                val answer = answerFor(question)
                                logic.database!!.insertWeeklyResult(answer, challengeDate)
                                logic.database!!.updateQuestionStatus(
                                        "done",
                                        question.cloudId,
                                        answer.result == AttemptResult.SUCCESS
                                )
                                logic.database!!.insertLog(answer.question, answer.result, false)
                        }
                        // Both lists are replaced only after all writes; buildResults read them
                        // before this coroutine was launched, and a later nextQuestion finds no
                        // questions and returns null.
                        questions = ArrayList()
                        answers = ArrayList()
                }
        }

        private fun refreshFriendResults() {
                val now = System.currentTimeMillis()
                // Example: a call 30 seconds after the previous submission returns without
                // sending; one 61 seconds after sends again.
                if (now - lastSyncTime < 60_000L) { return }
                lastSyncTime = now
                // The callback may arrive off the main thread, so the payload is cast and handed
                // to applyResults on the UI thread.
                logic.syncManager?.submitWeeklyChallengeResultAsync(results) { payload ->
                        if (payload != null) {
                                val received = payload as ResultsPayload
                                logic.activity.runOnUiThread {
                                        applyResults(received)
                                }
                        }
                }
        }

        fun loadQuestionsAsync() {
                // Runs loadQuestions on logic.ioScope so the database query stays off the caller's
                // thread.
                logic.ioScope.launch {
                        loadQuestions()
                }
        }

        private fun loadQuestions() {
                // A missing or closed database leaves questions unchanged.
                if (logic.database == null || !logic.database!!.isOpen) { return }
                // Replaces the list with the questions for challengeDate in the current app
                // language.
                questions = logic.database!!.questionsForWeekly(challengeDate, AppSettings.instance.getLanguage())
                // An empty list returns before preload, so dataLoaded keeps its old value.
                if (questions != null && questions!!.isEmpty()) {
                        return
                }
                // The preload callbacks set dataLoaded to true or false.
                logic.endGameDialog.preload(questions!!, onLoadSuccess, onLoadError)
        }

        private fun answerFor(q: QuizQuestion): QuizAnswer {
                // Matches by cloudId rather than sameQuestionAs and returns the first stored
                // answer for the question.
                val match = this.answers.find { it.question!!.cloudId == q.cloudId }
                if (match != null) {
                        return match
                }
                // An unanswered question yields a fresh failing answer with time 10 * 60 * 1000 =
                // 600000 ms, ten minutes, and verdict WA1; it is not added to answers.
                val result = QuizAnswer()
                result.question = q
                result.result = AttemptResult.FAIL
                result.timeTaken = 10 * 60 * 1000L
                result.answerGiven = Verdict.WA1
                return result
        }

        fun recordAnswer(q: QuizQuestion?, answerGiven: Verdict?) {
                // answerGiven must be non-null; q may be null.
                val forSure = QuizAnswer()
                forSure.question = q
                forSure.answerGiven = answerGiven!!
                // Measured from when nextQuestion handed the question out.
                forSure.timeTaken = System.currentTimeMillis() - questionStartTime
                if (answerGiven == Verdict.Correct) {
                        forSure.result = AttemptResult.SUCCESS
                } else {
                        forSure.result = AttemptResult.FAIL
                }
                // A second answer for the same question is dropped, so the first one counts.
                if (!containsAnswer(forSure)) {
                        this.answers.add(forSure)
                }
                // currentPos was already advanced past the shown question, so equality means the
                // last question was just answered. Example: with 12 questions, answering index 11
                // leaves currentPos at 12 and ends the round.
                if (questions!!.size == currentPos) {
                        endRound()
                } else {
                        logic.showQuestion(0, true)
                }
        }

        fun endRound() {
                // Pausing first makes the next tick end the loop instead of counting on toward a
                // timeout.
                timerPaused = true
                buildResults()
                if (AppUtils.isNonEmpty(results!!.userName)) {
                        refreshFriendResults()
                        updateUi()
                } else {
                        // With no stored user name the player is asked for one and the rest runs
                        // in the prompt's callback; if the name is still blank, "user " plus a
                        // random number from 1 to 100000 is used.
                        val matches = MultiplayerMatch(logic.activity)
                        matches.promptPlayerName {
                                results!!.userName = logic.settings!!.userName
                                if (!AppUtils.isNonEmpty(results!!.userName)) {
                                        results!!.userName = "user " + AppUtils.randomInRange(1, 100000)
                                }
                                results!!.userId = logic.settings!!.userIdForWeekly
                                refreshFriendResults()
                                updateUi()
                        }
                }
        }

        fun startWeekly() {
                // loadQuestions runs here on the caller's thread, not through ioScope.
                if (questions == null || questions!!.isEmpty() || !dataLoaded) {
                        loadQuestions()
                }
                // Starting needs all three: a list, at least minQuestions entries and dataLoaded.
                if (questions == null || questions!!.size < minQuestions || !dataLoaded) {
                        return
                }
                endedEarly = false
                // Fresh answers and position for the new round; answers from an earlier round are
                // dropped.
                answers = ArrayList()
                currentPos = 0
                active = true
                startTimedRound()
        }

        fun nextQuestion(): QuizQuestion? {
                // Returns null once every question has been handed out.
                if (questions!!.size <= currentPos) {
                        return null
                }
                val current = questions!![currentPos]
                updateProgressLabel()

                // Advanced after the label is drawn, so the label shows the 1-based number of the
                // question just returned.
                currentPos++
                questionStartTime = System.currentTimeMillis()
                // On first run no timer starts, so that question cannot time out.
                if (!AppSettings.instance.isFirstRun()) {
                        startTimer()
                }
                return current
        }

        fun isActive(): Boolean {
                return active
        }

        fun onTimeout() {
                // Counts as a press, so isButtonPressAllowed refuses presses for 400 ms after a
                // timeout.
                lastPressTime = System.currentTimeMillis()

                // currentPos - 1 is the question on screen, since nextQuestion advanced past it.
                val q = questions!![currentPos - 1]
                recordAnswer(q, Verdict.TimeOut)
        }

        fun maybeStartWeekly() {
                // When the challenge is not offered, the same call may trigger image precaching
                // for the mini results instead.
                if (!canStartWeekly()) {
                        precacheImages()
                }
        }
        fun precacheImages() {
                // canStartWeekly has just incremented clickCount, so this passes on counts 2, 8,
                // 14 and so on: one call in six.
                if (clickCount % 6 != 2) return
                if (logic.gameMode != GameMode.Endless) return
                if (SettingsStore.isCacheLocked()) { return }
                if (isOutsideWindow()) return
                val dailyChallengeDate = logic.settings!!.dailyChallengeDate
                if (!AppUtils.isNonEmpty(dailyChallengeDate)) return
                if (logic.settings!!.isMiniFlagSet(dailyChallengeDate)) return
                // Image questions are looked up for the stored daily challenge date, not for
                // challengeDate.
                val questions = logic.database!!.weeklyImageQuestions(dailyChallengeDate)
                AppUtils.logDebug("IMG WEEKLY pre CACHING: SIZE " + questions.size)
                // With nothing to preload, the mini results dialog opens at once.
                if (questions.isEmpty()) {
                        showMiniResults(dailyChallengeDate)
                        return
                }
                // Mini results open only after a successful preload; on error nothing happens and
                // the mini flag stays unset, so a later sixth call tries again.
                logic.endGameDialog.preload(
                        questions,
                        { showMiniResults(dailyChallengeDate) },
                        {}
                )
        }
        fun canStartWeekly(): Boolean {
                // Example: the first two calls return false here unless auto-advance and offline
                // mode are both on; from the third call on, the remaining checks run.
                clickCount++
                if (clickCount < 3 && !(AppSettings.instance.isAutoAdvance() && AppUtils.isOfflineMode())) { return false }
                // No offer while a weekly round is already running or while the quiz controller
                // reports it can wait.
                if (logic.gameMode == GameMode.WeeklyChallenge || logic.quizController!!.canWait()) {
                        return false
                }
                // Set before the remaining checks, so challengeDate changes even when no offer
                // follows.
                challengeDate = formatDate(Calendar.getInstance())
                AppUtils.logDebug("weeklyChallengeDate $challengeDate")
                if (!logic.settings!!.isDailyChallengeDue()) return false
                if (logic.settings!!.isWeeklyChallengeDismissed(challengeDate)) return false
                if (isOutsideWindow()) return false
                if (!logic.settings!!.isAppUsedLongEnough()) return false
                // tryLoadAndUpdate comes last, so through && it loads data and shows the dialog
                // only when every other check has passed; it is never reached for the four
                // languages listed.
                return !AppSettings.instance.isSpanish()
                        && !AppSettings.instance.isFrench()
                        && !AppSettings.instance.isItalian()
                        && !AppSettings.instance.isRussian() && tryLoadAndUpdate()
        }
        fun onDismissed() {
                //Nothing for now
        }

        fun updateUi() {
                // Posted to the UI thread, so callers from prompt callbacks or other threads can
                // end the round.
                logic.activity.runOnUiThread { startEndlessGame() }
        }

        fun endEarly() {
                // Ignored when no round is active, so repeated or late calls do nothing.
                if (active) {
                        endedEarly = true
                        Toast.makeText(logic.activity, logic.activity.getString(R.string.ending_early), Toast.LENGTH_SHORT).show()
                        updateUi()
                }
        }

        fun handleDialogResult(result: Bundle?) {
                if (result == null) return
                // STARTWEEKLY takes precedence when both keys are set.
                if (result.getBoolean("STARTWEEKLY", false)) {
                        // startWeekly is called on logic.weeklyChallenge, which is created if
                        // missing and may be a different instance from this one.
                        if (logic.weeklyChallenge == null) {
                                logic.weeklyChallenge = WeeklyChallenge(logic)
                        }
                        logic.weeklyChallenge?.startWeekly()
                } else if (result.getBoolean("STARTRESULTS", false)) {
                        showResults(logic)
                }
        }

        fun updateBadges() {
                // Without a games client no badge is checked.
                if (logic.gamesClient == null) return
                val weeklyChallengeDate = logic.settings!!.dailyChallengeDate
                if (!AppUtils.isNonEmpty(weeklyChallengeDate)) return
                // Rank and player count come from the values applyResults stored; question and
                // success counts come from persistResults.
                val numberOfPlayers = logic.settings!!.getNrPlayers(weeklyChallengeDate)
                val rank = logic.settings!!.getRank(weeklyChallengeDate)
                val questions = logic.settings!!.getResultQuestionCount(weeklyChallengeDate)
                val success = logic.settings!!.getResultCountSuccess(weeklyChallengeDate)

                if (qualifiesForPercentBadge(numberOfPlayers, rank)) {
                        logic.gamesClient!!.unlockTopPercentAchievement()
                }
                if (qualifiesForTenBadge(numberOfPlayers, rank)) {
                        logic.gamesClient!!.unlockTopTenAchievement()
                }
                if (qualifiesForOneBadge(numberOfPlayers, rank)) {
                        logic.gamesClient!!.unlockFirstPlaceAchievement()
                }
                // Example: 15 of 15 correct unlocks it; 14 of 14 does not, nor 19 of 20.
                if (questions >= 15 && success == questions) {
                        logic.gamesClient!!.unlockPerfectScoreAchievement()
                }
        }

        fun isButtonPressAllowed(): Boolean {
                // Example: a press 300 ms after the last accepted one is refused and does not move
                // the mark; one at 450 ms is accepted and becomes the new mark.
                val diff = System.currentTimeMillis() - lastPressTime
                AppUtils.logDebug("yyyxxx checkWeeklyButtonPressTime diff $diff")
                if (diff > 400) {
                        lastPressTime = System.currentTimeMillis()
                        return true
                } else {
                        return false
                }
        }

        companion object {
                private var requestId = 17201

                fun persistResults(d: SettingsStore?, results: PlayerStats2) {
                        // d must be non-null; every value is keyed by the results'
                        // weeklyChallengeDate.
                        d!!.addCompletedWeeklyDate(results.weeklyChallengeDate)
                        d.setResultTotalMillis(results.weeklyChallengeDate, results.totalMillis)
                        d.setResultQuestionCount(results.weeklyChallengeDate, results.totalQuestions)
                        d.setResultCountSuccess(results.weeklyChallengeDate, results.countSuccess)
                }

                // Moves the calendar forward to the next Sunday (or keeps it if already Sunday).
                fun advanceToSunday(calendar: Calendar): Calendar {
                        // Mutates and returns the calendar passed in; DAY_OF_WEEK 1 is
                        // Calendar.SUNDAY and the 8-step bound caps the loop. Example: a Wednesday
                        // is moved 4 days ahead; a Sunday is kept.
                        var daysAhead = 0
                        while (daysAhead < 8 && calendar[Calendar.DAY_OF_WEEK] != 1) {
                                calendar.add(Calendar.DATE, 1)
                                daysAhead++
                        }
                        return calendar
                }

                fun formatDate(calendar: Calendar): String {
                        // Every day from Monday to Sunday maps to the same Sunday, which becomes
                        // the week's key.
                        return AppUtils.formatCalendar(advanceToSunday(calendar), "yyyy-MM-dd")
                }

                // The challenge runs from Saturday until Monday 08:00 UTC.
                fun isOutsideWindow(): Boolean {
                        // Offline mode with auto-advance counts as always inside the window.
                        if (AppUtils.isOfflineMode() && AppSettings.instance.isAutoAdvance()) return false
                        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        val weekday = utc.get(Calendar.DAY_OF_WEEK)
                        if (weekday == Calendar.SATURDAY) {
                                utc[Calendar.HOUR_OF_DAY]
                                return false
                        } else if (weekday == Calendar.SUNDAY) {
                                return false
                        } else {
                                // Example: Monday 07:59 UTC is inside (false), Monday 08:00 is
                                // outside, and Tuesday through Friday are always outside.
                                return weekday != Calendar.MONDAY || utc[Calendar.HOUR_OF_DAY] >= 8
                        }
                }
                private fun qualifiesForPercentBadge(playerCount: Int, rank: Int): Boolean {
                        // A rank of 0 or below, or fewer than 100 players, never qualifies.
                        // Example: rank 10 of 100 gives 10.0 and qualifies; rank 11 of 100 does
                        // not; rank 20 of 250 gives 8.0 and qualifies.
                        return rank > 0 && playerCount >= 100 && (rank.toDouble() / playerCount * 100 <= 10.0)
                }
                private fun qualifiesForTenBadge(playerCount: Int, rank: Int): Boolean {
                        // Same guards as the percent badge, with an absolute rank limit of 10.
                        return rank > 0 && playerCount >= 100 && rank <= 10
                }
                private fun qualifiesForOneBadge(playerCount: Int, rank: Int): Boolean {
                        return rank > 0 && playerCount >= 100 && rank == 1
                }
                fun loadWeeklyData(act: Activity, force: Boolean): Boolean {
                        if (force) {
                                // With force, the stored fetch date is set to a fixed past
                                // timestamp before the job is queued.
                                SettingsStore(act).setSuperuserWeeklyFetchDate("2010-01-01 00:00:00")
                        }
                        // Work input for SyncWorker; SUPERUSER is added only when AppSettings
                        // reports it is loaded.
                        val input = Data.Builder()
                        input.putBoolean("LOAD_WEEKLY_CHALLENGE_DATA", true)
                        if (AppSettings.instance.isLoaded()) {
                                input.putBoolean("SUPERUSER", true)
                        }
                        // Queued in the background under the name "loadWeeklyChall"; the method
                        // returns true regardless.
                        SyncWorker.Companion.enqueue(act, input, "loadWeeklyChall")
                        return true
                }

                fun showResults(logic: GameLogic) {
                        AppUtils.logDebug("showWeeklyChallengeResults")
                        val resultsIntent = Intent(logic.activity, ChallengeResultsAct::class.java)
                        // The results screen gets the stored daily challenge date, not
                        // challengeDate, and is launched through achievementLauncher.
                        resultsIntent.putExtra("WEEKLY_CHALLENGE_DATE", logic.settings!!.dailyChallengeDate)
                        logic.achievementLauncher.launch(resultsIntent)
                }
        }
}

/*
 * Runs one quiz round of up to 20 questions taken from the game database, then switches the game
 * into Endless mode. prepareQuestions loads questions on the IO scope and passes them to the
 * preparer, whose callbacks call loadQuestionsIfEnough to reset the round state and start the
 * round. Each nextQuestion call hands out one question and starts a countdown. recordAnswer,
 * called directly or through onTimeOut, either shows the next question or calls finishRound, which
 * builds the summary, writes the results in the background and hands over to startEndlessMode on
 * the UI thread. The fields questions, answers, currentPos and timerDone are shared between the
 * main thread and background work.
 */
package drarevik

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.MGame.QuestionPreparer.RatingFilter
import com.selnevik.quiz.MGame.QuestionPreparer.SpecFilter
import com.selnevik.quiz.R
import com.selnevik.quiz.UI.UIHelpers.TimerView
import app.util.AppSettings
import app.util.AppUtils
import kotlinx.coroutines.launch
import app.quiz.Submission.Verdict
import app.quiz.PlayerStats2
import app.quiz.QuestionAttempt.AttemptResult
import app.quiz.QuizAnswer
import app.quiz.QuizQuestion
import app.quiz.ui.ResultsPanel

class EndlessQuizController(logic: GameLogic) {

    var gameLogic: GameLogic = logic
        private set

    /**
     * Holds one entry per answered question; containsAnswer drops duplicates. It is replaced by a
     * new list at round start and again after submission.
     */
    var answers: MutableList<QuizAnswer> = ArrayList()
    /**
     * Index of the next question to hand out. nextQuestion increments it after reading, so while a
     * question is on screen it points one past that question.
     */
    var currentPos = 0
    private var questionStartMillis = 0L
    private var shownQuestion: QuizQuestion? = null
    /**
     * Bumped by every startTimer call; a tick loop whose captured value no longer matches stops,
     * so only the newest timer keeps running.
     */
    @Volatile
    private var timerGeneration = 0
    var startTimeMillis = 0L
    private var lastPressTime = 0L
    var active = false
    var finished = false

    private var resultList: ArrayList<QuizAnswer>? = null
    private var summary: PlayerStats2? = null

    /**
     * Counts 10 ms timer ticks, from 0 up to the limit of 1200.
     */
    var elapsedSeconds = 0
    var timerStartMillis: Long = 0
        private set
    var timerDone = false
    var timerView: TimerView? = null
        private set

    var questions: ArrayList<QuizQuestion>? = null
    val questionsPerRound = 20
    /**
     * A round starts only if at least this many questions were loaded, even though
     * questionsPerRound are requested.
     */
    private val saveThreshold = 10

    private var onRefresh: () -> Unit = { loadQuestionsIfEnough() }
    /**
     * Preload callback that fetches again with the flag false and no spec filter, then retries the
     * start check.
     */
    private var onNext: () -> Unit = {
        questions = gameLogic.database!!.questionsForLanguage(
            AppSettings.instance.getLanguage(),
            questionsPerRound,
            false,
            SpecFilter.NONE
        )
        loadQuestionsIfEnough()
    }

    var sessionSaver: ResultsPanel? = null
        private set

    fun prepareQuestions() {
        AppUtils.logDebug("[[[ POINT I")
        gameLogic.ioScope.launch {
            loadQuestions()
            AppUtils.logDebug("[[[ POINT II")
        }
    }

    fun loadQuestions() {
        // Does nothing while the database is missing or closed.
        if (gameLogic.database?.isOpen != true) return
        val specAllowed = if (AppSettings.instance.isTimerEnabled) SpecFilter.SOME else SpecFilter.NONE
        questions = gameLogic.database!!.questionsForLanguage(
            AppSettings.instance.getLanguage(),
            questionsPerRound,
            true,
            specAllowed
        )
        // If the first query returns fewer than 20 questions, for example 14, the second query's
        // result replaces it, even if that result is smaller.
        if (questions!!.size < 20) {
            questions = gameLogic.database!!.questionsForLanguage(
                AppSettings.instance.getLanguage(),
                questionsPerRound,
                false,
                specAllowed
            )
        }
        // With no questions, preload is never called, so neither callback runs and no round
        // starts.
        if (questions!!.isEmpty()) return
        gameLogic.questionPreparer.preload(questions!!, onRefresh, onNext)
    }

    private fun loadQuestionsIfEnough() {
        // For example, 9 questions are ignored and 10 start a round. The state is reset before
        // startTwentyQuestions, and startTimeMillis later gives buildSummary the round duration.
        if (questions != null && questions!!.size >= saveThreshold) {
            gameLogic.defaultScope.launch {
                finished = false
                answers = ArrayList()
                currentPos = 0
                active = true
                gameLogic.startTwentyQuestions()
                startTimeMillis = System.currentTimeMillis()
            }
        }
    }

    fun cancelRound() {
        if (active) {
            // Setting finished makes startEndlessMode skip the results panel for this round.
            finished = true
            val msg = gameLogic.activity.getString(R.string.finishing_old_round)
            Toast.makeText(gameLogic.activity, msg, Toast.LENGTH_SHORT).show()
            scheduleEndlessStart()
        }
    }

    fun nextQuestion(): QuizQuestion? {
        // Returns null once every loaded question has been handed out.
        if (questions!!.size <= currentPos) return null

        val question = currentQuestion()
        shownQuestion = question
        updateProgressLabel()
        currentPos++
        questionStartMillis = System.currentTimeMillis()
        // No countdown runs on the first run of the app, so onTimeOut is never triggered then.
        if (!AppSettings.instance.isFirstRun()) {
            startTimer()
        }
        return question
    }

    fun currentQuestion(): QuizQuestion? {
        var q: QuizQuestion? = questions!![currentPos]
        // An image question that is not playable is swapped for a random question. The swap is not
        // written back to questions, which is why shownQuestion keeps it.
        if (q != null && q.hasImage() && !q.isPlayable) {
            AppUtils.logDebug("zzz image is not prepared")
            val database = gameLogic.database
            q = database?.randomQuestion(0, 5000, "", SpecFilter.NONE, RatingFilter.ALL)
            if (q == null) {
                q = gameLogic.database?.randomQuestionAny(SpecFilter.NONE)
            }
        }
        if (q == null) AppUtils.logDebug("fff 20q IS NULL")
        return q
    }

    fun buildResultList(): ArrayList<QuizAnswer> {
        val result = ArrayList<QuizAnswer>()
        for (q in questions!!) {
            result.add(findAnswer(q))
        }
        return result
    }

    /**
     * Matches by cloudId. An unanswered question counts as FAIL with 10 × 60000 = 600000 ms and
     * verdict WA1.
     */
    private fun findAnswer(q: QuizQuestion?): QuizAnswer {
        for (a in answers) {
            if (a.question!!.cloudId == q!!.cloudId) return a
        }
        val na = QuizAnswer()
        na.question = q
        na.result = AttemptResult.FAIL
        na.timeTaken = 10 * 60000L
        na.answerGiven = Verdict.WA1
        return na
    }

    private fun buildSummary() {
        summary = PlayerStats2()
        summary!!.totalMillis = System.currentTimeMillis() - startTimeMillis
        // For example, 15 loaded questions give 15, and 30 would be capped at 20.
        summary!!.totalQuestions = Math.min(questionsPerRound, questions!!.size)
        summary!!.countSuccess = countCorrect()
        summary!!.updatePercentCorrect()
        summary!!.weeklyChallengeDate = "2010-01-01 00:00:00"
        summary!!.userRating = AppSettings.instance.getRoundedUserRating()
        summary!!.userName = gameLogic.getSettings()!!.getUserName()
        if (AppUtils.isNonEmpty(summary!!.userId)) {
            summary!!.userId = gameLogic.getSettings()!!.getUserIdForWeekly()
        }

        // The result list is built before submitResults, because that method clears questions and
        // answers in the background.
        resultList = buildResultList()
        submitResults()
    }

    private fun submitResults() {
        AppUtils.runInBackground {
            for (q in questions!!) {
                val a = findAnswer(q)
                // Marks each loaded question done with its success flag and logs the attempt.
                gameLogic.database!!.updateQuestionStatus(
                    "done",
                    q.cloudId,
                    a.result == AttemptResult.SUCCESS
                )
                gameLogic.database!!.insertLog(a.question, a.result, true)
            }
            questions = ArrayList()
            answers = ArrayList()
        }
    }

    private fun countCorrect(): Int {
        var result = 0
        // Counts over the loaded questions, so unanswered ones count as failures.
        for (q in questions!!) {
            val a = findAnswer(q)
            if (a.result == AttemptResult.SUCCESS) result++
        }
        return result
    }

    private fun saveSession() {
        // Shows nothing until buildSummary has produced a result list.
        if (resultList == null) return
        sessionSaver = ResultsPanel(gameLogic)
        sessionSaver!!.show()
        sessionSaver!!.setStatsFromPlayerStats2(summary!!)
        AppUtils.logDebug("questions size " + questions!!.size)
        sessionSaver!!.showResults(resultList!!)
    }

    private fun containsAnswer(j: QuizAnswer): Boolean {
        for (j1 in answers) {
            if (j1.sameQuestionAs(j)) return true
        }
        return false
    }

    private fun startEndlessMode() {
        // Setting timerDone stops the tick loop. The mode change then leads showQuestion to serve
        // an Endless question.
        active = false
        timerDone = true
        gameLogic.gameMode = GameLogic.GameMode.Endless

        gameLogic.setNewQuestionNeeded(true)
        gameLogic.showQuestion(0, true)
        gameLogic.gameScreen!!.hideChallengeHolder()
        if (!finished) saveSession()
    }

    private fun startTimer() {
        timerView = gameLogic.activity.findViewById<View>(R.id.timerView) as TimerView
        val generation = ++timerGeneration
        elapsedSeconds = 0
        AppUtils.logDebug("START TIMER SET TO ZERO")
        timerStartMillis = SystemClock.uptimeMillis()
        timerDone = false
        // 1200 ticks of 10 ms give about 12 seconds; the bar counts down from 1200 to 0.
        val maxTime = 1200
        timerView!!.max = maxTime
        val uiHandler = Handler(Looper.getMainLooper())

        // Ticks every 10 ms until the time limit is reached or the timer is stopped
        Thread(object : Runnable {
            override fun run() {
                // The first run happens on the new thread. Later ticks run on the main looper.
                if (generation != timerGeneration) return
                if (timerDone) {
                    elapsedSeconds = 0
                    return
                }
                if (elapsedSeconds < maxTime) {
                    elapsedSeconds++
                    gameLogic.activity.runOnUiThread {
                        timerView!!.setProgress(maxTime - elapsedSeconds)
                    }
                } else {
                    timerDone = true
                    gameLogic.activity.runOnUiThread { onTimeOut() }
                }
                // Scheduling against the fixed start avoids drift: tick n is due at start + n × 10
                // ms of uptime.
                val nextTimeMillis = timerStartMillis + elapsedSeconds * 10
                uiHandler.postAtTime(this, nextTimeMillis)
            }
        }).start()
    }

    fun onTimeOut() {
        lastPressTime = System.currentTimeMillis()
        // nextQuestion keeps the question it handed out, which may be a replacement for the
        // loaded one.
        val question = shownQuestion ?: questions!![currentPos - 1]
        recordAnswer(question, Verdict.TimeOut)
    }

    fun recordAnswer(question: QuizQuestion?, verdict: Verdict?) {
        val qa = QuizAnswer()
        qa.question = question
        qa.answerGiven = verdict!!
        // Measured from the moment nextQuestion handed out the question.
        qa.timeTaken = System.currentTimeMillis() - questionStartMillis
        if (verdict == Verdict.Correct) {
            qa.result = AttemptResult.SUCCESS
        } else {
            qa.result = AttemptResult.FAIL
        }
        // If sameQuestionAs finds an existing answer, this one is dropped, so the first verdict
        // for a question is kept.
        if (!containsAnswer(qa)) answers.add(qa)

        // currentPos is already past the shown question. For example, after the 20th of 20
        // questions it equals 20 and the round finishes.
        if (currentPos < questions!!.size) {
            gameLogic.showQuestion(0, true)
        } else {
            finishRound()
        }
    }

    fun finishRound() {
        timerDone = true
        buildSummary()
        scheduleEndlessStart()
    }

    fun scheduleEndlessStart() {
        // startEndlessMode touches views, so it is posted to the UI thread.
        gameLogic.activity.runOnUiThread { startEndlessMode() }
    }

    private fun updateProgressLabel() {
        // Uses the index before nextQuestion increments it, so position 0 shows "1/20".
        var label = (currentPos + 1).toString() + "/"
        label += Math.min(questionsPerRound, questions!!.size)
        gameLogic.gameScreen!!.setHeaderText(label)
    }

    fun isPressAllowed(): Boolean {
        val diff = System.currentTimeMillis() - lastPressTime
        AppUtils.logDebug("yyyxxx checkWeeklyButtonPressTime diff $diff")
        // Presses less than 400 ms apart are rejected, for example presses at 0 ms and 300 ms. An
        // accepted press restarts the window.
        if (diff > 400) {
            lastPressTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    companion object
}

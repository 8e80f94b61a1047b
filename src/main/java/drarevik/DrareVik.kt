/*
 * Runs one asynchronous quiz match against a friend, from setup to stored result.
 * startOfflineMatch either resumes a stored match or goes through optional category and difficulty
 * dialogs to doInitMatch. The sync manager's reply reaches handleOnDoneInitMatch through
 * dataCallback, which loads questions on the io scope and hands them to the end-game dialog's
 * preload. Play then cycles through nextQuestion, submitAnswer and the per-question timer until
 * endMatch saves the answers, upserts the row and shows the results panel on the UI thread. The
 * companion reads stored rows from a Cursor and scores answer strings made of comma-separated
 * "id:verdict" tokens.
 */
package drarevik

import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import app.dialog.DifficultyDialog
import app.dialog.OfflineMatchCategoryDialog
import app.quiz.Friend
import app.quiz.MultiplayerMatch
import app.quiz.PlayerStats
import app.quiz.QuestionAttempt
import app.quiz.QuizAnswer
import app.quiz.QuizQuestion
import app.quiz.Submission
import app.quiz.TopicCategory
import app.quiz.ui.ResultsPanel
import app.util.AppSettings
import app.util.AppUtils
import app.util.SettingsStore
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R
import com.selnevik.quiz.UI.UIHelpers.TimerView
import kotlinx.coroutines.launch

/**
 * Holds both the live state of a match being played and the fields of a stored match row.
 * fromCursor fills only the row fields.
 */
class DrareVik(var gameLogic: GameLogic?, var friend: Friend) {
    var category: TopicCategory.BroadCategory? = null
    var difficulty: String? = null
    /**
     * Set true by the first sync callback. It lets startOfflineMatch skip a second resync, and it
     * makes later callbacks return early.
     */
    var wasDataSynced = false

    var timeSpent = 0L
    var timeSpentFriend = 0L
    /**
     * A value above zero marks a match already created on the server, which startOfflineMatch
     * resumes. rowId is the value returned by upsertDrareVik.
     */
    var cloudId = 0L
    var rowId = 0L

    var started = false
    /**
     * False when an existing match is resumed and true for a new one. The flag is passed to the
     * results panel.
     */
    private var useFastMode = false
    private var resultsPending = false

    var resultSaver: ResultsPanel? = null

    var playing = false
    var currentPos = 0
    private var startTime = 0L
    private var questionStartTime = 0L
    var timerView: TimerView? = null
    var timeUp = false
    var timerProgress = 0
    var timerStart = 0L
    @Volatile
    private var timerGeneration = 0
    /**
     * Used by isTapAllowed for a 400 ms debounce. onTimeUp also sets it, so a tap right after a
     * timeout is ignored.
     */
    private var lastTapTime = 0L
    /**
     * When set, finishEndlessMatch shows neither the score bar nor the results panel.
     */
    private var forfeited = false

    private var matchRecord: PlayerStats? = null
    private var results: ArrayList<QuizAnswer>? = null
    /**
     * Filled by persistMatch with one "id:verdict," token per question. friendAnswers holds the
     * question id string passed to questionsForIds, while friend.friendCode holds the friend's
     * answer string.
     */
    var myAnswers = ""
    var friendAnswers = ""
    /**
     * Read from the "status" column and reset by startOfflineMatch.
     */
    var syncState = "pendingSend"
    var date = ""

    /**
     * Caps only the total shown in the progress text, not the number of questions played.
     */
    private val maxQuestions = 20

    /**
     * Both are captured once at construction from gameLogic. Reassigning gameLogic later does not
     * update them.
     */
    private var database = gameLogic?.database

    private var userProfile: SettingsStore? = gameLogic?.settings

    private var answers = ArrayList<QuizAnswer>()
    var questions = ArrayList<QuizQuestion>()
    /**
     * Built in loadQuestions from the friend's answer string and searched by findResult.
     */
    private var answerPairs: List<FriendAnswer> = ArrayList()
    var elapsedSeconds = 0

    /**
     * Used by fromCursor, which leaves gameLogic, database and userProfile null.
     */
    constructor() : this(null, Friend())

    /**
     * Searches linearly by cloudId. A question with no recorded answer gets a placeholder that
     * counts as a failed timeout taking 600000 ms. Both question and stored question must be
     * non-null.
     */
    private fun findAnswer(question: QuizQuestion?): QuizAnswer {
        for (existingAnswer in answers) {
            if (existingAnswer.question!!.cloudId == question!!.cloudId) {
                return existingAnswer
            }
        }
        val placeholder = QuizAnswer()
        placeholder.question = question
        placeholder.result = QuestionAttempt.AttemptResult.FAIL
        placeholder.timeTaken = 600000
        placeholder.answerGiven = Submission.Verdict.TimeOut
        return placeholder
    }

    private fun updateProgressText() {
        // With currentPos 0 and 25 questions this shows "1/20". It is called before nextQuestion
        // increments currentPos, so the shown number is the 1-based index of the question being
        // displayed.
        val progressText = "${currentPos + 1}/" + minOf(maxQuestions, questions.size)
        gameLogic?.gameScreen!!.setHeaderText(progressText)
    }

    /**
     * Must run on the UI thread, which finishMatch ensures. It returns the game to Endless mode,
     * shows a question and hides the challenge view before the optional results.
     */
    private fun finishEndlessMatch() {
        playing = false
        timeUp = true
        gameLogic?.setGameMode(GameLogic.GameMode.Endless)
        gameLogic?.setReturnedFromMatch(true)
        gameLogic?.showQuestion(0, true)
        gameLogic?.gameScreen!!.hideChallengeHolder()
        if (!forfeited) {
            gameLogic?.scoreBar?.setVisible(true)
            saveMatchRecord()
        }
    }

    /**
     * Sends pending offline results, then resumes the stored match for this friend if it still has
     * unsynced answers, or starts a new one. wasDataSynced is set before startOfflineMatch runs,
     * so the new-match path goes straight to the dialogs instead of syncing again.
     */
    fun syncDataAgainBeforeCategoryOrDiffDialog() {
        AppUtils.logDebug("GGGGGG syncDataAgainBeforeCategoryOrDiffDialog")
        gameLogic?.syncManager?.sendAllOfflineResults {
            // onDone fires for every pending match (and twice for some); only the first continues.
            if (wasDataSynced) return@sendAllOfflineResults
            wasDataSynced = true
            AppUtils.logDebug("GGGGGG ONDONE syncDataAgainBeforeCategoryOrDiffDialog $wasDataSynced")
            val drareVik = gameLogic?.database?.drareVikFor(friend)
            if (drareVik != null && drareVik.hasUnsyncedAnswers())
                startOfflineMatch(drareVik)
            else
                startOfflineMatch(null)
        }
    }

    /**
     * Builds the stats record before persistMatch clears questions and answers, so it must run
     * first. The timestamp field receives the match duration in milliseconds, measured from
     * startTime.
     */
    private fun saveResults() {
        AppUtils.logDebug("saveResults")
        matchRecord = PlayerStats()
        matchRecord!!.timestamp = System.currentTimeMillis() - startTime
        matchRecord!!.games = questions.size
        matchRecord!!.wins = countCorrect()
        matchRecord!!.updatePercentage()
        matchRecord!!.startDate = "2010-01-01 00:00:00"
        matchRecord!!.rating = AppSettings.instance.roundedUserRating
        matchRecord!!.userName = gameLogic?.settings!!.userName
        // The device name is filled with the user id only when a user name exists.
        if (AppUtils.isNonEmpty(matchRecord!!.userName)) {
            matchRecord!!.deviceName = gameLogic?.settings?.userId.toString()
        }
        results = buildAnswerRecords()
        persistMatch()
    }

    /**
     * Returns one record per question in question order. Unanswered questions get findAnswer's
     * timeout placeholder.
     */
    fun buildAnswerRecords(): ArrayList<QuizAnswer> {
        val records = ArrayList<QuizAnswer>()
        for (question in questions) {
            records.add(findAnswer(question))
        }
        return records
    }

    /**
     * Serialises the answers, for example a question with cloudId 12 followed by one with 15 gives
     * "12:v1,15:v2,", ending with a trailing comma. countAnswers later skips the empty last token.
     */
    private fun persistMatch() {
        myAnswers = ""
        for (question in questions) {
            val answer = findAnswer(question)
            // Ids follow the language setting, cloudId in English and parentLangId otherwise, the
            // same rule buildFriendAnswers uses when matching.
            myAnswers += if (AppSettings.instance.isEnglish) {
                question.cloudId
            } else {
                question.parentLangId
            }
            myAnswers += ":"
            myAnswers += Submission.factory.formatVerdict(answer.answerGiven)
            myAnswers += ","
        }
        val finishTime = SystemClock.uptimeMillis()
        // startTimer resets timerStart for each question, so this span is measured from the start
        // of the last question's timer.
        elapsedSeconds = ((finishTime - timerStart) / 1000.0).toInt()
        // The upsert reads this object, so myAnswers must be complete before it runs.
        rowId = gameLogic?.database!!.upsertDrareVik(this)
        gameLogic?.syncManager?.sendOfflineResultsAsyncCallback(this, onFinished)
        // saveResults has already copied the records into results, so the panel can still show
        // them after the lists are cleared.
        questions = ArrayList()
        answers = ArrayList()
    }

    fun markTimeUp() {
        timeUp = true
    }

    private fun countCorrect(): Int {
        var successful = 0
        for (question in questions) {
            val answer = findAnswer(question)
            if (answer.result == QuestionAttempt.AttemptResult.SUCCESS) {
                successful++
            }
        }
        return successful
    }

    /**
     * Clears any earlier answer strings, then asks the sync manager to create the match. Without a
     * connection it only shows a toast, and the reply arrives later through dataCallback.
     */
    fun doInitMatch() {
        AppUtils.logDebug("GGGGG doInitMatch")
        friend.friendCode = ""
        myAnswers = ""
        val timeLimit = MultiplayerMatch(gameLogic?.activity).getTimeLimit()

        if (!AppUtils.hasInternetConnection(gameLogic!!.activity)) {
            val game = gameLogic!!.activity
            val toast =
                Toast.makeText(game, gameLogic!!.activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        gameLogic?.syncManager?.initOfflineMatchAsync(friend, category, difficulty, false, timeLimit, dataCallback)
    }

    /**
     * Returns an empty list when there is no id string, so onQuestionsLoaded does not start a
     * match.
     */
    fun loadQuestionsFromAnswers(): ArrayList<QuizQuestion> {
        if (!AppUtils.isNonEmpty(friendAnswers)) {
            return ArrayList()
        }
        val questionIds = friendAnswers
        return gameLogic?.database!!.questionsForIds(questionIds)
    }

    /**
     * endMatch calls this from the io scope, hence the post to the UI thread.
     */
    fun finishMatch() {
        gameLogic?.activity?.runOnUiThread { finishEndlessMatch() }
    }

    /**
     * Runs on the io scope. The friend's answers are paired with the freshly loaded questions
     * before preload receives the callbacks.
     */
    fun loadQuestions() {
        questions = loadQuestionsFromAnswers()
        answerPairs = buildFriendAnswers(questions, friend.friendCode)
        gameLogic?.endGameDialog?.preload(questions, onQuestionsLoaded, onRoundEnd)
    }

    /**
     * Ignored unless a match is playing. Every question from currentPos on is recorded as a
     * timeout. The question on screen sits at currentPos - 1 and is not added here, so findAnswer
     * later gives it a timeout placeholder.
     */
    fun forfeit() {
        if (!playing) return

        AppUtils.logDebug("ON FORFEIT current_pos:$currentPos")
        AppUtils.logDebug("ON FORFEIT questions.size:${questions.size}")
        forfeited = true
        val game = gameLogic!!.activity
        Toast.makeText(game, gameLogic?.activity?.getString(R.string.friends_state_equit), Toast.LENGTH_SHORT)
            .show()

        if (currentPos < questions.size) {
            for (i in currentPos until questions.size) {
                val question = questions[i]
                AppUtils.logDebug("ON FORFEIT FOR add timeout:$i")
                addAnswer(question, Submission.Verdict.TimeOut)
            }
        }
        endMatch()
    }

    /**
     * Returns the friend's verdict for the question by cloudId, or null when the question is null
     * or has no matching pair.
     */
    fun findResult(question: QuizQuestion?): Submission.Verdict? {
        if (question == null) {
            return null
        }
        val id = question.cloudId
        for (pair in answerPairs) {
            if (pair.question.cloudId == id) {
                return pair.answer
            }
        }
        return null
    }

    /**
     * No-op callbacks handed to the sync manager and to preload respectively.
     */
    private var onFinished: (Any?) -> Unit = {}

    private var onRoundEnd: () -> Unit = {}

    /**
     * Returns the question at currentPos, then advances and restarts the timer. Because of that
     * advance, the question on screen is always at currentPos - 1. Returns null once the list is
     * exhausted.
     */
    fun nextQuestion(): QuizQuestion? {
        return if (questions.size > currentPos) {
            val question = questions[currentPos]
            updateProgressText()
            currentPos++
            questionStartTime = System.currentTimeMillis()
            startTimer()
            question
        } else {
            null
        }
    }

    /**
     * Starts the match only when at least one question was loaded.
     */
    private var onQuestionsLoaded: () -> Unit = {
        AppUtils.logDebug("xxx callbackQuestionsLoaded I")
        if (questions.size > 0) {
            startMatch()
        }
    }

    /**
     * Scores from the answer strings, where an empty string yields -1. totalCount receives the
     * friend's correct count. The method returns before showing anything when saveResults never
     * ran, because matchRecord and results are set together there.
     */
    fun saveMatchRecord() {
        val matchScore = computeScore()
        val summary = ResultsPanel.ResultSummary()
        summary.correctCount = matchScore.myCorrect
        summary.totalCount = matchScore.friendCorrect
        summary.title = category.toString()
        summary.subtitle = difficulty
        summary.detail = friend.name
        summary.footer = userProfile!!.userName
        if (results == null) {
            return
        }
        resultSaver = ResultsPanel(gameLogic!!)
        resultSaver!!.show()
        resultSaver!!.setStatsFromPlayerStats(matchRecord!!)
        resultSaver!!.updateFmr(summary, useFastMode)
        AppUtils.logDebug("questions size " + questions.size)
        resultSaver!!.showResults(results!!)
    }

    fun computeScore(): MatchScore {
        return getPointsResult(myAnswers, friend.friendCode)
    }

    /**
     * Resets the position and start time inside the default scope before switching the game into
     * offline match mode.
     */
    fun startMatch() {
        AppUtils.logDebug("xxx startMatch")
        gameLogic?.defaultScope?.launch {
            currentPos = 0
            playing = true
            startTime = System.currentTimeMillis()
            gameLogic?.startOfflineMatchMode()
            gameLogic?.gameScreen?.setFriendTitle(friend.name)
        }
    }

    /**
     * Records the verdict first, so advanceOrFinish sees it when it ends the match.
     */
    fun submitAnswer(question: QuizQuestion, verdict: Submission.Verdict?) {
        addAnswer(question, verdict)
        advanceOrFinish()
    }

    /**
     * nextQuestion has already advanced currentPos, so equality means the last question was just
     * answered.
     */
    fun advanceOrFinish() {
        if (questions.size == currentPos) {
            endMatch()
        } else {
            gameLogic?.showQuestion(0, true)
        }
    }

    /**
     * Reads the "CAT" key. A missing or empty value leaves the match uninitialised.
     */
    fun restoreCategory(data: Bundle?) {
        if (data != null) {
            val categoryKey = data.getString("CAT")
            if (AppUtils.isNonEmpty(categoryKey)) {
                selectCategory(categoryKey!!)
            }
        }
    }

    /**
     * Reads the "DIFF" key. A missing or empty value leaves the match uninitialised.
     */
    fun restoreDifficulty(data: Bundle?) {
        if (data != null) {
            val selected = data.getString("DIFF")
            if (AppUtils.isNonEmpty(selected)) {
                selectDifficulty(selected!!)
            }
        }
    }

    /**
     * The dialog's result bundle flows through restoreDifficulty and selectDifficulty to
     * doInitMatch.
     */
    fun showDifficultyDialog() {
        val categoryDialog = DifficultyDialog()
        categoryDialog.setOnDone { prefs ->
            this.restoreDifficulty(prefs as Bundle?)
        }

        val fm =
            gameLogic!!.activity.supportFragmentManager
        categoryDialog.show(fm, DifficultyDialog.Companion.getTag())
    }

    /**
     * The result goes through restoreCategory to selectCategory, which may chain on to the
     * difficulty dialog.
     */
    fun showCategoryDialog() {
        val categoryDialog = OfflineMatchCategoryDialog()
        categoryDialog.setOnDone { prefs ->
            this.restoreCategory(prefs)
        }

        val fm =
            gameLogic!!.activity.supportFragmentManager
        categoryDialog.show(fm, OfflineMatchCategoryDialog.dialogTag)
    }

    /**
     * Times out the question on screen, which is at currentPos - 1. Setting lastTapTime makes
     * isTapAllowed reject taps for the next 400 ms.
     */
    fun onTimeUp() {
        lastTapTime = System.currentTimeMillis()
        val question = questions[currentPos - 1]
        submitAnswer(question, Submission.Verdict.TimeOut)
    }

    fun parseQuestionsAndStart() {
        AppUtils.logDebug("xxx parseQuestionsAndStart I")
        gameLogic?.ioScope?.launch {
            loadQuestions()
        }
    }

    fun inviteFriend() {
        gameLogic?.startOfflineMatchWith(friend, null)
    }

    /**
     * A question counts as present when sameQuestionAs matches any stored answer.
     */
    private fun containsAnswer(answer: QuizAnswer): Boolean {
        for (item in answers) {
            if (item.sameQuestionAs(answer)) {
                return true
            }
        }
        return false
    }

    /**
     * Only the first answer per question is kept, so a timeout arriving after a tap is dropped. A
     * null verdict is stored as TimeOut, and only Correct, compared by identity, counts as
     * SUCCESS.
     */
    fun addAnswer(question: QuizQuestion, verdict: Submission.Verdict?) {
        val answer = QuizAnswer()
        answer.question = question
        answer.answerGiven = verdict ?: Submission.Verdict.TimeOut
        answer.timeTaken = System.currentTimeMillis() - questionStartTime
        if (verdict === Submission.Verdict.Correct) {
            answer.result = QuestionAttempt.AttemptResult.SUCCESS
        } else {
            answer.result = QuestionAttempt.AttemptResult.FAIL
        }

        if (!containsAnswer(answer)) {
            answers.add(answer)
        }
    }

    /**
     * True only when both players' answer strings are present.
     */
    fun hasMatchData(): Boolean {
        return AppUtils.isNonEmpty(myAnswers) && AppUtils.isNonEmpty(friend.friendCode)
    }

    /**
     * With a tap allowed at t=1000, a tap at 1300 is rejected and one at 1401 is allowed. Rejected
     * taps do not move lastTapTime.
     */
    fun isTapAllowed(): Boolean {
        return if (System.currentTimeMillis() - lastTapTime > 400L) {
            lastTapTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    /**
     * If the difficulty setting is on, the difficulty dialog follows. Otherwise the match starts
     * with no difficulty.
     */
    fun selectCategory(cat: String) {
        category = TopicCategory.helper.fromName(cat)
        val difficultySelected = (gameLogic?.settings?.useDiffInfoMatches == true)
        if (difficultySelected) {
            showDifficultyDialog()
        } else {
            difficulty = null
            doInitMatch()
        }
    }

    fun selectDifficulty(difficulty: String) {
        this.difficulty = difficulty
        doInitMatch()
    }

    /**
     * timeUp is set first so the running timer stops before results are saved on the io scope.
     */
    fun endMatch() {
        markTimeUp()
        gameLogic?.ioScope?.launch {
            saveResults()
            finishMatch()
        }
    }

    /**
     * Handles two reply shapes. Two items carry the cloud id and question id string, and loading
     * starts right away. Four items carry seek id, friend ids and name, and the controller then
     * waits for the friend to accept before the match is requested again with the flag set to
     * true. Other sizes are ignored, and a wrong element type makes the cast throw.
     */
    fun handleOnDoneInitMatch(data: Array<out Any?>) {
        AppUtils.logDebug("GGGGG handleOnDoneInitMatch ${data.size}")
        if (data.size == 2) {
            cloudId = data[0] as Long
            friendAnswers = data[1] as String
            parseQuestionsAndStart()
        } else if (data.size == 4) {
            gameLogic?.quizController?.resetState()
            val quizController = gameLogic?.quizController
            quizController?.setSeekId(data[0] as Long)
            quizController?.setFriendGoogleId(data[1] as String)
            quizController?.setFriendUserId(data[2] as Long)
            quizController?.setFriendName(data[3] as String)
            quizController?.setReplyToFriendRequest(false)
            quizController?.setFriendPending(true)
            quizController?.setWaitingFriend(true)
            val acceptCallback = {
                friend.friendCode = ""
                myAnswers = ""
                val game = gameLogic!!.activity
                val timeLimit = MultiplayerMatch(game).getTimeLimit()
                gameLogic?.syncManager?.initOfflineMatchAsync(friend, category, difficulty, true, timeLimit, dataCallback)
            }
            quizController?.waitForAccept(acceptCallback)
        }
    }

    /**
     * A null reply is ignored.
     */
    var dataCallback: (Array<Any>?) -> Unit = { data ->
        if (data != null) handleOnDoneInitMatch(data)
    }

    /**
     * Resumes a stored match that has a cloud id but no own answers, reusing its question ids and
     * the friend's answers without any dialogs. Otherwise it starts a new match. The first time,
     * with dialogs enabled, it resyncs and is called again through
     * syncDataAgainBeforeCategoryOrDiffDialog.
     */
    fun startOfflineMatch(drareVik: DrareVik?) {
        syncState = "pendingSend"
        if (drareVik != null && drareVik.cloudId > 0 && !AppUtils.isNonEmpty(drareVik.myAnswers)) {
            AppUtils.logDebug("GGGGGG START OFFLINE MATCH  useFastMode = false")
            started = true
            useFastMode = false
            myAnswers = ""
            cloudId = drareVik.cloudId
            friendAnswers = drareVik.friendAnswers
            friend.friendCode = drareVik.friend.friendCode
            parseQuestionsAndStart()
            resultsPending = false
            return
        }

        AppUtils.logDebug("GGGGGG START OFFLINE MATCH  useFastMode = true")
        started = true
        useFastMode = true

        if (!wasDataSynced) {
            AppUtils.logDebug("GGGGGG !wasDataSyncedBeforeCatDiff")
            val isCategoryDiffSelected = (gameLogic?.settings?.useCatsForOfflineMatches == true) ||
                    (gameLogic?.settings?.useDiffInfoMatches == true)
            if (isCategoryDiffSelected) {
                syncDataAgainBeforeCategoryOrDiffDialog()
                return
            }
        }

        AppUtils.logDebug("GGGGGG PAST")
        // The category dialog takes precedence. selectCategory then shows the difficulty dialog if
        // that setting is on.
        if (gameLogic?.settings?.useCatsForOfflineMatches == true) {
            showCategoryDialog()
        } else if (gameLogic?.settings?.useDiffInfoMatches == true) {
            showDifficultyDialog()
        } else {
            category = null
            difficulty = null
            doInitMatch()
        }
        resultsPending = true
    }

    /**
     * True within 7 days of date, while the friend has not answered and question ids exist.
     */
    fun canRetryOfflineSync(): Boolean {
        return AppUtils.daysSinceDate(date) <= 7 &&
            !AppUtils.isNonEmpty(friend.friendCode) &&
            AppUtils.isNonEmpty(friendAnswers)
    }

    /**
     * True when either answer string is empty.
     */
    fun hasUnsyncedAnswers(): Boolean {
        return !AppUtils.isNonEmpty(myAnswers) || !AppUtils.isNonEmpty(friendAnswers)
    }

    /** Runs 1200 ticks of 10 ms on the timer view, then times the current question out. */
    private fun startTimer() {
        // The cast fails with an exception when the view is not found.
        timerView = gameLogic?.activity?.findViewById<View>(R.id.timerView) as TimerView

        timerProgress = 0
        timerStart = SystemClock.uptimeMillis()
        timeUp = false
        timerView!!.max = 1200
        val generation = ++timerGeneration

        // The first tick runs on a new thread. Later ticks are reposted to the main looper, so
        // they run on the main thread.
        val handler = Handler(Looper.getMainLooper())
        Thread(object : Runnable {
            override fun run() {
                if (generation != timerGeneration) {
                    return
                }
                if (timeUp) {
                    timerProgress = 0
                    return
                }

                // 1200 ticks of 10 ms give 12 s. At timerProgress 300 the bar shows 900, and the
                // next tick is due at timerStart + 3000.
                if (timerProgress < 1200) {
                    timerProgress++
                    val act = gameLogic?.activity
                    act?.runOnUiThread {
                        timerView!!.setProgress(1200 - timerProgress)
                    }
                } else {
                    // Once all 1200 ticks have run, the question is timed out. The post below
                    // still fires once and then returns at the timeUp check.
                    timeUp = true
                    val act = gameLogic?.activity
                    act?.runOnUiThread {
                        onTimeUp()
                    }
                }

                // postAtTime uses the uptime clock, the same base as timerStart. Scheduling
                // against the fixed start keeps tick times from drifting.
                handler.postAtTime(this, timerStart + timerProgress * 10)
            }
        }).start()
    }

    companion object FACTORY {
        /**
         * The friend's answer string is read into friend.friendCode, and the trimmed question id
         * string into friendAnswers. A "null" category text is skipped.
         */
        fun fromCursor(c: Cursor): DrareVik {
            val match = DrareVik()
            match.rowId = c.getLong(c.getColumnIndexOrThrow("_id"))
            match.friend = Friend()
            match.friend.userId = c.getLong(c.getColumnIndexOrThrow("friend_user_id"))
            match.friend.name = c.getString(c.getColumnIndexOrThrow("name"))
            match.myAnswers = c.getString(c.getColumnIndexOrThrow("answersStringMe"))
            match.friend.friendCode =
                c.getString(c.getColumnIndexOrThrow("answersStringFriend"))
            match.cloudId = c.getLong(c.getColumnIndexOrThrow("cloud_id"))
            match.syncState = c.getString(c.getColumnIndexOrThrow("status"))
            match.friendAnswers = c.getString(c.getColumnIndexOrThrow("questionIDs"))
            match.friendAnswers = match.friendAnswers.trim()
            val category =
                c.getString(c.getColumnIndexOrThrow("Category"))
            if (AppUtils.isNonEmpty(category) && category != "null") {
                match.category = TopicCategory.helper.fromName(category)
            }

            match.timeSpent = c.getLong(c.getColumnIndexOrThrow("timeSpent"))
            match.timeSpentFriend = c.getLong(c.getColumnIndexOrThrow("timeSpentFriend"))
            match.date = c.getString(c.getColumnIndexOrThrow("date"))
            return match
        }

        /**
         * Build a [FriendAnswer] entry for the leading questions in [questions]
         * and fill in the friend's answers from [friendAnswersString] (e.g. `"12345:C,..."`).
         */
        fun buildFriendAnswers(questions: List<QuizQuestion>, friendAnswersString: String): List<FriendAnswer> {
            // With 5 questions and "12:C,15:C," the split gives 3 tokens, the last one empty. That
            // makes limit 3 with three entries, and the empty token is skipped.
            val answers: MutableList<FriendAnswer> = ArrayList()
            if (!AppUtils.isNonEmpty(friendAnswersString)) {
                return answers
            }

            val tokens = friendAnswersString.split(",")
            var limit = questions.size
            if (limit > tokens.size) limit = tokens.size

            for (i in 0 until limit) {
                answers.add(FriendAnswer(questions[i]))
            }

            for (i in 0 until limit) {
                // Each token is matched by id against the entries. Only the first entry with that
                // id receives the verdict.
                val pair = tokens[i].split(":")
                if (pair.size != 2) continue
                for (answer in answers) {
                    val qid = AppUtils.parseLongOrZero(pair[0])
                    val questionId = if (AppSettings.instance.isEnglish) answer.question.cloudId else answer.question.parentLangId
                    if (qid == questionId) {
                        answer.setFriendAnswer(pair[1])
                        break
                    }
                }
            }
            return answers
        }

        /**
         * Count `(total, correct)` answers in [anAnswersString] up
         * to [intLimitMax] entries (negative = no limit).
         */
        fun countAnswers(anAnswersString: String, intLimitMax: Int): Array<Int> {
            // "12:C,15:X," with limit -1 gives (2, 1), since the empty last token is skipped. With
            // limit 1 the loop breaks once total reaches 1, giving (1, 1).
            var total = 0
            var correct = 0
            val tokens = anAnswersString.split(",")
            for (token in tokens) {
                val pair = token.split(":")
                if (pair.size != 2) continue
                if (intLimitMax >= 0) {
                    if (total >= intLimitMax) break
                }
                total++
                if (pair[1] == "C") correct++
            }
            return arrayOf(total, correct)
        }

        fun getPointsResult(myAnswersString: String, friendAnswersString: String): MatchScore {
            AppUtils.logDebug("HHH getPointsResult myAnswersString: $myAnswersString")
            AppUtils.logDebug("HHH getPointsResult friendAnswersString: $friendAnswersString")

            var arrUser = countAnswers(myAnswersString, -1)
            var arrFriend = countAnswers(friendAnswersString, -1)

            AppUtils.logDebug("HHH getPointsResult arrUser: ${arrUser.contentToString()}")
            AppUtils.logDebug("HHH getPointsResult arrFriend: ${arrFriend.contentToString()}")

            // Truncate to equal length — when one player answered more
            // rounds than the other, only count overlap.
            var matchLength = arrUser[0]
            if (arrFriend[0] != matchLength) {
                matchLength = if (arrFriend[0] > matchLength) matchLength else arrFriend[0]
                arrUser = countAnswers(myAnswersString, matchLength)
                arrFriend = countAnswers(friendAnswersString, matchLength)
            }

            val myCorrect = arrUser[1]
            val friendCorrect = arrFriend[1]
            // An empty string scores -1, so compareResults ranks it below any count.
            val myCorrect2 = if (AppUtils.isNonEmpty(myAnswersString)) myCorrect else -1
            val friendCorrect2 = if (AppUtils.isNonEmpty(friendAnswersString)) friendCorrect else -1
            return MatchScore(matchLength, myCorrect2, friendCorrect2)
        }
    }

    /**
     * answered is the shared length counted, and the correct counts are per player.
     */
    class MatchScore(val answered: Int, val myCorrect: Int, val friendCorrect: Int) {
        fun compareResults(): Int {
            // Returns 1 for a win, -1 for a loss and 0 for a tie, from this player's side.
            return if (myCorrect > friendCorrect) 1 else if (myCorrect < friendCorrect) -1 else 0
        }
    }

    /**
     * answer stays null until setFriendAnswer parses a verdict.
     */
    class FriendAnswer(val question: QuizQuestion) {
        var answer: Submission.Verdict? = null
            private set

        fun setFriendAnswer(str: String) {
            AppUtils.logDebug("zzz setFriendAnswer str: $str")
            AppUtils.logDebug("zzz setFriendAnswer Answer.getAnswerFromString(str): ${Submission.factory.parseVerdict(str)}")
            answer = Submission.factory.parseVerdict(str)
        }
    }
}

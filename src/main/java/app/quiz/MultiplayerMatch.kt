/*
 * Tracks the local player's side of a multiplayer match and the account data behind it. The
 * constructor takes the database, settings and server client from the game's logic, and
 * loadState() copies stored values into fields. During play recordAnswer() appends to the answer
 * log and raises correctCount. settleRound() or getOutcome() later compare that count with the
 * MatchSession's, and settleRound() also adds match points. Account creation runs
 * promptPlayerName() → dialog → createUser() → server callback → setUserId(), and creatingUser
 * blocks a second prompt meanwhile.
 */
package app.quiz

import app.quiz.ui2.EditTextDialog
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.QuizServerClient
import app.util.SettingsStore
import com.selnevik.quiz.Game
import com.selnevik.quiz.R

/** The local player's state in a multiplayer match: answer log, score, user account and result texts. */
class MultiplayerMatch(private var game: Game?) {
    private var creatingUser: Boolean = false
    /**
     * Only Correct verdicts passed to recordAnswer raise it. clearAnswers does not reset it;
     * resetCorrect does.
     */
    private var correctCount: Int = 0
    private var timeLimit: Long = 0
    private var userId: Long = 0
    /**
     * Entries have the form cloudId:formattedVerdict, in the order the answers were given.
     */
    private var answerLog = ArrayList<String>()
    private var playerName: String? = ""
    private var opponentCountry: String? = ""
    private var userEmail: String = ""
    private var mode: String = "local"
    private var opponentId: String? = ""
    private var roundTime: Int = 1200
    private var dbHelper: AppDatabase? = null
    private var settings: SettingsStore? = null
    private var remote: QuizServerClient? = null

    init {
        dbHelper = game!!.gameLogic.database
        settings = game!!.gameLogic.settings
        remote = game!!.gameLogic.syncManager
        loadState()
    }

    private fun countAnswer(verdict: Submission.Verdict) {
        if (verdict == Submission.Verdict.Correct) {
            correctCount++
        }
    }

    /**
     * The opponent-left check comes before the score comparison. A finished session gives
     * OPPONENT_LEFT and +1; 7 vs 5 gives WIN and +1; 5 vs 5 gives DRAW and adds 0; 3 vs 5 gives
     * LOSS and −1. addMatchPoints runs in every case, and a null session throws.
     */
    fun settleRound(session: MatchSession?): Outcome? {
        var outcome: Outcome? = null
        var points = 0
        if (session!!.isFinished) {
            outcome = Outcome.OPPONENT_LEFT
            points = 1
        } else if (correctCount > session.correctCount) {
            outcome = Outcome.WIN
            points += 1
        } else if (correctCount == session.correctCount) {
            outcome = Outcome.DRAW
        } else if (correctCount < session.correctCount) {
            outcome = Outcome.LOSS
            points--
        }
        settings!!.addMatchPoints(points)
        return outcome
    }

    /**
     * Uses the same decision order as settleRound but changes no stored points.
     */
    fun getOutcome(session: MatchSession?, db: AppDatabase?): Outcome? {
        var outcome: Outcome? = null
        if (session!!.isFinished) {
            outcome = Outcome.OPPONENT_LEFT
        } else if (correctCount > session.correctCount) {
            outcome = Outcome.WIN
        } else if (correctCount == session.correctCount) {
            outcome = Outcome.DRAW
        } else if (correctCount < session.correctCount) {
            outcome = Outcome.LOSS
        }
        return outcome
    }

    fun setUserId(id: Long) {
        settings!!.setUserId(id)
        userId = id
    }

    /**
     * Creates a SettingsStore from the game when none is held, so the name is still persisted.
     */
    fun setPlayerName(name: String?) {
        playerName = name
        if (settings == null && game != null) {
            settings = SettingsStore(game!!)
        }
        if (settings != null) {
            settings!!.setUserName(name)
        }
    }

    /**
     * Each field takes its stored value through settings. When settings is null the fields fall
     * back to null, an empty string or 0. mode stays empty unless a user type is stored, and
     * roundTime comes from the global rounded user rating.
     */
    fun loadState() {
        playerName = currentToken
        opponentCountry = settings?.getCountryIso2()
        userEmail = settings?.getRegion() ?: ""
        roundTime = AppSettings.instance.roundedUserRating
        timeLimit = settings?.getLastMaxId() ?: 0
        userId = settings?.getUserId() ?: 0
        mode = ""
        if (settings != null) {
            val userType = settings!!.getUserType()
            if (userType != null) {
                mode = userType
            }
        }
        opponentId = settings?.getUserGoogleId()
    }

    /**
     * Checks the persisted user name, not the cached playerName.
     */
    fun isNameSet(): Boolean {
        return AppUtils.isNonEmpty(currentToken)
    }

    /**
     * A null question is ignored: nothing is logged and nothing is counted.
     */
    fun recordAnswer(question: QuizQuestion?, answerGiven: Submission.Verdict) {
        if (question == null) {
            return
        }
        val qId = question.cloudId
        val ans = Submission.factory.formatVerdict(answerGiven)
        val update = "$qId:$ans"
        answerLog.add(update)
        countAnswer(answerGiven)
    }

    /**
     * Returns false when the stored country is empty, even if otherCountry is empty too.
     */
    fun isSameCountry(otherCountry: String): Boolean {
        if (!AppUtils.isNonEmpty(opponentCountry)) {
            return false
        }
        return opponentCountry == otherCountry
    }

    /**
     * Does nothing while a creation request is outstanding. An empty entry leads to no call of
     * onDone. A non-empty entry is saved and sent to createUser as a local account with an empty
     * account id.
     */
    fun promptPlayerName(onDone: (String?) -> Unit) {
        if (creatingUser) {
            return
        }
        val activity = game!!
        val title = activity.getString(R.string.EnterUserName)
        val subtitle = ""
        // The cast throws if the dialog passes anything other than a String.
        val action = { input: Any? ->
            val name = input as String
            if (AppUtils.isNonEmpty(name)) {
                setPlayerName(name)
                createUser(name, "local", "", onDone)
            }
        }
        activity.runOnUiThread {
            showInputDialog(this, title, subtitle, action)
        }
    }

    /**
     * creatingUser stays true until the server callback runs. An invalid response clears the flag
     * and returns without calling onDone. Otherwise the parsed id is stored only when it is
     * positive, so a response that parses to 0 still ends in onDone(null).
     */
    fun createUser(name: String?, userType: String?, accountId: String?, onDone: (String?) -> Unit) {
        creatingUser = true
        AppUtils.logDebug("±±± createUser1: $name")
        if (remote == null) {
            remote = QuizServerClient(game!!)
        }
        AppUtils.logDebug("±±± createUser2: $name")
        if (remote == null) {
            AppUtils.logDebug("±±± REMOTE IS NULL: ")
        }
        remote?.requestNextUserIdAsync(name, settings!!.getCountryName(), userType, accountId) { body: String? ->
            val response = AppUtils.nullToEmpty(body)
            AppUtils.logDebug("±±± createUser callback1$response")
            if (!QuizServerClient.isValidResponse(response)) {
                AppUtils.logDebug("±±± createUser checkResult failed$name")
                setCreatingUser(false)
                return@requestNextUserIdAsync
            }
            val user_id = AppUtils.parseLongOrZero(response)
            AppUtils.logDebug("±±± createUser user_id$user_id")
            if (user_id > 0) {
                setUserId(user_id)
            }
            setCreatingUser(false)
            AppUtils.logDebug("±±± createUser onDONe ")
            onDone(null)
        }
    }

    /**
     * Each entry is followed by a slash, so two entries give e.g. 12:x/15:y/ and an empty log
     * gives an empty string.
     */
    fun joinAnswerLog(): String {
        var result = ""
        for (row in answerLog) {
            result += row
            result += "/"
        }
        return result
    }

    fun getOpponentCountry(): String? {
        return opponentCountry
    }

    fun getRoundTime(): Int {
        return roundTime
    }

    fun getOpponentId(): String? {
        return opponentId
    }

    /**
     * Returns the running match-point total that settleRound and deductPoints change.
     */
    fun getTargetScore(): Int {
        return settings!!.getMatchPoints()
    }

    /**
     * OPPONENT_LEFT and null both produce an empty string.
     */
    fun getResultText(outcome: Outcome?): String {
        var text = ""
        if (outcome == Outcome.WIN) {
            text = game!!.getString(R.string.YouWin)
        } else if (outcome == Outcome.DRAW) {
            text = game!!.getString(R.string.Draw)
        } else if (outcome == Outcome.LOSS) {
            text = game!!.getString(R.string.OpponentWins)
        }
        return text
    }

    /**
     * Works like getResultText, except that a loss puts friendName and a space before the Wins
     * string.
     */
    fun getResultTextFor(outcome: Outcome?, friendName: String): String {
        var text = ""
        if (outcome == Outcome.WIN) {
            text = game!!.getString(R.string.YouWin)
        } else if (outcome == Outcome.DRAW) {
            text = game!!.getString(R.string.Draw)
        } else if (outcome == Outcome.LOSS) {
            text = friendName + " " + game!!.getString(R.string.Wins)
        }
        return text
    }

    /**
     * For languages other than eng, the database value is returned and not cached. For eng, a
     * stored 0 is replaced by 20000, which is then cached in timeLimit.
     */
    fun getTimeLimit(): Long {
        val lang = AppSettings.instance.language
        if (lang != "eng") {
            return dbHelper!!.maxParentLangId(lang)
        } else {
            timeLimit = settings!!.getLastMaxId()
            if (timeLimit == 0L) {
                timeLimit = 20000
            }
        }
        return timeLimit
    }

    val token: String
        get() {
            // Empty when no SettingsStore is held.
            return if (settings != null) settings!!.getUserName() else ""
        }

    fun getPlayerName(): String? {
        return playerName
    }

    fun getUserEmail(): String {
        return userEmail
    }

    fun getCorrectCount(): Int {
        return correctCount
    }

    fun getMode(): String {
        return mode
    }

    val currentToken: String
        get() {
            return token
        }

    fun getUserId(): Long {
        return userId
    }

    fun clearAnswers() {
        answerLog = ArrayList()
    }


    fun resetCorrect() {
        correctCount = 0
    }

    fun setOpponentCountry(country: String?) {
        opponentCountry = country
    }

    fun setCreatingUser(creating: Boolean) {
        this.creatingUser = creating
    }


    enum class Outcome { WIN, LOSS, DRAW, OPPONENT_LEFT }

    companion object {
        /**
         * Appends each friend id followed by a comma, so the result ends with a trailing comma.
         * The limit check runs after appending and before i increments, so at most 502 ids are
         * emitted. The cast throws unless friendsList returns an ArrayList.
         */
        fun joinFriendIds(mDbHelper: AppDatabase, filter: Boolean): String {
            val friends = mDbHelper.friendsList(filter, false, null)
            var friendsIdsString = ""
            var i = 0
            for (f in friends as ArrayList<Friend>) {
                friendsIdsString += f.userId
                friendsIdsString += ","
                if (i > 500) {
                    break
                }
                i++
            }
            return friendsIdsString
        }

        /**
         * Takes away one match point; a null settings throws.
         */
        fun deductPoints(settings: SettingsStore?) {
            settings!!.addMatchPoints(-1)
        }

        private fun showInputDialog(match: MultiplayerMatch, title: String, subtitle: String, onFinish: (Any?) -> Unit) {
            EditTextDialog.open(match.game!!, title, subtitle, onFinish, null)
        }
    }
}

/*
 * Hands out quiz questions one at a time while keeping recent repeats out, using a buffer of
 * prepared questions and a list of questions already handed out. nextQuestion is the main entry:
 * it returns a waiting image question if one is ready, or else fetchQuestion either draws from
 * static lists (when settings are loaded) or scans the prepared buffer from scanIndex, falling
 * back to a direct database draw. Each draw schedules fillPrepared on the IO scope, which tops the
 * buffer up through prepareQuestions; each batch tries rating windows that widen stage by stage
 * until one yields rows. The buffer, the used list and scanIndex are guarded by a companion LOCK
 * shared by every instance, and reset clears them. Image questions move through IDLE, PREPARING
 * and READY, driven by the screen calling the notify methods once images are loaded.
 */
package com.selnevik.quiz.MGame

import android.database.Cursor
import app.quiz.QuestionFilter
import app.quiz.QuizQuestion
import app.quiz.TopicCategory
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.GameScheduler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Depends on GameLogic for game mode, settings, database state, screen and IO scope, and on
 * AppDatabase for every question query.
 */
class QuestionPreparer(private val logic: GameLogic, private val mDbHelper: AppDatabase) {

    /**
     * Image rule checked in questionFulfillsSpecs: NONE rejects questions with an image, ONLY
     * requires one, and SOME accepts both. It is also passed to the database queries.
     */
    enum class SpecFilter {
        NONE, SOME, ONLY
    }

    /**
     * chooseRatingFilter only ever returns ALL or IncorrectOrCorrectAboveRating; the value is
     * passed through to the database queries unchanged.
     */
    enum class RatingFilter {
        NONE, IncludeIncorrect, IncorrectOrCorrectAboveRating, ALL
    }

    /**
     * Goes from IDLE to PREPARING in prepareImageIfNeeded, to READY in the notify methods, and
     * back to IDLE when taken, timed out or reset.
     */
    enum class ImageState {
        IDLE, PREPARING, READY
    }

    /**
     * Rating windows that widen from One to Three; Zero is used only while five or fewer questions
     * have been played.
     */
    enum class PrepareStage {
        Zero, One, Two, Three
    }

    /**
     * Set by checkOnlyHardRemain when fewer than 120 hard questions remain; nothing in this class
     * sets it back to false.
     */
    private var hardQuestionsOnly = false
    /**
     * Counts isHardInterval calls in bonus rounds with privacy accepted; reset sets it back to 0.
     */
    private var questionCounter: Int = 0
    /**
     * True right after reset and false from the start of each nextQuestion; while true,
     * handleAllQuestionsGone does nothing.
     */
    private var allQuestionsGone = false
    /**
     * When prepareCount is a multiple of 8, stage One for a player above 1600 with more than two
     * hints widens to the window 1800 to 3000.
     */
    private val cycleDivisor = 8
    /**
     * The three static lists are loaded on first use and kept for the life of the object.
     */
    private var primaryQuestions: List<QuizQuestion>? = null
    private var secondaryQuestions: List<QuizQuestion>? = null
    private var tertiaryQuestions: List<QuizQuestion>? = null
    /**
     * Once a batch has requested the one-time refresh in prepareQuestions, this stays true and the
     * request is not repeated.
     */
    private var preloadRequested: Boolean = false
    /**
     * Index of the next prepared entry to examine; it only grows until reset, and hasRoomToPrepare
     * compares it with the buffer size.
     */
    private var scanIndex = 0
    private var prepareCount = 0
    /**
     * Cleared at the start of every prepareQuestions and set by scheduleUiRefresh, so it tells
     * whether the current batch already posted a refresh.
     */
    private var uiRefreshPending: Boolean = false
    /**
     * Makes the first batch use minBatchSize instead of maxBatchSize.
     */
    private var firstPrepare = true
    /**
     * The stage One region path runs only while this is above 0; from 1 it steps to 2, then 3,
     * then 0, after which that path stops until the value is set again from outside.
     */
    var specialCounter: Int = 0
    /**
     * Both are taken from the last question nextQuestion returned; lastCategory is passed to
     * randomQuestion and lastBroadCat is rejected by questionFulfillsSpecs.
     */
    private var lastCategory = ""
    private var lastBroadCat = ""
    /**
     * fetchQuestion overwrites both from the played question count before each draw.
     */
    private var minBatchSize = 3
    private var maxBatchSize = 6
    var specFilter = SpecFilter.SOME
    private var ratingFilter = RatingFilter.ALL
    /**
     * A broad category counts as overused only when its count exceeds 10, so at most 11 of one
     * category get into a single batch.
     */
    private val maxBroadCatCount = 10
    /**
     * Rebuilt for each cursor in queryStageQuestions, so limits apply per batch only.
     */
    private var broadCatCounts: MutableMap<String, Int> = mutableMapOf()
    /**
     * Set once a row with attempt count 5, 7 or 9 is taken; the flag is shared by all three values
     * within a batch.
     */
    private var sawSpecialRating = false

    private var imageState = ImageState.IDLE
    private var imageQuestion: QuizQuestion? = null
    /**
     * Counts calls that arrive while an image is still preparing; the third such call gives up the
     * wait.
     */
    private var waitCounter = 0
    /**
     * The four flags record which answer images have loaded for imageQuestion; all four are needed
     * for READY.
     */
    private var part1Done = false
    private var part2Done = false
    private var part3Done = false
    private var part4Done = false

    var isPaused = false

    /**
     * Entries may be null because fetchFallbackQuestion can return null; pickRandomPrepared skips
     * null entries.
     */
    private var preparedQuestions: MutableList<QuizQuestion?>? = mutableListOf()
    private var usedQuestions: MutableList<QuizQuestion>? = mutableListOf()

    val isOnlyHardRemaining: Boolean
        get() = hardQuestionsOnly

    init {
        updateCycleLength()
    }

    /**
     * LOCK and cycleLength live in the companion, so every instance shares one lock and one cycle
     * length; the offsets are added to the rating to form the upper bound for each stage.
     */
    companion object {
        private val LOCK = Any()
        private var cycleLength = 12
        private val stageZeroOffset = 200
        private val stageOneOffset = 300
        private val stageTwoOffset = 500
        private val stageThreeOffset = 800
    }

    /**
     * Matches by cloudId. With privacy accepted, a marked target matches only a marked copy. For
     * example, a marked target with id 7 against an unmarked entry with id 7 gives false, so a
     * missed question can come back after its plain copy was used.
     */
    private fun containsSameQuestion(questions: List<QuizQuestion?>?, target: QuizQuestion?): Boolean {
        if (questions == null || target == null) {
            return false
        }
        // The JVM monitor is reentrant, so callers such as fillPrepared that already hold LOCK can
        // call this without blocking.
        synchronized(LOCK) {
            for (question in questions) {
                if (question != null) {
                    if (target.cloudId == question.cloudId) {
                        if (AppSettings.instance.isPrivacyAccepted) {
                            // a marked question does not count as a copy of an unmarked one
                            if (!target.isMarkedFlag || question.isMarkedFlag) {
                                return true
                            }
                        } else {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * A null question counts as used so that draw loops try again; pickUnseenQuestion relies on
     * this to enter its loop. If the buffer is null, both lists are recreated and the answer is
     * false.
     */
    private fun isRecentlyUsed(q: QuizQuestion?): Boolean {
        if (q == null) {
            return true
        }
        val prepared = preparedQuestions ?: run {
            preparedQuestions = mutableListOf()
            usedQuestions = mutableListOf()
            return false
        }
        return if (containsSameQuestion(prepared, q)) {
            true
        } else {
            containsSameQuestion(usedQuestions, q)
        }
    }

    /**
     * True while at most one prepared entry is left unscanned. With size 10, scanIndex 9 gives 8 <
     * 9, true, and scanIndex 8 gives 8 < 8, false. A buffer above 600 entries triggers a full
     * reset and the answer is true.
     */
    private fun hasRoomToPrepare(): Boolean {
        synchronized(LOCK) {
            val size = preparedQuestions!!.size
            var total = size
            if (size > 600) {
                reset()
                total = 0
            }
            return if (total < 2) {
                true
            } else {
                total - 2 < scanIndex
            }
        }
    }

    /**
     * The list is loaded once and kept; reset() does not clear it. After 20000 repeats the last
     * candidate is returned and recorded even if already used. An empty list gives null.
     */
    private fun pickPrimaryQuestion(fontSize: Int, recent: Boolean, special: Boolean): QuizQuestion? {
        if (primaryQuestions == null) {
            // The three arguments only matter on the first load, because later calls return the
            // cached list whatever values are passed.
            primaryQuestions = mDbHelper.fetchQuestionsByCloudId(fontSize, recent, special)
        }
        val source = primaryQuestions!!
        if (source.isEmpty()) {
            return null
        }
        var index = AppUtils.randomInRange(0, source.size - 1)
        var candidate = source[index]
        val maxTries = 20000
        var tries = 0
        while (isRecentlyUsed(candidate) && tries < maxTries) {
            index = AppUtils.randomInRange(0, source.size - 1)
            candidate = source[index]
            tries++
        }
        // Recording the pick makes isRecentlyUsed reject it on later draws until reset clears the
        // used list.
        synchronized(LOCK) { usedQuestions!!.add(candidate) }
        return candidate
    }

    private fun pickSecondaryQuestion(): QuizQuestion {
        if (secondaryQuestions == null) {
            // Language and user name are read only when the list is first loaded; later changes to
            // them do not reload it.
            secondaryQuestions = mDbHelper.questionsForRegion(AppSettings.instance.language, AppSettings.instance.userName)
        }
        val source = secondaryQuestions!!
        var index = AppUtils.randomInRange(0, source.size - 1)
        var candidate = source[index]
        val maxTries = 20000
        var tries = 0
        while (isRecentlyUsed(candidate) && tries < maxTries) {
            index = AppUtils.randomInRange(0, source.size - 1)
            candidate = source[index]
            tries++
        }
        synchronized(LOCK) { usedQuestions!!.add(candidate) }
        return candidate
    }

    /**
     * An empty list gives null.
     */
    private fun pickTertiaryQuestion(): QuizQuestion? {
        if (tertiaryQuestions == null) {
            // Language and status text are read only on the first load, as with the other static
            // lists.
            tertiaryQuestions = mDbHelper.questionsByWeeklyDate(AppSettings.instance.language, AppSettings.instance.statusText)
        }
        val source = tertiaryQuestions!!
        if (source.isEmpty()) {
            return null
        }
        var index = AppUtils.randomInRange(0, source.size - 1)
        var candidate = source[index]
        val maxTries = 20000
        var tries = 0
        while (isRecentlyUsed(candidate) && tries < maxTries) {
            index = AppUtils.randomInRange(0, source.size - 1)
            candidate = source[index]
            tries++
        }
        synchronized(LOCK) { usedQuestions!!.add(candidate) }
        return candidate
    }

    /**
     * Runs on the IO scope through schedulePrepareDelay. When a database exists but is closed it
     * does nothing, and a null database does not stop it. It adds at most five rounds and stops as
     * soon as hasRoomToPrepare reports two or more unscanned entries.
     */
    private fun fillPrepared() {
        val db = logic.database
        if (db != null && !db.isOpen()) {

            AppUtils.logDebug("rrr DB isOpen() == false: II prepareQuestions")
            return
        }
        synchronized(LOCK) {

            var i = 0
            while (hasRoomToPrepare() && i < 5) {
                if (AppSettings.instance.isLoaded) {
                    // In loaded mode each round adds one fallback question, which may be null,
                    // instead of a whole batch.
                    preparedQuestions!!.add(fetchFallbackQuestion())
                } else {

                    val prepareList = prepareQuestions()
                    AppUtils.logDebug("rrr prepareList size: " + prepareList.size)
                    preparedQuestions!!.addAll(prepareList)
                }
                i++
            }
        }
    }

    /**
     * The checks run in this order: image rule, then any question passes in Category mode, then
     * the broad category must differ from the last one played, then the GameShow rating window.
     * For example, with lastBroadCat equal to a question's broad category, the question fails
     * outside Category mode.
     */
    private fun questionFulfillsSpecs(q: QuizQuestion, requirement: SpecFilter): Boolean {
        if (requirement == SpecFilter.NONE && q.hasImage()) {

            return false
        }
        if (requirement == SpecFilter.ONLY && !q.hasImage()) {
            return false
        }
        if (logic.gameMode == GameLogic.GameMode.Category) {

            return true
        }
        val broadCategory = TopicCategory.helper.parseBroadCategory(q.category).toString()
        AppUtils.logDebug("[[[ questionFulfillsCurrentSpecs lastBroadCategory: $lastBroadCat")
        if (broadCategory == lastBroadCat) {
            AppUtils.logDebug("Specs: broadcategory is recent")
            return false
        }
        return if (logic.gameMode == GameLogic.GameMode.GameShow) {
            isRatingInRange(q)

        } else true
    }

    /**
     * cycleLength becomes 1 only in a bonus round with privacy accepted, after all questions have
     * gone through once and before that pass is marked repeated; then every row in a batch is a
     * hard interval. Otherwise it stays 12.
     */
    private fun updateCycleLength() {
        var value = 12
        if (AppSettings.instance.isBonusRound) {
            if (AppSettings.instance.isPrivacyAccepted) {

                val settings = logic.settings!!
                if (settings.allQuestionsGoneThroughOnce && !settings.allQuestionsGoneThroughOnceRepeated) {
                    value = 1
                }
            }
        }
        cycleLength = value
    }

    /**
     * There are two thresholds: 110 remaining only sets the flag, while 90 also calls
     * handleAllQuestionsGone.
     */
    private fun checkOnlyHardRemain() {
        val bound = computeCeiling()
        AppUtils.logDebug("prepare checkOnlyHardQuestionsRemain ceiling: $bound ")
        val countHard = mDbHelper.countHardQuestionsRemaining(bound, SpecFilter.NONE, true)
        if (countHard < 120) {

            hardQuestionsOnly = true
        }
        if (countHard < 100) {

            AppUtils.logDebug("eee SPECIAL: ONLY HARD QUESTIONS REMAIN ceiling: $bound, number_played: " + AppSettings.instance.questionCount)
            handleAllQuestionsGone()
        }
    }

    // every cycleLength-th question is swapped for a previously missed one
    private fun isHardInterval(): Boolean {
        return if (AppSettings.instance.isBonusRound) {
            if (AppSettings.instance.isPrivacyAccepted) {
                // The counter advances before the modulo, so with length 12 the first true comes
                // on the 12th call; with length 1 every call is true.
                questionCounter++
                questionCounter % cycleLength == 0
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * The flag is set at once, on the calling thread, while the fetch itself runs later on the UI
     * thread.
     */
    private fun scheduleUiRefresh() {
        uiRefreshPending = true

        logic.activity.runOnUiThread {
            logic.fetchUpdatedQuestionsIfDue()
        }

    }

    /**
     * The candidate starts as null, so the loop always draws at least once. Each draw is marked
     * before the check so that the marked-copy rule applies. It returns null when the database has
     * none, or once 22 draws have been made.
     */
    private fun pickUnseenQuestion(): QuizQuestion? {
        var attempts = 0
        var candidate: QuizQuestion? = null
        while (isRecentlyUsed(candidate)) {
            candidate = mDbHelper.loadIncorrectQuestion() ?: return null
            candidate.setMarked(true)
            if (attempts > 20) {
                return null
            }
            attempts++
        }
        return candidate
    }

    /**
     * In GameShow with a current player, the minimum for the player's level is lowered by 100 for
     * stages Zero and One, 200 for Two and 300 for Three; level 3 at stage Two gives 1200 - 200 =
     * 1000. Otherwise the result is 1800 on the wide cycle described at cycleDivisor, and 0 in all
     * other cases.
     */
    private fun lowerEloBound(elo: Int, stage: PrepareStage): Int {
        if (logic.gameMode == GameLogic.GameMode.GameShow) {
            val gameShow = logic.gameShowHelper
            val player = gameShow?.currentPlayer
            if (player != null) {
                val minElo = gameShowMinElo(player.elo)
                if (stage != PrepareStage.One) {
                    if (stage == PrepareStage.Two) {
                        return minElo - 200
                    }
                    if (stage == PrepareStage.Three) {
                        return minElo - 300
                    }
                }
                return minElo - 100
            }
        }

        if (stage == PrepareStage.One) {
            if (elo > 1600) {
                if (AppSettings.instance.hintCount > 2) {
                    if (prepareCount % cycleDivisor == 0) {
                        return 1800
                    }
                }
            }
        }

        return zeroEloBound()
    }

    /**
     * Levels 1 to 15 map to rising minimums, from 950 at level 1 and 1100 at level 2 up to 2300 at
     * levels 14 and 15; any other level, including null, gives 100.
     */
    private fun gameShowMinElo(level: Int?): Int {
        return when (level) {
            1 -> 950
            2 -> 1100
            3 -> 1200
            4 -> 1300
            5 -> 1400
            6 -> 1500
            7 -> 1600
            8 -> 1700
            9 -> 1800
            10 -> 1900
            11 -> 2000
            12 -> 2100
            13 -> 2200
            14 -> 2300
            15 -> 2300
            else -> 100
        }
    }

    /**
     * This sets specFilter and ratingFilter as side effects, and later batches and
     * questionFulfillsSpecs read them. Batch sizes are 1 to 2 below 10 played questions, 3 to 10
     * above 200, and 3 to 6 otherwise.
     */
    private fun fetchQuestion(filter: SpecFilter): QuizQuestion? {
        specFilter = filter
        ratingFilter = chooseRatingFilter()
        if (AppSettings.instance.isLoaded) {
            return pickStaticQuestion()
        }

        if (AppSettings.instance.questionCount < 10) {
            minBatchSize = 1
            maxBatchSize = 2
        } else if (AppSettings.instance.questionCount > 200) {
            minBatchSize = 3
            maxBatchSize = 10
        } else {
            minBatchSize = 3
            maxBatchSize = 6
        }
        return synchronized(LOCK) {
            pickRandomPrepared()
        }
    }

    // takes the next prepared question that fits the current specs, else fetches one directly
    private fun pickRandomPrepared(): QuizQuestion? {
        var preparedQuestion: QuizQuestion? = null
        var index = scanIndex
        val size = preparedQuestions!!.size
        while (true) {
            if (index >= size) {
                preparedQuestion = null
                break
            }
            // scanIndex moves past every entry examined, rejected ones included, so a rejected
            // entry is never looked at again. With size 5 and scanIndex 2, a failing entry 2 and a
            // fitting entry 3 return entry 3 and leave scanIndex at 4.
            scanIndex++
            preparedQuestion = preparedQuestions!![index]
            if (preparedQuestion != null && questionFulfillsSpecs(preparedQuestion, specFilter)) {
                schedulePrepareDelay()
                break
            }
            index++
        }
        if (preparedQuestion == null) {

            AppUtils.logDebug("rrr q IS NULL fetchRandomQuestion_statusNew")
            preparedQuestion = fetchRandomQuestion()
            // Prepared entries are already seen through the buffer, so only a direct draw has to
            // be added to the used list.
            preparedQuestion?.let { usedQuestions?.add(it) }
            schedulePrepareDelay()
        }
        return preparedQuestion
    }

    /**
     * Tries each source in turn: an unchecked question, then a low-rated one in 0 to 5000, then
     * one with no status in 0 to 10000, then any question allowing images.
     */
    private fun fetchFallbackQuestion(): QuizQuestion? {
        var q = mDbHelper.randomUncheckedQuestion()
        var attempts = 0
        if (q == null) {

            q = mDbHelper.randomQuestionLowRating(0, 5000, logic.getAnswerListener())
        }
        if (q == null) {
            q = mDbHelper.randomQuestionNoStatus(0, 10000, logic.getAnswerListener())
        }
        if (q == null) {
            q = mDbHelper.randomQuestionAny(SpecFilter.SOME)
        }
        // A used or null q is drawn again; after 25 draws randomQuestionAny(SpecFilter.SOME) is
        // returned unchecked for repeats.
        while (isRecentlyUsed(q)) {
            if (attempts > 25) {
                return mDbHelper.randomQuestionAny(SpecFilter.SOME)
            }
            q = mDbHelper.randomUncheckedQuestion() ?: mDbHelper.randomQuestionAny(SpecFilter.SOME)
            attempts++
        }
        return q
    }

    /**
     * Category mode tries the stage One window and then a region question. Other modes try stages
     * One, Two and Three, checking for hard-only between One and Two, then mark everything as gone
     * through and take any question. The batch size pair set in fetchQuestion does not affect this
     * path.
     */
    private fun fetchRandomQuestion(): QuizQuestion? {
        var q: QuizQuestion? = null
        if (logic.gameMode == GameLogic.GameMode.Category) {

            val rating = AppSettings.instance.roundedUserRating
            q = mDbHelper.randomQuestionInRating(
                    logic.getAnswerListener(),
                    lowerEloBound(rating, PrepareStage.One),
                    upperEloBound(rating, PrepareStage.One), specFilter
            )
            if (q == null) {

                q = mDbHelper.randomRegionQuestion(logic.getAnswerListener(), specFilter)
            }
        } else {

            AppUtils.logDebug("[[[ fetchRandomQuestion_statusNew lastCategory: $lastCategory")
            val rating = AppSettings.instance.roundedUserRating
            q = mDbHelper.randomQuestion(
                    lowerEloBound(rating, PrepareStage.One),
                    upperEloBound(rating, PrepareStage.One),
                    lastCategory,
                    specFilter,
                    ratingFilter
            )
            if (q == null) {

                AppUtils.logDebug("prepare q is NULL")
                checkOnlyHardRemain()
                q = mDbHelper.randomQuestion(
                        lowerEloBound(rating, PrepareStage.Two),
                        upperEloBound(rating, PrepareStage.Two),
                        lastCategory,
                        specFilter,
                        ratingFilter
                )
            }

            if (q == null) {

                q = mDbHelper.randomQuestion(
                        lowerEloBound(rating, PrepareStage.Three),
                        upperEloBound(rating, PrepareStage.Three),
                        lastCategory,
                        specFilter,
                        ratingFilter
                )
            }

            if (q == null) {

                AppUtils.logDebug("prepare handleAllGoneThrough III")
                handleAllQuestionsGone()
                q = mDbHelper.randomQuestionAny(specFilter)
            }
        }
        // A NONE request that still drew an image question is replaced by any image-free question;
        // the replacement is not checked against the used list.
        if (q != null && (specFilter == SpecFilter.NONE && q.hasImage())) {
            q = mDbHelper.randomQuestionAny(SpecFilter.NONE)
        }
        return q
    }

    /**
     * level is passed to cursorForRandom as given. Rows already used are skipped, and a second
     * cursor with 25 is read only when the first yields nothing. Each cursor is closed after
     * reading.
     */
    private fun loadCategoryQuestions(level: Int): ArrayList<QuizQuestion> {
        val list = ArrayList<QuizQuestion>()
        val cursor = mDbHelper.cursorForRandom(logic.getAnswerListener(), level, specFilter)
        if (cursor != null) {

            AppUtils.logDebug("getQuestionListCategoryMode count: " + cursor.count)
            while (!cursor.isAfterLast) {

                val question = QuizQuestion.factory.fromCursor(cursor)
                if (!isRecentlyUsed(question)) {

                    list.add(question)
                }
                cursor.moveToNext()
            }
            cursor.close()
        }
        if (list.size == 0) {

            val fallbackCursor = mDbHelper.cursorForFilter(logic.getAnswerListener(), 25, specFilter)
            if (fallbackCursor != null) {

                AppUtils.logDebug("fetchRandomCursor_anyStatusAnyRating_CategoryMode count: " + fallbackCursor.count)
                while (!fallbackCursor.isAfterLast) {

                    val question = QuizQuestion.factory.fromCursor(fallbackCursor)
                    if (!isRecentlyUsed(question)) {
                        list.add(question)
                    }
                    fallbackCursor.moveToNext()
                }
                fallbackCursor.close()
            }
        }
        return list
    }

    /**
     * Clamps the rating used for the stage windows: 450 becomes 800, 3200 becomes 2600, and 1500
     * stays 1500.
     */
    private fun stageElo(): Int {
        var base = AppSettings.instance.roundedUserRating
        if (base < 500) {
            base = 800
        }
        if (base > 3000) {

            base = 2600
        }
        return base
    }

    private fun zeroEloBound(): Int {
        return 0
    }

    /**
     * In GameShow with a player, the level maximum is raised by 50, 300 or 800 for stages One to
     * Three, and Zero uses it as it is. Otherwise the wide cycle gives 3000, or the rating plus
     * the stage offset; a clamped rating of 1500 at stage Two gives 2000.
     */
    private fun upperEloBound(elo: Int, stage: PrepareStage): Int {

        if (logic.gameMode == GameLogic.GameMode.GameShow) {

            val gameShow = logic.gameShowHelper
            val player = gameShow?.currentPlayer
            if (player != null) {

                val maxElo = gameShowMaxElo(player.elo)
                return when (stage) {
                    PrepareStage.One -> maxElo + 50
                    PrepareStage.Two -> maxElo + 300
                    PrepareStage.Three -> maxElo + 800
                    else -> maxElo
                }

            }
        }
        if (stage == PrepareStage.One) {
            if (elo > 1600) {
                if (AppSettings.instance.hintCount > 2) {
                    if (prepareCount % cycleDivisor == 0) {
                        return 3000
                    }
                }
            }
        }
        val offset = when (stage) {
            PrepareStage.Zero -> stageZeroOffset
            PrepareStage.One -> stageOneOffset
            PrepareStage.Two -> stageTwoOffset
            PrepareStage.Three -> stageThreeOffset
        }
        return elo + offset
    }

    /**
     * Levels 0 to 13 map to 950, then 1200 rising by 100 to 2400; any other level, including null,
     * gives 3000. The table is one level ahead of gameShowMinElo, so level 3 spans 1200 to 1400.
     */
    private fun gameShowMaxElo(level: Int?): Int {
        return when (level) {
            0 -> 950
            1 -> 1200
            2 -> 1300
            3 -> 1400
            4 -> 1500
            5 -> 1600
            6 -> 1700
            7 -> 1800
            8 -> 1900
            9 -> 2000
            10 -> 2100
            11 -> 2200
            12 -> 2300
            13 -> 2400
            else -> 3000
        }

    }

    /**
     * The repeated flag is set before reset, so the updateCycleLength inside reset computes 12 and
     * does not return to 1.
     */
    private fun resetForHardOnly() {
        cycleLength = 12
        val settings = logic.settings!!
        settings.allQuestionsGoneThroughOnceRepeated = true
        reset()
    }

    fun isBroadCatOverused(broadCat: String): Boolean {
        val count = broadCatCounts[broadCat]
        return count != null && count > maxBroadCatCount
    }

    /**
     * The argument receives the attempt count from queryStageQuestions; once one of 5, 7 or 9 is
     * accepted in a batch, all three are blocked.
     */
    fun isSpecialRatingBlocked(rating: Int): Boolean {
        return when (rating) {
            5, 7, 9 -> {
                if (sawSpecialRating) {

                    return true
                }
                return false
            }
            else -> false
        }
    }

    /**
     * One or zero players give ALL; more players give IncorrectOrCorrectAboveRating.
     */
    fun chooseRatingFilter(): RatingFilter {
        if (AppSettings.instance.playerCount <= 1) {

            return RatingFilter.ALL
        }
        return RatingFilter.IncorrectOrCorrectAboveRating
    }

    /**
     * With the timer off, it returns a plain image-free fetch without recording use or category. A
     * ready image question is returned first, before any new draw. An image question drawn here is
     * recorded and preloaded, and an image-free question is returned in its place, so the image
     * one comes back later through takePreparedImageQuestion.
     */
    fun nextQuestion(): QuizQuestion? {
        allQuestionsGone = false
        if (!AppSettings.instance.isTimerEnabled) {
            return fetchQuestion(SpecFilter.NONE)
        }
        var q = takePreparedImageQuestion()
        if (q != null) {
            q.isPlayable = true
            return q
        }
        val spec = if (AppUtils.isOfflineMode && GameScheduler.isDebugRating()) {
            SpecFilter.ONLY
        } else {
            SpecFilter.SOME
        }
        q = fetchQuestion(spec) ?: return null
        if (AppUtils.isOfflineMode) {
            if (GameScheduler.isDebugSimulation()) {
                q.imageTitleQuestion = "What is the study of the motion of objects without considering the cause or the mass of the objects?"
            } else if (GameScheduler.isDebugAnswers()) {

                // In the answers debug mode the drawn question is replaced by one fixed database
                // entry, and a missing entry ends the call with null.
                q = mDbHelper.questionByCloudId(63035L)
                if (q == null) {
                    return null
                }
                q.imageAttribution = "imgCorr±CSIRO§CC BY 3.0±img3±img4"
            }
        }
        if (AppSettings.instance.isCompetitive) {
            // In competitive mode the drawn question is replaced by one from lastImageQuestion,
            // and null ends the call.
            q = mDbHelper.lastImageQuestion(AppSettings.instance.language, "RANDOM()", 1)
            q ?: return null
        }
        if (q.hasImage()) {
            synchronized(LOCK) { usedQuestions!!.add(q) }
            prepareImageIfNeeded(q)
            q = fetchQuestion(SpecFilter.NONE)
            q ?: return null
        }
        synchronized(LOCK) { usedQuestions!!.add(q) }
        // Recording the category here makes the next questionFulfillsSpecs call reject the same
        // broad category.
        lastCategory = q.category
        lastBroadCat = TopicCategory.helper.parseBroadCategory(q.category).toString()
        return q
    }

    /**
     * The question passed in becomes imageQuestion without being compared to the one being
     * prepared.
     */
    fun notifyImagePrepared(q: QuizQuestion) {
        AppUtils.logDebug("qqq notifyIsImagePrepared")
        q.isPlayable = true
        imageState = ImageState.READY
        imageQuestion = q
    }

    /**
     * All four answer images of the same question must report before READY. A report for another
     * question, or with nothing pending, clears all progress, and an index outside 1 to 4 is
     * ignored.
     */
    fun notifyAnswerImagePrepared(q: QuizQuestion, index: Int) {
        AppUtils.logDebug("qqq notifyIsImageRevAnswerPrepared")
        val current = imageQuestion
        if (current == null) {
            resetImageState()
            return
        }
        if (q.cloudId != current.cloudId) {
            resetImageState()
            return
        }
        if (index == 1) {
            part1Done = true
        } else if (index == 2) {
            part2Done = true
        } else if (index == 3) {
            part3Done = true
        } else if (index == 4) {
            part4Done = true
        }
        if (part1Done && part2Done && part3Done && part4Done) {
            q.isPlayable = true
            imageState = ImageState.READY
            imageQuestion = q
        }
    }

    /**
     * The first batch uses minBatchSize and later ones use maxBatchSize, passed on as level. While
     * five or fewer questions have been played, stage Zero with 5 is tried and a miss goes
     * straight to stage Two. If all stages come back empty, everything is marked as gone through.
     * One refresh is requested when lastMaxId is below 6300 or settings are loaded, unless this
     * batch already posted one.
     */
    fun prepareQuestions(): ArrayList<QuizQuestion> {
        var list: ArrayList<QuizQuestion>
        AppUtils.logDebug("rrr prepare")
        prepareCount++
        uiRefreshPending = false
        var level = maxBatchSize
        if (firstPrepare) {

            level = minBatchSize
        }
        if (AppSettings.instance.questionCount <= 5) {
            list = loadStageQuestions(PrepareStage.Zero, 5)
        } else {
            list = loadStageQuestions(PrepareStage.One, level)
        }
        if (list.size == 0) {

            checkOnlyHardRemain()
            AppUtils.logDebug("prepare SIZE is null stage 2")
            list = loadStageQuestions(PrepareStage.Two, level)
        }
        if (list.size == 0) {

            AppUtils.logDebug("prepare SIZE is null stage 3")
            scheduleUiRefresh()
            list = loadStageQuestions(PrepareStage.Three, level)
        }
        if (list.size == 0) {
            AppUtils.logDebug("eee prepare CROSSED THE THRESHOLD ")
            handleAllQuestionsGone()
        }
        if (!uiRefreshPending && !preloadRequested) {
            val settings = logic.settings!!
            if (settings.lastMaxId < 6300 || AppSettings.instance.isLoaded) {

                scheduleUiRefresh()
                preloadRequested = true
            }
        }
        firstPrepare = false
        return list
    }

    /**
     * While an image is PREPARING, the first two calls return at once and the third clears the
     * wait and continues; from waitCounter 0 the calls go to 1 and 2 and return, and the third
     * resets to 0. Loading starts only from IDLE. With no game screen the state stays PREPARING
     * until such a timeout.
     */
    fun prepareImageIfNeeded(q: QuizQuestion?) {
        if (imageState == ImageState.PREPARING) {
            waitCounter++
            if (waitCounter <= 2) {

                AppUtils.logDebug("aaa waiting for prepare")
                return
            }
            AppUtils.logDebug("aaa cancel wait for prepare")
            waitCounter = 0
            imageState = ImageState.IDLE
        }
        AppUtils.logDebug("aaa prepareIfImage")
        if (q != null && q.isImageQuestion) {
            if (imageState == ImageState.IDLE) {
                AppUtils.logDebug("aaa preparing question img")
                imageState = ImageState.PREPARING
                imageQuestion = q
                val view = logic.gameScreen
                if (view != null) {
                    view.preloadQuestionImage(q)
                }
            }
        } else if (q != null && q.isImageRevision) {
            if (imageState == ImageState.IDLE) {

                AppUtils.logDebug("aaa preparing answers img")
                imageState = ImageState.PREPARING
                imageQuestion = q
                val view = logic.gameScreen
                if (view != null) {
                    view.prepareImageAnswers(q)
                }
            }
        }
    }

    /**
     * Several calls can queue several fills; LOCK runs them one at a time, and hasRoomToPrepare
     * makes the later ones stop early.
     */
    fun schedulePrepareDelay() {
        logic.ioScope.launch {
            delay(50)
            fillPrepared()
        }
    }

    /**
     * Bounds come from the clamped rating. A bonus round in Category mode with an answer listener
     * uses loadCategoryQuestions with maxBatchSize whatever the stage, so the later stages repeat
     * the same query.
     */
    fun loadStageQuestions(stage: PrepareStage, level: Int): ArrayList<QuizQuestion> {
        val lowerBound = lowerEloBound(stageElo(), stage)
        val upperBound = upperEloBound(stageElo(), stage)
        if (AppSettings.instance.isBonusRound && logic.gameMode == GameLogic.GameMode.Category && logic.getAnswerListener() != null) {

            return loadCategoryQuestions(maxBatchSize)
        }
        return queryStageQuestions(lowerBound, upperBound, level, stage)
    }

    /**
     * Stage Zero reads core questions only, and other stages use probability exclusion. A closed
     * database gives an empty list and a null one does not. Each row may be swapped for a missed
     * question and is then dropped if already used, if it has a blocked attempt count, if its
     * broad category is overused, or if its category equals the previous accepted row's; rows with
     * categories A, A, B keep A and B.
     */
    fun queryStageQuestions(lowerBound: Int, upperBound: Int, level: Int, stage: PrepareStage): ArrayList<QuizQuestion> {
        val list = ArrayList<QuizQuestion>()
        val filtered: Cursor?
        val db: Cursor?
        val db2: AppDatabase?

        if (stage == PrepareStage.Zero) {

            filtered = mDbHelper.cursorForLevel(
                    lowerBound,
                    upperBound,
                    level,
                    specFilter,
                    QuestionFilter.ExclusionMode.OnlyIncludeCore,
                    ratingFilter
            )
        } else {

            // The region path is taken only at stage One, with specialCounter above 0, and when
            // the random draw gives 3.
            if (specialCounter <= 0 || stage != PrepareStage.One || AppUtils.randomInRange(1, 3) != 3) {

                db2 = logic.database

                if (db2 == null || db2.isOpen()) {

                    filtered = mDbHelper.cursorForLevel(
                            lowerBound,
                            upperBound,
                            level,
                            specFilter,
                            QuestionFilter.ExclusionMode.Probability,
                            ratingFilter
                    )
                } else {

                    AppUtils.logDebug("rrr DB IS NOT OPEN")
                    return list
                }
            } else {
                if (specialCounter > 2) {

                    specialCounter = 0
                } else {
                    specialCounter += 1
                }
                db = mDbHelper.cursorForRegionLimited(
                        AppSettings.instance.countryCode,
                        1,
                        specFilter
                )
                filtered = db
            }
        }
        if (filtered != null) {
            broadCatCounts = mutableMapOf()
            sawSpecialRating = false
            var lastCat: String? = null
            while (!filtered.isAfterLast) {
                var question = QuizQuestion.factory.fromCursor(filtered)
                if (isHardInterval()) {
                    val hard = pickUnseenQuestion()
                    // With a cycle length of 1 and no missed question left, resetForHardOnly
                    // clears the buffers and sets the cycle back to 12.
                    if (hard == null && cycleLength == 1) {

                        resetForHardOnly()
                    }
                    if (hard != null) {

                        question = hard
                    }
                }
                val broadCategory = TopicCategory.helper.parseBroadCategory(question.category).toString()
                val rating = question.attemptCount
                if (!isRecentlyUsed(question)) {
                    if (!isSpecialRatingBlocked(rating)) {

                        if (!isBroadCatOverused(broadCategory)) {

                            if (question.category != lastCat) {

                                countBroadCat(broadCategory)
                                if (rating == 5 || rating == 7 || rating == 9) {
                                    sawSpecialRating = true
                                }
                                list.add(question)
                                lastCat = question.category
                            }
                        }
                    }
                }
                filtered.moveToNext()
            }
            filtered.close()
        }
        return list
    }

    /**
     * Also sets allQuestionsGone so that handleAllQuestionsGone is ignored until the next
     * nextQuestion call. The static lists, category history, broad counts, firstPrepare and
     * specialCounter are kept. updateCycleLength runs after the lock is released.
     */
    fun reset() {
        synchronized(LOCK) {

            if (preparedQuestions == null) {
                preparedQuestions = mutableListOf()
            }
            if (usedQuestions == null) {
                usedQuestions = mutableListOf()
            }
            preparedQuestions!!.clear()
            usedQuestions!!.clear()
            scanIndex = 0
            questionCounter = 0
            prepareCount = 0
            isPaused = false
            resetImageState()
            allQuestionsGone = true
        }

        updateCycleLength()
    }

    fun resetImageState() {
        AppUtils.logDebug("resetPrepareImage")
        imageState = ImageState.IDLE
        imageQuestion = null
        waitCounter = 0
        part1Done = false
        part2Done = false
        part3Done = false
        part4Done = false
    }

    fun countBroadCat(broadCat: String) {
        val count = broadCatCounts[broadCat]
        if (count != null) {

            broadCatCounts[broadCat] = count + 1
        } else {

            broadCatCounts[broadCat] = 1
        }
    }

    /**
     * Both bounds are exclusive and come from the current player's level, so level 3 accepts only
     * ratings between 1200 and 1400. With no player the level is null, giving 100 and 3000.
     */
    fun isRatingInRange(q: QuizQuestion): Boolean {
        val gameShow = logic.gameShowHelper
        val player = gameShow?.currentPlayer
        val level = player?.elo
        val minRating = gameShowMinElo(level)
        val maxRating = gameShowMaxElo(level)
        return q.rating > minRating && q.rating < maxRating
    }

    /**
     * Sources are checked in priority order: kids mode, then help shown, then landscape locked,
     * then an unchecked question and a low-rated one. The last two are each tried once, and null
     * comes back when both are already used.
     */
    fun pickStaticQuestion(): QuizQuestion? {
        if (AppSettings.instance.isKidsMode) {
            return pickPrimaryQuestion(
                    AppSettings.instance.fontSize,
                    AppSettings.instance.isRecentlyPlayed,
                    AppSettings.instance.isSpecialOffer
            )
        }
        if (AppSettings.instance.isHelpShown) {

            return pickTertiaryQuestion()
        }
        if (AppSettings.instance.isLandscapeLocked) {
            return pickSecondaryQuestion()
        }
        val candidate = mDbHelper.randomUncheckedQuestion()
        if (candidate != null && !isRecentlyUsed(candidate)) {
            synchronized(LOCK) { usedQuestions?.add(candidate) }
            return candidate
        }
        val fallback = mDbHelper.randomQuestionLowRating(0, 5000, null)
        if (fallback != null && !isRecentlyUsed(fallback)) {
            synchronized(LOCK) { usedQuestions?.add(fallback) }
            return fallback
        }
        return null
    }

    /**
     * Handing the question out sets the state to IDLE, so a second call returns null even though
     * imageQuestion is kept.
     */
    fun takePreparedImageQuestion(): QuizQuestion? {
        val current = imageQuestion ?: return null
        if (imageState != ImageState.READY) {
            return null
        }
        return if (current.isPlayable) {
            imageState = ImageState.IDLE
            imageQuestion
        } else {
            null
        }
    }

    /**
     * The average is raised to at least 800 and then 300 is added, so 700 gives 1100 and 1500
     * gives 1800.
     */
    fun computeCeiling(): Int {
        var avgRating = mDbHelper.averageRatingForLevel(AppSettings.instance.playerCount)
        AppUtils.logDebug("ppp averageElo $avgRating")
        if (avgRating < 800) {

            avgRating = 800
        }
        val base = avgRating + stageOneOffset
        if (base - avgRating > 800) {
            return avgRating + 800
        }
        return base
    }

    /**
     * Returns early in loaded mode, right after reset, in special mode, while a reset dialog is
     * pending, below 100 answers unless offline, or when an endpoint was already set. Otherwise
     * the endpoint is set once to questionCount plus maxBatchSize, so 340 played with a batch
     * maximum of 10 gives 350.
     */
    fun handleAllQuestionsGone() {
        AppUtils.logDebug("Consts handleAllQuestionsGoneThrough PREPARER " + AppSettings.instance.answerCount)
        if (AppSettings.instance.isLoaded) {
            return
        }
        if (allQuestionsGone) {
            return
        }

        if (!AppSettings.instance.isSpecialMode) {

            val settings = logic.settings
            if (settings != null && settings.pendingQuestionsResetDialog) {

                return
            }

            if (AppSettings.instance.answerCount < 100) {

                if (!AppUtils.isOfflineMode) {
                    return
                }
            }

            if (settings!!.fixedLevelEndpointSetNew) {

                return
            }

            val total = AppSettings.instance.questionCount + maxBatchSize
            AppUtils.logDebug("Consts ppp Preparer SET fixedLevelEndpoint: $total")
            settings.fixedLevelEndpoint = total
            settings.fixedLevelEndpointSetNew = true
        }
    }
}

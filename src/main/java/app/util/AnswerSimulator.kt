/*
 * Drives the quiz automatically for testing. startTest configures a run and starts runLoop, which
 * posts one step at a time to a main-thread Handler. Each step calls answerNext, which picks a
 * slot and passes it to GameLogic.onAnswerSelected as if the user had tapped it. The run stops
 * when the special mode is on, the question controller is paused, only hard questions remain, or
 * the requested count is reached; each stop clears running, sets finished and calls the callback.
 * Because finished is never cleared, one instance completes at most one test. Construction also
 * opens an AppDatabase and creates an empty file under the app's files directory.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R
import java.io.File

class AnswerSimulator(private val logic: GameLogic) {

    /**
     * Selects how answerNext chooses a slot relative to logic.answerSlot, which AlwaysRight treats
     * as the slot holding the right answer.
     */
    enum class AnswerMode { AlwaysRight, AlwaysWrong, Random, Medium, Strong }

    private val tester: AppDatabase = AppDatabase(logic.act).also { it.open() }
    private val sessionList: MutableList<Any> = ArrayList()
    private val resultList: MutableList<Any> = ArrayList()
    private var handler: Handler? = null
    private val items = ArrayList<Any>()
    /**
     * Per-slot tallies of answers given, each incremented in answerNext when its slot is chosen.
     */
    private var answerCount1 = 0
    private var answerCount2 = 0
    private var answerCount3 = 0
    private var answerCount4 = 0

    /**
     * The four answer rows and their text views are looked up once, at construction, so the
     * activity's layout must already be set when this class is built; answerNext passes the
     * matching pair for the chosen slot.
     */
    private val answerLayout1: LinearLayout = logic.act.findViewById(R.id.answer_layout1)
    private val answerLayout2: LinearLayout = logic.act.findViewById(R.id.answer_layout2)
    private val answerLayout3: LinearLayout = logic.act.findViewById(R.id.answer_layout3)
    private val answerLayout4: LinearLayout = logic.act.findViewById(R.id.answer_layout4)
    private val answerText1: TextView = logic.act.findViewById(R.id.btnAnswer1)
    private val answerText2: TextView = logic.act.findViewById(R.id.btnAnswer2)
    private val answerText3: TextView = logic.act.findViewById(R.id.btnAnswer3)
    private val answerText4: TextView = logic.act.findViewById(R.id.btnAnswer4)

    private var testFile: File? = null
    /**
     * These defaults hold until startTest overwrites them with its arguments.
     */
    private var numberOfQuestions = 1000
    private var finished = false
    private var callback: (() -> Unit)? = null
    private var running = false
    private var answerMode = AnswerMode.AlwaysWrong
    private var delayMillis = 500

    init {
        createTestFile()
    }

    /**
     * Makes sure testFolder exists under filesDir and creates testFile.doc there; createNewFile
     * leaves an existing file untouched, and any failure is only printed, which leaves testFile
     * set even if no file was created on disk.
     */
    private fun createTestFile() {
        val path = logic.act.filesDir.path + "/testFolder"
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdirs()
        }

        testFile = File(directory, "testFile.doc")

        try {
            testFile!!.createNewFile()
        } catch (e: Exception) { e.printStackTrace() }

    }

    private fun answerNext() {
        // The whole choice runs on the UI thread because onAnswerSelected is handed views, and
        // Android views may only be touched from that thread.
        logic.act.runOnUiThread {

        // Pick an answer slot according to the answer mode, then select it
        var random = AppUtils.randomInRange(1, 4)

        when (answerMode) {
            AnswerMode.AlwaysRight -> {
                random = logic.answerSlot
            }
            // Takes the lowest slot that is not the right one: slot 1, unless the right answer is
            // in slot 1, in which case slot 2.
            AnswerMode.AlwaysWrong -> {
                for (i in 1..4) {
                    if (logic.answerSlot != i) {
                        random = i
                        break
                    }
                }
            }
            // The random draw is kept as is, so the chosen slot may or may not be the right one.
            AnswerMode.Random -> {

            }
            // A draw of 1 or 2 answers correctly, while 3 or 4 picks the first wrong slot as in
            // AlwaysWrong; Strong below widens the correct range to 1 through 3.
            AnswerMode.Medium -> {
                if (random <= 2) {

                    random = logic.answerSlot
                } else {

                    for (i in 1..4) {

                        if (logic.answerSlot != i) {
                            random = i
                            break
                        }
                    }
                }
            }
            AnswerMode.Strong -> {
                if (random <= 3) {

                    random = logic.answerSlot
                } else {

                    for (i in 1..4) {

                        if (logic.answerSlot != i) {
                            random = i
                            break
                        }
                    }
                }
            }
        }

        // Only values 1 to 4 select an answer; any other value gives no answer for this step.
        when (random) {
            1 -> {
                logic.onAnswerSelected(random, answerLayout1, answerText1, null)
                answerCount1++
            }
            2 -> {
                logic.onAnswerSelected(random, answerLayout2, answerText2, null)
                answerCount2++
            }
            3 -> {
                logic.onAnswerSelected(random, answerLayout3, answerText3, null)
                answerCount3++
            }
            4 -> {
                logic.onAnswerSelected(random, answerLayout4, answerText4, null)
                answerCount4++
            }
        }
        }
    }

    val isRunning: Boolean
        get() = running

    /**
     * Each call either stops the run or schedules one step. The step re-enters runLoop with i+1
     * after answering, or with the same i when no question is active, so i counts answers actually
     * given.
     */
    fun runLoop(i: Int) {
        running = true
        AppUtils.logDebug("looping $i")
        if (i % 10 == 0) {
            AppUtils.logDebug("rnlmd SIMUL number_played: " + AppSettings.instance.questionCount + " rating: " + AppSettings.instance.userRating)
        }


        // Every stop path below clears running, marks the run finished and invokes the callback
        // once; the checks are made in this order.
        if (AppSettings.instance.isSpecialMode) {
            AppUtils.logDebug("jjj break showFinalDlgPending END OF SIMUL")

            running = false
            finished = true
            callback?.invoke()
            return
        }
        if (logic.questionController!!.isPaused) {
            AppUtils.logDebug("eee DTester END allQuestionsGoneThrough BREAK")
            running = false

            finished = true
            callback?.invoke()
            return
        }

        if (logic.questionController!!.isOnlyHardRemaining) {
            AppUtils.logDebug("jjj onlyHardQuestionsRemain END OF SIMUL")
            running = false
            finished = true
            callback?.invoke()
            return
        }

        // The count starts at 0, so numberOfQuestions answers are posted, e.g. 1000 by default.
        if (i >= numberOfQuestions) {
            AppUtils.logDebug("jjj i > numberOfQuestions END OF SIMUL")
            running = false
            finished = true
            callback?.invoke()
            return
        }


        // handler is created only in startTest, so calling runLoop before that still checks the
        // stop conditions but schedules nothing.
        if (handler != null) {
            handler!!.postDelayed({
                // While the game still shows the last answer it takes none, so the step waits for the next question.
                if (!logic.isQuestionActive) return@postDelayed runLoop(i)
                answerNext()
                runLoop(i + 1)
            }, delayMillis.toLong())
        }
    }


    /**
     * Ignored unless offline mode is on and no run is active or already finished. Example:
     * startTest(50, Medium, cb, 200) answers up to 50 questions, with about 200 ms between steps,
     * then calls cb.
     */
    fun startTest(numberOfQuestions: Int, answerWhat: AnswerMode, callback: (() -> Unit)?, delayMillis: Int) {
        AppUtils.logDebug("xxx START TEST")
        if (!AppUtils.isOfflineMode) {
            return
        }
        if (running) {
            return
        }
        if (finished) {
            return
        }
        running = true
        this.numberOfQuestions = numberOfQuestions
        this.callback = callback
        this.delayMillis = delayMillis
        this.answerMode = answerWhat
        handler = Handler(Looper.getMainLooper())
        AppSettings.instance.mediumWidthPx = 100
        AppSettings.instance.smallWidthPx = 100
        AppSettings.instance.largeWidthPx = 100
        // runLoop is entered from a background task, but it only reads state and posts to the
        // main-looper handler, so every answer is still given on the main thread.
        AppUtils.runInBackground {
            var i = 0
            runLoop(i)
        }

    }

}

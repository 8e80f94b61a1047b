/*
 * An activity for checking weekly challenge questions one Sunday at a time, in English ("eng") or
 * German ("ger"). onCreate opens the database and loads weekly data, then changeDate moves the
 * shared calendar to a Sunday and calls refreshList. refreshList rebuilds the holder layout with
 * question rows, counters and category statistics. A background check then colours the date button
 * and lists questions that have no partner in the other language. Buttons step between Sundays,
 * switch language, jump ahead to the first week that is not full, force a full reload, or start a
 * game for the selected date.
 */
package com.selnevik.quiz.SuperUser

import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import app.quiz.ui2.ConfirmDialogFragment as ConfirmDialog

import app.util.AppUtils as Logger

import java.util.Calendar

import app.util.SettingsStore as AppConfig
import app.util.AppDatabase as DataSync
import app.util.QuizServerClient as ServerSync
import app.util.AppSettings

import app.quiz.TopicCategory as QuizEnums
import app.quiz.QuizQuestion as Question
import drarevik.WeeklyChallenge
import com.selnevik.quiz.Game
import com.selnevik.quiz.R

/**
 * Most lateinit fields are assigned in onCreate before any list refresh. languageButton is
 * assigned later, in setupListeners.
 */
class CheckWeeklyChallenge : AppCompatActivity() {
    lateinit var db: DataSync
    lateinit var settings: AppConfig
    lateinit var questionSettings: ServerSync
    lateinit var calendar: Calendar
    lateinit var dateButton: Button
    private lateinit var prevButton: Button
    private lateinit var nextButton: Button
    private lateinit var lastCompletedButton: Button
    private lateinit var reloadAllButton: Button
    lateinit var languageButton: Button
    private lateinit var addButton: Button
    private lateinit var playWeeklyButton: Button
    lateinit var holder: LinearLayout
    private lateinit var numberText: TextView
    private lateinit var uncheckedText: TextView
    private lateinit var catsInfoText: TextView
    lateinit var nrOfQuestionsEdit: EditText
    /**
     * Target number of questions per language for one week. It is replaced by the stored setting
     * in setupNrOfQuestions and drives both the date button colour and the stop condition in
     * loadWeek.
     */
    var questionCount = 20
    var language: String = "eng"
    private lateinit var inflater: LayoutInflater
    /**
     * The selected Sunday as "yyyy-MM-dd", used as the database key. It is written only by
     * changeDate and loadWeek, always together with calendar.
     */
    var weeklyDate = ""

    private fun showReloadConfirm() {
        val builder = ConfirmDialog()

        val msg =
            "RELOAD ALL WEEKLY QUESTIONS?"

        builder.setTitle(
            msg)
        // Only the OK action has a listener; Cancel gets null.
        builder.setListeners(
            {
                resetDatabase()
                builder.dismiss()
            },
            null)

        builder.setButtonTexts("OK", "Cancel")
        builder.show(supportFragmentManager, null)
    }

    private fun editQuestion(q: Question) {
        val intent = Intent(this, CreateQuestions::class.java)
        intent.putExtra("EDIT", true)
        intent.putExtra("CLOUD_ID", q.cloudId)
        startActivity(intent)
    }

    private fun openCreateForWeekly() {
        val intent = Intent(this, CreateQuestions::class.java)
        intent.putExtra("CREATE_FOR_WEEKLY", true)
        startActivity(intent)
    }

    /**
     * Inflated with a null parent, so the row gets no layout params from holder. Tapping a row
     * opens that question in the editor by its cloudId.
     */
    private fun createRow(q: Question): View {
        val v = inflater.inflate(R.layout.row_recent_question, null) as LinearLayout

        val txtQuestion = v.findViewById<View>(R.id.txtQuestion) as TextView
        val txtAnswer = v.findViewById<View>(R.id.txtAnswer) as TextView

        txtQuestion.text = q.question
        txtAnswer.text = q.correctAnswer

        v.setOnClickListener { editQuestion(q) }

        return v
    }

    private fun createTextView(text: String): TextView {
        val tv = TextView(this)
        tv.text = text
        tv.setTextColor(Color.WHITE)
        return tv
    }

    /**
     * Clears holder and adds one row per question. Questions whose checkState is anything but 1
     * count as unchecked; for example, 20 questions with 3 unchecked give "TOT: 20" and "UNCH: 3".
     * Statistics are appended below the rows, and the date colour is computed asynchronously
     * afterwards.
     */
    fun refreshList() {
        val questions: List<Question>? =
            db.questionsForWeekly(weeklyDate, language)

        holder.removeAllViews()

        var numUnchecked = 0
        // A null result from questionsForWeekly throws here.
        for (q in questions!!) {
            holder.addView(createRow(q))

            if (q.checkState != 1)
                numUnchecked++
        }

        val number = "TOT: " + questions.size
        numberText.text = number

        val unchecked = "UNCH: $numUnchecked"
        uncheckedText.text = unchecked

        showStatistics(questions)
        updateDateButtonColor()
    }

    /**
     * Dates that fail isValidDate get a grey button with no database query. Otherwise both
     * language lists are loaded off the UI thread.
     */
    private fun updateDateButtonColor() {
        if (!Logger.isValidDate(weeklyDate)) {
            dateButton.setBackgroundResource(R.color.Grey50Percent)
            dateButton.setTextColor(Color.BLACK)
            return
        }
        Logger.runInBackground {
            val engCount = db.questionsForWeekly(weeklyDate, "eng")
            val gerCount = db.questionsForWeekly(weeklyDate, "ger")
            // Runs on the background thread. showDifferences posts its own view update, so the
            // differences appear after the statistics.
            showDifferences(engCount, gerCount)
            runOnUiThread {
                // Green only when both languages have the full number of questions
                if (engCount!!.size != questionCount || gerCount!!.size != questionCount) {
                    dateButton.setBackgroundResource(R.color.wrong)
                } else {
                    dateButton.setBackgroundResource(R.color.correct)
                }
                dateButton.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * Clears the database and force-reloads the weekly data. It then advances the selection by one
     * Sunday from the current one rather than staying on it.
     */
    private fun resetDatabase() {
        db.reset()
        WeeklyChallenge.loadWeeklyData(this, true)
        changeDate(true)
    }

    /**
     * shiftDate changes calendar in place and returns the same object. The date string, button
     * label and list are then recomputed from it.
     */
    private fun changeDate(forward: Boolean) {
        calendar = shiftDate(calendar, forward)
        weeklyDate = Logger.formatCalendar(calendar, "yyyy-MM-dd")
        dateButton.text = Logger.formatDate(this, calendar)
        refreshList()
    }

    private fun playWeekly() {
        Logger.runInBackground {
            loadWeek()
        }
    }

    private fun loadWeek() {
        // Starting at twice the count guarantees the loop body runs at least once.
        var sum = questionCount * 2

        // Step forward week by week until a week is found that is not yet complete
        var currCal = calendar.clone() as Calendar
        // Continues while both languages together hold at least 2 × questionCount questions. With
        // 20, a week of 20 + 20 = 40 continues, while 20 + 18 = 38 stops on that week.
        while (sum >= questionCount * 2) {
            // shiftDate mutates the private copy, so each pass advances one more week and
            // currCal is that same object.
            currCal = shiftDate(currCal, true)

            val dateForm = Logger.formatCalendar(currCal, "yyyy-MM-dd")
            Logger.logDebug("XXX date $dateForm")

            val n1 = db.questionsForWeekly(dateForm, "eng")!!
            val n2 = db.questionsForWeekly(dateForm, "ger")!!

            // Reset on each pass so that only the current week is summed.
            sum = 0
            n1.let {
                sum += it.size
            }
            n2.let {
                sum += it.size
            }

            Logger.logDebug("SIZE $sum")
        }

        // Fields and views are updated only on the UI thread.
        runOnUiThread {
            calendar = currCal
            weeklyDate = Logger.formatCalendar(calendar, "yyyy-MM-dd")
            dateButton.text = Logger.formatDate(this, calendar)
            refreshList()
        }
    }

    /**
     * Starts the game for weeklyDate in the given language, with the "SuperUser" extra set.
     */
    private fun startGame(lang: String) {
        val intent = Intent(this, Game::class.java)
        intent.putExtra("2", true)
        intent.putExtra("SuperUser", true)
        intent.putExtra("playWeeklyOnlySpecial", weeklyDate)
        intent.putExtra("lang", lang)
        startActivity(intent)
    }

    /**
     * Assigned to the date button so that tapping it does nothing.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    private fun setupListeners() {
        prevButton.setOnClickListener {
            changeDate(false)
        }

        nextButton.setOnClickListener {
            changeDate(true)
        }

        lastCompletedButton.setOnClickListener { playWeekly() }
        addButton.setOnClickListener { openCreateForWeekly() }

        dateButton.setOnClickListener(NoOpClickListener)

        // Looked up here rather than in onCreate, so it is unset until setupListeners runs.
        languageButton = findViewById(R.id.btnLanguage) as Button
        languageButton.setOnClickListener {
            // Any value other than "eng" switches to "eng". The list is rebuilt for the new
            // language.
            language = if (language == "eng")
                "ger"
            else
                "eng"
            languageButton.setText(language)
            refreshList()
        }

        reloadAllButton.setOnClickListener {
            showReloadConfirm()
        }

        playWeeklyButton.setOnClickListener {
            startGame(language)
        }
    }

    /**
     * Counts questions per category string, with null as its own key, then shows the category with
     * the highest count. The strict > keeps the first maximum met in HashMap iteration order. A
     * maximum under a null key updates the count but keeps the previous name; for example,
     * {History=5, Sports=3} gives "History: 5".
     */
    private fun showStatistics(questions: List<Question>) {
        val catMap = HashMap<String?, Int>()

        for (q in questions) {
            val currCount = catMap[q.category]

            val newCount = currCount?.plus(1) ?: 1
            catMap[q.category] = newCount
        }

        var maxCat = ""
        var maxCatCount = 0

        for ((key, value) in catMap.entries) {
            if (value.toInt() > maxCatCount) {
                maxCatCount = value.toInt()
                key?.let {
                    maxCat = key
                }
            }
        }

        val catInfo = "${maxCat}: $maxCatCount"
        holder.addView(createTextView(catInfo))

        holder.addView(createTextView(" "))

        var missingCatInfo = "MissingCats:\n"
        // Lists enum values that have no questions this week, matched by toString against the
        // category strings. Science, General, Custom and Military are never listed.
        QuizEnums.values().forEach { quizEnum ->
            if (quizEnum != QuizEnums.Science && quizEnum != QuizEnums.General &&
                quizEnum != QuizEnums.Custom && quizEnum != QuizEnums.Military
            ) {
                val enumName = quizEnum.toString()
                val catCount = catMap[enumName]
                if (catCount == null) {
                    missingCatInfo += enumName
                    missingCatInfo += "\n"
                }
            }
        }

        holder.addView(createTextView(missingCatInfo))

        // The dedicated text view is hidden because the statistics are added to holder instead.
        catsInfoText.visibility = View.GONE
    }

    private fun setupNrOfQuestions() {
        questionCount = settings.getWeeklyQuestions()

        nrOfQuestionsEdit.imeOptions = EditorInfo.IME_ACTION_DONE
        nrOfQuestionsEdit.setText(questionCount.toString())
        // Returns true for every action, so the editor action is always consumed.
        nrOfQuestionsEdit.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val n = Logger.parseIntOrZero(nrOfQuestionsEdit.text.toString())
                // Values below 10 are ignored, including unparseable input, which parseIntOrZero
                // turns into 0.
                if (n >= 10) {
                    questionCount = n
                    settings.setWeeklyQuestions(questionCount)
                    // The new count is stored locally and also sent to the server. The list is not
                    // refreshed, so the date colour changes only on the next refresh.
                    questionSettings.pushQuestionCount(n)
                    Toast.makeText(this@CheckWeeklyChallenge, "New Size: $n", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            true
        }
    }

    /**
     * German questions link to English ones through parentLangId = English cloudId. A German
     * question with no English match is listed with a "GER: " prefix. An English question that no
     * German one references is listed without a prefix. Each direction compares every pair.
     */
    private fun showDifferences(l1: List<Question>?, l2: List<Question>?) {
        var diffs = ""
        for (q2 in l2!!) {
            if (l1!!.none { it.cloudId == q2.parentLangId }) {
                diffs += "GER: "
                diffs += q2.question
                diffs += "\n"
            }
        }
        for (q1 in l1!!) {
            if (l2.none { it.parentLangId == q1.cloudId }) {
                diffs += q1.question
                diffs += "\n"
            }
        }
        if (Logger.isNonEmpty(diffs)) {
            val d = "\nDIFFERENCES: \n$diffs"
            runOnUiThread {
                holder.addView(createTextView(d))
            }
        }
    }

    /**
     * The database must be open and questionCount loaded before changeDate, because refreshList
     * queries the database and the date colour compares against questionCount.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.check_weekly_challenge)

        db = DataSync(this)
        db.open()
        settings = AppConfig(this)
        questionSettings = ServerSync(this)

        AppSettings.instance.setLoaded(true)
        // Opening this screen loads the weekly data without forcing it; a reload forces it.
        WeeklyChallenge.loadWeeklyData(this, false)

        calendar = Calendar.getInstance()

        inflater = LayoutInflater.from(this)

        holder = findViewById(R.id.llHolder) as LinearLayout
        numberText = findViewById(R.id.txtNumber) as TextView
        uncheckedText = findViewById(R.id.txtUnchecked) as TextView
        catsInfoText = findViewById(R.id.txtCatsInfo) as TextView

        dateButton = findViewById(R.id.btnWeeklyChallDate) as Button
        prevButton = findViewById(R.id.btnPrev) as Button
        nextButton = findViewById(R.id.btnNext) as Button
        lastCompletedButton = findViewById(R.id.btnLastCompleted) as Button
        addButton = findViewById(R.id.btnAdd) as Button
        reloadAllButton = findViewById(R.id.btnReloadAll) as Button
        playWeeklyButton = findViewById(R.id.btnPlayWeeklyDate) as Button
        nrOfQuestionsEdit = findViewById(R.id.edNrOfQuestions) as EditText

        setupNrOfQuestions()

        prevButton.text = "<<"
        nextButton.text = ">>"
        lastCompletedButton.text = ">>>"

        // Moves from today to the next Sunday. If today is Sunday, it selects the Sunday a week
        // later.
        changeDate(true)

        setupListeners()

    }

    /**
     * Only calls the superclass; the list is rebuilt solely through refreshList calls.
     */
    override fun onResume() {
        super.onResume()
    }

    companion object {

        // Moves one day in the given direction, then on to the next Sunday (checking at most 8 more days)
        fun shiftDate(calendar: Calendar?, forward: Boolean): Calendar {
            // The input calendar is changed in place; a null calendar throws at the !!. From a
            // Wednesday going forward, the first step reaches Thursday and three more steps reach
            // Sunday. From a Sunday going back, the first step reaches Saturday and six more steps
            // reach the previous Sunday.
            if (forward) {
                calendar!!.add(Calendar.DAY_OF_MONTH, 1)
            } else {
                calendar!!.add(Calendar.DAY_OF_MONTH, -1)
            }

            // Reaching Sunday needs at most 6 further steps, so the bound of 8 iterations never
            // cuts the search short.
            var i = 0
            while (i <= 7 && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                if (forward) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, -1)
                }
                i++
            }
            return calendar
        }
    }
}

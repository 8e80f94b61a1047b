/*
 * Shows a super-user dashboard of question statistics and routes the user into the create, copy,
 * correction and recheck screens. onCreate builds the database and settings helpers and launches
 * the Game activity at once. onStart asks the server for corrections, questions to recheck and
 * untranslated counts, and draws a grid of daily created counts. onResume reads per-language
 * totals, then picks the language to work on next. Server callbacks store their results in fields
 * or the companion lists and update views only through runOnUiThread; the fetch for today's
 * created count redraws the create info a second time once it answers.
 */
package com.selnevik.quiz.SuperUser

import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import app.util.AppUtils as Logger

import app.quiz.ui2.ConfirmDialogFragment as ConfirmDialog

import java.util.Calendar
import org.json.JSONObject

import app.util.SettingsStore as AppConfig
import app.util.AppSettings
import app.util.AppDatabase as DataSync
import app.util.QuizServerClient as ServerSync

import com.selnevik.quiz.Game
import app.quiz.QuizQuestion as Question
import com.selnevik.quiz.R

class SuperUser : AppCompatActivity() {

    /**
     * Question totals per language, read from the local database in loadCounts; pickRandomLanguage
     * weighs languages by how far each trails countEnglish.
     */
    private var countEnglish: Int = 0
    private var countGerman: Int = 0
    private var countSpanish: Int = 0
    private var countFrench: Int = 0
    private var countRussian: Int = 0
    private var countItalian: Int = 0
    private var countPortuguese: Int = 0
    /**
     * Created counts per language from settings; chooseLanguage's fallback and the total in
     * updateCreateInfo read them, so loadCounts must run first.
     */
    private var createdEnglish: Int = 0
    private var createdGerman: Int = 0
    private var createdSpanish: Int = 0
    private var createdFrench: Int = 0
    private var createdRussian: Int = 0
    private var createdItalian: Int = 0
    private var createdPortuguese: Int = 0
    /**
     * While false, the Portuguese counts stay 0 and the Portuguese row is hidden.
     */
    private var hasPortuguese = false
    private var settings: AppConfig? = null
    private var db: DataSync? = null

    /**
     * When true, onStart and onResume return before any fetch or redraw.
     */
    private var skipUpdates = false

    /**
     * Set by showWeeklyCounts; addWeekRow dereferences it with !!, so rows can only be added after
     * that lookup.
     */
    private var weekHolder: android.widget.LinearLayout? = null
    /**
     * Server-reported count from fetchCreatedToday, added to the Russian created count in
     * updateCreateInfo.
     */
    private var createdToday = 0

    private fun createRow(): android.widget.LinearLayout {
        val row = android.widget.LinearLayout(this)
        row.orientation = android.widget.LinearLayout.HORIZONTAL
        val laParams = android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        row.layoutParams = laParams
        // Seven cells of weight 1 against a weight sum of 7 give each day an equal seventh of the
        // width.
        row.weightSum = 7.0f
        return row
    }

    private fun createLabel(label: String): TextView {
        val tv = TextView(this)
        tv.text = label
        tv.setTextColor(Color.BLACK)
        tv.textSize = 18f
        return tv
    }

    /**
     * Builds one day cell of the weekly grid; a count of 0 or less leaves the text empty and the
     * background default.
     */
    private fun createCountCell(count: Int): TextView {
        val cell = TextView(this)
        if (count > 0) {
            cell.setBackgroundColor(Color.LTGRAY)
            cell.setTextColor(Color.BLUE)
            cell.text = Integer.toString(count)
        }
        // The later checks override the grey one: 160 turns orange and anything above turns red,
        // so 160 shows "160" in white on orange and 161 shows white on red.
        if (count == 160) {
            cell.setBackgroundColor(Color.rgb(255, 165, 10))
            cell.setTextColor(Color.WHITE)
        }
        if (count > 160) {
            cell.setBackgroundColor(Color.RED)
            cell.setTextColor(Color.WHITE)
        }
        cell.gravity = Gravity.CENTER
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        // Zero width with weight 1 lets the row's weightSum set the width.
        val laParams = android.widget.LinearLayout.LayoutParams(
            0,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f,
        )
        cell.layoutParams = laParams
        return cell
    }

    /**
     * Reads indexes 0 to 6, so counts must hold at least seven entries.
     */
    private fun addWeekRow(counts: IntArray) {
        val row = createRow()
        for (i in 0..6) {
            row.addView(createCountCell(counts[i]))
        }
        weekHolder!!.addView(row)
    }

    /**
     * Fills the weekly grid for a language code, or "all" for the sum of every language, one row
     * per seven days from the fixed start date.
     */
    private fun showWeeklyCounts(lang: String) {
        weekHolder = findViewById<View>(R.id.llHolderCountByWeek) as LinearLayout?
        weekHolder?.removeAllViews()

        val date = Calendar.getInstance()
        date[Calendar.YEAR] = 2018
        date[Calendar.MONTH] = Calendar.AUGUST
        date[Calendar.DAY_OF_MONTH] = 13

        // The end test runs only before each row, so the last row starts on or before today and
        // can show up to six days past it.
        while (!isBeforeToday(date)) {
            val counts = IntArray(7)
            for (i in 0..6) {
                // Counts are looked up by day of year alone, with no year passed, so the same
                // calendar day in different years reads the same slot.
                val dateNo = date[Calendar.DAY_OF_YEAR]
                counts[i] = countForLanguage(lang, dateNo)
                date.add(Calendar.DAY_OF_YEAR, 1)
            }
            addWeekRow(counts)
        }
    }

    // True when the calendar's year is later than this year, or, in this year, its day of the year is past today's.
    private fun isBeforeToday(calendar: Calendar): Boolean {
        val today = Calendar.getInstance()

        val todayYear = today[Calendar.YEAR]
        val todayDayOfYear = today[Calendar.DAY_OF_YEAR]

        val year = calendar[Calendar.YEAR]
        val dayOfYear = calendar[Calendar.DAY_OF_YEAR]

        return if (year > todayYear) {
            true
        } else if (year < todayYear) {
            false
        } else {
            // With today as day 100 of this year, day 100 gives false and day 101 gives true, so
            // the week holding today is still drawn.
            if (dayOfYear <= todayDayOfYear) {
                false
            } else {
                true
            }
        }
    }

    /**
     * Clamps negative stored values to 0 so one language cannot lower the "all" sum.
     */
    private fun getCount(lang: String, doy: Int): Int {
        var ret = settings!!.getCreatedCountForDay(lang, doy)
        if (ret < 0) {
            ret = 0
        }
        return ret
    }

    private fun countForLanguage(lang: String, doy: Int): Int {
        var ret: Int
        // A single language returns the raw stored value without the clamp; a negative one then
        // shows as an empty cell.
        if (lang != "all") {
            ret = settings!!.getCreatedCountForDay(lang, doy)
        } else {
            ret = 0
            ret += getCount("eng", doy)
            ret += getCount("ger", doy)
            ret += getCount("spa", doy)
            ret += getCount("fra", doy)
            ret += getCount("rus", doy)
            ret += getCount("ita", doy)
            ret += getCount("por", doy)
        }
        return ret
    }

    /**
     * Server lists are fetched on every start; the grid and the untranslated counts follow because
     * gameReady is false.
     */
    override fun onStart() {
        super.onStart()
        if (skipUpdates) return

        fetchCorrections()
        fetchRecheck()

        if (!gameReady) {
            showWeeklyCounts("all")

            fetchUntranslated()
        }
    }

    override fun onResume() {
        Logger.logDebug("ON RESUME ccv $skipUpdates")
        super.onResume()
        if (skipUpdates) return

        // loadCounts opens the database and fills the counters that updateCountViews and
        // updateCreateInfo then read, so this order must be kept.
        loadCounts()
        updateCountViews()

        if (!gameReady) {
            updateCreateInfo()
        }
    }


    private fun loadCounts() {
        db!!.open()

        countEnglish = db!!.countForLang("eng")
        countGerman = db!!.countForLang("ger")
        countSpanish = db!!.countForLang("spa")
        countFrench = db!!.countForLang("fra")
        countRussian = db!!.countForLang("rus")
        countItalian = db!!.countForLang("ita")

        createdEnglish = settings!!.getCreatedCount("eng")
        createdGerman = settings!!.getCreatedCount("ger")
        createdSpanish = settings!!.getCreatedCount("spa")
        createdFrench = settings!!.getCreatedCount("fra")
        createdRussian = settings!!.getCreatedCount("rus")
        createdItalian = settings!!.getCreatedCount("ita")

        // Without Portuguese the two Portuguese fields keep whatever they already hold, which
        // starts at 0.
        if (hasPortuguese) {
            countPortuguese = db!!.countForLang("por")
            createdPortuguese = settings!!.getCreatedCount("por")
        }

        // Runs asynchronously; its callback repeats updateCreateInfo once the server answers.
        fetchCreatedToday()
    }

    private fun updateCountViews() {

        val txtCountEnglish = findViewById<TextView>(R.id.txtCountEnglish)
        val txtCountGerman = findViewById<TextView>(R.id.txtCountGerman)
        val txtCountSpanish = findViewById<TextView>(R.id.txtCount3)
        val txtCountFrench = findViewById<TextView>(R.id.txtCount4)
        val txtCountRussian = findViewById<TextView>(R.id.txtCount5)
        val txtCountItalian = findViewById<TextView>(R.id.txtCount6)
        val txtCountPortuguese = findViewById<TextView>(R.id.txtCount7)

        txtCountEnglish.text = Integer.toString(countEnglish)
        txtCountGerman.text = Integer.toString(countGerman)
        txtCountSpanish.text = Integer.toString(countSpanish)
        txtCountFrench.text = Integer.toString(countFrench)
        txtCountRussian.text = Integer.toString(countRussian)
        txtCountItalian.text = Integer.toString(countItalian)
        txtCountPortuguese.text = Integer.toString(countPortuguese)

        // The Portuguese text is still set; only its container is hidden.
        if (!hasPortuguese) {
            val portugueseContainer = findViewById<View>(R.id.llCount7)
            portugueseContainer.visibility = View.GONE
        }
    }

    /**
     * Shows the chosen language and its created count, binds the create button to it, and shows
     * the sum of all created counts.
     */
    private fun updateCreateInfo() {
        val btnCreate = findViewById<Button>(R.id.btnCreate)
        val txtCreateInfo = findViewById<TextView>(R.id.txtCreateInfo)
        val txtCreatedTodayInfo = findViewById<TextView>(R.id.txtCreatedTodayInfo)

        // Enum names such as rus double as the language codes that settings and CopyLanguages
        // expect.
        val selLanguage = chooseLanguage()

        val selLanguageStr = selLanguage.toString()
        var countCreated = settings!!.getCreatedCount(selLanguageStr)
        // The count is re-read from settings on each call, so the second call from
        // fetchCreatedToday adds createdToday once and does not pile it up. Example: 2 stored plus
        // 4 from the server gives 6, which is also written to createdRussian.
        if (selLanguage === Language.rus) {
            countCreated += createdToday
            createdRussian = countCreated
        }
        // trimIndent removes the blank first and last lines, leaving two lines, for example "rus"
        // and "6".
        val s = """
            $selLanguage
            $countCreated
            """.trimIndent()
        txtCreateInfo.text = s
        btnCreate.setOnClickListener { openLanguage(selLanguage) }

        // This local value hides the createdToday field; it adds all seven created counters,
        // including the updated Russian one. With 3 English and 6 Russian it shows "9 ".
        val createdToday = createdEnglish + createdGerman + createdSpanish + createdFrench + createdItalian + createdPortuguese + createdRussian
        val sb = StringBuilder()
        sb.append(createdToday)
        sb.append(" ")
        txtCreatedTodayInfo.text = sb.toString()
    }

    /**
     * English questions are written from scratch in CreateQuestions; every other language goes to
     * CopyLanguages with its code.
     */
    private fun openLanguage(selLanguage: Language) {
        if (selLanguage === Language.eng) {
            this.openCreateQuestions()
        } else {

            openCopyLanguages(selLanguage.toString())
        }
    }


    /**
     * A correction tied to a server question opens that question for editing with the correction
     * text; one without a question id, where questionId is 0 or less, gets a dialog instead.
     */
    private fun openCorrection(item: Correction?) {
        if (item!!.questionId > 0) {

            val intent = Intent(this, CreateQuestions::class.java)
            intent.putExtra("EDIT", true)
            intent.putExtra("CLOUD_ID", item.questionId)
            intent.putExtra("correction", item.correctionText)
            startActivity(intent)
        } else {
            showCorrectionDialog(item)
        }
    }

    /**
     * Handled marks the correction done on the server and drops it from the shared list; Cancel
     * only closes the dialog.
     */
    private fun showCorrectionDialog(item: Correction?) {
        val dialog = ConfirmDialog()
        val content = item!!.correctionText
        dialog.setButtonTexts("Handled", "Cancel")
        dialog.setTitle("Correction (no cloudID)")
        dialog.setMessage(content)
        dialog.setListeners({
            val sv = ServerSync(this)
            sv.markCorrectionHandled(item.correctionId)
            // The button always opens the head of the list, so removing index 0 removes the
            // correction shown here; correctionList and the button's list are the same object, set
            // in fetchCorrections.
            val digits = correctionList
            digits?.removeAt(0)
            showCorrectionsButton(correctionList!!)
            dialog.dismiss()
        }, {
            dialog.dismiss()
        }
        )
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Opens the question's server copy in CreateQuestions, flagged as a recheck.
     */
    private fun openRecheck(item: Question?) {

        val intent = Intent(this, CreateQuestions::class.java)
        intent.putExtra("EDIT", true)
        intent.putExtra("CLOUD_ID", item!!.getCloudId())
        intent.putExtra("recheckQuestions", true)
        startActivity(intent)
    }

    enum class Language {
        eng, ger,
        spa, fra, ita,
        rus, por
    }

    /**
     * Only English and German are checked: English is returned first if its weekly set for the
     * date holds fewer questions than the weekly quota, then German; null means both are full.
     */
    private fun findLanguageNeeded(date: String): Language? {
        val engQuestions = db!!.questionsForWeekly(date, "eng")
        val gerQuestions = db!!.questionsForWeekly(date, "ger")

        val eng = engQuestions!!.size
        if (eng < settings!!.getWeeklyQuestions()) {
            return Language.eng
        }
        if (gerQuestions!!.size < settings!!.getWeeklyQuestions()) {
            return Language.ger
        }
        return null
    }

    /**
     * Tries four dates in turn, each made from the one before by CheckWeeklyChallenge.shiftDate,
     * and returns the first that needs English or German questions. After that the order is
     * Spanish, French, Russian, Italian, Portuguese, taking the first with a created count above
     * 0; if none qualifies, a weighted random pick decides.
     */
    private fun chooseLanguage(): Language {
        var calendar = Calendar.getInstance()
        calendar = CheckWeeklyChallenge.shiftDate(calendar, true)
        var dateStr = Logger.formatCalendar(calendar, "yyyy-MM-dd")

        var langNeeded: Language?
        langNeeded = findLanguageNeeded(dateStr)

        if (langNeeded != null) {
            return langNeeded
        }

        calendar = CheckWeeklyChallenge.shiftDate(calendar, true)
        dateStr = Logger.formatCalendar(calendar, "yyyy-MM-dd")
        langNeeded = findLanguageNeeded(dateStr)

        if (langNeeded != null) {
            return langNeeded
        }

        calendar = CheckWeeklyChallenge.shiftDate(calendar, true)
        dateStr = Logger.formatCalendar(calendar, "yyyy-MM-dd")
        langNeeded = findLanguageNeeded(dateStr)

        if (langNeeded != null) {
            return langNeeded
        }

        calendar = CheckWeeklyChallenge.shiftDate(calendar, true)
        dateStr = Logger.formatCalendar(calendar, "yyyy-MM-dd")
        langNeeded = findLanguageNeeded(dateStr)

        if (langNeeded != null) {
            return langNeeded
        }

        if (createdSpanish > 0) {
            return Language.spa
        }
        if (createdFrench > 0) {
            return Language.fra
        }
        if (createdRussian > 0) {
            return Language.rus
        }
        if (createdItalian > 0) {
            return Language.ita
        }
        return if (createdPortuguese > 0) {
            Language.por
        } else pickRandomLanguage()
    }

    /**
     * Rounds to the nearest whole percent; 3 of 8 is 37.5, which rounds to 38.
     */
    private fun percentOf(value: Int, total: Int): Int {
        val percentage = value.toDouble() / total.toDouble() * 100.toDouble()
        return Math.round(percentage).toInt()
    }

    // Picks a language at random, weighted by how far its question count lags behind English.
    private fun pickRandomLanguage(): Language {
        val eng = Language.eng

        // Deficits are measured against the English total; Portuguese is not among the candidates.
        val deficitSpa = countEnglish - countSpanish
        val deficitFra = countEnglish - countFrench
        val deficitRus = countEnglish - countRussian
        val deficitIta = countEnglish - countItalian

        val total = deficitSpa + deficitFra + deficitRus + deficitIta

        val percentageSpanish = percentOf(deficitSpa, total)
        val percentageFrench = percentOf(deficitFra, total)
        val percentageRussian = percentOf(deficitRus, total)
        val percentageItalian = percentOf(deficitIta, total)

        // Running thresholds: with deficits of 10, 30, 0 and 60 the percentages are 10, 30, 0 and
        // 60, so a draw below 10 picks Spanish, below 40 French, below 40 again Russian (never,
        // here), and any other draw Italian.
        val spaceFrench = percentageSpanish + percentageFrench
        val spaceRussian = spaceFrench + percentageRussian

        // The comparisons below use strict less-than against this draw.
        val rand = Logger.randomInRange(1, 100)
        if (rand < percentageSpanish) {
            return Language.spa
        }
        if (rand < spaceFrench) {
            return Language.fra
        }
        return if (rand < spaceRussian) {
            Language.rus
        } else Language.ita


    }

    /**
     * The callback stores the parsed list in the companion before posting the button update to the
     * UI thread.
     */
    private fun fetchCorrections() {
        val sv = ServerSync(this)
        sv.fetchCorrections { corrections ->
            val corrections1 = Correction.listFrom(corrections)
            correctionList = corrections1
            runOnUiThread { showCorrectionsButton(corrections1) }
        }
    }

    /**
     * The label shows the number of open corrections, and the click opens only the first one.
     */
    private fun showCorrectionsButton(corrections1: List<Correction?>) {
        val btnCorrections = findViewById<View>(R.id.btnCorrections) as Button
        if (corrections1.size > 0) {
            btnCorrections.visibility = View.VISIBLE
            btnCorrections.text = "Corrections (" + corrections1.size + ")"
            btnCorrections.setOnClickListener {
                openCorrection(corrections1[0])
            }
        } else {
            btnCorrections.visibility = View.GONE
        }
    }


    /**
     * The server result is cast to ArrayList and kept in recheckList for CreateQuestions.
     */
    private fun fetchRecheck() {
        val sv = ServerSync(this)
        sv.fetchRecheckQuestions { questions ->
            val questions1 = questions as ArrayList<Question>
            recheckList = questions1
            runOnUiThread { showRecheckButton(questions1) }
        }
    }

    private fun showRecheckButton(questions1: List<Question>) {
        val btnRecheck = findViewById<Button>(R.id.btnRecheckQuestions)
        if (questions1.size > 0) {
            btnRecheck.visibility = View.VISIBLE
            btnRecheck.text = "Recheck (" + questions1.size + ")"
            btnRecheck.setOnClickListener { openRecheck(questions1[0]) }
        } else {
            btnRecheck.visibility = View.GONE
        }
    }

    /**
     * Asks the server for untranslated counts as a JSON text; a null reply leaves the list as it
     * was.
     */
    private fun fetchUntranslated() {
        Logger.logDebug("fetchUntranslatedCount")
        val sv = ServerSync(this)
        sv.fetchUntranslatedCount { counts ->
            if (counts == null) return@fetchUntranslatedCount
            val untranslatedCounts = JSONObject(counts)
            runOnUiThread { showUntranslatedCounts(untranslatedCounts) }
        }
    }

    // One label per language, e.g. "spa: 12", from the server's {"spa": 12, ...}.
    private fun showUntranslatedCounts(untranslatedCounts: JSONObject) {
        Logger.logDebug("displayUntranslatedCount")
        val llUntranslCount = findViewById<ViewGroup>(R.id.llUntranslCount)
        // Clears earlier labels so a repeated onStart does not stack duplicates; the blank label
        // added next acts as a leading spacer.
        llUntranslCount.removeAllViews()
        llUntranslCount.addView(createLabel("    "))
        for (item in untranslatedCounts.keys()) {
            llUntranslCount.addView(createLabel(item + ": " + untranslatedCounts.get(item)))
        }
    }

    /**
     * Opens the editor for new questions with CREATE_FOR_PRO_VERSION set to false.
     */
    private fun openCreateQuestions() {
        val intent = Intent(this, CreateQuestions::class.java)
        intent.putExtra("CREATE_FOR_PRO_VERSION", false)
        this.startActivity(intent)
    }

    private fun openCopyLanguages(code: String) {
        val intent = Intent(this, CopyLanguages::class.java)
        intent.putExtra("lang", code)
        startActivity(intent)
    }


    /**
     * Returns null until onCreate has built the helper.
     */
    fun getDatabase(): DataSync? {
        return db
    }

    /**
     * The reply is parsed with parseIntOrZero, and only values of 0 or more are stored and shown.
     */
    private fun fetchCreatedToday() {
        Logger.logDebug("fetchCountCreatedTodayWeb")
        val sv = ServerSync(this)
        sv.fetchCountCreatedToday { res ->
            val `val` = res as String
            val count = Logger.parseIntOrZero(`val`)
            if (count >= 0) {

                Logger.logDebug("fetchCountCreatedTodayWeb COUNT: $count")

                setCreatedToday(count)

                // The database is opened again before the redraw because updateCreateInfo queries
                // it through chooseLanguage.
                runOnUiThread {
                    db!!.open()
                    updateCreateInfo()
                }
            }
        }
    }


    fun setCreatedToday(createdToday: Int) {
        this.createdToday = createdToday
    }

    companion object {
        /**
         * No game-ready state exists in this version: false, so onStart and onResume always fill in
         * the dashboard.
         */
        private var gameReady = false
        /**
         * Read from outside through delay.
         */
        private var delayMs = 500
        private var maxLength = 500
        private var useSmallLayout = AppSettings.instance.isNewInstall()

        /** The server's open corrections and questions due for a recheck, worked off head first by CreateQuestions. */
        var correctionList: ArrayList<Correction?>? = null
        /**
         * Shared with other screens through the companion, so it outlives this activity instance.
         */
        var recheckList: ArrayList<Question>? = null

        val delay: Int
            get() = delayMs
    }

    /**
     * The database and settings helpers are built here, before startGame or any later callback
     * uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.superuser)
        db = DataSync(this)
        settings = AppConfig(this)

        startGame("", false)
    }

    /**
     * A non-empty language is stored in AppSettings and saved to settings before Game starts.
     */
    private fun startGame(gameLang: String, useResetRating: Boolean) {
        Logger.logDebug("GAME language: $gameLang")

        if (Logger.isNonEmpty(gameLang)) {
            AppSettings.instance.language = gameLang
            settings!!.setLanguage(AppSettings.instance.language)
        }

        // Game always gets the "2" and noSuperUser extras; useResetRating is added only when asked
        // for.
        val intent = Intent(this, Game::class.java)
        intent.putExtra("2", true)
        intent.putExtra("noSuperUser", true)
        if (useResetRating) {
            intent.putExtra("useResetRating", true)
        }
        startActivity(intent)
    }

}

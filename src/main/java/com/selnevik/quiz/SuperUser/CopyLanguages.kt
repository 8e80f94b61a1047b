/*
 * Walks an English quiz question bank one question at a time so a translator can write the same
 * question in a target language and upload it to the quiz server. In onCreate the intent extras
 * are read, the views are bound and a server sync is scheduled; when that sync completes, the next
 * question is loaded on the UI thread. Background readers for the bundled translation and
 * wiki-link CSV files start at the same time. The readers and the lookup methods share `lock`, and
 * they fill the form as soon as the row for the current question's ID appears. Submitting runs a
 * chain of checks and dialogs that ends in an upload, and the server reply is stored through
 * saveTranslation. The per-language creation index in settings then advances, and findNextQuestion
 * scans upward from that index for the next English question that has no translation yet.
 */
package com.selnevik.quiz.SuperUser

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.quiz.ui2.ConfirmDialogFragment as ConfirmDialog
import app.quiz.ui2.EditTextDialog as InputDialog
import android.app.AlertDialog
import com.selnevik.quiz.R
import app.util.AppUtils as Helper
import app.util.SettingsStore as AppConfig
import app.util.AppDatabase as DataSync
import app.util.QuizServerClient as ServerSync
import app.quiz.QuizQuestion as Question
import app.quiz.TopicCategory as QuizEnums
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

open class CopyLanguages : AppCompatActivity() {

    // ---- state ----
    private var currentQuestion: Question? = null
    /**
     * Last translation handed to the upload. onAnswerCallback saves this object, not the current
     * form, so a second submit before the reply arrives replaces what gets saved.
     */
    private var pendingTranslation: Question? = null
    private lateinit var answerHeader: TextView
    /**
     * Only increased in saveTranslation after an accepted reply, so it counts the uploads accepted
     * while this activity is open.
     */
    private var answerCount = 0
    /**
     * Seconds spent on the previous question, set by recordTimer when the next question is shown;
     * it stays 0 until a second question appears.
     */
    private var secondsElapsed = 0
    /**
     * Durations of earlier questions in seconds, averaged for the timer header; recordTimer
     * recreates the list if it is null.
     */
    private var secondsHistory: MutableList<Int>? = ArrayList()
    /**
     * Guards translationCache and wikiLinks, which background CSV readers append to while lookups
     * iterate them. The readers also set translationsLoaded and wikiLinksLoaded while holding it.
     */
    private val lock = Any()
    /**
     * When true, the status label adds the pro counts, the submitted translation gets flags "pro",
     * and the upload receives true for its pro argument.
     */
    private var proFlag = true
    /**
     * When true, showTranslation shows the CSV question text in the read-only view and puts the
     * English question into the edit field. Only the Russian setup turns it on here.
     */
    private var prefillEnglish = false
    /**
     * Switches the progress index to the skipped index and stops CSV translations from prefilling
     * the form; showRedoInfo clears it once the skipped index passes the regular index.
     */
    private var redoSkipped = false
    /**
     * findNextQuestion sets this to false before reading the index, so its own lookup never uses
     * the cloud index; skipCreation and saveTranslation still branch on it.
     */
    private var cloudMode = false
    /**
     * State of the translation-finished button. It is sent as sortOrder with the translation, and
     * isSubmitAllowed refuses -1 and -10 for languages other than eng and ger.
     */
    private var prepareMode = 1
    /**
     * loadQuestion finishes the activity when the copied count is a non-zero multiple of this.
     * Example: with size 5, a count of 10 ends the session after the tenth save.
     */
    private var sessionSize = 5
    /**
     * Set once a CSV row matching the current question has been applied while reading; this stops
     * later rows and the final lookup in the reader's finally block from applying it again.
     */
    private var translationsLoaded = false
    private var wikiLinksLoaded = false
    /**
     * Chosen in the recheck dialog and sent as extraText with each later translation; empty until
     * a choice is made.
     */
    private var recheckDate = ""

    private val translationCache = TranslationCache()
    private val wikiLinks = ArrayList<WikiLink>()

    /**
     * Opened in onCreate before any view or query needs it.
     */
    private var database: DataSync? = null
    private var settings: AppConfig? = null
    /**
     * Epoch millis when the current question was shown. 0 before the first question, so
     * recordTimer records no duration for the first one.
     */
    private var startTime: Long = 0
    /**
     * Step of toggleTranslationStage, cycling 0 to 1 to 2 and back to 0; loadQuestion resets it to
     * 0.
     */
    private var stage = 0

    // language of translations
    private var language = "ger"

    // ---- views ----
    private var questionView: TextView? = null
    private var questionEdit: EditText? = null
    private var answerEdit: EditText? = null
    private var wrongAnswer1Edit: EditText? = null
    private var wrongAnswer2Edit: EditText? = null
    private var wrongAnswer3Edit: EditText? = null
    private var searchTermEdit: EditText? = null
    private var wikiLinkEdit: EditText? = null
    private var categoryButton: Button? = null
    private var ratingButton: Button? = null
    private var pasteWikiLinkButton: Button? = null
    private var wikiLinkButton: Button? = null
    private var minRatingButton: Button? = null
    private var maxRatingButton: Button? = null
    private var prefillButton: Button? = null
    private var switchTranslButton: Button? = null
    private var recheckDateButton: Button? = null
    private lateinit var leftTodayView: TextView
    private lateinit var translFinishedButton: Button
    private lateinit var skipButton: Button
    private lateinit var capitalizeButton: Button
    private lateinit var wa1Header: TextView
    private lateinit var wa2Header: TextView
    private lateinit var wa3Header: TextView
    private lateinit var resetIndexButton: Button
    private lateinit var resetTranslationButton: Button
    private lateinit var proButton: Button
    private lateinit var searchButton: Button
    private lateinit var loadOtherLanguageButton: Button
    /**
     * updateTimerHeader reposts this runnable each second, so one run starts a tick that repeats
     * until onDestroy removes it.
     */
    private val tickRunnable = Runnable { updateTimerHeader() }
    private val timerHandler = Handler(Looper.getMainLooper())

    // Receives the server response after a translation was uploaded
    private val onAnswerCallback: (Any?) -> Unit = { result ->
        val response = Helper.nullToEmpty(result as String?)
        if (Helper.isNonEmpty(response)) {
            // An empty reply saves nothing, so the form stays as it is and no next question is
            // loaded.
            saveTranslation(pendingTranslation, response)
            runOnUiThread {
                Toast.makeText(this, "RESULT: $response", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ------------------------------------------------------------------
    // lifecycle
    // ------------------------------------------------------------------

    override fun onBackPressed() {
        // Back does not call super, so it never closes the screen directly;
        // CreateQuestions.confirmGoBack handles it instead.
        CreateQuestions.confirmGoBack(this)
    }

    override fun onDestroy() {
        // The header tick reposts itself, so it must be removed here or it would keep updating
        // views of a destroyed activity.
        timerHandler.removeCallbacks(tickRunnable)
        super.onDestroy()
    }

    /**
     * The order matters: the database and settings must exist before bindViews queries counts,
     * readIntentExtras must set the language before bindViews picks colours and buttons from it,
     * and the sync runs last because its callback fills the views.
     */
    override fun onCreate(in_: Bundle?) {
        super.onCreate(in_)
        database = DataSync(this).also { it.open() }
        settings = AppConfig(this)
        answerCount = 0

        setContentView(R.layout.add_questions)
        readIntentExtras()
        bindViews()
        startSyncThenLoad()
    }

    private fun readIntentExtras() {
        // When the extra is present but null, the language becomes the empty string, which matches
        // none of the named-language branches.
        if (intent.hasExtra("lang")) language = intent.getStringExtra("lang") ?: ""
        // Only the presence of the extra matters; its value is ignored.
        if (intent.hasExtra("redoSkipped")) {
            redoSkipped = true
            Helper.logDebug("REDO SKIPPED IS TRUE")
        } else {
            Helper.logDebug("REDO SKIPPED IS FALSE")
        }
    }

    /**
     * Looks up every view, shows or hides controls according to the language, and attaches all
     * click handlers. No question is loaded yet, so nothing here may read currentQuestion except
     * inside a click handler.
     */
    private fun bindViews() {
        questionView = findViewById<TextView>(R.id.txtCopyQuestion).also { it.visibility = View.VISIBLE }
        questionEdit = findViewById<EditText>(R.id.edQuestion)
        answerEdit = findViewById<EditText>(R.id.edAnswer)
        wrongAnswer1Edit = findViewById<EditText>(R.id.edWA1)
        wrongAnswer2Edit = findViewById<EditText>(R.id.edWA2)
        wrongAnswer3Edit = findViewById<EditText>(R.id.edWA3)
        searchTermEdit = findViewById<EditText>(R.id.edSearhTerm)
        wikiLinkEdit = findViewById<EditText>(R.id.edWikiLink)
        categoryButton = findViewById<Button>(R.id.btnCategory)
        ratingButton = findViewById<Button>(R.id.btnRating)
        wikiLinkButton = findViewById<Button>(R.id.btnWikiLink)
        minRatingButton = findViewById<Button>(R.id.btnMinRating)
        maxRatingButton = findViewById<Button>(R.id.btnMaxRating)
        searchButton = findViewById<Button>(R.id.btnSearch)
        proButton = findViewById<Button>(R.id.btnPro)
        capitalizeButton = findViewById<Button>(R.id.btnCapitalizeAnswers)
        pasteWikiLinkButton = findViewById<Button>(R.id.btnPasteWikiLink)
        resetIndexButton = findViewById<Button>(R.id.btnResetCreationIndex)
        resetTranslationButton = findViewById<Button>(R.id.btnResetTranslation)
        loadOtherLanguageButton = findViewById<Button>(R.id.btnLoadOtherLanguage)
        prefillButton = findViewById<Button>(R.id.btnDoPreFillEnglish)
        translFinishedButton = findViewById<Button>(R.id.btnTranslFinished)
        skipButton = findViewById<Button>(R.id.btnSkipCreation)
        switchTranslButton = findViewById<Button>(R.id.btnSwitchTransl)
        recheckDateButton = findViewById<Button>(R.id.btnRecheckDate)
        answerHeader = findViewById<TextView>(R.id.txtAnswerHeader)
        wa1Header = findViewById<TextView>(R.id.txtWA1Header)
        wa2Header = findViewById<TextView>(R.id.txtWA2Header)
        wa3Header = findViewById<TextView>(R.id.txtWA3Header)

        resetIndexButton.visibility = View.VISIBLE
        // The reset-translation button is offered only for languages that have a CSV translation
        // file, that is, every language except eng and ger.
        if (language != "eng" && language != "ger") {
            resetTranslationButton.visibility = View.VISIBLE
        }

        // The reset-answers button is relabelled "Wiki". Together with the three wrong-answer link
        // buttons it opens Wikipedia for field 0 (the correct answer) through field 3.
        val reset = findViewById<Button>(R.id.btnResetAnswers)
        reset.visibility = View.VISIBLE
        reset.text = "Wiki"
        val link1 = findViewById<Button>(R.id.btnLinkWA1)
        reset.visibility = View.VISIBLE
        val link2 = findViewById<Button>(R.id.btnLinkWA2)
        reset.visibility = View.VISIBLE
        val link3 = findViewById<Button>(R.id.btnLinkWA3)
        reset.visibility = View.VISIBLE

        bindLinkButton(reset, 0)
        bindLinkButton(link1, 1)
        bindLinkButton(link2, 2)
        bindLinkButton(link3, 3)

        // This runs before the sync callback has loaded a question, so the label shows ID null at
        // first.
        updateLeftLabel()

        val submit = findViewById<View>(R.id.btnSubmit)

        categoryButton?.setOnClickListener { pickCategory() }
        ratingButton?.setOnClickListener { pickRating { text -> ratingButton!!.text = text as String } }
        searchButton.setOnClickListener { openSearchDialog(this) }

        submit.setOnClickListener {
            val wikiLink = wikiLinkEdit!!.text.toString()
            // Checks run in this order: prepare mode, then the wiki link. Every
            // warning dialog except the first still lets the user submit.
            if (!isSubmitAllowed()) {
                confirmSetFinished()
            } else if (Helper.isNonEmpty(wikiLink) && !wikiLink.contains("en.wik")
                && !wikiLink.contains("en.m.wiki")
            ) {
                if (language == "spa" && !wikiLink.contains("es.wik") && !wikiLink.contains("es.m.wiki")) {
                    showWrongLanguageDialog()
                } else if (language == "ger" && !wikiLink.contains("de.wik") && !wikiLink.contains("de.m.wiki")) {
                    showWrongLanguageDialog()
                } else if (language == "rus" && !wikiLink.contains("ru.wik") && !wikiLink.contains("ru.m.wiki")) {
                    showWrongLanguageDialog()
                } else if (language == "por" && !wikiLink.contains("pt.wik") && !wikiLink.contains("pt.m.wiki")) {
                    showWrongLanguageDialog()
                } else if (language == "ita" && !wikiLink.contains("it.wik") && !wikiLink.contains("it.m.wiki")) {
                    showWrongLanguageDialog()
                } else if (language == "fra" && !wikiLink.contains("fr.wik") && !wikiLink.contains("fr.m.wiki")) {
                    showWrongLanguageDialog()
                } else {
                    // The General-category warning comes before the prepare-mode confirmation, so
                    // a General question gets only that one dialog.
                    if (categoryButton!!.text == "General") {
                        confirmGeneralCategory()
                    } else if (prepareMode == 1 && language != "ger") {
                        confirmTranslationFinished()
                    } else {
                        submitTranslation()
                    }
                }
            } else {
                showSubmitDialog("WIKI LINK IS ENGLISH!!")
            }
        }

        wikiLinkButton?.setOnClickListener {
            // buildWikiLink falls back to a search URL when the link field is empty.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(buildWikiLink()))
            startActivity(i)
        }
        pasteWikiLinkButton?.setOnClickListener { fillWikiLinkFromClipboard() }

        findViewById<View>(R.id.btnBad).visibility = View.GONE
        findViewById<View>(R.id.btnTrivia).visibility = View.GONE

        proButton.setOnClickListener {
            if (proButton.text.toString() == "pro") {
                proButton.text = "non-pro"
                proFlag = false
            } else {
                proButton.text = "pro"
                proFlag = true
            }
            // The label is rebuilt because it shows the pro totals only while proFlag is true.
            updateLeftLabel()
        }
        proButton.visibility = View.GONE

        resetIndexButton.setOnClickListener { confirmResetIndex() }
        // Brings the button text in line with proFlag, which starts as true.
        if (proFlag) proButton.text = "pro" else proButton.text = "non-pro"

        loadOtherLanguageButton.setOnClickListener {
            // Needs a loaded question; before the sync callback, currentQuestion is still null.
            val t = currentQuestion!!
            CreateQuestions.showPeerPicker(t.cloudId, language, database, this)
        }

        applyLanguageBackground()

        resetTranslationButton.setOnClickListener { loadTranslationForCurrent() }

        // The mode must be set before the label is drawn from it.
        resetPrepareMode()
        updatePrepareLabel()

        if (language != "eng" && language != "ger") {
            translFinishedButton.visibility = View.VISIBLE
            translFinishedButton.setOnClickListener {
                // Each press advances the mode: 0 to 1, 1 to 2, 2 to 3, 3 to -1, and -1 or any
                // other value, -10 included, to 0.
                val i1 = when (prepareMode) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    3 -> -1
                    else -> 0
                }

                prepareMode = i1

                updatePrepareLabel()
            }
        }

        // For Russian only, prefill starts in English mode, and the button toggles between English
        // and the language's own CSV text for the next translation shown.
        if (language == "rus") {
            prefillEnglish = true
            prefillButton!!.text = "Prefill: eng"
            prefillButton!!.visibility = View.VISIBLE
            prefillButton!!.setOnClickListener {
                if (!isPrefillEnglish()) {
                    setPrefillEnglish(true)
                    prefillButton!!.text = "Prefill: eng"
                } else {
                    setPrefillEnglish(false)
                    prefillButton!!.text =
                        "Prefill: $language"
                }
            }
        }

        capitalizeButton.setOnClickListener { capitalizeAnswers() }

        if (language != "ger" && language != "eng") {
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.GONE
        }
        // The handler is set for every language, but the button is visible only outside eng and
        // ger.
        skipButton.setOnClickListener { confirmSkip() }
        if (language != "ger" && language != "eng") {
            switchTranslButton!!.visibility = View.VISIBLE
        } else {
            switchTranslButton!!.visibility = View.GONE
        }
        // Moves through the stages of toggleTranslationStage, which also changes prepareMode.
        switchTranslButton!!.setOnClickListener { toggleTranslationStage() }

        recheckDateButton!!.setOnClickListener { openRecheckDatePicker() }
    }

    /**
     * Opens the language's Wikipedia base URL with the raw field text appended. Example: target 2
     * with wrong answer "Lyon" appends "Lyon". Any target outside 0 to 3 appends nothing.
     */
    private fun bindLinkButton(b: Button, target: Int) {
        b.visibility = View.VISIBLE

        b.setOnClickListener {
            val text: String = when (target) {
                0 -> answerEdit!!.text.toString()
                1 -> wrongAnswer1Edit!!.text.toString()
                2 -> wrongAnswer2Edit!!.text.toString()
                3 -> wrongAnswer3Edit!!.text.toString()
                else -> ""
            }

            val url = Question.factory.getWikipediaUrl(language) + text
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * Looks the view up again on every call and assigns the lateinit field here, so no other code
     * may read leftTodayView before the first call. Example: for "spa" with 40 rows and ID 123,
     * the label reads "Spanish COPY  TOTAL-spa:40 // ID: 123", followed by the pro totals while
     * proFlag is set.
     */
    fun updateLeftLabel() {
        leftTodayView = findViewById<TextView>(R.id.txtLeftToday)
        settings!!.getCopiedCount(language)
        var label = languageName() + " COPY " + "  TOTAL-" + language + ":" + database!!.countForLang(language) +
            " // ID: " + currentQuestion?.cloudId
        if (proFlag) {
            label += " |||||PRO|||||"
            label += "    TOTAL-PRO-" + language + ": " + database!!.getProQuestionCount(language)
            label += "; TOTAL-PRO-EN: " + database!!.getProQuestionCount("eng")
        }

        leftTodayView.text = label
    }

    /**
     * Used in labels and toasts; eng and any unknown code show "LANGUAGE".
     */
    private fun languageName(): String = when (language) {
        "ger" -> "German"
        "spa" -> "Spanish"
        "fra" -> "French"
        "rus" -> "Russian"
        "ita" -> "Italian"
        "por" -> "Portuguese"
        else  -> "LANGUAGE"
    }

    /**
     * Syncs from the last server fetch date stored in settings. Loading the question waits for
     * this callback, so the local database is queried after the sync.
     */
    open fun startSyncThenLoad() {
        ServerSync(this).scheduleSyncFromDate(AppConfig(this).getLastFetchFromServerDate()) { loadNextQuestionOnUi() }
    }

    // ------------------------------------------------------------------
    // data loading (async)
    // ------------------------------------------------------------------

    open fun loadNextQuestionOnUi() {
        // loadQuestion runs first so that currentQuestion is set before the CSV readers start
        // matching rows against it. freshStart=true skips the session-end check and the immediate
        // cache lookup while the cache is still empty.
        runOnUiThread(Runnable {
            loadQuestion(true)
            loadTranslationsAsync()
            loadWikiLinksAsync()
        })
    }

    open fun loadTranslationsAsync() {
        // eng and ger have no CSV file, so nothing is loaded for them.
        if (language != "eng" && language != "ger") {
            Helper.runInBackground {
                loadTranslationCsv(language)
            }
        }
    }

    fun loadWikiLinksAsync() {
        if (language != "eng" && language != "ger") {
            Helper.runInBackground {
                loadWikiLinkCsv()
            }
        }
    }

    /**
     * Maps the language to an asset file; any unlisted code falls back to the Spanish file. Each
     * row needs at least six ';'-separated fields: id, question, answer and three wrong answers.
     * Shorter rows are skipped, extra fields are ignored, and a non-numeric id becomes 0. Example:
     * "42;Q;A;B;C;D" yields cloudId 42.
     */
    fun loadTranslationCsv(lang: String) {
        var file = "databases/spanish.csv"
        if (lang == "spa") {
            file = "databases/spanish.csv"
        } else if (lang == "fra") {
            file = "databases/french.csv"
        } else if (lang == "por") {
            file = "databases/portuguese.csv"
        } else if (lang == "rus") {
            file = "databases/russian.csv"
        } else if (lang == "ita") {
            file = "databases/italian.csv"
        }

        Helper.logDebug("doLoadCSVFileTranslation")
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(assets.open(file)))

            reader.forEachLine { line ->
                if (Helper.isNonEmpty(line)) {
                    val parts = line.split(";")
                    if (parts.size >= 6) {
                        val t = Question()
                        t.cloudId = Helper.parseIntOrZero(parts[0]).toLong()
                        t.question = parts[1]
                        t.correctAnswer = parts[2]
                        t.wrongAnswer1 = parts[3]
                        t.wrongAnswer2 = parts[4]
                        t.wrongAnswer3 = parts[5]
                        t.trimFields()
                        // The first row matching the current question prefills the form without
                        // waiting for the rest of the file. JVM monitors are reentrant, so the
                        // nested synchronized in loadTranslationForCurrent cannot deadlock here.
                        synchronized(lock) {
                            translationCache.add(t, lang)
                            if (!translationsLoaded && currentQuestion != null) {
                                if (t.cloudId == currentQuestion!!.cloudId) {
                                    loadTranslationForCurrent()
                                    translationsLoaded = true
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // A read error is only logged; rows read before the error stay in the cache.
            Helper.logDebug("ERROR READING CSV FILE")
            e.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // currentQuestion may have changed while the file was read, so a last lookup runs
            // against the full cache while a question is shown.
            if (!translationsLoaded && currentQuestion != null) {
                loadTranslationForCurrent()
            }
        }
    }

    /**
     * Rows are split on '§' and need six fields: id, then the Spanish, French, Portuguese, Russian
     * and Italian links in that order. Shorter rows are skipped.
     */
    fun loadWikiLinkCsv() {
        Helper.logDebug("doLoadCSVWikiLinks")
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(assets.open("databases/wikilinks.csv")))

            reader.forEachLine { line ->
                if (Helper.isNonEmpty(line)) {
                    val parts = line.split("§")
                    if (parts.size >= 6) {
                        val wl =
                            WikiLink()
                        wl.cloudId = Helper.parseIntOrZero(parts[0]).toLong()
                        wl.spanishLink = parts[1]
                        wl.frenchLink = parts[2]
                        wl.portugueseLink = parts[3]
                        wl.russianLink = parts[4]
                        wl.italianLink = parts[5]
                        synchronized(lock) {
                            wikiLinks.add(wl)
                            if (!wikiLinksLoaded && currentQuestion != null) {
                                if (wl.cloudId == currentQuestion!!.cloudId) {
                                    setWikiLinkForCurrent()
                                    wikiLinksLoaded = true
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            Helper.logDebug("ERROR READING CSV FILE")
            e.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // A last lookup runs against the full list when no row matched while the file was
            // read, as in the translation reader.
            if (!wikiLinksLoaded && currentQuestion != null) {
                setWikiLinkForCurrent()
            }
        }
    }

    /**
     * Scans every entry under the lock and applies each match. With duplicate IDs, the last
     * non-empty link wins. The link is written into currentQuestion and also posted to the edit
     * field, because this is called from the reader thread as well.
     */
    private fun setWikiLinkForCurrent() {
        if (language != "eng" && language != "ger") {
            Helper.logDebug("BBB SET WIKILINK " + currentQuestion!!.cloudId)
            synchronized(lock) {
                for (wl in wikiLinks) {
                    if (wl.cloudId == currentQuestion!!.cloudId) {
                        val link = wl.getLink(language)
                        Helper.logDebug("XXX currentQuestion!!.wikiLink " + currentQuestion!!.wikiLink)
                        Helper.logDebug("XXX new wikiLink $link")
                        if (Helper.isNonEmpty(link)) {
                            Helper.logDebug("WIKI LINK SET")
                            currentQuestion!!.wikiLink = link
                            showWikiLinkOnUi(link)
                        } else {
                            Helper.logDebug("WIKI LINK NOT SET")
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // question loading & UI
    // ------------------------------------------------------------------

    open fun findNextQuestion(lang: String): Question? {
        // Resets cloud mode for each lookup, so the index is read from the regular or the skipped
        // counter only.
        cloudMode = false
        val currentId = computeCurrentCloudId()
        Helper.logDebug("currentCloudID(I): $currentId")
        var nextId = currentId + 1
        // Both pools are loaded once, and the loop below searches them in memory, one linear scan
        // per candidate ID.
        val englishPool = database!!.questionsForLang("eng", nextId, cloudMode, false, true, 0L) as List<Question?>
        val peerPool = database!!.questionsForLang(lang, 0L, cloudMode, false, true, 0L) as List<Question?>
        var candidate = findByCloudId(englishPool, nextId)
        var counter = 0
        // The search advances while the ID has no English question or already has a translation
        // whose parentLangId points to it. Example: with index 10, English IDs 11, 12 and 14, and
        // 11 already translated, it returns 12. After 500000 steps it returns whatever the last
        // lookup found.
        while ((candidate == null || containsTranslation(peerPool, nextId)) && counter < 500000) {
            counter++
            nextId = nextId + 1
            candidate = findByCloudId(englishPool, nextId)
        }
        return candidate
    }

    /**
     * Later assignments override earlier ones, so the cloud index beats the skipped index, which
     * beats the regular one.
     */
    fun computeCurrentCloudId(): Long {
        var id = settings!!.getCreationIndex(language)
        if (redoSkipped) id = settings!!.getSkippedCreationIndex(language)
        if (cloudMode) id = settings!!.getCloudCreationIndex(language)
        return id
    }

    /**
     * Linear search by cloudId; the list and every entry must be non-null.
     */
    private fun findByCloudId(questions: List<Question?>?, id: Long): Question? {
        for (q in questions!!) {
            if (q!!.cloudId == id) return q
        }
        return null
    }

    /**
     * Matches translations whose parentLangId equals the given English cloudId.
     */
    private fun findByLanguageId(questions: List<Question?>?, id: Long): Question? {
        for (q in questions!!) {
            if (q!!.parentLangId == id) return q
        }
        return null
    }

    private fun containsTranslation(pool: List<Question?>?, cloudId: Long): Boolean {
        return findByLanguageId(pool, cloudId) != null
    }

    fun setCurrentQuestion(t: Question?) {
        currentQuestion = t
    }

    fun loadQuestion(freshStart: Boolean) {
        Helper.logDebug("LOAD QUESTION $freshStart")

        // A new question always starts at stage 0 of the stage toggle.
        stage = 0

        val total = settings!!.getCopiedCount(language)

        // German and a zero count never end the session. Example: a count of 15 with size 5 and
        // freshStart false finishes the activity.
        if (language != "ger" && (total) != 0) {
            if (!freshStart && total % sessionSize == 0) {
                finish()
                return
            }
        }

        currentQuestion = findNextQuestion(language)
        // No untranslated English question is left. Only German and Spanish record a finished
        // flag.
        if (currentQuestion == null) {
            Helper.logDebug("QUESTION IS NULL")
            Toast.makeText(
                this, "All " + languageName() + " Questions created",
                Toast.LENGTH_SHORT,
            ).show()
            if (language == "ger") {
                settings!!.setGermanFinished(true)
            } else if (language == "spa") {
                settings!!.setSpanishFinished(true)
            }
            clearInputs()
            finish()
            return
        }
        // This runs before the fields are filled, so a CSV link already in the cache lands in
        // currentQuestion.wikiLink and is shown by the setText below.
        setWikiLinkForCurrent()
        val t = currentQuestion!!
        // The form starts with the English text, and the answer headers keep the English answers
        // as a reference beside the edited fields.
        questionView!!.text = t.question
        answerEdit!!.setText(t.correctAnswer)
        wrongAnswer1Edit!!.setText(t.wrongAnswer1)
        wrongAnswer2Edit!!.setText(t.wrongAnswer2)
        wrongAnswer3Edit!!.setText(t.wrongAnswer3)
        wikiLinkEdit!!.setText(t.wikiLink)
        searchTermEdit!!.setText(t.searchText)
        searchTermEdit!!.visibility = View.INVISIBLE
        categoryButton!!.text = t.category
        ratingButton!!.text = Integer.toString(t.rating)
        answerHeader.text = t.correctAnswer
        wa1Header.text = t.wrongAnswer1
        wa2Header.text = t.wrongAnswer2
        wa3Header.text = t.wrongAnswer3

        resetPrepareMode()
        updatePrepareLabel()
        // On a fresh start the cache is still empty, so the CSV reader performs this lookup itself
        // once the matching row arrives.
        if (!freshStart) loadTranslationForCurrent()
        updateLeftLabel()
        // In redo mode this replaces the question text and clears the form.
        showRedoInfo()
        // Timing starts only after the question is displayed.
        recordTimer()
    }

    /**
     * Does nothing in redo mode, so skipped questions are translated from an empty form. The
     * language must be one that getTranslations knows, because a null list fails at the !!. Each
     * match is posted to the UI thread because readers call this from the background.
     */
    private fun loadTranslationForCurrent() {
        if (language != "eng" && language != "ger") {
            if (redoSkipped) return
            Helper.logDebug("BBB SET TRANSLATION " + currentQuestion!!.cloudId)
            val list = translationCache.getTranslations(language)!!
            synchronized(lock) {
                for (t in list) {
                    if (t.cloudId == currentQuestion!!.cloudId) {
                        Helper.logDebug("UUU SET TRANSLATION " + t.question)
                        showTranslationOnUi(t)
                    }
                }
            }
        }
    }

    /**
     * Header formats: "37" on the first question, "50 // 12" once a previous duration exists, and
     * "A: 45 //L: 50 //C: 12" once there is an average. recordTimer also runs the runnable
     * directly, so the pending tick is removed before a new one is posted to keep only one.
     */
    private fun updateTimerHeader() {
        val now = System.currentTimeMillis()
        val seconds = ((now - startTime) / 1000).toInt()
        var text = "" + seconds
        if (secondsElapsed > 0) text = secondsElapsed.toString() + " // " + seconds
        val avg = averageSeconds()
        if (avg > 0)
            text = "A: " + avg + " //L: " + secondsElapsed + " //C: " + seconds
        val header = findViewById<TextView>(R.id.txtHeaderQ)
        header.text = text
        timerHandler.removeCallbacks(tickRunnable)
        timerHandler.postDelayed(tickRunnable, 1000)
    }

    /**
     * Average of the recorded durations, rounded to the nearest second. Example: 40 and 51 give
     * 45.5, which rounds to 46. An empty history returns 0.
     */
    private fun averageSeconds(): Int {
        if (secondsHistory!!.size == 0) return 0
        var sum = 0
        for (v in secondsHistory!!) sum += v
        return Math.round(sum.toDouble() / secondsHistory!!.size).toInt()
    }

    // Timer
    private fun recordTimer() {
        // The duration is measured from the previous question's start; durations of 0 seconds are
        // not added to the history.
        val now = System.currentTimeMillis()
        if (startTime > 0) {
            secondsElapsed = (((now - startTime) / 1000)).toInt()
        }
        startTime = System.currentTimeMillis()
        tickRunnable.run()
        if (secondsHistory == null) {
            secondsHistory = ArrayList()
        }
        if (secondsElapsed > 0)
            secondsHistory!!.add(secondsElapsed)
    }

    /**
     * Resets the form to defaults: empty fields, category "General" and rating "1200".
     */
    private fun clearInputs() {
        questionEdit!!.setText("")
        answerEdit!!.setText("")
        wrongAnswer1Edit!!.setText("")
        wrongAnswer2Edit!!.setText("")
        wrongAnswer3Edit!!.setText("")
        categoryButton!!.text = "General"
        ratingButton!!.text = "1200"
        minRatingButton!!.text = "MinRating"
        maxRatingButton!!.text = "MaxRating"
        searchTermEdit!!.setText("")
        wikiLinkEdit!!.setText("")
    }

    /**
     * Zeroes all three indexes, so the next findNextQuestion starts at ID 1.
     */
    private fun resetProgressCounters() {
        settings!!.setCreationIndex(language, 0)
        settings!!.setCloudCreationIndex(language, 0)
        settings!!.setSkippedCreationIndex(language, 0)
    }

    /**
     * Upper-cases only the first character using the default locale and leaves empty fields
     * unchanged. Example: "paris" becomes "Paris".
     */
    private fun capitalizeAnswers() {
        val a = answerEdit!!.text.toString()
        val w1 = wrongAnswer1Edit!!.text.toString()
        val w2 = wrongAnswer2Edit!!.text.toString()
        val w3 = wrongAnswer3Edit!!.text.toString()
        answerEdit!!.setText(if (a.isEmpty()) a else a.substring(0, 1).uppercase(Locale.getDefault()) + a.substring(1))
        wrongAnswer1Edit!!.setText(if (w1.isEmpty()) w1 else w1.substring(0, 1).uppercase(Locale.getDefault()) + w1.substring(1))
        wrongAnswer2Edit!!.setText(if (w2.isEmpty()) w2 else w2.substring(0, 1).uppercase(Locale.getDefault()) + w2.substring(1))
        wrongAnswer3Edit!!.setText(if (w3.isEmpty()) w3 else w3.substring(0, 1).uppercase(Locale.getDefault()) + w3.substring(1))
    }

    /**
     * Only French, Spanish, Italian, Russian and Portuguese get their own background; other
     * languages keep the layout's background.
     */
    private fun applyLanguageBackground() {
        val root = findViewById<View>(R.id.llHolder)
        if (language == "fra") root.setBackgroundResource(R.color.Grey80Percent)
        else if (language == "spa") root.setBackgroundResource(R.color.copy_lang_bg_spa)
        else if (language == "ita") root.setBackgroundResource(R.color.copy_lang_bg_ita)
        else if (language == "rus") root.setBackgroundResource(R.color.copy_lang_bg_rus)
        else if (language == "por") root.setBackgroundResource(R.color.copy_lang_bg_por)
    }

    /**
     * Capitalises the first letter of the cached Question object itself, so the cache entry
     * changes too. Every answer must be non-null and non-empty, or substring(0, 1) fails.
     */
    private fun showTranslation(t: Question) {
        Helper.logDebug("HHH SET TRANSLATION " + t.question)
        t.correctAnswer = t.correctAnswer!!.substring(0, 1).uppercase(Locale.getDefault()) + t.correctAnswer!!.substring(1)
        t.wrongAnswer1 = t.wrongAnswer1!!.substring(0, 1).uppercase(Locale.getDefault()) + t.wrongAnswer1!!.substring(1)
        t.wrongAnswer2 = t.wrongAnswer2!!.substring(0, 1).uppercase(Locale.getDefault()) + t.wrongAnswer2!!.substring(1)
        t.wrongAnswer3 = t.wrongAnswer3!!.substring(0, 1).uppercase(Locale.getDefault()) + t.wrongAnswer3!!.substring(1)

        // Russian CSV question text is not copied into the edit field unless prefillEnglish swaps
        // it in below.
        if (language != "rus") {
            questionEdit!!.setText(t.question)
        }

        answerEdit!!.setText(t.correctAnswer)
        wrongAnswer1Edit!!.setText(t.wrongAnswer1)
        wrongAnswer2Edit!!.setText(t.wrongAnswer2)
        wrongAnswer3Edit!!.setText(t.wrongAnswer3)
        answerHeader.text = currentQuestion!!.correctAnswer
        wa1Header.text = currentQuestion!!.wrongAnswer1
        wa2Header.text = currentQuestion!!.wrongAnswer2
        wa3Header.text = currentQuestion!!.wrongAnswer3

        // In English prefill mode the CSV question goes to the read-only view and the English
        // question becomes the editable text.
        if (prefillEnglish) {
            questionView!!.text = t.question
            questionEdit!!.setText(currentQuestion!!.question)
        }
    }

    /**
     * Called from CSV reader threads, so the form update is posted to the UI thread.
     */
    private fun showTranslationOnUi(t: Question) {
        Helper.logDebug("JJJ SET TRANSLATION " + t.question)

        runOnUiThread {
            showTranslation(t)
        }
    }

    private fun showWikiLinkOnUi(url: String?) {
        Helper.logDebug("JJJ SET WIKILINK $url")
        runOnUiThread {
            setWikiLinkText(url)
        }
    }

    private fun setWikiLinkText(url: String?) {
        wikiLinkEdit!!.setText(url)
    }

    /**
     * Redo mode ends once the skipped index passes the regular one. Otherwise the form is cleared,
     * and the view shows how many IDs from the skipped index up to, but not including, the regular
     * index still have an English question and no translation. Example: skipped 10 and regular 14,
     * with 10 to 13 present and 12 translated, gives "3 / REDO: ...".
     */
    private fun showRedoInfo() {
        if (!redoSkipped) return
        val total = settings!!.getCreationIndex(language)
        val skippedStart = settings!!.getSkippedCreationIndex(language)
        Helper.logDebug("sss regular: $total")
        Helper.logDebug("sss skipped: $skippedStart")
        if (skippedStart > total) {
            redoSkipped = false
            return
        }
        questionView!!.text = (
                "\n            " +
                "REDO: " + currentQuestion!!.category + "\n            " +
                currentQuestion!!.question + "\n            "
                ).trimIndent()
        questionEdit!!.setText("")
        answerEdit!!.setText("")
        wrongAnswer1Edit!!.setText("")
        wrongAnswer2Edit!!.setText("")
        wrongAnswer3Edit!!.setText("")
        wikiLinkEdit!!.setText("")

        var remain = 0
        val englishPool = database!!.questionsForLang("eng", skippedStart, cloudMode, false, true, 0L) as List<Question?>
        val peerPool = database!!.questionsForLang(language, 0L, cloudMode, false, true, 0L) as List<Question?>
        var i = skippedStart
        while (i < total) {
            val q = findByCloudId(englishPool, i)
            if (q != null && !containsTranslation(peerPool, i)) remain++
            i++
        }
        questionView!!.text = remain.toString() + " / REDO: " + currentQuestion!!.category + "\n" + currentQuestion!!.question
    }

    /**
     * eng and ger start at 1, Russian at -1 and the others at 3. Russian therefore cannot submit
     * until the button is pressed once, which moves -1 to 0.
     */
    private fun resetPrepareMode() {
        prepareMode = -1
        if (language == "eng" || language == "ger") {
            prepareMode = 1
        } else if (language != "rus") {
            prepareMode = 3
        }
    }

    /**
     * eng and ger may always submit; other languages are blocked only in modes -1 and -10.
     */
    private fun isSubmitAllowed(): Boolean {
        if (language == "eng" || language == "ger") return true
        return (prepareMode != -1) && (prepareMode != -10)
    }

    private fun updatePrepareLabel() {
        translFinishedButton.text = PrepareTransl.Companion.modeLabel(prepareMode)
    }

    /**
     * Stage 0 to 1 copies the English question into the edit field and sets mode 2. Stage 1 to 2
     * copies all English fields and sets mode 0. Stage 2 to 0 restores the CSV translation and the
     * default mode.
     */
    private fun toggleTranslationStage() {
        if (stage == 2) {
            loadTranslationForCurrent()
            stage = 0
            resetPrepareMode()
        } else if (stage == 0) {
            stage = 1
            questionEdit!!.setText(currentQuestion!!.question)
            prepareMode = 2
        } else if (stage == 1) {
            questionEdit!!.setText(currentQuestion!!.question)
            answerEdit!!.setText(currentQuestion!!.correctAnswer)
            wrongAnswer1Edit!!.setText(currentQuestion!!.wrongAnswer1)
            wrongAnswer2Edit!!.setText(currentQuestion!!.wrongAnswer2)
            wrongAnswer3Edit!!.setText(currentQuestion!!.wrongAnswer3)

            prepareMode = 0
            stage = 2
        }
        updatePrepareLabel()
    }

    /**
     * Only the field changes; labels, colours and button visibility set in bindViews are not
     * refreshed.
     */
    fun setLanguage(lang: String) {
        language = lang
    }

    /**
     * Same as setLanguage; CopySeriallyLanguages calls both.
     */
    fun changeLanguage(lang: String) {
        language = lang
    }

    /**
     * Both return the live containers, so callers must hold getLock() while iterating them if a
     * CSV reader may still be appending.
     */
    fun getTranslationCache(): TranslationCache = translationCache
    fun getWikiLinks(): ArrayList<WikiLink> = wikiLinks

    private fun buildWikiLink(): String {
        var wikiLink = wikiLinkEdit!!.text.toString()
        val search = searchTermEdit!!.text.toString()
        val answer = answerEdit!!.text.toString()
        if (!Helper.isNonEmpty(wikiLink)) {
            val englishBase = Question.factory.getWikipediaUrl("eng")
            return if (Helper.isNonEmpty(search)) {
                englishBase + search
            } else {
                Question.factory.getWikipediaUrl(language) + answer
            }
        }
        if (wikiLink.startsWith("https://en.m")) {
            wikiLink = wikiLink.replace("https://en.m", "https://en")
        }
        Helper.logDebug("WIKILINK $wikiLink")
        return wikiLink
    }

    /**
     * Only clipboard text starting with "http" is taken. Mobile hosts for the six listed languages
     * are rewritten to desktop hosts, and anything else leaves the field unchanged.
     */
    private fun fillWikiLinkFromClipboard() {
        var link = (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()
        if (Helper.isNonEmpty(link)) {
            if (link!!.startsWith("http")) {
                link = link.replace("https://en.m.", "https://en.")
                link = link.replace("https://de.m.", "https://de.")
                link = link.replace("https://es.m.", "https://es.")
                link = link.replace("https://it.m.", "https://it.")
                link = link.replace("https://ru.m.", "https://ru.")
                link = link.replace("https://fr.m.", "https://fr.")
                wikiLinkEdit!!.setText(link)
            }
        }
    }

    /**
     * Offers every topic enum name; the selected name is written as the button text, which
     * readFormAsTranslation then submits as the category.
     */
    private fun pickCategory() {
        val choices = QuizEnums.values().map { it.name }.toTypedArray()

        val dlg = AlertDialog.Builder(this)
        dlg.setItems(choices) { _, o ->
            val i = o as Int
            categoryButton!!.text = choices[i]
        }
        dlg.show()
    }

    /**
     * Ratings run from 800 to 2400 in steps of 200; the callback receives the chosen string.
     */
    private fun pickRating(cb: (Any?) -> Unit) {
        val choices = arrayOf("800", "1000", "1200", "1400", "1600", "1800", "2000", "2200", "2400")
        val dlg = AlertDialog.Builder(this)
        dlg.setItems(choices) { _, o ->
            cb(choices[o as Int])
        }
        dlg.show()
    }

    private fun openRecheckDatePicker() {
        val choices = arrayOf("-1", "30", "90", "180", "360", "720", "1800")
        val dlg = AlertDialog.Builder(this)
        dlg.setTitle("Set recheckDate").setItems(choices) { _, o ->
            val idx = Helper.parseIntOrZero(choices[o as Int])
            applyRecheckDate(idx)
        }
        dlg.show()
    }

    // Sent with the next translations (QuizServerClient posts it as recheckDate).
    private fun applyRecheckDate(i: Int) {
        // Stored as text because it travels in the string field extraText.
        recheckDate = i.toString()
    }

    // ------------------------------------------------------------------
    // flow control setters
    // ------------------------------------------------------------------

    fun setTranslationsLoaded(b: Boolean) {
        translationsLoaded = b
    }

    fun setWikiLinksLoaded(b: Boolean) {
        wikiLinksLoaded = b
    }

    fun isTranslationsLoaded() = translationsLoaded
    fun isWikiLinksLoaded() = wikiLinksLoaded
    fun getLanguage() = language
    fun getAnswerCount() = answerCount
    fun setAnswerCount(i: Int) {
        answerCount = i
    }

    fun setSessionSize(i: Int) {
        sessionSize = i
    }

    fun setPrefillEnglish(b: Boolean) {
        prefillEnglish = b
    }

    fun setPrepareMode(i: Int) {
        prepareMode = i
    }

    fun isPrefillEnglish() = prefillEnglish
    fun isRedoSkipped() = redoSkipped
    fun isCloudMode() = cloudMode
    fun getLock() = lock
    fun getDatabase() = database
    fun getSettings() = settings
    fun getCurrentQuestion() = currentQuestion
    fun getPendingTranslation() = pendingTranslation
    fun getPrepareMode() = prepareMode
    fun getCategoryButton() = categoryButton
    fun getPrefillButton() = prefillButton
    fun getProButton() = proButton
    fun getRatingButton() = ratingButton
    fun getAnswerEdit() = answerEdit
    fun getWrongAnswer1Edit() = wrongAnswer1Edit
    fun getWrongAnswer2Edit() = wrongAnswer2Edit
    fun getWrongAnswer3Edit() = wrongAnswer3Edit
    fun getWikiLinkEdit() = wikiLinkEdit

    // ------------------------------------------------------------------
    // dialogs
    // ------------------------------------------------------------------

    private fun confirmResetIndex() {
        val d = ConfirmDialog()
        d.setTitle("RESET CREATION INDEX FOR " + languageName() + "?")
        d.setListeners({
            d.dismiss()
            resetProgressCounters()
            val intent = Intent()
            intent.setClass(this@CopyLanguages, CopyLanguages::class.java)
            intent.putExtra("lang", language)
            startActivity(intent)
            finish()
        }, null)
        d.setButtonTexts("OK", "Cancel")
        d.show(supportFragmentManager, null)
    }

    /**
     * Confirming advances the index past the current question without uploading anything.
     */
    private fun confirmSkip() {
        val d = ConfirmDialog()
        d.setTitle("SKIP this question?")
        d.setMessage("Proceed?")
        d.setListeners({
            d.dismiss()
            skipCreation()
        }, null)
        d.setButtonTexts("OK", "Cancel")
        d.show(supportFragmentManager, null)
    }

    /**
     * The upload starts only after the user confirms.
     */
    private fun confirmTranslationFinished() {
        val d = ConfirmDialog()
        d.setTitle("Translation finished")
        d.setMessage("Proceed?")
        d.setListeners({
            d.dismiss()
            submitTranslation()
        }, null)
        d.setButtonTexts("OK", "Cancel")
        d.show(supportFragmentManager, null)
    }

    /**
     * Shown when isSubmitAllowed refuses the mode. Neither button submits, so the user has to
     * change the mode with the finished button first.
     */
    private fun confirmSetFinished() {
        val d = ConfirmDialog()
        d.setButtonTexts("Fix", "Don't fix")
        d.setMessage(
            "Set translFinished status!")
        d.setListeners(
            { d.dismiss() },
            { d.dismiss() },
        )
        d.show(supportFragmentManager, null)
    }

    /**
     * The category warning can be overridden: Submit uploads anyway.
     */
    private fun confirmGeneralCategory() {
        val d = ConfirmDialog()
        d.setTitle("CATEGORY IS GENERAL")
        d.setListeners({
            submitTranslation()
            d.dismiss()
        }, null)
        d.setButtonTexts("Submit", "Cancel")
        d.show(supportFragmentManager, null)
    }

    /**
     * The user may still upload despite the wiki language mismatch.
     */
    private fun showWrongLanguageDialog() {
        val d = ConfirmDialog()
        d.setTitle("WIKI LINK IS IN WRONG LANGUAGE")
        d.setListeners({
            submitTranslation()
            d.dismiss()
        }, null)
        d.setButtonTexts("Submit", "Cancel")
        d.show(supportFragmentManager, null)
    }

    private fun showSubmitDialog(message: String) {
        val d = ConfirmDialog()
        d.setTitle(message)
        d.setListeners({
            submitTranslation()
            d.dismiss()
        }, null)
        d.setButtonTexts("Submit", "Cancel")
        d.show(supportFragmentManager, null)
    }

    /**
     * Cannot be cancelled, and both buttons only close it, leaving the form for editing.
     */
    private fun warnDuplicateAnswers() {
        val d = ConfirmDialog()
        d.setButtonTexts("OK", "Cancel")
        d.setMessage("The answers are duplicated!")
        d.setListeners({ d.dismiss() }, { d.dismiss() })
        d.setCancelable(false)
        d.show(supportFragmentManager, null)
    }

    /**
     * "Fix" replaces U+00A0 and U+202F with normal spaces in the question text only, not in the
     * answers, and then uploads. "Don't fix" uploads unchanged. The dialog cannot be cancelled, so
     * one of the two always runs.
     */
    private fun offerNbspFix(t: Question) {
        val d = ConfirmDialog()
        d.setButtonTexts("Fix", "Don't fix")
        d.setMessage("The question contains non-breaking space - Fix?")
        d.setListeners(
            {
                t.question = t.question!!.replace("\u00A0", " ")
                t.question = t.question!!.replace("\u202F", " ")
                openTranslationDialog(t)
                d.dismiss()
            },
            {
                openTranslationDialog(t)
                d.dismiss()
            })
        d.setCancelable(false)
        d.show(supportFragmentManager, null)
    }

    // ------------------------------------------------------------------
    // submission
    // ------------------------------------------------------------------

    private fun readFormAsTranslation(): Question {
        // Builds a new Question from the form. parentLangId ties it to the English cloudId, which
        // containsTranslation and the index update in saveTranslation depend on. The mode travels
        // in sortOrder, and an unparsable rating becomes 0.
        val t = Question()
        t.question = questionEdit!!.text.toString()
        t.correctAnswer = answerEdit!!.text.toString()
        t.wrongAnswer1 = wrongAnswer1Edit!!.text.toString()
        t.wrongAnswer2 = wrongAnswer2Edit!!.text.toString()
        t.wrongAnswer3 = wrongAnswer3Edit!!.text.toString()
        t.category = categoryButton!!.text.toString()
        t.wikiLink = wikiLinkEdit!!.text.toString()
        t.extraText = recheckDate

        t.language = language

        t.setRating(Helper.parseIntOrZero(ratingButton!!.text.toString()))
        t.parentLangId = currentQuestion!!.cloudId
        if (proFlag) {
            t.flags = "pro"
        }

        t.trimFields()

        t.sortOrder = prepareMode
        return t
    }

    /**
     * Checks run in order: non-breaking spaces (not for French, which keeps them), then duplicate
     * answers, then the upload.
     */
    private fun submitTranslation() {
        val t = readFormAsTranslation()
        if (t.hasNonBreakingSpace() && language != "fra") {
            offerNbspFix(t)
            return
        }
        if (t.hasDuplicateAnswers()) {
            warnDuplicateAnswers()
            return
        }
        openTranslationDialog(t)
    }

    private fun openTranslationDialog(t: Question) {
        val sync = ServerSync(this)
        // An incomplete translation is dropped silently, with no dialog. pendingTranslation is set
        // before the upload so that the callback saves this object.
        if (!t.isComplete) return
        pendingTranslation = t
        sync.uploadQuestionAsync(t, false, false, proFlag, onAnswerCallback)
    }

    /**
     * Writing the current ID as the index makes findNextQuestion start after it. With no question
     * loaded, nothing happens.
     */
    private fun skipCreation() {
        if (currentQuestion != null) {
            Helper.logDebug("skipCreation currentQuestion.cloudID " + currentQuestion!!.cloudId)
            // Outside redo mode only the regular or cloud index moves, never the skipped one, so
            // skipped IDs remain open for redo mode.
            if (redoSkipped) settings!!.setSkippedCreationIndex(language, currentQuestion!!.cloudId)
            else if (cloudMode) settings!!.setCloudCreationIndex(language, currentQuestion!!.cloudId)
            else settings!!.setCreationIndex(language, currentQuestion!!.cloudId)
            loadQuestion(false)
        }
    }

    /**
     * A positive number in the reply replaces the local cloudId. Example: "5123" gives cloudId
     * 5123. The row is stored in every case, but a reply containing "NOT" leaves the counters and
     * the index unchanged. The form is always cleared and the next question loaded, and the
     * non-fresh load may end the session.
     */
    private fun saveTranslation(t: Question?, result: String) {
        if (t == null) return
        val dbCloudId: Long = Helper.parseLongOrZero(result)
        if (dbCloudId > 0) t.cloudId = dbCloudId
        runOnUiThread {
            database!!.insertOrUpdateQuestion(t)
            if (!result.contains("NOT")) {
                if (redoSkipped) settings!!.setSkippedCreationIndex(language, t.parentLangId)
                else if (cloudMode) settings!!.setCloudCreationIndex(language, t.parentLangId)
                else settings!!.setCreationIndex(language, t.parentLangId)
                settings!!.incrementCopyCount(language)
                settings!!.incrementDailyCopyCount(language)
                answerCount++
                updateLeftLabel()
                settings!!.updateLastCopyDate(language)
            }
            clearInputs()
            loadQuestion(false)
        }
    }

    // ------------------------------------------------------------------
    // TranslationCache
    // ------------------------------------------------------------------

    class TranslationCache {
        private val englishList = ArrayList<Question>()
        private val germanList = ArrayList<Question>()
        private val italianList = ArrayList<Question>()
        private val russianList = ArrayList<Question>()
        private val spanishList = ArrayList<Question>()
        private val frenchList = ArrayList<Question>()
        private val portugueseList = ArrayList<Question>()

        fun add(translation: Question, lang: String) {
            getTranslations(lang)?.add(translation)
        }

        fun getTranslations(lang: String): MutableList<Question>? = when (lang) {
            "eng" -> englishList
            "ger" -> germanList
            "spa" -> spanishList
            "rus" -> russianList
            "ita" -> italianList
            "fra" -> frenchList
            "por" -> portugueseList
            else  -> null
        }
    }

    /**
     * openSearchDialog asks for a search term and starts the Search activity with it in the
     * "search" extra; cancelling starts nothing.
     */
    companion object {
        fun openSearchDialog(act: FragmentActivity) {
            InputDialog.open(act, "SEARCH", "", { text -> startSearch(act, text.toString()) }, null)
        }

        private fun startSearch(activity: Activity, s1: String) {
            val i = Intent(activity, Search::class.java).apply {
                putExtra("search", s1)
            }

            activity.startActivity(i)
        }
    }
}

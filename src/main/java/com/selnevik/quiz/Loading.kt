package com.selnevik.quiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.selnevik.quiz.Helpers.Logger
import data.AppConfig
import data.DataSync
import data.FontHolder
import data.ServerSync

/**
 * Loading screen.
 *
 * Downloads the questions from the server in batches, then copies them into one
 * database per language and opens [com.selnevik.quiz.Game].
 */
class Loading : Activity() {

    private lateinit var dbHelper: DataSync
    private lateinit var idStore: AppConfig
    private var superUser = false

    /** Server access and bookkeeping for [loadMore]. */
    private lateinit var cloudLoader: ServerSync
    /**
     * Counts follow-up batches since the last fetchQuestions; loadMore stops fetching when it
     * reaches 1000.
     */
    private var fetchAttempts = 0
    var loadedCount = 0
    /**
     * Batch size passed to every fetch.
     */
    private var fetchLimit = 1000

    /**
     * Invoked when a questions batch finishes downloading. A positive count fetches the
     * next batch; otherwise the questions are split by language in the background.
     */
    private var onDoneLoading: (Any?) -> Unit = { countNr ->
        val nrQuestionsLoaded = countNr as Int
        Logger.log("yyON onDoneLoading nrQuestionsLoaded: $nrQuestionsLoaded")
        when {
            // Each positive batch adds to the total and fetches again; zero or less ends the
            // download and starts the language split.
            nrQuestionsLoaded > 0 -> {
                loadedCount += nrQuestionsLoaded
                loadMore()
            }
            else -> {
                Logger.log("_____________LOADING FINISHED__________________")
                Logger.log("_______________________________________________")
                Logger.log("_______________________________________________")
                Logger.log("__TOTAL QUESTIONS LOADED: $loadedCount")
                Logger.log("_______________________________________________")
                Logger.log("_______________________________________________")
                Logger.log("_______________________________________________")
                restartLoad()
            }
        }
    }

    /**
     * Opens the [Game] activity in a fresh task and finishes this one.
     */
    private val launchGame = Runnable {
        val recentgames = Intent(this@Loading, Game::class.java)
        // These flags are distinct single bits, so adding them equals OR-ing them; CLEAR_TASK with
        // NEW_TASK replaces the existing task.
        recentgames.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY +
            Intent.FLAG_ACTIVITY_NEW_TASK +
            Intent.FLAG_ACTIVITY_CLEAR_TOP +
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(recentgames)
        finish()
    }

    /**
     * Reads the questions of a single [language] from the default [DataSync] and
     * writes them into the [DataSync] opened for that language.
     */
    private fun splitLanguage(language: String, withScore: Boolean) {
        // Reads from the default database; dbHelper refers to this helper, closed below, until
        // loadLanguages reopens the default one.
        val langQuestionStore = DataSync(this@Loading, "")
        dbHelper = langQuestionStore
        langQuestionStore.open()
        val questions = langQuestionStore.queryLanguage(
            language,
            0,
            withScore,
            false,
            0L
        )
        // Throws if the query returns null.
        Logger.log("CreateSplit " + language + " COUNT: " + questions!!.size)
        langQuestionStore.close()
        val langDbHelper = DataSync(this@Loading, language)
        langDbHelper.open()
        langDbHelper.beginWrite()
        var sc = 0
        for (q in questions) {
            sc++
            langDbHelper.insert(q)

            // Logs every 100th insert, e.g. 250 questions log at 100 and 200.
            if (sc % 100 == 0)
                Logger.log(sc.toString() + "_DB split " + language + " cloudID: " + q!!.cloudId)
        }
        langDbHelper.close()
    }

    /**
     * Splits every language sequentially, reopens the default database and then
     * starts the game via [launchGame].
     */
    private fun loadLanguages(withScore: Boolean) {
        // Languages are split one after another on the calling thread; each one reopens the
        // default database.
        this@Loading.splitLanguage("eng", withScore)
        this@Loading.splitLanguage("ger", withScore)
        this@Loading.splitLanguage("spa", withScore)
        this@Loading.splitLanguage("fra", withScore)
        this@Loading.splitLanguage("rus", withScore)
        this@Loading.splitLanguage("ita", withScore)

        dbHelper = DataSync(this@Loading, "")
        dbHelper.open()

        // Runs on the background thread that did the split, not posted to the main thread.
        launchGame.run()
    }

    /**
     * Shows a toast and closes the screen a second later.
     */
    private fun showNoInternet() {
        val msg = getString(R.string.NoInternetConnection)
        val toast = Toast.makeText(this@Loading, msg, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
        val handler = Handler(Looper.getMainLooper())
        // The handler already posts to the main looper, so runOnUiThread runs finish() at once
        // there.
        handler.postDelayed({
            this@Loading.runOnUiThread {
                finish()
            }
        }, 1000)
    }

    /** Fetches the next batch from the server; after 1000 batches the game is opened. */
    private fun loadMore() {
        // Incremented before the check: up to 999 follow-up batches after the first, e.g. at most
        // 1,000,000 questions with a limit of 1000. Hitting the cap opens the game without the
        // language split.
        fetchAttempts++
        if (fetchAttempts < 1000) {
            val lastModified = idStore.lastMaxId
            Logger.log("yyON lastMaxId $lastModified")
            cloudLoader.fetchQuestions(lastModified, "", fetchLimit, superUser, false, onDoneLoading)
        } else {
            launchGame.run()
        }
    }

    /** Starts the language split in the background. */
    private fun restartLoad() {
        runLoadInBackground(true)
    }

    private fun runLoadInBackground(withScore: Boolean) {
        Logger.runInBackground { loadLanguages(withScore) }
    }

    private fun fetchQuestions() {

        val cloudSync = ServerSync(this@Loading)
        val id = idStore.lastMaxId
        // Resets the counters so each full download starts from zero.
        loadedCount = 0
        fetchAttempts = 0
        cloudSync.fetchQuestions(id, "", fetchLimit, superUser, false, onDoneLoading)
    }

    /**
     * Starts the first questions download off the main thread.
     */
    inner class QuestionFetcher {
        private fun run() {
            // If the device is offline by now, nothing is fetched, no callback fires and the
            // screen stays open.
            if (Logger.isOnline(this@Loading)) {
                Logger.log("LOADING fetchquestions " + isSuperUser)
                fetchQuestions()
            }
        }

        /**
         * Runs [QuestionFetcher.run] via [Logger.runInBackground].
         */
        fun startFetch() {
            Logger.runInBackground { this@QuestionFetcher.run() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loading)

        dbHelper = DataSync(this)
        dbHelper.open()
        dbHelper.beginWrite()

        idStore = AppConfig(this)

        cloudLoader = ServerSync(this@Loading)

        // First-run setup happens before any download or split.
        if (Logger.needsSetup(this)) {
            Logger.prepareFirstRun(this)
            Logger.markFirstRunDone(this)
        }

        val relativeLayoutHolder = findViewById<View>(R.id.rlBlobHolder)
        relativeLayoutHolder.setBackgroundResource(R.color.black)
        val txtLoading = findViewById<TextView>(R.id.txtLoading)
        val txtDescription = findViewById<TextView>(R.id.txtDescription)
        txtLoading.typeface = FontHolder.typefaceFor(this)
        txtDescription.typeface = FontHolder.typefaceFor(this)

        if (Logger.isLargeScreen(this)) {
            txtLoading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }

        // Offline means no download and no split, even with LANG_SPLIT.
        if (!Logger.isOnline(this)) {
            showNoInternet()
            return
        }
        if (intent.hasExtra("SUPERUSER"))
            this.superUser = true

        // LANG_SPLIT skips the download and only splits the questions already stored.
        if (intent.hasExtra("LANG_SPLIT")) {
            runLoadInBackground(true)
        } else {
            val time = System.currentTimeMillis()

            val runnable = QuestionFetcher()
            runnable.startFetch()
        }

    }

    val isSuperUser: Boolean
        get() = superUser
}

/*
 * A review screen that shows one random quiz question in a fixed language, lets the user approve
 * it, change its category, set minimum and maximum ratings, open a web lookup or open the editor.
 * onCreate finds the views, loads a random question from the local database, wires the button
 * listeners and fills the views. That call order matters because the listeners and view updates
 * dereference the view fields with !! and would throw if they ran first. The current question is
 * the shared state that every action reads, and onResume reloads it by its cloud id so that
 * changes made in the editor show up on return.
 */
package com.selnevik.quiz.SuperUser

import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.app.AlertDialog
import app.quiz.ui2.EditTextDialog as InputDialog
import androidx.work.Data
import com.selnevik.quiz.Helpers.SyncWorker
import app.util.AppUtils as Utils
import app.util.SettingsStore as AppConfig
import app.util.AppDatabase as DataSync
import app.util.QuizServerClient as ServerSync
import app.quiz.QuizQuestion as Question
import app.quiz.TopicCategory as QuizEnums
import com.selnevik.quiz.R

open class Check : AppCompatActivity() {

    private var database: DataSync? = null
    private var checkHelper: AppConfig? = null
    private var goneThroughText: TextView? = null
    private var questionText: TextView? = null
    private var correctText: TextView? = null
    private var wrongAnswer1Text: TextView? = null
    private var wrongAnswer2Text: TextView? = null
    private var wrongAnswer3Text: TextView? = null
    private var ratingText: TextView? = null
    private var categoryButton: Button? = null
    private var minRatingButton: Button? = null
    private var maxRatingButton: Button? = null
    private var okButton: Button? = null
    private var editButton: Button? = null
    private var skipButton: Button? = null
    private var wikiButton: Button? = null
    private var syncHelper: ServerSync? = null
    private var question: Question? = null
    /**
     * Fixed language code used both to pick random questions and to count them for the progress
     * line.
     */
    private val language: String = "eng"

    private fun openWiki() {
        // Needs a loaded question, because the !! throws when the database returned none.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(question!!.wikiOrSearchUrl))
        startActivity(i)
    }

    private fun showCategoryPicker() {
        // The picker lists every category constant by name, so the list order follows the
        // declaration order of the categories.
        val categories = QuizEnums.values().map { it.name }.toTypedArray()
        val dialog = AlertDialog.Builder(this)
        // The click callback gives the index of the tapped row, which is cast to Int and used to
        // look up the name in the same array.
        dialog.setItems(categories) { _, item ->
            val number = item as Int
            val categoryName = categories[number]
            // The entry named "Custom" opens a free-text dialog instead of saving its own name as
            // the category.
            if (categoryName == "Custom") {
                showCustomCategoryDialog()
            } else {
                setCategory(categoryName)
            }
        }
        dialog.show()
    }

    private fun showCustomCategoryDialog() {
        val dialog = InputDialog()
        // The dialog closes on either button, and an empty category
        // is never saved.
        dialog.setTitles("CUSTOM CATEGORY", "")
        dialog.setListeners({
            val category = it as String
            if (Utils.isNonEmpty(category)) {
                setCategory(category)
                dialog.dismiss()
            }
        }, {
            dialog.dismiss()
        })
        dialog.setPrefill("")
        dialog.show(supportFragmentManager, null)
    }

    private fun showRatingPicker(callback: (Any?) -> Unit) {
        // Ratings are passed on as strings, for example tapping the third row hands "1200" to the
        // callback.
        val ratings = arrayOf("800", "1000", "1200", "1400", "1600", "1800", "2000", "2200", "2400")
        val dialog = AlertDialog.Builder(this)
        dialog.setItems(ratings) { _, item ->
            val number = item as Int
            val rating = ratings[number]
            callback(rating)
        }
        dialog.show()
    }

    private fun setCategory(category: String?) {
        // The category is set on the in-memory question first, then saved locally and shown on the
        // button, and only after that uploaded.
        question!!.category = category!!
        database!!.insertOrUpdateQuestion(question)
        categoryButton!!.text = category
        // The flag values passed to the upload are fixed here, and the completion callback only
        // posts an empty block to the UI thread.
        syncHelper!!.uploadQuestionAsync(question, true, false, false) {
            runOnUiThread { }
        }
    }

    private fun fetchFreshRatings() {
        // Sends the worker a single boolean flag and enqueues the work under the name
        // "fetchFreshRatings".
        val data = Data.Builder().putBoolean("FETCH_FRESH_RATINGS", true)
        SyncWorker.Companion.enqueue(this, data, "fetchFreshRatings")
    }

    private fun onCategoryClicked() {
        showCategoryPicker()
    }

    open fun setListeners() {
        okButton!!.setOnClickListener {
            // Marks the question with check state 1 and saves it before loadQuestion replaces the
            // field; in the other order the new question would be marked instead.
            question!!.checkState = 1
            database!!.insertOrUpdateQuestion(question)
            // A new random question is loaded right after saving, so approving moves straight on
            // to the next one.
            loadQuestion()
            updateViews()
        }
        categoryButton!!.setOnClickListener {
            onCategoryClicked()
        }
        editButton!!.setOnClickListener {
            openEditor()
        }
        wikiButton!!.setOnClickListener {
            openWiki()
        }
        minRatingButton!!.setOnClickListener {
            showRatingPicker {
                val rating = it as String
                // A new ServerSync is created for each pick instead of reusing syncHelper; the
                // boolean is true for the minimum button and false for the maximum button.
                ServerSync(this).setRating(question, true, rating, null)
            }
        }
        maxRatingButton!!.setOnClickListener {
            showRatingPicker {
                val rating = it as String
                ServerSync(this).setRating(question, false, rating, null)
            }
        }
    }

    /**
     * Replaces the settings object that onCreate creates, so a call made before onCreate is
     * overwritten there.
     */
    fun setCheckHelper(checkHelper: AppConfig?) {
        this.checkHelper = checkHelper
    }

    open fun updateGoneThroughText() {
        // The line shows the count for state 1, then the count for state 0, for example "eng:  12
        // / 30".
        val unreviewed = database!!.countQuestions(1, language)
        val reviewed = database!!.countQuestions(0, language)
        goneThroughText!!.text = language + ":  " + unreviewed.toString() + " / " + reviewed.toString()
    }

    open fun updateViews() {
        // With no question loaded, the views keep their current text and the progress line is not
        // refreshed either.
        if (question == null) {
            return
        }
        questionText!!.text = question!!.question
        correctText!!.text = question!!.correctAnswer
        wrongAnswer1Text!!.text = question!!.wrongAnswer1
        wrongAnswer2Text!!.text = question!!.wrongAnswer2
        wrongAnswer3Text!!.text = question!!.wrongAnswer3
        ratingText!!.text = question!!.rating.toString()
        categoryButton!!.text = question!!.category
        // Shows a placeholder when the category is empty, after the raw value was
        // already set above.
        if (!Utils.isNonEmpty(question!!.category)) {
            categoryButton!!.text = "NO CATEGORY"
        }
        updateGoneThroughText()
    }

    fun setQuestion(question: Question?) {
        this.question = question
    }

    fun openEditor() {
        // Opens the editor in edit mode with only the cloud id, so the editor has to look the
        // question up itself.
        val i = Intent(this, CreateQuestions::class.java)
        i.putExtra("EDIT", true)
        i.putExtra("CLOUD_ID", question!!.cloudId)
        startActivity(i)
    }

    /**
     * These getters expose the views, database, settings and question to subclasses and other
     * callers; they return null before onCreate has run.
     */
    fun getCategoryButton(): Button? {
        return categoryButton
    }

    fun getEditButton(): Button? {
        return editButton
    }

    fun getMaxRatingButton(): Button? {
        return maxRatingButton
    }

    fun getMinRatingButton(): Button? {
        return minRatingButton
    }

    fun getOkButton(): Button? {
        return okButton
    }

    fun getSkipButton(): Button? {
        return skipButton
    }

    fun getCheckHelper(): AppConfig? {
        return checkHelper
    }

    fun getDatabase(): DataSync? {
        return database
    }

    fun getLanguage(): String {
        return language
    }

    fun getQuestion(): Question? {
        return question
    }

    fun getCorrectText(): TextView? {
        return correctText
    }

    fun getGoneThroughText(): TextView? {
        return goneThroughText
    }

    fun getQuestionText(): TextView? {
        return questionText
    }

    fun getRatingText(): TextView? {
        return ratingText
    }

    fun getWrongAnswer1Text(): TextView? {
        return wrongAnswer1Text
    }

    fun getWrongAnswer2Text(): TextView? {
        return wrongAnswer2Text
    }

    fun getWrongAnswer3Text(): TextView? {
        return wrongAnswer3Text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.check)

        // Only enqueues work for SyncWorker, so it does not depend on the database
        // opened below.
        fetchFreshRatings()

        database = DataSync(this)
        // The database is opened before any query, since loadQuestion and the counts use it right
        // away.
        database!!.open()
        checkHelper = AppConfig(this)
        syncHelper = ServerSync(this)
        goneThroughText = findViewById<View>(R.id.txtGoneThrough) as TextView
        questionText = findViewById<View>(R.id.txtQuestion) as TextView
        correctText = findViewById<View>(R.id.txtCorrect) as TextView
        wrongAnswer1Text = findViewById<View>(R.id.txtWA1) as TextView
        wrongAnswer2Text = findViewById<View>(R.id.txtWA2) as TextView
        wrongAnswer3Text = findViewById<View>(R.id.txtWA3) as TextView
        ratingText = findViewById<View>(R.id.txtRating) as TextView
        categoryButton = findViewById<View>(R.id.btnCategory) as Button
        minRatingButton = findViewById<View>(R.id.btnMinRating) as Button
        maxRatingButton = findViewById<View>(R.id.btnMaxRating) as Button
        okButton = findViewById<View>(R.id.btnOK) as Button
        editButton = findViewById<View>(R.id.btnEdit) as Button
        skipButton = findViewById<View>(R.id.btnSkip) as Button
        wikiButton = findViewById<View>(R.id.btnWiki) as Button

        // Loading the question comes before updateViews, so the first screen already shows a
        // question and not empty views.
        loadQuestion()
        setListeners()
        updateViews()
    }

    public override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so the first call just reloads the question that was
        // just loaded.
        reloadQuestion()
    }

    open fun loadQuestion() {
        // Can return null when no question matches the language, and updateViews then leaves the
        // screen empty.
        question = database!!.loadRandomQuestion(language)
    }

    open fun reloadQuestion() {
        if (question != null) {
            // If the lookup returns null, for example because the question is gone, the field
            // becomes null and updateViews returns early, leaving the old text on screen.
            question = database!!.questionByCloudId(question!!.cloudId)
            updateViews()
        }
    }
}

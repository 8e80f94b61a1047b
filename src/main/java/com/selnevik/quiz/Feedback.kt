/*
 * Lets the user report a problem with one question. showReportDialog asks for confirmation, and
 * startFeedback launches the activity with the question's cloud id as the "cloud_id" extra.
 * onCreate looks that question up in an opened DataSync before showing its text and four answers,
 * and if no question is found the activity finishes before any view is bound. The send button
 * checks the description and builds one text from the cloud id, question text and description. It
 * sends that text through ServerSync only while the stored report count is under 500, then closes
 * the screen.
 */
package com.selnevik.quiz

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.selnevik.quiz.Helpers.Logger
import data.AppConfig
import data.AppSettings
import data.DataSync
import data.ServerSync
import model.Question
import ui.ConfirmDialog

/**
 * Screen that lets users report a mistake in a question.
 *
 * [showReportDialog] asks for confirmation and [startFeedback] opens this activity
 * for a given question.
 */
class Feedback : Activity() {

    /**
     * Created in onCreate; the send handler in bindViews reads its report count and records each
     * accepted report here.
     */
    var statsStore: AppConfig? = null
        private set
    private lateinit var questionStore: DataSync
    var question: Question? = null
        private set

    // ---------------------------------------------------------------------
    // Setup
    // ---------------------------------------------------------------------

    /**
     * Pulls the question to report out of the launch [Intent] and loads it from
     * [questionStore] using the embedded cloud_id. If the Intent doesn't carry an
     * id (or the lookup fails) the [question] field stays `null` and the caller
     * [onCreate] is expected to finish() rather than render an empty form.
     */
    private fun loadQuestion() {
        val intent = intent
        if (intent.hasExtra("cloud_id")) {
            // A missing or zero id yields 0, which the next check rejects along with negative ids,
            // so question stays null.
            val cloudId = intent.getLongExtra("cloud_id", 0L)
            if (cloudId > 0) {
                question = questionStore.getQuestionByCloudId(cloudId)
            }
        }
    }

    private fun bindViews() {
        val txtQuestion = findViewById<TextView>(R.id.txtQuestion)
        val txtAnswer1 = findViewById<TextView>(R.id.txtAnswer1)
        val txtAnswer2 = findViewById<TextView>(R.id.txtAnswer2)
        val txtAnswer3 = findViewById<TextView>(R.id.txtAnswer3)
        val txtAnswer4 = findViewById<TextView>(R.id.txtAnswer4)
        val edDescription = findViewById<EditText>(R.id.edDescription)
        val txtHeaderDescribe = findViewById<TextView>(R.id.txtHeaderDescribe)
        val btnSave = findViewById<TextView>(R.id.btnSendFeedback)
        val btnCancel = findViewById<TextView>(R.id.btnCancel)

        // These !! dereferences rely on onCreate returning before this call when question is null.
        txtQuestion.text = question!!.questionText
        txtAnswer1.text = question!!.answer1
        txtAnswer2.text = question!!.answer2
        txtAnswer3.text = question!!.answer3
        txtAnswer4.text = question!!.answer4

        // The light theme uses dark text, but the first answer keeps white text because it gets
        // its own background in both themes. The description field is recoloured only in this
        // branch.
        if (AppSettings.isLightTheme()) {
            txtQuestion.setTextColor(Color.BLACK)
            txtAnswer1.setTextColor(Color.WHITE)
            txtAnswer2.setTextColor(Color.BLACK)
            txtAnswer3.setTextColor(Color.BLACK)
            txtAnswer4.setTextColor(Color.BLACK)
            txtHeaderDescribe.setTextColor(Color.BLACK)

            btnSave.setBackgroundResource(R.color.lt_btn_rating)
            btnCancel.setBackgroundResource(R.color.lt_learnbtn_greyed)
            txtAnswer1.setBackgroundResource(R.color.lt_correct_d)
            edDescription.setBackgroundResource(R.color.lt_btn_recentq)
        } else {
            txtQuestion.setTextColor(Color.WHITE)
            txtAnswer1.setTextColor(Color.WHITE)
            txtAnswer2.setTextColor(Color.WHITE)
            txtAnswer3.setTextColor(Color.WHITE)
            txtAnswer4.setTextColor(Color.WHITE)
            txtHeaderDescribe.setTextColor(Color.WHITE)

            btnSave.setBackgroundResource(R.color.OrangeRed)
            btnCancel.setBackgroundResource(R.color.button2)
            txtAnswer1.setBackgroundResource(R.color.correct)
        }

        btnSave.setOnClickListener {
            val cloudSync = ServerSync(this)

            var txt = edDescription.text.toString()
            // Accepts text that Logger.isFilled passes, that is at least 10 characters long and
            // that contains a space: "wrong year" (10 chars) passes, while "wrongyear!" fails for
            // lack of a space.
            if (Logger.isFilled(txt) && txt.length >= 10 && txt.contains(" ")) {
                val question_cloud = question!!.cloudId
                var username = ""
                // trimIndent drops the blank first and last lines, so for cloud id 42 the final
                // text reads "Question_Cloud_id: 42\n /// Question: <text> ///\n\n<description>".
                val infoText = """
                Question_Cloud_id: $question_cloud

                """.trimIndent()
                val qText = infoText + " /// Question: " + question!!.questionText + " ///\n\n" + txt

                // Once the report count reaches 500 nothing is sent, yet recordFeedbackSent still
                // runs and the screen still closes with a toast.
                if (statsStore!!.reportCount < 500) {
                    cloudSync.sendFeedback(qText, username)
                }
                statsStore!!.recordFeedbackSent()

                // Only the toast text depends on connectivity; the screen finishes either way.
                if (Logger.isOnline(this))
                    Toast.makeText(this, getString(R.string.ThankYouForFeedback), Toast.LENGTH_SHORT)
                        .show()
                else
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
                finish()
            } else
                Toast.makeText(
                    this,
                    getString(R.string.PleaseDescribeTheMistake),
                    Toast.LENGTH_SHORT
                ).show()
        }

        btnCancel.setOnClickListener { finish() }
    }

    fun applyBlobBackground() {
        val blobView = findViewById<View>(R.id.rlBlobHolder)
        if (AppSettings.isLightTheme()) {
            blobView.setBackgroundResource(R.drawable.lt_gradient_weekly_challenge)
        } else {
            blobView.setBackgroundResource(R.drawable.gradient_question_sheet)
        }
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback)

        // The question store must be open before loadQuestion queries it, and loadQuestion must
        // run before bindViews, which dereferences question.
        statsStore = AppConfig(this)
        questionStore = DataSync(this)
        questionStore.open()

        applyBlobBackground()
        loadQuestion()
        if (question == null) {
            finish()
            return
        }
        bindViews()
    }

    companion object {
        fun showReportDialog(activity: Activity?, question: Question?) {
            val dialog = ConfirmDialog(activity, Logger.dialogTheme(activity))
            // activity and question are dereferenced with !!, so a null for either throws here and
            // the dialog is never shown.
            val msg = activity!!.getString(R.string.DoYouWantToReportQuestion)
            dialog.setMessage(
                msg,
                question!!.questionText,
                {
                    // Confirming launches the report screen and closes the dialog; cancelling only
                    // closes it.
                    startFeedback(activity, question)
                    dialog.dismiss()
                },
                { dialog.dismiss() }
            )
            dialog.setButtons(
                activity.getString(R.string.OK),
                activity.getString(R.string.Cancel)
            )
            dialog.show()
        }

        fun startFeedback(activity: Activity?, question: Question?) {
            val intent = Intent(activity, Feedback::class.java)
            // This key must match the "cloud_id" extra that loadQuestion reads.
            intent.putExtra("cloud_id", question!!.cloudId)
            activity!!.startActivity(intent)
        }
    }
}

/*
 * Shows a dialog where the user writes a report about one quiz question and sends it to the quiz
 * server. onCreate opens AppDatabase and looks the question up by the "cloud_id" argument; without
 * a positive id or a match, the dialog dismisses itself and onCreateView skips binding. The send
 * button validates the text, prefixes it with the question's cloud id and text, and hands it to
 * QuizServerClient. The companion functions either open the dialog directly or first ask for
 * confirmation through ConfirmDialogFragment.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.quiz.QuizQuestion
import app.quiz.ui2.ConfirmDialogFragment
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.QuizServerClient
import app.util.SettingsStore
import com.selnevik.quiz.R

class FeedbackDialog : DialogFragment() {
    // ** Dependencies **
    private var settings: SettingsStore? = null
    private var db: AppDatabase? = null
    private var question: QuizQuestion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = context?.let { SettingsStore(it) }
        // The database is opened before loadQuestion runs because loadQuestion dereferences db
        // with !! and would throw if it were still null.
        db =
                AppDatabase(context).apply { open() }
        loadQuestion()
        // A dismissal this early leaves question null, so onCreateView has to check it before
        // bindViews uses question!!.
        if (question == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_feedback_dialog,
            container, false
        )
        if (question == null) return view // dismissed in onCreate: nothing to bind
        applyBackground(view)
        bindViews(view)
        return view
    }

    private fun loadQuestion() {
        // With no arguments attached, no question is loaded, which makes onCreate dismiss.
        val args = arguments ?: return
        val bundle = requireArguments()
        if (bundle.containsKey("cloud_id")) {
            val questionCloudId = bundle.getLong("cloud_id", 0)
            // Only positive ids are looked up. A missing key reads as 0 and is ignored, as is a
            // negative id. If the lookup yields null, question stays null and the dialog closes
            // the same way.
            if (questionCloudId > 0) {
                question = db!!.questionByCloudId(questionCloudId)
            }
        }
    }

    private fun bindViews(view: View) {
        // Views
        val txtQuestion = view.findViewById<TextView>(R.id.txtQuestion)
        val correctAnswerTxt = view.findViewById<TextView>(R.id.txt_correct_answer)
        val wrong1Txt = view.findViewById<TextView>(R.id.txt_wrong_answer1)
        val wrong2Txt = view.findViewById<TextView>(R.id.txt_wrong_answer2)
        val wrong3Txt = view.findViewById<TextView>(R.id.txt_wrong_answer3)
        val edtFeedback = view.findViewById<EditText>(R.id.edit_comment)
        val txtBadQuestionTitle = view.findViewById<AppCompatTextView>(R.id.txt_bad_question_title)
        val btnSendFeedback = view.findViewById<View>(R.id.btnSendFeedback) as TextView
        val btnCancel = view.findViewById<View>(R.id.btnCancelFeedback) as TextView
        txtQuestion.text = question!!.question
        correctAnswerTxt.text = question!!.correctAnswer
        wrong1Txt.text = question!!.wrongAnswer1
        wrong2Txt.text = question!!.wrongAnswer2
        wrong3Txt.text = question!!.wrongAnswer3
        // In the light theme the correct answer keeps white text on a dim green background, and
        // the other texts turn black. The feedback field also gets a dim background there; the
        // dark theme leaves that field's background as it is.
        if (AppSettings.instance.isLightTheme()) {
            txtQuestion.setTextColor(Color.BLACK)
            correctAnswerTxt.setTextColor(Color.WHITE)
            wrong1Txt.setTextColor(Color.BLACK)
            wrong2Txt.setTextColor(Color.BLACK)
            wrong3Txt.setTextColor(Color.BLACK)
            txtBadQuestionTitle.setTextColor(Color.BLACK)
            btnSendFeedback.setBackgroundResource(R.color.button_background_round_dim)
            btnCancel.setBackgroundResource(R.color.button_background_round_red_dim)
            correctAnswerTxt.setBackgroundResource(R.color.button_background_round_green_dim)
            edtFeedback.setBackgroundResource(R.color.button_background_round_dim_1)
        } else {
            txtQuestion.setTextColor(Color.WHITE)
            correctAnswerTxt.setTextColor(Color.WHITE)
            wrong1Txt.setTextColor(Color.WHITE)
            wrong2Txt.setTextColor(Color.WHITE)
            wrong3Txt.setTextColor(Color.WHITE)
            txtBadQuestionTitle.setTextColor(Color.WHITE)
            btnSendFeedback.setBackgroundResource(R.color.button_background_round)
            btnCancel.setBackgroundResource(R.color.button_background_round_red)
            correctAnswerTxt.setBackgroundResource(R.color.button_background_round_green)
        }

        // Events
        btnSendFeedback.setOnClickListener { v: View ->
            sendFeedback(edtFeedback, v)
        }
        btnCancel.setOnClickListener { v: View ->
            onCancelClick(v)
        }
    }

    // ** Click Handling **
    private fun sendFeedback(feedbackEt: EditText, v: View) {
        var message: String
        // The client gets a new SettingsStore and a freshly opened AppDatabase rather than the
        // fields set in onCreate.
        val settings = SettingsStore(
            requireContext()
        )
        val db = AppDatabase(requireContext())
        db.open()
        val client = QuizServerClient(
            requireContext(),
            db, settings
        )
        message = feedbackEt.text.toString()
        // Rejects text that AppUtils.isNonEmpty refuses, that is shorter than 10 characters, or
        // that has no space. "bad" fails on length and "abcdefghijkl" fails for lack of a space,
        // while "typo in answer" passes.
        if (!AppUtils.isNonEmpty(message) || message.length < 10
            || !message.contains(" ")
        ) {
            Toast.makeText(
                requireContext(),
                getString(R.string.message_bad_feedback), Toast.LENGTH_SHORT
            ).show()
            return
        }
        // trimIndent drops the blank first and last lines and the indent, leaving
        // "Question_Cloud_id: 42\n" for cloud id 42. With question "Capital?" and text "typo in
        // answer", the message sent is "Question_Cloud_id: 42\n /// Question: Capital? ///\n\ntypo
        // in answer".
        message = """
             Question_Cloud_id: ${question!!.cloudId}

             """.trimIndent() + " /// Question: " + question!!.question + " ///\n\n" + message
        val feedbacksSent = settings.feedbacksSent
        // Sending stops once 500 reports have been counted, but the counter is still incremented
        // and a toast still shown after that.
        if (feedbacksSent < 500) client.sendFeedbackAsync(
            message,
            ""
        )
        settings.incrementFeedbacksSent()
        // The toast reflects only whether a connection exists right now, not whether the
        // asynchronous send succeeded.
        if (AppUtils.hasInternetConnection(requireContext())) {
            Toast.makeText(requireContext(), getString(R.string.message_feedback_sent), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(requireContext(), "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
        dismiss()
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    // ** Theme **
    fun applyBackground(view: View) {
        val root = view.findViewById<View>(R.id.rootItemLayout)
        if (AppSettings.instance.isLightTheme()) {
            root.setBackgroundResource(R.drawable.stars_light_v2)
        } else {
            root.setBackgroundResource(R.drawable.stars_dark_v2)
        }
    }

    /**
     * Committing the show transaction after the manager's state is saved would throw
     * IllegalStateException.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // If the state is saved, ignore the show request.
        if (!manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    companion object {
        private var FEEDBACK_TAG: String = "Feedback"

        fun showReportConfirmation(
            act: FragmentActivity?,
            question: QuizQuestion?
        ) {
            // The confirmation is titled with the report message and shows the question text; its
            // confirm action opens the feedback dialog for the same question. Both act and
            // question must be non-null, or the !! throws.
            ConfirmDialogFragment.companion.showDialog(
                act!!, act.getString(R.string.message_report_question),
                question!!.question,
                act.getString(R.string.label_report),
                act.getString(R.string.label_cancel), {
                    showFeedbackDialog(
                        act,
                        question
                    )
                }, null, true
            )
        }

        fun showFeedbackDialog(
            act: FragmentActivity?,
            question: QuizQuestion?
        ) {
            val feedbackDialog = FeedbackDialog()
            val bundle = Bundle()
            // The cloud id is the only state passed on. A question whose cloud id is not positive
            // gives a dialog that dismisses itself in onCreate.
            bundle.putLong("cloud_id", question!!.cloudId)
            feedbackDialog.arguments = bundle
            val fragmentManager = act!!.supportFragmentManager
            feedbackDialog.show(fragmentManager, dialogTag)
        }

        val dialogTag: String
            get() = FEEDBACK_TAG
    }
}

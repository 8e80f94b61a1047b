/*
 * Shows a dialog-styled activity with one question's answer and the rating change it caused. The
 * question is found through the "q_cloudID" intent extra. If none is found, onCreate finishes
 * before any layout is inflated. Otherwise the views are bound, and the buttons, content and text
 * colours are set up, in that order. The content includes the share of people who answered and the
 * stored rating record. The answer, report-error and dismiss views get TouchHighlightListener
 * handlers. These open the question details, start feedback for this question, or close the
 * dialog. A touch outside the window records the time and finishes.
 */
package com.selnevik.quiz.UI

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.selnevik.quiz.Feedback
import com.selnevik.quiz.R
import com.selnevik.quiz.Helpers.Logger
import data.AppConfig
import data.AppSettings
import data.DataSync
import dialogs.DialogHandler
import listeners.TouchHighlightListener
import model.Question
import model.RatingRecord
import kotlin.math.roundToInt

class QuestionSheetDialog : Activity() {

    private var reportErrorButton: TextView? = null
    private var questionText: TextView? = null
    private var answerText: TextView? = null
    private var mainLayout: View? = null
    /**
     * Null until loadQuestion finds a match; populateViews dereferences it with !!, so it runs
     * only after onCreate has checked for null.
     */
    private var question: Question? = null
    private lateinit var dataHelper: DataSync
    private var percentCorrectText: TextView? = null
    private var ratingChangeExplanationText: TextView? = null
    private var oldRatingText: TextView? = null
    private var oldRatingDescrText: TextView? = null
    private var questionRatingText: TextView? = null
    private var questionRatingDescrText: TextView? = null
    private var ratingChangeText: TextView? = null
    private var ratingChangeDescrText: TextView? = null
    private var dismissButton: TextView? = null
    private var questionEloText: TextView? = null

    /**
     * When the extra is absent, question stays null and onCreate closes the dialog.
     */
    private fun loadQuestion() {
        val playIntent = intent
        if (playIntent.hasExtra("q_cloudID")) {
            val qCloudID = playIntent.getLongExtra("q_cloudID", 0)
            question = dataHelper.findQuestionByCloudId(qCloudID)
        }
    }

    // Let touches outside the dialog pass through and be reported to onTouchEvent
    private fun setupWindow() {
        val window = window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
    }

    /**
     * Every id here must exist in dialog_question_sheet, because casting a missing view to the
     * non-null TextView type throws.
     */
    fun bindViews() {
        questionText = findViewById(R.id.txtQuestion) as TextView
        answerText = findViewById(R.id.txtAnswer) as TextView
        percentCorrectText = findViewById(R.id.txtPercentCorrect) as TextView
        ratingChangeExplanationText = findViewById(R.id.txtRatingChangeExplanation) as TextView
        oldRatingText = findViewById(R.id.txtOldRating) as TextView
        oldRatingDescrText = findViewById(R.id.txtOldRatingDescr) as TextView
        questionRatingText = findViewById(R.id.txtQuestionRating) as TextView
        questionRatingDescrText = findViewById(R.id.txtQuestionRatingDescr) as TextView
        ratingChangeText = findViewById(R.id.txtRatingChange) as TextView
        ratingChangeDescrText = findViewById(R.id.txtRatingChangeDescr) as TextView
        reportErrorButton = findViewById(R.id.btnReportError) as TextView
        dismissButton = findViewById(R.id.btnDismiss) as TextView
        questionEloText = findViewById(R.id.txtQuestionEloExpl) as TextView
        mainLayout = findViewById<View>(R.id.mainll1)
    }

    fun getQuestion(): Question? {
        return question ?: null
    }

    /**
     * Chooses three colour resources for the theme: a normal one for the report button, one for
     * the answer, and a pressed one shared by all three listeners.
     */
    fun setupButtons() {
        val buttonColor: Int
        val answerColor: Int
        val pressedColor: Int

        if (AppSettings.isWeeklyChallenge()) {
            buttonColor = R.color.lt_question_sheet_button
            answerColor = R.color.lt_correct_d
            pressedColor = R.color.lt_button_pressed
        } else {
            buttonColor = R.color.question_sheet_button
            answerColor = R.color.question_sheet_answer
            pressedColor = R.color.selector
        }

        // The report button and the answer always get white text; applyTextColors does not touch
        // either of them.
        reportErrorButton?.setTextColor(Color.WHITE)
        answerText?.setTextColor(Color.WHITE)
        answerText?.setBackgroundResource(answerColor)
        reportErrorButton?.setBackgroundResource(buttonColor)

        reportErrorButton?.setOnTouchListener(
            TouchHighlightListener(
                {
                    Logger.log("ON CLICK")

                    Feedback.startFeedback(this@QuestionSheetDialog, getQuestion())
                }, buttonColor, pressedColor)
        )

        // The dismiss button uses light grey as its normal colour in both themes.
        val grey2Color = R.color.LightGrey2
        dismissButton?.setOnTouchListener(
            TouchHighlightListener(
                {
                    finish()
                }, grey2Color, pressedColor
            )
        )

        answerText?.setOnTouchListener(
            TouchHighlightListener(
                {
                    // Details open only when a question was loaded; otherwise the tap does
                    // nothing.
                    if (getQuestion() != null) {
                        getQuestion()?.let { DialogHandler.showDetails(this@QuestionSheetDialog, it) }
                    }
                }, answerColor, pressedColor
            )
        )

    }

    /**
     * The weekly challenge uses black text on its gradient; the normal sheet uses white.
     */
    fun applyTextColors() {
        val textColor: Int

        if (AppSettings.isWeeklyChallenge()) {
            mainLayout?.setBackgroundResource(R.drawable.lt_gradient_weekly_challenge)
            textColor = Color.BLACK
        } else {
            mainLayout?.setBackgroundResource(R.drawable.gradient_question_sheet)
            textColor = Color.WHITE
        }

        questionText?.setTextColor(textColor)
        percentCorrectText?.setTextColor(textColor)
        ratingChangeExplanationText?.setTextColor(textColor)
        oldRatingText?.setTextColor(textColor)
        oldRatingDescrText?.setTextColor(textColor)
        questionRatingText?.setTextColor(textColor)
        questionRatingDescrText?.setTextColor(textColor)
        ratingChangeText?.setTextColor(textColor)
        ratingChangeDescrText?.setTextColor(textColor)
        dismissButton?.setTextColor(textColor)
        questionEloText?.setTextColor(textColor)
    }

    /**
     * Requires a non-null question. Fields without a rating record keep whatever text the layout
     * gives them.
     */
    fun populateViews() {
        questionText?.text = question!!.text
        answerText?.text = question!!.answer

        // For example, percentAnswered 42 gives "42 " followed by the PercentOfPeopleHaveAnswered
        // string.
        var percentExplTxt =
            question!!.percentAnswered.toString() + " " + getString(R.string.PercentOfPeopleHaveAnswered)
        if (AppSettings.isFrench()) {
            percentExplTxt =
                "Il " + question!!.percentAnswered.toString() + " " + getString(R.string.PercentOfPeopleHaveAnswered)
        }

        percentCorrectText?.text = percentExplTxt
        // The rating record is looked up by the question's cloudId, and the rating views are
        // filled only if one exists.
        val rr = dataHelper.findRatingRecord(question!!.cloudId)

        rr?.let { it ->
            oldRatingText?.text = it.ratingText
            questionRatingText?.text = it.oldQuestionRating.toString()
            ratingChangeText?.text = it.ratingChangeText

            Logger.log("rrr oldUserRating " + it.oldUserRating)
            Logger.log("rrr oldQuestionRating " + it.oldQuestionRating)
            Logger.log("rrr ratingChange " + it.ratingChange)

            // The default description shows the rounded K factor, so kFactor 31.6 gives "(K=32)".
            // The branches below may replace it.
            var ratingChangeDescrTxt =
                getString(R.string.RatingChange) + " (K=" + it.kFactor.roundToInt() + ")"
            ratingChangeDescrText?.text = ratingChangeDescrTxt

            // Explain why the rating change was capped for users below the default rating
            if (it.oldUserRating < RatingRecord.defaultRating()) {
                // The Diff>400 label is used when the ratings differ by more than 400 either way.
                // For example, a user at 1100 below the default facing a question at 1600: 1600 -
                // 400 = 1200 > 1100.
                if (it.oldQuestionRating - 400 > it.oldUserRating) {
                    ratingChangeDescrTxt =
                        getString(R.string.RatingChange) + " (" + getString(R.string.Diff) + ">400)"
                    ratingChangeDescrText?.text = ratingChangeDescrTxt
                } else if (it.oldQuestionRating + 400 < it.oldUserRating) {
                    ratingChangeDescrTxt =
                        getString(R.string.RatingChange) + " (" + getString(R.string.Diff) + ">400)"
                    ratingChangeDescrText?.text = ratingChangeDescrTxt
                } else if (it.oldQuestionRating - 2.0 == it.ratingDelta ||
                    it.oldQuestionRating + 2.0 == it.ratingDelta
                ) {
                    // Reached when ratingDelta equals the question's old rating plus or minus 2.0;
                    // the label then reads "Min: 2".
                    ratingChangeDescrTxt = getString(R.string.RatingChange) +
                            " (" +
                            getString(R.string.Min) +
                            ": " +
                            2.0.roundToInt().toString() +
                            ")"
                    ratingChangeDescrText?.text = ratingChangeDescrTxt
                }
            }

            Logger.log("play!!.wasSeen " + it.wasSeen)
            Logger.log("play!!.repeatedIncorrect " + it.repeatedIncorrect)
            // The Repeated marker is appended to whichever description was set last, whatever the
            // user's rating.
            if (it.repeatedIncorrect || it.wasSeen) {
                ratingChangeDescrText?.text = ratingChangeDescrText?.text.toString() +
                        "(" +
                        getString(R.string.Repeated) +
                        ")"
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataHelper = DataSync(this)
        dataHelper.initialize()
        val config = AppConfig(this)
        window.setBackgroundDrawableResource(android.R.color.transparent)

        // The question is loaded before any layout, so an early finish inflates nothing.
        loadQuestion()

        if (question == null) {
            finish()
            // The return keeps the rest of onCreate from touching unbound views.
            return
        } else {
            setupWindow()

            setContentView(R.layout.dialog_question_sheet)
            bindViews()

            // All three calls depend on bindViews having filled the view fields first.
            setupButtons()
            populateViews()
            applyTextColors()
        }
    }

    public override fun onPause() {
        Logger.log("onPause")

        super.onPause()

        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onResume() {
        Logger.log("onResume")
        super.onResume()

        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    // A touch outside the dialog closes it
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b: Boolean
        if (MotionEvent.ACTION_OUTSIDE == event.action) {
            Logger.log("TTTTTTTTTTTTTT")
            // The close time is stored in AppSettings before the activity finishes.
            AppSettings.setLastTouchTime(java.lang.System.currentTimeMillis())
            finish()
            b = true
        } else {
            b = super.onTouchEvent(event)
        }
        return b
    }

    /**
     * This replaces the layout whose background applyTextColors sets; it has effect only before
     * onCreate calls applyTextColors.
     */
    fun setMainll1(r1: View?) {
        mainLayout = r1
    }
}

/*
 * Builds one results-list row for an answered question. It inflates the row layout and picks one
 * of three modes: image question, image answers, or plain text. It then shuffles the four answers
 * into the four answer text views and colors the correct answer and the player's pick. Each answer
 * view is registered with a ResultTextViews instance along with its answer index, so the view
 * matching the given verdict can be looked up after the shuffle. The binder holds only the
 * activity and an inflater, so one instance can bind any number of rows, as
 * ResultsPanel.showResults does.
 */
package app.quiz.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.achievement.QuestionListView
import app.dialog.FeedbackDialog
import app.quiz.QuizQuestion
import app.quiz.Submission
import app.quiz.ui2.ResultTextViews
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppSettings
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.selnevik.quiz.R

/**
 * Binds one answer row for the results panel. The four answers are placed
 * into the four answer views in random order.
 */
class AnswerRowBinder(
        /** Host activity for layout inflation and the row's touch handlers. */
        private val activity: FragmentActivity
) {

    /**
     * Built once from the activity and reused for every row this binder inflates.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    fun getActivity(): FragmentActivity {
        return activity
    }

    /**
     * Inflate and bind a single quiz_layout row for [question] with
     * [answerGiven] highlighting.
     *
     * @param context used for the Glide image requests and color lookups.
     */
    fun bindRow(
            question: QuizQuestion,
            answerGiven: Submission.Verdict,
            highlight: Boolean,
            context: Context
    ): View {

        // Inflated without a parent; the caller must add the returned view to its own container,
        // as ResultsPanel.showResults does.
        val v = inflater.inflate(R.layout.quiz_layout, null)
        val question_tv = v.findViewById<TextView>(R.id.question)
        val iv_question = v.findViewById<ImageView>(R.id.iv_question)
        val et_imgTitle_question = v.findViewById<TextView>(R.id.et_img_title_question)

        val iv_corA = v.findViewById<ImageView>(R.id.iv_cor_a)
        val iv_wa1 = v.findViewById<ImageView>(R.id.iv_wa1)
        val iv_wa2 = v.findViewById<ImageView>(R.id.iv_wa2)
        val iv_wa3 = v.findViewById<ImageView>(R.id.iv_wa3)

        val a1W = v.findViewById<TextView>(R.id.answer)
        val a2W = v.findViewById<TextView>(R.id.answer2)
        val a3W = v.findViewById<TextView>(R.id.answer3)
        val a4W = v.findViewById<TextView>(R.id.answer4)

        val tv_timeout = v.findViewById<TextView>(R.id.tvTimeout)
        val ll_question = v.findViewById<View>(R.id.llQFragQuestion)

        // Each branch sets the visibility of every mode-dependent view, so the result never
        // depends on the layout's default visibilities.
        if (question.isImageQuestion) {

            question_tv.visibility = View.GONE
            iv_question.visibility = View.VISIBLE

            iv_wa1.visibility = View.GONE
            iv_wa2.visibility = View.GONE
            iv_wa3.visibility = View.GONE
            iv_corA.visibility = View.GONE

            a1W.visibility = View.VISIBLE
            a2W.visibility = View.VISIBLE
            a3W.visibility = View.VISIBLE
            a4W.visibility = View.VISIBLE

            // The caption below the question image is shown only when the question has one;
            // otherwise it stays hidden.
            if (question.hasImageQuestion()) {
                AppUtils.logDebug("ppp hasImgTitleQ " + question.imageTitleQuestion)
                et_imgTitle_question.text = question.imageTitleQuestion
                et_imgTitle_question.visibility = View.VISIBLE
            } else {
                et_imgTitle_question.visibility = View.GONE
            }
            Glide.with(context).load(question.questionImageUrl).fitCenter().placeholder(R.drawable.bg_rect_white_filled_white).into(iv_question)

        } else if (question.isImageRevision) {
            question_tv.visibility = View.VISIBLE
            iv_question.visibility = View.GONE

            et_imgTitle_question.visibility = View.GONE

            iv_wa1.visibility = View.VISIBLE
            iv_wa2.visibility = View.VISIBLE
            iv_wa3.visibility = View.VISIBLE
            iv_corA.visibility = View.VISIBLE

            a1W.visibility = View.GONE
            a2W.visibility = View.GONE
            a3W.visibility = View.GONE
            a4W.visibility = View.GONE
            Glide.with(context).load(question.correctAnswerImageUrl).fitCenter().placeholder(R.drawable.bg_rect_white_filled_white).into(iv_corA)
            Glide.with(context).load(question.wrongAnswer1ImageUrl).fitCenter().placeholder(R.drawable.bg_rect_white_filled_white).into(iv_wa1)
            Glide.with(context).load(question.wrongAnswer2ImageUrl).fitCenter().placeholder(R.drawable.bg_rect_white_filled_white).into(iv_wa2)
            Glide.with(context).load(question.wrongAnswer3ImageUrl).fitCenter().placeholder(R.drawable.bg_rect_white_filled_white).into(iv_wa3)

        } else {
            question_tv.visibility = View.VISIBLE
            iv_question.visibility = View.GONE
            et_imgTitle_question.visibility = View.GONE

            iv_wa1.visibility = View.GONE
            iv_wa2.visibility = View.GONE
            iv_wa3.visibility = View.GONE
            iv_corA.visibility = View.GONE

            a1W.visibility = View.VISIBLE
            a2W.visibility = View.VISIBLE
            a3W.visibility = View.VISIBLE
            a4W.visibility = View.VISIBLE
        }

        // Set in every mode, even when the question text view has just been hidden.
        question_tv.text = question.question

        // Fill for the correct answer: the correct color normally, the timeout color when the
        // verdict is TimeOut, so the right answer still stands out after no answer was given.
        var resWrong = R.color.bg_oval_shape_correct
        if (answerGiven === Submission.Verdict.TimeOut) {
            resWrong = R.color.bg_oval_shape_timeout
        }
        // Backgrounds are cleared so that only the views chosen below get a colored fill.
        a1W.setBackgroundResource(0)
        a2W.setBackgroundResource(0)
        a3W.setBackgroundResource(0)
        a4W.setBackgroundResource(0)
        question_tv.setTextColor(Color.WHITE)

        val rtvs = ResultTextViews()

        val arAN = mutableListOf<Int>()

        // This runs before the answers are placed, so the white text later set on the correct
        // answer overrides this color.
        if (highlight) {
            var colorNormal = ContextCompat.getColor(context, R.color.answer_result_normal_color)
            if (AppSettings.instance.isLightTheme()) {
                colorNormal = ContextCompat.getColor(context, R.color.answer_result_normal_color_light_theme)
            }
            question_tv.setTextColor(colorNormal)
            a1W.setTextColor(colorNormal)
            a2W.setTextColor(colorNormal)
            a3W.setTextColor(colorNormal)
            a4W.setTextColor(colorNormal)
        }

        // Answer indices: 0 = correct, 1..3 = wrong answers. Each following
        // view draws again until an index not used yet comes up.

        // First answer view
        var nRand = AppUtils.randomInRange(0, 3)
        // arAN holds the answer indices already placed. For example, if this draw is 2, the next
        // loop redraws until it gets something other than 2, say 0. The fourth view's loop keeps
        // drawing until the one remaining index comes up, so the four views end with four
        // different indices.
        arAN.add(nRand)
        when (nRand) {
            // Only the first view also calls setCorrectView or setWa1View, in addition to the
            // setViewAt call made for every view.
            0 -> {
                rtvs.setCorrectView(a1W)
                a1W.text = question.correctAnswer
                a1W.setBackgroundResource(resWrong)
                a1W.setTextColor(Color.WHITE)
            }
            1 -> {
                rtvs.setWa1View(a1W)
                a1W.text = question.wrongAnswer1
            }
            2 -> a1W.text = question.wrongAnswer2
            3 -> a1W.text = question.wrongAnswer3
        }
        // setViewAt gets the view, its answer index and its 1-based position; the later getViewFor
        // lookup depends on all four of these calls.
        rtvs.setViewAt(a1W, nRand, 1)

        // Second answer view
        while (arAN.contains(nRand)) {
            nRand = AppUtils.randomInRange(0, 3)
        }
        arAN.add(nRand)
        when (nRand) {
            0 -> {
                a2W.text = question.correctAnswer
                a2W.setBackgroundResource(resWrong)
                a2W.setTextColor(Color.WHITE)
            }
            1 -> a2W.text = question.wrongAnswer1
            2 -> a2W.text = question.wrongAnswer2
            3 -> a2W.text = question.wrongAnswer3
        }
        rtvs.setViewAt(a2W, nRand, 2)

        // Third answer view
        while (arAN.contains(nRand)) {
            nRand = AppUtils.randomInRange(0, 3)
        }
        arAN.add(nRand)
        when (nRand) {
            0 -> {
                a3W.text = question.correctAnswer
                a3W.setBackgroundResource(resWrong)
                a3W.setTextColor(Color.WHITE)
            }
            1 -> a3W.text = question.wrongAnswer1
            2 -> a3W.text = question.wrongAnswer2
            3 -> a3W.text = question.wrongAnswer3
        }
        rtvs.setViewAt(a3W, nRand, 3)

        // Fourth answer view
        while (arAN.contains(nRand)) {
            // By the fourth view only one index is left, so this loop may need many draws before
            // it hits it.
            nRand = AppUtils.randomInRange(0, 3)
        }
        arAN.add(nRand)
        when (nRand) {
            0 -> {
                a4W.text = question.correctAnswer
                a4W.setBackgroundResource(resWrong)
                a4W.setTextColor(Color.WHITE)
            }
            1 -> a4W.text = question.wrongAnswer1
            2 -> a4W.text = question.wrongAnswer2
            3 -> a4W.text = question.wrongAnswer3
        }
        rtvs.setViewAt(a4W, nRand, 4)

        // Looked up only after all four views are registered. When the verdict is not Correct and
        // a view is found, it gets the wrong fill, while the correct answer keeps its own fill, so
        // both show at once.
        var givenView = rtvs.getViewFor(answerGiven)
        if (answerGiven !== Submission.Verdict.Correct && givenView != null) {
            givenView.setBackgroundResource(R.color.bg_oval_shape_wrong)
            givenView.setTextColor(Color.WHITE)
        }

        // On a timeout the row shows the no_answer string in parentheses; otherwise the label is
        // removed from the layout.
        if (answerGiven === Submission.Verdict.TimeOut) {
            val ets = "(" + activity.getString(R.string.no_answer) + ")"
            tv_timeout.visibility = View.VISIBLE
            tv_timeout.text = ets
        } else {
            tv_timeout.visibility = View.GONE
        }

        // The first callback opens the question in QuestionListView; the second offers to report
        // a mistake in it.
        ll_question.setOnTouchListener(TouchFeedbackListener(
                {
                    QuestionListView.showQuestion(activity, question)
                },
                0,
                R.color.backgroundRippleLight,
                {
                    FeedbackDialog.showReportConfirmation(activity, question)
                }
        ))

        // Tablet-sized screens get larger question text; other sizes keep the size from the
        // layout.
        if (AppSettings.instance.isTabletSize()) {
            question_tv.textSize = 18f
        }

        return v
    }
}

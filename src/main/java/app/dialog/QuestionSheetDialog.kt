/*
 * Shows the details of one quiz question in a dialog fragment. onCreate opens the database and
 * looks the question up by the cloud id in the arguments, and dismisses the dialog when nothing is
 * found. onCreateView then inflates the layout and calls bindViews first, because
 * applyTouchListeners, bindQuestion, showRatingHeader and applyThemeColors all work through the
 * nullable view fields that bindViews fills. bindQuestion picks one of three layouts for the
 * question and adds rating text from the question's latest attempt. The question field is read
 * with non-null assertions everywhere, so those methods must run only after a successful lookup.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.R
import app.achievement.QuestionListView
import app.quiz.QuestionAttempt
import app.quiz.QuizQuestion
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppDatabase
import app.util.AppSettings
import app.util.DifficultyFormatter
import app.util.QuizServerClient
import app.util.SettingsStore
import com.bumptech.glide.Glide
import kotlin.math.roundToInt

@SuppressLint("StaticFieldLeak")

class QuestionSheetDialog : DialogFragment() {

    /**
     * Set only in onCreate from the database; while it is null onCreateView skips all binding,
     * because the binders dereference it with !!.
     */
    private var question: QuizQuestion? = null
    private var imageView: ImageView? = null
    private var nameText: TextView? = null
    private var titleText: TextView? = null
    private var subTitleText: TextView? = null
    private var scoreText: TextView? = null
    private var labelText: TextView? = null
    private var detailText: TextView? = null
    private var timeText: TextView? = null
    private var explainButton: TextView? = null
    private var shareButton: TextView? = null
    private var smallImageView: ImageView? = null
    private var toolbarTitle: TextView? = null
    /**
     * Opened in onCreate and used both for the lookup there and for the latest-attempt query in
     * bindQuestion.
     */
    private var database: AppDatabase? = null
    private var hintText: String = ""
    private var language: String = "eng"

    private var settings: SettingsStore? = null

    companion object {
        /**
         * Readable from outside but assignable only inside this class.
         */
        var TAG = "QuestionSheetDlg"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = context?.let { SettingsStore(it) }
        // The database must be opened before questionByCloudId is called just below.
        database = AppDatabase(context)
        database!!.open()

        if (arguments != null) {
            val inParams = requireArguments()
            // Without the "q_cloudID" key, or with no arguments at all, question stays null and
            // the check below dismisses the dialog.
            if (inParams.containsKey("q_cloudID")) {
                val id = inParams.getLong("q_cloudID")
                question = database!!.questionByCloudId(id)
            }
        }
        if (question == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    @SuppressLint("NonConstantResourceId", "ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.question_details_bs, container, false)
        if (question == null) return view // dismissed in onCreate: nothing to bind
        // bindViews must come first, since the three calls after it only reach views through the
        // fields it sets.
        bindViews(view)
        applyTouchListeners()
        bindQuestion()

        // In demo mode the toolbar shows the difficulty header instead. The cloud id label ends up
        // hidden on both branches, because showRatingHeader also hides it.
        if (AppSettings.instance.isDemoMode) {
            toolbarTitle?.visibility = View.VISIBLE
            showRatingHeader()
        } else {
            titleText?.visibility = View.VISIBLE
            toolbarTitle?.visibility = View.GONE
            cloudLabel?.visibility = View.GONE
        }
        // Runs last so the theme text colors cover views made visible by either branch.
        applyThemeColors()
        return view
    }

    /**
     * Each `as TextView` cast throws ClassCastException if the layout's view with that id is of
     * another type.
     */
    fun bindViews(view: View) {
        imageView = view.findViewById(R.id.imageviewSheet)
        smallImageView = view.findViewById(R.id.imageviewSmallSheet)
        toolbarTitle = view.findViewById(R.id.headerSheet) as TextView
        nameText = view.findViewById(R.id.nameSheet) as TextView
        explainButton = view.findViewById(R.id.buttonExplainSheet) as TextView
        titleText = view.findViewById(R.id.titleText) as TextView
        subTitleText = view.findViewById(R.id.subtitleText) as TextView
        scoreText = view.findViewById(R.id.scoreText) as TextView
        timeText = view.findViewById(R.id.timeText) as TextView
        labelText = view.findViewById(R.id.labelText) as TextView
        detailText = view.findViewById(R.id.detailText) as TextView
        shareButton = view.findViewById(R.id.buttonShareSheet) as TextView
        closeButton = view.findViewById(R.id.buttonCloseSheet) as TextView
        cloudLabel = view.findViewById(R.id.questionIdLabel) as TextView
        dividerView = view.findViewById(R.id.divider1)
        panelA = view.findViewById(R.id.panelA)
        panelB = view.findViewById(R.id.panelB)
    }

    /**
     * Chooses one of three layouts. For an image question the question text is the image path and
     * the answer goes on the explain button. For an image revision the answer is the image path
     * and the question text goes in the name field. Otherwise both are shown as text.
     */
    fun bindQuestion() {
        if (question!!.isImageQuestion) {
            smallImageView?.visibility = View.GONE
            imageView?.visibility = View.VISIBLE
            nameText?.visibility = View.GONE
            explainButton?.visibility = View.VISIBLE
            explainButton?.text = question!!.correctAnswer
            val imageUrl =
                QuizServerClient.served("https://media-bucket.example/${question!!.question}")
            Glide.with(
                requireContext()
            ).load(imageUrl)
                .fitCenter()
                .placeholder(R.drawable.noimage)
                .into(
                    imageView!!
                )
        } else if (question!!.isImageRevision) {
            smallImageView?.visibility = View.VISIBLE
            imageView?.visibility = View.GONE
            nameText?.visibility = View.VISIBLE
            explainButton?.visibility = View.GONE
            nameText?.text = question!!.question
            val imageUrl =
                QuizServerClient.served("https://media-bucket.example/${question!!.correctAnswer}")
            Glide.with(
                requireContext()
            ).load(imageUrl)
                .fitCenter()
                .placeholder(R.drawable.noimage)
                .into(
                    smallImageView!!
                )
        } else {
            smallImageView?.visibility = View.GONE
            imageView?.visibility = View.GONE
            nameText?.visibility = View.VISIBLE
            explainButton?.visibility = View.VISIBLE
            nameText?.text = question!!.question
            explainButton?.text = question!!.correctAnswer
        }

        // title with the share of opponents
        var title = question!!.percentCorrectText + " " + getString(R.string.of_opponents)
        if (AppSettings.instance.isItalian) {
            // In Italian the same text gets the article "Il " in front.
            title = "Il " + question!!.percentCorrectText + " " + getString(R.string.of_opponents)
        }
        titleText?.text = title

        // last rating log of this question
        val log = database!!.lastAttemptForQuestion(question!!.cloudId)

        // With no logged attempt, the score, label and detail views keep their layout defaults.
        if (log != null) {
            scoreText?.text = log.questionRating.toString()
            labelText?.text = log.formatRatingChange()

            var formatQuestionRating = getString(R.string.new_question_set)
            // The default detail shows the K factor rounded to an integer, so a kFactor of 31.6
            // gives "(K=32)".
            formatQuestionRating += " (K=" + log.kFactor.roundToInt() + ")"
            detailText?.text = formatQuestionRating
            // Users at or above the high rating limit always keep the K-factor text. Only users
            // below it can get one of the overrides below.
            if (log.userRating < QuestionAttempt.getHighRatingLimit()) {
                // The differential note applies when the ratings are more than 400 apart. Example:
                // question 1900 and user 1450 gives 1500 > 1450, so it applies.
                if (log.questionRating - 400 > log.userRating) {
                    formatQuestionRating = getString(R.string.new_question_set)
                    formatQuestionRating += " (" + getString(R.string.differential) + ">400)"
                    detailText?.text = formatQuestionRating
                } else if (log.questionRating + 400 < log.userRating) {
                    formatQuestionRating = getString(R.string.new_question_set)
                    formatQuestionRating += " (" + getString(R.string.differential) + ">400)"
                    detailText?.text = formatQuestionRating
                } else if (log.questionRating - 2.0 == log.newUserRating || log.questionRating + 2.0 == log.newUserRating) {
                    formatQuestionRating = getString(R.string.new_question_set)
                    formatQuestionRating += " (" + getString(R.string.goregularlystart) + ": " + 2.0.roundToInt() + ")"
                    detailText?.text = formatQuestionRating
                }
            }

            // append the review note for repeated or already seen questions
            if (log.isRepeatedIncorrect || log.isWasSeen) {
                // Appends to whatever detail text was set above, directly after it with no space.
                var formatQuestionDetail = detailText?.text.toString()
                formatQuestionDetail += "(" + getString(R.string.review_previous) + ")"
                detailText?.text = formatQuestionDetail
            }
        }
    }

    /**
     * These fields are declared down here but, like the fields above, are filled by bindViews.
     */
    private var closeButton: TextView? = null
    private var cloudLabel: TextView? = null
    private var dividerView: View? = null
    private var panelA: View? = null
    private var panelB: View? = null

    /**
     * Chooses the normal and pressed background resources for the current theme. Each button then
     * gets a TouchFeedbackListener built from its action, its normal background and the shared
     * pressed background.
     */
    fun applyTouchListeners() {

        var sBg: Int
        var eBg: Int
        var pressedBg: Int

        if (AppSettings.instance.isLightTheme) {
            sBg = R.color.share_button_light
            eBg = R.color.explain_button_light
            pressedBg = R.color.button_pressed_light
        } else {
            sBg = R.color.share_button_dark
            eBg = R.color.explain_button_dark
            pressedBg = R.color.button_pressed_dark
        }

        // Set Button actions
        shareButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        explainButton?.setTextColor(Color.WHITE)
        explainButton?.setBackgroundResource(eBg)
        // set background button accordingly
        shareButton?.setBackgroundResource(sBg)

        shareButton?.setOnTouchListener(
            TouchFeedbackListener({
                // The question is passed as the nullable field without any check.
                FeedbackDialog.showReportConfirmation(
                    requireActivity(),
                    question
                )
            },
                sBg,
                pressedBg)
        )

        closeButton?.setOnTouchListener(
            TouchFeedbackListener({ dismiss() },
                R.color.blue,
                pressedBg)
        )

        explainButton?.setOnTouchListener(
            TouchFeedbackListener({
                // This is the only action that checks for a null question before using it.
                if (question != null) {
                    QuestionListView.linkOpener.openWikiLink(
                        requireActivity(),
                        question!!
                    )
                }
            },
                eBg,
                pressedBg)
        )
    }

    /**
     * Called only in demo mode. It hides both panels, puts the formatted difficulty of the
     * question's rating in the toolbar, and removes the name field's top margin.
     */
    fun showRatingHeader() {
        panelA?.visibility = View.GONE
        panelB?.visibility = View.GONE
        titleText?.visibility = View.VISIBLE
        cloudLabel?.visibility = View.GONE
        toolbarTitle?.text = DifficultyFormatter.Companion.format(
            question!!.rating,
            requireActivity()
        )
        // The cast assumes nameText sits in a LinearLayout. The params are assigned back so that
        // the view lays itself out again with the new margin.
        val params = nameText!!.layoutParams as LinearLayout.LayoutParams
        params.topMargin = 0
        nameText?.layoutParams = params
    }

    /**
     * Uses a black text color and light divider for the light theme, and white text with a dark
     * divider otherwise. The same color is applied to every text view except the two action
     * buttons, which applyTouchListeners styles.
     */
    fun applyThemeColors() {
        val textColor: Int
        if (AppSettings.instance.isLightTheme) {
            dividerView?.setBackgroundResource(R.drawable.sheet_background_light)
            textColor = Color.BLACK
        } else {
            dividerView?.setBackgroundResource(R.drawable.sheet_background_dark)
            textColor = Color.WHITE
        }
        nameText?.setTextColor(textColor)
        titleText?.setTextColor(textColor)
        subTitleText?.setTextColor(textColor)
        scoreText?.setTextColor(textColor)
        timeText?.setTextColor(textColor)
        labelText?.setTextColor(textColor)
        detailText?.setTextColor(textColor)
        closeButton?.setTextColor(textColor)
        cloudLabel?.setTextColor(textColor)
        toolbarTitle?.setTextColor(textColor)
    }

    fun getQuestion(): QuizQuestion? {
        return question
    }

    /**
     * After the FragmentManager has saved its state, committing the show transaction would throw
     * IllegalStateException, so the call does nothing then.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved) {
            return
        }
        super.show(manager, tag)
    }
}

/*
 * Shows the end-of-game results inside the game's secondary banner. show() inflates the results
 * layout into that banner, looks up the child views, then sets up the action button, background,
 * margins and colors, and reveals the banner view that closes the panel. Later calls fill in the
 * content: showResults adds one AnswerRowBinder row per answer, updateFmr fills the score block
 * from a ResultSummary, and the setStats variants write the stats line. These calls read the view
 * references that show() stores, so they must run after it. hide() empties the banner and clears
 * isVisible, and show() must run again for the panel to reappear.
 */
package app.quiz.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.quiz.PlayerStats
import app.quiz.PlayerStats2
import app.quiz.QuizAnswer
import app.quiz.ui2.BlobBackground
import app.quiz.ui2.BlobOverlay
import app.quiz.ui2.QuestionViewBinder
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppSettings
import app.util.AppUtils
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R

/**
 * Results panel inflated into the game's results container. Shows one row per
 * answered question, the player's stats and the score summary.
 *
 * Owns its own scratch references (rootLayout, container, tv* views) — they are
 * set by [show] and read by [showResults] / [applyColors] / etc.
 */
class ResultsPanel(
        /** Game whose activity and views the panel uses. */
        private val logic: GameLogic
) {

    /**
     * The banner container taken from logic.secondaryBanner; the results layout is inflated into
     * it and hide() empties it.
     */
    private var rootLayout: LinearLayout? = null

    private var container: LinearLayout? = null
    private var tvTitle: TextView? = null
    private var tvStatsTitle: TextView? = null
    private var tvTheyHaveLabel: TextView? = null
    private var tvHaveLabel: TextView? = null
    private var tvDrawLabel: TextView? = null
    private var tvRematchQuestion: TextView? = null
    private var inviteFriend: TextView? = null
    private var cornerView: View? = null
    private var placeholderView: View? = null

    /**
     * True from the end of show() until hide(); only this class can change it.
     */
    var isVisible: Boolean = false
        private set

    private val inflater = LayoutInflater.from(logic.act)

    /**
     * Removing the children drops the inflated results, so the next show() inflates a fresh copy.
     */
    fun hide() {
        rootLayout?.removeAllViews()
        rootLayout?.visibility = View.GONE
        cornerView?.visibility = View.GONE
        isVisible = false
    }

    /**
     * Called by the action button's listener from setupInviteButton; with no offline match, only
     * the hide takes place.
     */
    fun resetLogic() {
        // The rematch's questions take the screen, so these results go first.
        hide()
        logic.offlineMatch?.inviteFriend()
    }

    fun show() {

        val parent = logic.secondaryBanner
        rootLayout = parent

        // Because attachToRoot is true, inflate returns the parent itself, so bindViews searches
        // the whole banner for the result views.
        val inflated = inflater.inflate(R.layout.v_screen_game_results_2, parent!!, true) as ViewGroup
        rootLayout!!.visibility = View.VISIBLE

        // bindViews must run first, because setupInviteButton and the later steps dereference the
        // views it stores.
        bindViews(inflated)
        setupInviteButton()
        applyBackground()
        updateMargins()
        applyColors()

        showCorrectResult()

        // The banner view acts as a close control: a tap calls onCornerClicked, which hides the
        // panel along with this view.
        cornerView = logic.bannerView
        cornerView?.visibility = View.VISIBLE
        cornerView?.setOnClickListener { view -> this@ResultsPanel.onCornerClicked(view) }

        isVisible = true
    }

    private fun bindViews(inflated: ViewGroup) {
        container = inflated.findViewById<View>(R.id.llMatchfoundView) as LinearLayout
        tvHaveLabel = inflated.findViewById<View>(R.id.tvResultsStats) as TextView
        tvStatsTitle = inflated.findViewById<View>(R.id.tvResultsTitle) as TextView
        tvRematchQuestion = inflated.findViewById(R.id.tvResultsHeader)
        tvDrawLabel = inflated.findViewById(R.id.tvResultsFooter)
        tvTheyHaveLabel = inflated.findViewById(R.id.tvResultsScore)
        inviteFriend = inflated.findViewById(R.id.btnAction)
        placeholderView = inflated.findViewById(R.id.tvResultsDetails)
    }

    private fun showCorrectResult() {

        val correct = logic.act.getString(R.string.ResultCorrect)
        var colorNormal = ContextCompat.getColor(logic.act, R.color.answer_result_normal_color)
        if (AppSettings.instance.isLightTheme()) {
            colorNormal = ContextCompat.getColor(logic.act, R.color.answer_result_normal_color_light_theme)
        }
        QuestionViewBinder.bindActivity(logic.act, correct, colorNormal
        ) { hide() }

    }


    /**
     * Replace the panel's results container contents with one row per [QuizAnswer].
     * Per-row markup and highlighted answer styling live in [AnswerRowBinder].
     */
    fun showResults(results: ArrayList<QuizAnswer>) {

        AppUtils.logDebug("sss results size: " + results.size)
        // Throws if show() has not run yet, since container is still null; each answer's question
        // must also be non-null.
        container!!.removeAllViews()
        val binder = AnswerRowBinder(logic.act)

        // Rows are added in list order, each with highlighting turned on and the activity passed
        // as the context.
        for (answer in results) {
            container!!.addView(binder.bindRow(answer.question!!, answer.answerGiven, true, logic.act))
        }

    }

    fun applyBackground() {
        if (AppSettings.instance.isLightTheme()) {
            BlobOverlay.Companion.applyGradient(logic.act, rootLayout)
        } else {
            BlobBackground.Companion.applyTo(logic.act, rootLayout)
        }
    }

    fun setupInviteButton() {
        // The button background depends on the theme; a touch runs resetLogic, with the invite
        // drawable passed to TouchFeedbackListener.
        val normalBg = if (AppSettings.instance.isLightTheme()) R.color.dialogButtonBackgroundColorLightTheme else R.color.dialogButtonBackgroundColor
        inviteFriend!!.setOnTouchListener(TouchFeedbackListener({ this@ResultsPanel.resetLogic() }, normalBg, R.drawable.ic_menu_invite))
    }

    fun updateFmr(fmr: ResultSummary, noBox: Boolean) {
        // With noBox set, only the details placeholder is hidden, and the score texts keep
        // whatever they held before.
        if (noBox) {
            placeholderView?.visibility = View.GONE
            return
        }

        // An invalid summary hides only the score line; footer and detail keep their earlier text.
        if (!fmr.isValid) {
            tvRematchQuestion?.visibility = View.GONE
            return
        }

        placeholderView?.visibility = View.VISIBLE
        tvRematchQuestion?.visibility = View.VISIBLE
        // For example, 7 correct out of 10 gives "7   :   10", and the three spaces on each side
        // are part of the shown text.
        val score = fmr.correctCount.toString() + "   :   " + fmr.totalCount.toString()

        tvRematchQuestion?.text = score

        tvDrawLabel?.text = fmr.footer
        tvTheyHaveLabel?.text = fmr.detail
    }

    /**
     * For example, wins 3, games 5 and percentage 60 give "3", the R.string.right text, "5 (60%)".
     * The percentage is shown as passed in and is not computed here.
     */
    fun setStats(wins: Int, games: Int, percentage: Int) {
        var line = wins.toString() + " "
        line += logic.act.getString(R.string.right) + " "
        line += games.toString()
        line += " ("
        line += percentage.toString()
        line += "%)"
        tvHaveLabel!!.text = line

    }

    /**
     * Pulls a `(wins, games, percentage)` triple out of [PlayerStats2] and
     * renders it via [setStats].
     */
    fun setStatsFromPlayerStats2(ps: PlayerStats2) {
        setStats(ps.countSuccess, ps.totalQuestions, ps.percentCorrect)
    }

    /**
     * Same as [setStatsFromPlayerStats2] for [PlayerStats] objects.
     */
    fun setStatsFromPlayerStats(ps: PlayerStats) {
        setStats(ps.wins, ps.games, ps.percentage)
    }

    /**
     * The theme color is chosen twice: first for the title and stats texts, then again for the
     * score texts, alongside the button background.
     */
    fun applyColors() {

        var colorNormal = ContextCompat.getColor(logic.act, R.color.answer_result_normal_color)

        if (AppSettings.instance.isLightTheme())
            colorNormal = ContextCompat.getColor(logic.act, R.color.answer_result_normal_color_light_theme)
        tvTitle?.setTextColor(colorNormal)
        tvHaveLabel?.setTextColor(colorNormal)
        tvStatsTitle?.setTextColor(colorNormal)

        // The blue-border background is set first and replaced with the black-border one in the
        // light theme.
        rootLayout?.setBackgroundResource(R.drawable.state_press_blue_border_menu_backgound)
        if (AppSettings.instance.isLightTheme()) {
            rootLayout?.setBackgroundResource(R.drawable.state_press_black_border_menu_backgound)

        }
        colorNormal = ContextCompat.getColor(logic.act, R.color.answer_result_normal_color)
        var rippleBg = R.color.dialogButtonBackgroundColor
        if (AppSettings.instance.isLightTheme()) {
            colorNormal = ContextCompat.getColor(logic.act, R.color.answer_result_normal_color_light_theme)
            rippleBg = R.color.dialogButtonBackgroundColorLight
        }
        tvRematchQuestion?.setTextColor(colorNormal)
        tvDrawLabel?.setTextColor(colorNormal)
        tvTheyHaveLabel?.setTextColor(colorNormal)
        inviteFriend?.setTextColor(Color.WHITE)
        inviteFriend?.setBackgroundResource(rippleBg)
    }

    /**
     * Each margin is a dp value chosen by screen size and orientation, added to the game screen's
     * matching inset. Top and bottom keep gs.insetPadding except in portrait on large or small
     * screens. For example, a large screen in portrait gives 25 dp on the sides and 50 dp on top
     * and bottom, each plus its inset.
     */
    fun updateMargins() {

        val gs = logic.gameScreen!!
        var margTopBottom = gs.insetPadding
        var margLeftRight: Int = 0
        val act = logic.act
        if (AppUtils.isLargeScreen(act)) {
            if (AppUtils.isLandscape(act)) {
                margLeftRight = AppUtils.dpToPixels(act, 70)
            } else {
                margLeftRight = AppUtils.dpToPixels(act, 25)
                margTopBottom = AppUtils.dpToPixels(act, 50)
            }
        } else if (AppUtils.isSmallScreen(act)) {
            if (AppUtils.isLandscape(act)) {
                margLeftRight = AppUtils.dpToPixels(act, 20)
            } else {
                margLeftRight = AppUtils.dpToPixels(act, 0)
                margTopBottom = AppUtils.dpToPixels(act, 20)
            }
        } else {
            if (AppUtils.isLandscape(act)) {
                margLeftRight = AppUtils.dpToPixels(act, 40)
            } else {
                margLeftRight = AppUtils.dpToPixels(act, 20)

            }
        }

        // The cast requires the banner's parent to be a ConstraintLayout, and the params object is
        // changed in place.
        val lp = rootLayout!!.layoutParams as ConstraintLayout.LayoutParams
        lp.leftMargin = gs.leftInset + margLeftRight
        lp.rightMargin = gs.rightInset + margLeftRight
        lp.topMargin = gs.topInset + margTopBottom
        lp.bottomMargin = gs.bottomInset + margTopBottom
    }

    /**
     * The view argument is ignored; any tap on the banner view closes the panel.
     */
    private fun onCornerClicked(v: View) {
        hide()
    }

    /**
     * Values for the round-summary block, handed to [updateFmr]. If [isValid]
     * is false, [updateFmr] hides the score row.
     */
    class ResultSummary {
        /**
         * updateFmr reads only detail, footer and the two counts; title and subtitle are carried
         * but not read there.
         */
        var title: String = ""
        var subtitle: String? = ""
        var detail: String = ""
        var footer: String = ""
        var correctCount: Int = 0
        var totalCount: Int = 0

        /**
         * The defaults of 0 and 0 count as valid, so an untouched summary shows "0   :   0"; only
         * a negative count makes it invalid.
         */
        val isValid: Boolean
            get() = totalCount >= 0 && correctCount >= 0
    }
}

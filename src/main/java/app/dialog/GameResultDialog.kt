/*
 * Builds an end-of-game result panel, shows it inside the game's banner area and stores the high
 * score. Construction inflates the layout, binds the banner container and paints a radial gradient
 * background. Callers then call setResult before show, which fills the texts, wires the buttons
 * and fades the container and banner view in. The settings store from GameLogic is shared: showing
 * compares the score with the stored high score, then saves the score if it is greater. hide fades
 * both views out and turns banner taps into a no-op.
 */
package app.dialog

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.quiz.ui2.ConfirmDialogFragment
import app.quiz.ui2.TouchFeedbackListener
import app.quiz.ui2.ViewFader
import app.util.AppSettings
import app.util.AppUtils
import app.util.SettingsStore
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.MGame.GameViewController
import com.selnevik.quiz.R

/**
 * show game result
 */
class GameResultDialog(private val logic: GameLogic,
                       private val onCloseDialog: (Any?) -> Unit) {

    /**
     * Inflated once during construction; every show re-adds this same view instead of inflating a
     * new one.
     */
    var layout: RelativeLayout? = null
        private set
    private var container: ViewGroup? = null
    private var inflater: LayoutInflater
    val scores: SettingsStore
    /**
     * Stays empty until setResult; updateTextViews only sets the result text for three exact
     * values.
     */
    private var result = ""
    private var score: Long = 0
    private var gradientStartColor: Int
    private var gradientEndColor: Int
    var isShown: Boolean = false
        private set

    init {

        // Throws at construction if GameLogic has no settings.
        scores = logic.settings!!
        gradientStartColor = Color.argb(255, 152, 20, 20)
        // The end colour is derived from the start colour, so changing the start colour changes
        // both ends of the gradient.
        gradientEndColor = AppUtils.scaleInt(gradientStartColor, 85f)
        inflater = LayoutInflater.from(logic.act)
        setup()
    }

    fun setResult(result: String, score: Long) {
        this.result = result
        this.score = score
    }

    /**
     * Needs layout and container to be non-null. Texts are filled before buttons because
     * updateTextViews may store a new high score that setupButtons then reads. For example, with a
     * stored 0 and a score of 500, the reset button ends up visible.
     */
    fun show() {
        updateTextViews()
        setupButtons()

        // Clearing first detaches the layout from an earlier show, since Android refuses to add a
        // view that still has a parent.
        container!!.removeAllViews()
        container!!.addView(layout)
        ViewFader.INSTANCE.showWithFadeIn(container, 600)
        ViewFader.INSTANCE.showWithFadeIn(logic.bannerView, 600)
        isShown = true

        // Replaces the hide-only banner listener from bindContainer, so a tap now also calls
        // onCloseDialog.
        setCloseListener()

    }

    private fun setup() {
        if (!AppUtils.isNonEmpty(result))
            hide()

        inflateLayout()
        bindContainer()
        applyBackground()

    }

    fun inflateLayout() {
        // Inflated without a parent; it is attached only when show adds it to the container.
        layout = inflater.inflate(R.layout.dialog_gameshow_success, null) as RelativeLayout
    }

    private fun bindContainer() {
        container = logic.bannerLayout
        inflater = LayoutInflater.from(logic.act)

        // Until show runs, a banner tap only hides the views.
        logic.bannerView
                ?.setOnClickListener { hide() }
    }

    private val gradientColors: IntArray
        get() = intArrayOf(gradientStartColor, gradientEndColor)

    fun createGradient(): GradientDrawable {

        val bg = GradientDrawable(GradientDrawable.Orientation.BR_TL, gradientColors)
        bg.gradientType = GradientDrawable.RADIAL_GRADIENT
        // The centre is given as fractions of the bounds, so a y of 1.5 places it below the bottom
        // edge. The radius is 2.6 times the oriented height.
        bg.setGradientCenter(0.5f, 1.5f)
        bg.gradientRadius = AppUtils.getOrientedHeight(logic.act) * 2.6f

        return bg
    }

    fun applyBackground() {
        AppUtils.logDebug("setThisBackground")

        val view = layout?.findViewById<RelativeLayout>(R.id.dialog_gameshow_success_layout)
        setBackground(createGradient(), view)

    }

    fun setBackground(bg: GradientDrawable, view: View?) {
        // Throws if the layout lacks the gradient target view.
        view!!.background = bg
    }

    fun hide() {
        ViewFader.INSTANCE.hideWithFadeOut(container, 400)
        ViewFader.INSTANCE.hideWithFadeOut(logic.bannerView, 400)
        isShown = false

        // The banner keeps a listener, but it now does nothing.
        restoreCloseListener()
    }

    private fun restoreCloseListener() {
        if (logic.bannerView == null) return
        logic.bannerView!!
                .setOnClickListener { _ -> }
    }

    private fun updateTextViews() {

        AppUtils.logDebug("setTextViews score $score")

        val view = layout!!

        val txtResult = view.findViewById<TextView>(R.id.success_result)
        val txtScore = view.findViewById<TextView>(R.id.txtScore)
        val txtHighscoreMsg = view.findViewById<TextView>(R.id.success_highscorecaption)

        val appSettings = AppSettings.instance
        // The tablet check wins over small phone. The small-phone branch resizes only two views
        // and uses dip, leaving the caption at its layout size.
        if (appSettings.isTabletSize) {
            txtResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtHighscoreMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        } else if (appSettings.isSmallPhone) {
            txtResult.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            txtScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }

        // Any other result value leaves whatever text the view already had.
        if (result == "SUCCESS") {
            txtResult.text = logic.act.getString(R.string.Congratulation)
        } else if (result == "TAKEMONEY") {
            txtResult.text = logic.act.getString(R.string.CopongMon)
        } else if (result == "FAILURE") {
            txtResult.text = logic.act.getString(R.string.Sorry)
        }
        val viewController = GameViewController
        val valueInMoneyFormat = viewController.formatPrice(score)
        txtScore.text = valueInMoneyFormat

        val strHighScore: String
        val isHighScore: Boolean

        val highScore = scores.highScore
        // The comparison is strict. With a stored 1000 and a score of 1000, the else branch shows
        // the stored value in parentheses.
        if (score > highScore) {
            strHighScore = logic.act.getString(R.string.cong_you_have_new_highscore)
            isHighScore = true
        } else {
            strHighScore = logic.act.getString(R.string.yesterday) + ": " + viewController.formatPrice(highScore)
            isHighScore = false
        }

        if (isHighScore) {
            txtHighscoreMsg.text = strHighScore
        } else {
            val strScoreForComparison = "($strHighScore)"
            txtHighscoreMsg.text = strScoreForComparison
        }
        txtHighscoreMsg.visibility = View.VISIBLE

        // Runs after the comparison, so the caption reflects the old high score.
        scores.setHighScoreIfGreater(score)

    }

    private fun setupButtons() {
        val view = layout!!

        val btnJump = view.findViewById<TextView>(R.id.success_jump)
        val btnRetry = view.findViewById<TextView>(R.id.btn_retry)
        val btnReset = view.findViewById<TextView>(R.id.success_cancel)

        btnJump.setOnTouchListener(TouchFeedbackListener(
                { this.showGame() },
                R.color.light_creme,
                R.color.menu_round_inner_color))

        btnRetry.setOnTouchListener(TouchFeedbackListener(
                { this.retry() },
                R.color.light_creme,
                R.color.menu_round_inner_color))

        btnReset.setOnTouchListener(TouchFeedbackListener(
                { this.confirmResetHighscore() },
                R.color.light_creme,
                R.color.menu_round_inner_color))

        // There is nothing to reset while the stored high score is zero.
        if (scores.highScore == 0L) {
            btnReset.visibility = View.GONE
        } else {
            btnReset.visibility = View.VISIBLE
        }

        val appSettings = AppSettings.instance
        if (appSettings.isTabletSize) {
            btnReset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            btnJump.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            btnRetry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }

    }

    private fun retry() {
        // If gameShowHelper is null the restart is skipped, but the dialog still hides.
        logic.gameShowHelper?.restartEndless()
        hide()
    }

    private fun showGame() {
        // The mode is set before the controller starts.
        logic.setGameMode(GameLogic.GameMode.GameShow)
        logic.gameShowHelper?.gameShowController?.start()
        hide()
    }

    private fun confirmResetHighscore() {

        val title = logic.act.getString(R.string.QuestionResetHighscore)

        val viewController = GameViewController
        val yesterday = viewController.formatPrice(scores.highScore)

        // The high score is formatted before the dialog opens, so the message shows the value that
        // the positive action will clear.
        ConfirmDialogFragment.companion.showDialog(logic.act, title, yesterday, logic.act.getString(R.string.ResetHighScore2), logic.act.getString(R.string.No), { this.onResetHighscoreConfirmed() }, null, true)
    }

    private fun onResetHighscoreConfirmed() {
        // updateTextViews stores the shown score if it is greater, so it runs before the reset,
        // and the reset before setupButtons so the reset button is hidden. The caption it shows is
        // hidden below.
        updateTextViews()
        scores.resetHighScore()
        setupButtons()

        // The caption was built against the old high score, so it is hidden after the reset.
        val view = layout!!
        val txtHighscoreMsg = view.findViewById<TextView>(R.id.success_highscorecaption)
        txtHighscoreMsg.visibility = View.GONE

    }

    private fun setCloseListener() {
        // Unlike restoreCloseListener, this throws if bannerView is null.
        this.logic.bannerView!!
                .setOnClickListener {
                    hide()
                    onCloseDialog(null)
                }
    }

}

/*
 * Builds a five-option game menu once at construction, then shows it inside the banner container
 * just below the score view and hides it again. Construction inflates the root, binds the five
 * text and layout pairs, makes a banner click hide the menu, and applies theme colors and
 * background. show() adds text sizes, option backgrounds and touch actions, swaps the root into
 * the container, positions it and fades in both the container and the banner. After show(), a
 * banner click hides the menu and calls onCloseDialog with null. Each option stops the active game
 * and hides the menu before switching mode, and isShown records whether show or hide ran last.
 */
package app.dialog

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.achievement.CategoryPanel
import app.quiz.ui2.TouchFeedbackListener
import app.quiz.ui2.ViewFader
import app.util.AppSettings
import app.util.SettingsStore
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R

class GameMenu(
    val logic: GameLogic,
    private val onCloseDialog: (Any?) -> Unit,
) {

    /**
     * These lateinit views are only assigned in bindViews, which runs from init; reading them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var optionOneText: TextView

    private lateinit var optionTwoText: TextView

    private lateinit var optionThreeText: TextView

    private lateinit var optionFourText: TextView

    private lateinit var optionFiveText: TextView

    private lateinit var optionOneLayout: LinearLayout

    private lateinit var optionTwoLayout: LinearLayout

    private lateinit var optionThreeLayout: LinearLayout

    private lateinit var optionFourLayout: LinearLayout

    private lateinit var optionFiveLayout: LinearLayout

    private var container: RelativeLayout? = null

    var isShown: Boolean = false
        private set

    /**
     * Construction throws NullPointerException if getSettings() returns null.
     */
    private val settings: SettingsStore = logic.getSettings()!!

    private var labelText: String = ""

    private var inflater: LayoutInflater = LayoutInflater.from(logic.activity)

    private lateinit var root: LinearLayout

    private var animDurationMs = 200

    /**
     * Runs after the property initializers above it, so inflater is already set when initialize
     * inflates the layout.
     */
    init {
        initialize()
    }

    private fun applyTextSizes() {
        // The chosen size, 22 on tablets and 16 otherwise, is applied in dp units.
        val textSp = if (AppSettings.instance.isTabletSize()) 22f else 16f
        optionOneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSp)
        optionTwoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSp)
        optionThreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSp)
        optionFourText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSp)
        optionFiveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSp)
    }

    fun applyMenuTextColors() {
        val textColor = if (AppSettings.instance.isLightTheme()) Color.BLACK else Color.WHITE
        optionOneText.setTextColor(textColor)
        optionTwoText.setTextColor(textColor)
        optionThreeText.setTextColor(textColor)
        optionFourText.setTextColor(textColor)
        optionFiveText.setTextColor(textColor)
    }

    fun applyBackground() {
        if (AppSettings.instance.isLightTheme()) {
            // Picks one of two background resources for the menu root depending on the theme.
            root.setBackgroundResource(2131034113)
        } else {
            root.setBackgroundResource(2131034953)
        }
    }

    // Places the menu right below the score view once it has been laid out
    fun positionMenu() {
        val mainCounterView =
            logic.scoreBar.getScoreView()
        // Posting waits until after the score view's pending layout, so its on-screen position and
        // height are final; with no score view the menu stays unpositioned.
        mainCounterView?.post { positionHeaderBelow(mainCounterView, this) }
    }

    fun inflateLayout() {
        // Inflated without a parent, so the root has no layout params until positionHeaderBelow
        // assigns them.
        root = inflater.inflate(2131427434, null) as LinearLayout
    }

    private fun bindViews() {
        // Taken from the banner container at construction; show() dereferences it with !!, so it
        // must be non-null by then.
        container = logic.bannerContainer
        inflater = LayoutInflater.from(logic.activity)
        optionOneText = root.findViewById(R.id.MenuTextView1)
        optionTwoText = root.findViewById(R.id.MenuTextView2)

        optionThreeText = root.findViewById(R.id.MenuTextView3)

        optionFourText = root.findViewById(R.id.MenuTextView4)
        optionFiveText = root.findViewById(R.id.MenuTextView5)

        optionOneLayout = root.findViewById(R.id.Menu1)
        optionTwoLayout = root.findViewById(R.id.Menu2)
        optionThreeLayout = root.findViewById(R.id.Menu3)
        optionFourLayout = root.findViewById(R.id.Menu4)
        optionFiveLayout = root.findViewById(R.id.Menu5)


        // This first listener only hides the menu; show() replaces it with one that also calls
        // onCloseDialog.
        logic.bannerView?.setOnClickListener {
            onBackgroundClick(it)
        }
    }

    private fun onBackgroundClick(view: View) {
        hide()
    }

    private fun initialize() {
        inflateLayout()
        bindViews()
        applyMenuTextColors()
        applyBackground()
    }


    private fun onCloseClick(view: View) {
        hide()
        onCloseDialog(null)
    }

    private fun onMultiplayerClick() {
        stopActiveGame()
        logic.setGameMode(GameLogic.GameMode.Multiplayer)
        hide()
        logic.syncGamesProgress()
    }

    /**
     * This option sets no game mode; it only opens the match dialog after stopping the game.
     */
    private fun onOfflineClick() {
        stopActiveGame()
        hide()
        logic.openMatchDialog()
    }

    private fun onGameShowClick() {
        stopActiveGame()
        hide()
        logic.setGameMode(GameLogic.GameMode.GameShow)
        // The game show starts only if both the helper and its controller are non-null.
        logic.getGameShowHelper()?.gameShowController?.start()
    }

    private fun onTwentyQuestionsClick() {
        stopActiveGame()
        hide()
        logic.setGameMode(GameLogic.GameMode.TwentyQuestions)
        logic.getGameShowHelper()?.endlessQuizController?.prepareQuestions()
    }

    // The category list: a row starts category play (GameActions.selectCategory).
    private fun onCategoriesClick() {
        stopActiveGame()
        hide()
        // The panel receives the same close callback, so closing it reports through onCloseDialog.
        CategoryPanel(logic, onCloseDialog).show()
    }

    private fun noOp(view: View) {

    }

    /**
     * Run first by every option, so the question controller is reset and the answer listener
     * cleared before any mode changes.
     */
    private fun stopActiveGame() {
        logic.questionController?.reset()
        logic.setAnswerListener(null)
        logic.scoreBar.update()
    }

    private fun applyOptionStyles() {
        // The option background follows the theme, while the second resource is fixed; both go to
        // each TouchFeedbackListener together with that row's action, in order: multiplayer,
        // offline, game show, twenty questions, categories.
        val bgId = if (AppSettings.instance.isLightTheme()) 2131165900 else 2131034168
        val overlayId = 2131165893
        optionOneLayout.setBackgroundResource(bgId)
        optionTwoLayout.setBackgroundResource(bgId)
        optionThreeLayout.setBackgroundResource(bgId)
        optionFourLayout.setBackgroundResource(bgId)
        optionFiveLayout.setBackgroundResource(bgId)
        optionOneLayout.setOnTouchListener(TouchFeedbackListener({ onMultiplayerClick() }, bgId, overlayId))
        optionTwoLayout.setOnTouchListener(TouchFeedbackListener({ onOfflineClick() }, bgId, overlayId))
        optionThreeLayout.setOnTouchListener(TouchFeedbackListener({ onGameShowClick() }, bgId, overlayId))
        optionFourLayout.setOnTouchListener(TouchFeedbackListener({ onTwentyQuestionsClick() }, bgId, overlayId))
        optionFiveLayout.setOnTouchListener(TouchFeedbackListener({ onCategoriesClick() }, bgId, overlayId))
    }

    private fun setCloseListener() {
        // Throws if bannerView is null, unlike the safe calls used elsewhere.
        logic.bannerView!!.setOnClickListener { onCloseClick(it) }
    }

    private fun clearCloseListener() {
        // After hide, banner clicks are still consumed but do nothing.
        logic.bannerView?.setOnClickListener { noOp(it) }
    }

    fun show() {
        applyTextSizes()
        applyOptionStyles()
        // Removing all views first lets a repeated show() re-add the same root, since addView
        // throws if the child already has a parent.
        container!!.removeAllViews()
        container!!.addView(root)
        positionMenu()
        ViewFader.INSTANCE.showWithFadeIn(container, animDurationMs)
        ViewFader.INSTANCE.showWithFadeIn(logic.bannerView, animDurationMs)
        logic.bannerView?.setBackgroundResource(2131034199)
        isShown = true
        setCloseListener()
    }

    fun hide() {
        ViewFader.INSTANCE.hideWithFadeOut(container, animDurationMs)
        ViewFader.INSTANCE.hideWithFadeOutCallback(logic.bannerView, animDurationMs) {
            // The banner's background is switched back only after its fade-out completes.
            logic.bannerView?.setBackgroundResource(2131034198)
        }
        isShown = false
        clearCloseListener()
    }

    /**
     * The menu is aligned to the parent's top-left corner, so the two margins act as x and y
     * offsets.
     */
    fun createLayoutParams(leftMargin: Int, topMargin: Int): RelativeLayout.LayoutParams {
        val props = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        props.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        props.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        props.leftMargin = leftMargin
        props.topMargin = topMargin

        return props
    }

    /**
     * Example: a score view at screen position (40, 120) with a height of 60 gives a left margin
     * of 40 and a top margin of 180. These are screen coordinates, used directly as margins within
     * the container.
     */
    private fun positionHeaderBelow(view: TextView, menu: GameMenu) {
        val viewPos = IntArray(2)
        view.getLocationOnScreen(viewPos)
        val xPos = viewPos[0]
        val yPos = viewPos[1] + view.height
        menu.root.layoutParams = menu.createLayoutParams(xPos, yPos)
    }
}

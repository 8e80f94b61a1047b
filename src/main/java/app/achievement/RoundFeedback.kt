/*
 * Shows a short result message over the game layout between rounds, then fades it away and brings
 * the game row and answer bar back. show() hides the game row and takes three number views from
 * CounterViews, of which only the top one stays visible. It styles the views, fills the top one
 * with a string resource and the player count, fades it in and starts the timed sequence. The
 * steps run on a main-looper Handler: at 600 ms the logic is asked to show question 0, and at 1500
 * ms the text fades out over 600 ms. About 600 ms later the game row and answer bar fade back in.
 */
package app.achievement

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.quiz.ui2.ViewFader
import app.scores.CounterViews
import app.util.AppSettings
import app.util.AppUtils
import app.util.TypefaceCache
import com.selnevik.quiz.MGame.GameLogic
import kotlinx.coroutines.launch

class RoundFeedback(
    val logic: GameLogic,
    private val container: ConstraintLayout?,
) {
    /**
     * One value serves four roles: the delay before clearLogicState, the fade-out length, the wait
     * before endFlash and the fade-in length for the game row and answer bar. It is an Int, so it
     * is converted to Long wherever postDelayed needs it.
     */
    private val flashDelayMs = 600
    /**
     * Measured from the scheduleFlash call, so the fade-out starts 1500 ms after show() and
     * endFlash runs at about 2100 ms.
     */
    private val clearDelayMs = 1500L

    var primaryText: TextView? = null
        private set

    private var secondaryText: TextView? = null

    private var tertiaryText: TextView? = null

    /**
     * True from the start of show() until endFlash runs.
     */
    private var busy = false

    // Builds the label off the main thread, then sets it on the primary text view
    private fun loadResultText() {
        logic.ioScope.launch {
            // The label is a string resource, a single space and the player count from
            // AppSettings.
            val rank = logic.activity.getString(2131755104) + " " + AppSettings.instance.getPlayerCount()
            logic.defaultScope.launch {
                primaryText?.text = rank
            }
        }
    }

    private fun applyTextSizes() {
        val isTablet = AppUtils.isLargeScreen(logic.activity)
        // Tablets get 34 dp for the top line and 26 dp for the others, phones 26 and 22; the two
        // lower views always share one size.
        val primarySize = if (isTablet) 34f else 26f
        val secondarySize = if (isTablet) 26f else 22f
        primaryText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primarySize)
        secondaryText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondarySize)
        tertiaryText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondarySize)
    }

    private fun applyTextColors() {
        val textColor = if (AppSettings.instance.isLightTheme()) Color.BLACK else Color.WHITE
        primaryText?.setTextColor(textColor)
        secondaryText?.setTextColor(textColor)
        tertiaryText?.setTextColor(textColor)
    }

    private fun applyTypefaces() {
        primaryText?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
        secondaryText?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
        tertiaryText?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
    }

    private fun fadeInText() {
        // The text becomes visible over 300 ms.
        ViewFader.INSTANCE.showWithFadeIn(primaryText, 300)
    }

    private fun clearLogicState() {
        // Runs 600 ms after scheduleFlash, while the message is still fully shown and before it
        // starts to fade.
        logic.showQuestion(0, false)
    }

    private fun flashAndScheduleClear(handler: Handler) {
        ViewFader.INSTANCE.hideWithFadeOut(primaryText, flashDelayMs)
        // The post delay equals the fade-out length, so endFlash starts just as the text has
        // finished fading.
        handler.postDelayed({ endFlash() }, flashDelayMs.toLong())
    }

    private fun endFlash() {
        logic.gameScreen?.showGameRow(flashDelayMs)
        // The level end hid the answer bar (LevelProgressDialog.startLevel).
        logic.gameScreen?.showAnswerBar(flashDelayMs)
        busy = false
    }

    fun scheduleFlash() {
        // The same handler is passed on, so the endFlash post joins the same main-thread queue as
        // the first two steps.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ clearLogicState() }, flashDelayMs.toLong())
        handler.postDelayed({ flashAndScheduleClear(handler) }, clearDelayMs)
    }

    fun show() {
        busy = true
        logic.gameScreen?.hideGameRow(100)
        val handler = Handler(Looper.getMainLooper())

        // The views are resolved against the game screen's layout; if gameScreen is null, a null
        // layout is passed.
        val counterViews = CounterViews(logic.activity, logic.gameScreen?.gameLayout)
        primaryText = counterViews.getTopNumberView()
        secondaryText = counterViews.getMiddleNumberView()
        tertiaryText = counterViews.getBottomNumberView()
        secondaryText?.visibility = View.GONE
        tertiaryText?.visibility = View.GONE

        loadResultText()
        applyTextColors()
        applyTextSizes()
        applyTypefaces()

        // A zero delay still defers the fade-in until the current main-thread message finishes,
        // after all the styling above has been applied.
        handler.postDelayed({ fadeInText() }, 0)

        scheduleFlash()
    }

    companion object
}

/*
 * Builds a side menu from an inflated layout and shows it inside the game's banner container,
 * positioned just under the help dialog's info icon. Construction inflates the layout, looks up
 * the labels and rows, sets which rows are visible and applies the theme. Each show() then
 * refreshes text sizes and row listeners, fades the container and banner in, and makes a banner
 * tap close the menu. hide() fades both out and swaps the banner click for a no-op. Row taps run
 * their action and then hide the menu, but only the banner tap calls onCloseDialog.
 */
package app.dialog

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.achievement.StatsPanel
import app.quiz.ui2.TouchFeedbackListener
import app.quiz.ui2.ViewFader
import app.util.AppUtils
import app.util.AppSettings
import app.util.SettingsStore
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R

/**
 * The constructor runs setup() at once, so logic.act, logic.settings and the banner container must
 * already be available; settings is dereferenced with !! and throws if null.
 */
class SideMenu(
    val logic: GameLogic,
    private val showFirstRows: Boolean,
    private val onCloseDialog: (Any?) -> Unit
) {

    private var container: RelativeLayout? = null
    private var menuView: LinearLayout? = null

    private var smallMargin: Int = 0
    private var largeMargin: Int = 0

    private var label1: TextView? = null
    private var label2: TextView? = null
    private var label3: TextView? = null
    private var label4: TextView? = null
    private var label5: TextView? = null

    private var firstRow: LinearLayout? = null
    private var secondRow: LinearLayout? = null
    private var thirdRow: LinearLayout? = null
    private var fourthRow: LinearLayout? = null
    private var bottomRow: LinearLayout? = null

    private var menuOpen: Boolean = false
    private var host: SettingsStore = logic.settings!!
    private var animDuration: Int = 200

    private var inflater: LayoutInflater = LayoutInflater.from(logic.act)

    init {
        setup()
    }

    private fun updateTextSizes() {
        val textSize = if (AppSettings.instance.isTabletSize) 22.0f else 16.0f
        label1?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        label2?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        label3?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        label4?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        label5?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
    }

    /**
     * Resets all five rows to the small top margin, then gives only the first visible row the
     * large one. Example: showFirstRows false and a bonus round hides rows 1, 2 and 4, so row 3
     * gets 30dp and the bottom row keeps 15dp.
     */
    private fun updateRowVisibility() {
        setTopMargin(firstRow, smallMargin)
        setTopMargin(secondRow, smallMargin)
        setTopMargin(thirdRow, smallMargin)
        setTopMargin(fourthRow, smallMargin)
        setTopMargin(bottomRow, smallMargin)
        // The first visible row gets the larger top margin.
        var margin: LinearLayout? = null
        if (showFirstRows) {
            firstRow?.setVisibility(View.VISIBLE)
            secondRow?.setVisibility(View.VISIBLE)
            margin = firstRow
        } else {
            firstRow?.setVisibility(View.GONE)
            secondRow?.setVisibility(View.GONE)
        }
        // Exactly one of the third and fourth rows is visible, chosen by the bonus-round flag.
        if (AppSettings.instance.isBonusRound) {
            thirdRow?.setVisibility(View.VISIBLE)
            fourthRow?.setVisibility(View.GONE)
            if (margin == null) {
                margin = thirdRow
            }
        } else {
            fourthRow?.setVisibility(View.VISIBLE)
            thirdRow?.setVisibility(View.GONE)
            if (margin == null) {
                margin = fourthRow
            }
        }
        setTopMargin(margin, largeMargin)
        bottomRow?.setVisibility(View.VISIBLE)
    }

    /**
     * Opens the settings dialog, and on dismiss refreshes the game state from the new settings. In
     * compact mode it also clears the training flag and restarts the help dialog.
     */
    private fun showConfirmDialog() {
        val dialog = SettingsDialog()
        dialog.setOnDismissListener {
            logic.updateAfterSettings()
            if (AppSettings.instance.isCompactMode) {
                AppSettings.instance.setTrainingModeFlag(false)
                logic.getHelpDialog()?.start()
            }
        }
        dialog.show(logic.act.supportFragmentManager, SettingsDialog.companion.getTag())
    }

    /**
     * Uses the anchor's on-screen x as the left margin and its bottom edge (screen y plus height)
     * as the top margin. Example: an icon at (40, 100) with height 48 puts the menu at left 40,
     * top 148.
     */
    private fun positionMenuUnder(view: ImageView, menu: SideMenu) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val marginLeft = location[0]
        val top = location[1] + view.height
        val layoutParams = menu.buildLayoutParams(marginLeft, top)
        menu.menuView?.setLayoutParams(layoutParams)
    }

    private fun onFirstRowTap(menu: SideMenu) {
        menu.onRowOneClick()
    }

    private fun onSecondRowTap(menu: SideMenu) {
        menu.onRowTwoClick()
    }

    private fun onStatsRowTap(menu: SideMenu) {
        menu.onStatsClick()
    }

    private fun onFourthRowTap(menu: SideMenu) {
        menu.onRowFourClick()
    }

    private fun onSettingsRowTap(menu: SideMenu) {
        menu.onSettingsClick()
    }

    private fun initViews() {
        container = logic.getBannerContainer()
        inflater = LayoutInflater.from(logic.act)
        label1 = menuView!!.findViewById<View>(R.id.label1) as TextView
        label2 = menuView!!.findViewById<View>(R.id.label2) as TextView
        label3 = menuView!!.findViewById<View>(R.id.label3) as TextView
        label4 = menuView!!.findViewById<View>(R.id.label4) as TextView
        label5 = menuView!!.findViewById<View>(R.id.label5) as TextView
        firstRow = menuView!!.findViewById<View>(R.id.lay1) as LinearLayout
        secondRow = menuView!!.findViewById<View>(R.id.lay2) as LinearLayout
        thirdRow = menuView!!.findViewById<View>(R.id.lay3) as LinearLayout
        fourthRow = menuView!!.findViewById<View>(R.id.lay4) as LinearLayout
        bottomRow = menuView!!.findViewById<View>(R.id.lay5) as LinearLayout
    }

    /**
     * The order matters: margins are needed by updateRowVisibility, and inflateMenu must run
     * before initViews because initViews reads menuView with !!.
     */
    private fun setup() {
        smallMargin = AppUtils.dpToPixels(logic.act, 15)
        largeMargin = AppUtils.dpToPixels(logic.act, 30)
        inflateMenu()
        initViews()
        updateRowVisibility()
        applyBackground()
        applyTextColors()
    }

    private fun onRowOneClick() {
        logic.getHelpDialog()?.closeOverlay()
        hide()
    }

    private fun onRowTwoClick() {
        logic.getHelpDialog()?.advance()
        hide()
    }

    /**
     * Creates the help dialog's stats panel on first use and reuses it after that; if there is no
     * help dialog, the menu only hides.
     */
    private fun onStatsClick() {
        AppUtils.logDebug("SSS onClick3CategoryStats")
        if (logic.getHelpDialog()?.statsPanel == null) {
            logic.getHelpDialog()?.statsPanel = StatsPanel(logic)
        }
        logic.getHelpDialog()?.statsPanel?.showStats()
        hide()
    }

    private fun onRowFourClick() {
        showInfoDialog()
        hide()
    }

    private fun onSettingsClick() {
        AppUtils.logDebug("SSS onClick5Settings")
        showConfirmDialog()
        hide()
    }

    /**
     * Replaces the banner's close handler with one that does nothing, so taps on the faded-out
     * banner no longer hide the menu or call onCloseDialog.
     */
    private fun bindEmptyClick() {
        val bannerView = logic.getBannerView() ?: return
        bannerView.setOnClickListener { v -> ignoreClick(v) }
    }

    private fun ignoreClick(ignored: View) {
    }

    /**
     * The banner must exist here; unlike bindEmptyClick, a null banner view throws.
     */
    private fun bindCloseClick() {
        val bannerView = logic.getBannerView()
        bannerView!!.setOnClickListener { v -> onCloseClicked(this, v) }
    }

    /**
     * Invoking onCloseDialog with null is the only path in this class that reports closing to the
     * owner.
     */
    private fun onCloseClicked(menu: SideMenu, ignored: View) {
        menu.hide()
        onCloseDialog.invoke(null)
    }

    fun applyTextColors() {
        val color = if (AppSettings.instance.isLightTheme) Color.BLACK else Color.WHITE
        label1?.setTextColor(color)
        label2?.setTextColor(color)
        label3?.setTextColor(color)
        label4?.setTextColor(color)
        label5?.setTextColor(color)
    }

    fun applyBackground() {
        if (AppSettings.instance.isLightTheme) {
            menuView?.setBackgroundResource(R.color.transparent)
        } else {
            menuView?.setBackgroundResource(R.color.menu_side_background)
        }
    }

    /**
     * Re-adds menuView to a freshly cleared container on every show, so any other views in the
     * container are dropped. Text sizes and row listeners are reapplied so the current tablet and
     * theme settings are picked up.
     */
    fun show() {
        updateTextSizes()
        setRowTouchListeners()
        var containerView = container
        containerView!!.removeAllViews()
        containerView.addView(menuView)
        // Positioning is deferred through positionAnchor so it uses the anchor's measured size and
        // location.
        positionAnchor()
        containerView = container
        ViewFader.INSTANCE.showWithFadeIn(containerView, animDuration)
        ViewFader.INSTANCE.showWithFadeIn(logic.getBannerView(), animDuration)
        logic.getBannerView()?.setBackgroundResource(R.color.semi_transparent_background)
        menuOpen = true
        bindCloseClick()
    }

    /**
     * Shows the upgrade dialog as cancelable with an empty completion callback, so closing it
     * changes nothing here.
     */
    fun showInfoDialog() {
        val dialog = UpgradeDialog()
        dialog.setOnDone {
        }
        dialog.setCancelable(true)
        dialog.show(logic.act.supportFragmentManager, UpgradeDialog.getDialogTag())
    }

    /**
     * Posting to the anchor delays the measurement until the anchor's queued work has run; without
     * an info icon the menu keeps the layout params it already has.
     */
    fun positionAnchor() {
        val anchor = logic.getHelpDialog()?.infoIcon
        if (anchor != null) {
            anchor.post { positionMenuUnder(anchor, this) }
        }
    }

    fun inflateMenu() {
        menuView = inflater.inflate(R.layout.menu_side, null) as LinearLayout
    }

    /**
     * The -2 values are WRAP_CONTENT, and rules 10 and 9 are ALIGN_PARENT_TOP and
     * ALIGN_PARENT_LEFT, so both margins are counted from the container's top-left corner.
     */
    fun buildLayoutParams(leftMargin: Int, topMargin: Int): android.widget.RelativeLayout.LayoutParams {
        val params = android.widget.RelativeLayout.LayoutParams(-2, -2)
        params.addRule(10)
        params.addRule(9)
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        return params
    }

    /**
     * The banner's lighter background is restored only in the fade-out callback, after the
     * animation ends.
     */
    fun hide() {
        AppUtils.logDebug("SSS HIDE MENUSIDE")
        ViewFader.INSTANCE.hideWithFadeOut(container, animDuration)
        ViewFader.INSTANCE.hideWithFadeOutCallback(logic.getBannerView(), animDuration) {
            logic.getBannerView()?.setBackgroundResource(R.color.semi_transparent)
        }
        menuOpen = false
        bindEmptyClick()
    }

    fun isOpen(): Boolean {
        return menuOpen
    }

    /**
     * Every call gives each row its themed background and a new touch listener. The listener gets
     * that background and a dark rounded drawable along with the row's action.
     */
    fun setRowTouchListeners() {
        val backgroundColor = if (AppSettings.instance.isLightTheme) R.drawable.grey_transparent_rounded else R.color.semi_lightest_of_white
        firstRow?.setBackgroundResource(backgroundColor)
        secondRow?.setBackgroundResource(backgroundColor)
        thirdRow?.setBackgroundResource(backgroundColor)
        fourthRow?.setBackgroundResource(backgroundColor)
        bottomRow?.setBackgroundResource(backgroundColor)
        firstRow?.setOnTouchListener(TouchFeedbackListener(
            { v -> onFirstRowTap(this) },
            backgroundColor, R.drawable.grey_dark_rounded))
        secondRow?.setOnTouchListener(TouchFeedbackListener(
            { v -> onSecondRowTap(this) },
            backgroundColor, R.drawable.grey_dark_rounded))
        thirdRow?.setOnTouchListener(TouchFeedbackListener(
            { v -> onStatsRowTap(this) },
            backgroundColor, R.drawable.grey_dark_rounded))
        fourthRow?.setOnTouchListener(TouchFeedbackListener(
            { v -> onFourthRowTap(this) },
            backgroundColor, R.drawable.grey_dark_rounded))
        bottomRow?.setOnTouchListener(TouchFeedbackListener(
            { v -> onSettingsRowTap(this) },
            backgroundColor, R.drawable.grey_dark_rounded))
    }

    /**
     * The view must be non-null and have LinearLayout params, or the cast throws; the params
     * object is edited in place without being set again.
     */
    fun setTopMargin(view: View?, topMargin: Int) {
        val params = view?.getLayoutParams() as LinearLayout.LayoutParams
        params.topMargin = topMargin
    }
}

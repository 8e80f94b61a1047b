/*
 * Shows a category statistics panel inside the game screen's header layout and removes it again.
 * showStats sets the shown flag, and inflatePanel fills the cleared header with the question-sheet
 * layout. The layout's margins depend on screen size and orientation, and QuestionViewBinder binds
 * the title and text colour with hide as the close action. A CategoryPanel then fills the panel's
 * container. hide empties and hides the header and clears the flag, so isPanelShown reflects only
 * calls to these two methods.
 */
package app.achievement

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.quiz.ui2.QuestionViewBinder
import app.util.AppSettings
import app.util.AppUtils
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R

class StatsPanel(private val logic: GameLogic) {

    /**
     * True only between showStats and hide; set before inflation, so it is already true if
     * inflation throws.
     */
    private var panelShown: Boolean = false

    fun hide() {
        val hostView = logic.gameScreen?.layoutContainers
        val header: RelativeLayout? = hostView?.headerLayout
        header?.removeAllViews()
        header?.visibility = View.GONE
        panelShown = false
    }

    fun isPanelShown(): Boolean {
        return panelShown
    }

    private fun inflatePanel(title: String): ViewGroup? {
        val layoutView = logic.gameScreen?.layoutContainers
        val header: RelativeLayout? = layoutView?.headerLayout
        header?.removeAllViews()
        header?.visibility = View.VISIBLE
        header?.setBackgroundResource(R.color.stats_screen_bg)
        // The light theme replaces the dark background that was just set.
        if (AppSettings.instance.isLightTheme() && header != null) header.setBackgroundResource(R.color.grad_light)
        // The inflater is stored on gameScreen and shared with other code that reads it there.
        if (logic.gameScreen!!.inflater == null) {
            logic.gameScreen!!.inflater = LayoutInflater.from(logic.act)
        }
        val inflater = logic.gameScreen!!.inflater!!
        val panel = inflater.inflate(R.layout.gamescreen_2_questionsheet, null) as ViewGroup?
        header?.addView(panel)
        // The layout params come from header.addView, so a missing header or panel makes this cast
        // throw.
        val panelParams = panel?.layoutParams as RelativeLayout.LayoutParams
        panelParams.topMargin = logic.gameScreen!!.bottomInset
        // Large screens get 100dp side margins in landscape and 50dp in portrait; other screens
        // get none.
        if (AppUtils.isLargeScreen(logic.act) && AppUtils.isLandscape(logic.act)) {
            panelParams.leftMargin = AppUtils.dpToPixels(logic.act, 100)
            panelParams.rightMargin = AppUtils.dpToPixels(logic.act, 100)
        } else if (AppUtils.isLargeScreen(logic.act)) {
            panelParams.leftMargin = AppUtils.dpToPixels(logic.act, 50)
            panelParams.rightMargin = AppUtils.dpToPixels(logic.act, 50)
        }
        panel?.layoutParams = panelParams
        val textCol = if (AppSettings.instance.isLightTheme()) Color.BLACK else Color.WHITE
        QuestionViewBinder.bindViews(logic.act, panel, title, textCol) { hide() }
        return panel
    }

    fun showStats() {
        panelShown = true
        val label = logic.act.getString(R.string.CategoryStats)
        val body = inflatePanel(label)
        val container = body?.findViewById<LinearLayout>(R.id.questionview_container)
        // Nothing is filled in if the inflated layout has no questionview_container.
        if (container != null) CategoryPanel(logic, container, false)
    }
}

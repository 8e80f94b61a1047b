/*
 * Drives the rating panel's three chart modes (the current level's score line, the all-levels
 * chart and the all-players distribution), along with its tabs, footer average label and info
 * labels. bindViews, initTabs and initRatingLabels look the views up from logic.act and must run
 * before the show, select and resize methods. Some of those methods dereference the chart views
 * with !! and others skip null views. Each select method stores the mode, hides every chart, shows
 * one, resets the tab styles and highlights the chosen tab, and reselectMode replays the stored
 * mode. Database and distribution work runs on logic.ioScope, and results are applied to views
 * inside runOnUiThread.
 */
package app.ratings

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.achievement.AchievementBanner
import app.quiz.ui2.TouchFeedbackListener
import app.quiz.ui2.ViewFader
import app.util.AppSettings
import app.util.AppUtils
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.MGame.LevelProgressDialog
import com.selnevik.quiz.R
import com.selnevik.quiz.UI.ChartViews.ChartViewAllLevels
import com.selnevik.quiz.UI.ChartViews.LineChartView
import com.selnevik.quiz.UI.ChartViews.RatingDistribution
import kotlinx.coroutines.launch

/**
 * Manages the chart views and chart-mode tabs inside the rating panel.
 *
 * Responsible for three distinct chart modes:
 *   - Current level history   ([selectCurrentMode])
 *   - All levels overview     ([selectLevelsMode])
 *   - All players distribution ([selectAllPlayersMode])
 *
 * Also owns the average-rating label in the panel footer and the tab
 * styling helpers.
 *
 * Owns view references: [distributionView], [allLevelsChart], [lineChart],
 * and all tab/footer TextViews.
 */
class RatingChartController(val logic: GameLogic) {

    // ── View references ───────────────────────────────────────────────────────

    var distributionView: RatingDistribution? = null; private set
    /**
     * The chart views are assigned only by bindViews; other classes may read them but cannot
     * replace them.
     */
    var allLevelsChart: ChartViewAllLevels? = null; private set
    var lineChart: LineChartView? = null; private set
    /**
     * Public for reading; checkDistributionEmpty hides this tab when there is no distribution data
     * to show.
     */
    var allPlayersTab: TextView? = null; private set

    // ── Private view references ───────────────────────────────────────────────

    private var currentTab: TextView? = null
    /**
     * levelsTab, percentText and chartContainer are assigned by initTabs and footerLayout by
     * initRatingLabels; until then they are null and the null checks skip them.
     */
    private var levelsTab: TextView? = null
    private var percentText: TextView? = null
    private var chartContainer: LinearLayout? = null
    private var footerLayout: LinearLayout? = null


    // ── Constants ─────────────────────────────────────────────────────────────

    val maxRating: Int = 400
    /**
     * Starts at Current; every select method overwrites it so that reselectMode can restore the
     * same chart later.
     */
    private var mode: ChartMode = ChartMode.Current

    // ── Percent text ──────────────────────────────────────────────────────────

    private fun updatePercentText(act: Activity) {
        val you  = act.getString(R.string.YOU)
        val user = act.getString(R.string.user)
        // Throws if bindViews has not run, because the percentage is read with !!.
        val perc = distributionView!!.betterThanPercentOfUserRating
        val better = act.getString(R.string.betterThanPercent)
        val copy = "$you $user $perc% $better"

        if (percentText != null) percentText!!.text = copy
        if (percentText != null) percentText!!.visibility = View.VISIBLE

        if (AppSettings.instance.isLightTheme) {
            if (percentText != null) percentText!!.setTextColor(Color.DKGRAY)
        } else {
            if (percentText != null) percentText!!.setTextColor(Color.WHITE)
        }
    }

    // ── Data helpers ──────────────────────────────────────────────────────────

    private fun queryRatingList(): ArrayList<*> {
        // Runs on ioScope from showLevelsChart. The list is untyped here and is cast to
        // LevelProgress elements when handed to the chart; a null database throws.
        val database = logic.database!!
        return database.levelStats(true, true)
    }

    /**
     * Multiplayer uses the intra-level distribution when remote stats are on and answerCeiling
     * equals 1000, and the prog-score distribution otherwise; both are passed through
     * trimDistribution. Single-player returns ratingDistribution untrimmed.
     */
    private fun buildDistribution(): Array<IntArray> = if (
        AppSettings.instance.isMultiplayer) {
        val rd = if (AppSettings.instance.isUseRemoteStats && LevelProgressDialog.answerCeiling == 1000) {
            logic.settings!!.intraLevelScoreDistribution
        } else {
            logic.settings!!.progScoreDistribution
        }
        trimDistribution(rd)
    } else {
        logic.settings!!.ratingDistribution
    }


    /**
     * Returns 0 for an empty list instead of dividing by zero; for example, [800, 900] gives 1700
     * / 2 = 850.
     */
    private fun averageOf(convertee: List<Number>): Float {
        val size = convertee.size
        var total = 0f
        for (num in convertee) {
            total += num.toFloat()
        }
        return if (size != 0) total / size else 0f
    }

    // ── View visibility helpers ───────────────────────────────────────────────

    private fun hideAll() {
        // Every show method calls this first, so only the views that method turns back on stay
        // visible. The footer is re-shown only in the current-level mode.
        if (distributionView != null) distributionView!!.visibility = View.GONE
        if (allLevelsChart != null) allLevelsChart!!.visibility = View.GONE
        if (lineChart != null) lineChart!!.visibility = View.GONE
        if (chartContainer != null) chartContainer!!.visibility = View.GONE
        if (percentText != null) percentText!!.visibility = View.GONE
        if (footerLayout != null) footerLayout!!.visibility = View.GONE
    }

    // ── Init helpers ──────────────────────────────────────────────────────────

    fun initRatingLabels() {
        // footerLayout is kept for hideAll and showCurrentChart, while the three labels are looked
        // up locally and used without null checks.
        footerLayout = logic.act.findViewById(R.id.footer)
        val tv1 = logic.act.findViewById<TextView>(R.id.avg)
        val tv2 = logic.act.findViewById<TextView>(R.id.avgRating)
        val label = logic.act.findViewById<TextView>(R.id.overallRatingText)
        val textColor: Int
        textColor = if (AppSettings.instance.isLightTheme) {
            Color.BLACK
        } else {
            Color.WHITE
        }
        tv1.setTextColor(textColor)
        tv2.setTextColor(textColor)
        label.setTextColor(textColor)

        var textSize: Float = 16f
        if (AppSettings.instance.isTabletSize) {
            textSize = 20f
        }

        // These labels are sized in sp, so they follow the user's font scale; the tabs in initTabs
        // use dip instead.
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

        // The level average is read off the UI thread. On the UI thread, a value above 600 is
        // written into avgRating; otherwise avg, avgRating and the label are all hidden.
        logic.ioScope.launch {
            val avgRatingForLevel = logic.database!!.averageRatingForLevel(logic.settings!!.level)

            // Run when ready
            logic.act.runOnUiThread {
                if (avgRatingForLevel > 600) {
                    tv2.text = avgRatingForLevel.toString()
                } else {
                    tv1.visibility = View.GONE
                    tv2.visibility = View.GONE
                    label.visibility = View.GONE
                }

                label.visibility = View.GONE
            }
        }


    }

    /**
     * Looks up the tabs, the percent text and the chart container, then sets their size, colour,
     * text, initial background and touch handlers. drawableId1 is both the starting background and
     * the first drawable given to each TouchFeedbackListener.
     */
    fun initTabs() {
        currentTab = logic.act.findViewById(R.id.current)
        levelsTab = logic.act.findViewById(R.id.levels)
        allPlayersTab = logic.act.findViewById(R.id.allplayers)
        percentText = logic.act.findViewById(R.id.ratingScreenPercentText)
        chartContainer = logic.act.findViewById(R.id.ChartContainerView)

        var textSize = 16f
        if (AppSettings.instance.isTabletSize) {
            textSize = 20f
        }
        // Dip units keep the tab text independent of the system font scale.
        if (currentTab != null) currentTab!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        if (levelsTab != null) levelsTab!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        if (allPlayersTab != null) allPlayersTab!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        val textColor: Int
        val drawableId1: Int
        val drawableId2: Int
        if (AppSettings.instance.isLightTheme) {
            textColor = Color.BLACK
            drawableId1 = R.drawable.radius_noborder
            drawableId2 = R.drawable.radius_btngreen
        } else {
            textColor = Color.WHITE
            drawableId1 = R.drawable.radius_noborder_dark
            drawableId2 = R.drawable.selector_grey
        }

        // The Current tab label includes AppSettings.instance.playerCount.
        if (currentTab != null) currentTab!!.text =
            logic.act.getString(R.string.current) + " " + AppSettings.instance.playerCount

        var levelsTxt: String = logic.act.getString(R.string.TabAllLevels)
        // Only single-player mode prefixes the All Levels label with the symbol character.
        if (!AppSettings.instance.isMultiplayer) {
            levelsTxt = "\u2300 $levelsTxt"
        }
        if (levelsTab != null) levelsTab!!.text = levelsTxt
        if (levelsTab != null) levelsTab!!.visibility = View.VISIBLE

        if (currentTab != null) currentTab!!.setTextColor(textColor)
        if (levelsTab != null) levelsTab!!.setTextColor(textColor)
        if (allPlayersTab != null) allPlayersTab!!.setTextColor(textColor)

        if (currentTab != null) currentTab!!.setBackgroundResource(drawableId1)
        if (levelsTab != null) levelsTab!!.setBackgroundResource(drawableId1)
        if (allPlayersTab != null) allPlayersTab!!.setBackgroundResource(drawableId1)

        // Each tab's listener runs the matching select method, which also restyles all three tabs.
        if (currentTab != null) currentTab!!.setOnTouchListener(
            TouchFeedbackListener({
                selectCurrentMode()
            }, drawableId1, drawableId2)
        )
        if (levelsTab != null) levelsTab!!.setOnTouchListener(
            TouchFeedbackListener({
                AppUtils.logDebug("vvv btnTabAllLevels ON CLICK")
                selectLevelsMode()
            }, drawableId1, drawableId2)
        )
        if (allPlayersTab != null) allPlayersTab!!.setOnTouchListener(
            TouchFeedbackListener({
                selectAllPlayersMode()
            }, drawableId1, drawableId2)
        )
    }

    // ── Chart mode selection ──────────────────────────────────────────────────

    fun showLevelsChart() {
        // The chart is made visible at once and filled when the query finishes, so it can appear
        // with its previous levels until then.
        hideAll()
        if (allLevelsChart != null) allLevelsChart!!.visibility = View.VISIBLE

        logic.ioScope.launch {
            val rl = queryRatingList()

            // Run when ready
            logic.act.runOnUiThread {
                // Unchecked cast: queryRatingList returns an untyped list, and a wrong element
                // type fails only when the chart reads it.
                if (allLevelsChart != null) allLevelsChart!!.setLevels(rl as ArrayList<app.quiz.LevelProgress>, AppUtils.getDensity(logic.act))
            }
        }

    }

    /**
     * Shows the distribution view, builds the distribution off the UI thread, and then sets the
     * user's marker, scale, data and percent text.
     */
    fun showAllPlayersChart() {
        hideAll()
        if (distributionView != null) distributionView!!.visibility = View.VISIBLE

        logic.ioScope.launch {
            val rd = buildDistribution()

            // Run when ready
            logic.act.runOnUiThread {

                // Single-player uses the rounded user rating; multiplayer uses the remote or local
                // stats score, matching the distribution source chosen in buildDistribution.
                var userRating: Int = AppSettings.instance.roundedUserRating
                if (AppSettings.instance.isMultiplayer) {
                    if (AppSettings.instance.isUseRemoteStats) {
                        userRating = AppSettings.instance.remoteStats.score
                    } else {
                        userRating = AppSettings.instance.localStats.score
                    }
                }

                if (distributionView != null) distributionView!!.setUserRating(userRating, false)
                if (distributionView != null) distributionView!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                if (distributionView != null) distributionView!!.setScreenScale(AppUtils.getDensity(logic.act))
                // Data is replaced only when rows exist and no promo is active; otherwise the view
                // keeps whatever data it already had.
                if (rd.isNotEmpty() && !AppSettings.instance.isPromoActive) {
                    if (distributionView != null) distributionView!!.setData(rd, false)
                }

                updatePercentText(logic.act)


                // Forces a redraw after all setters, since they may not trigger one themselves.
                if (distributionView != null) distributionView!!.invalidate()
            }
        }

    }

    /**
     * The container and footer are shown synchronously, but the line data arrives later from
     * ioScope. isVariance is true only for a bonus round outside multiplayer.
     */
    fun showCurrentChart() {
        hideAll()
        if (lineChart != null) lineChart!!.visibility = View.VISIBLE

        logic.ioScope.launch {
            val scoreArray = loadScoreArray()
            val medianRating = logic.settings!!.medianRating
            val isVariance = AppSettings.instance.isBonusRound && !AppSettings.instance.isMultiplayer
            val density = AppUtils.getDensity(logic.act)

            // Run when ready
            logic.act.runOnUiThread {
                if (lineChart != null) lineChart!!.setChartData(scoreArray, medianRating, isVariance, density)
            }
        }

        if (chartContainer != null) chartContainer!!.visibility = View.VISIBLE
        if (footerLayout != null) footerLayout!!.visibility = View.VISIBLE

    }

    /**
     * Maps each enum value to its select method; a value outside the three would do nothing.
     */
    fun selectMode(mode: ChartMode) {
        if (mode === ChartMode.Current) {
            selectCurrentMode()
        } else if (mode === ChartMode.Levels) {
            selectLevelsMode()
        } else if (mode === ChartMode.AllPlayers) {
            selectAllPlayersMode()
        }
    }

    /**
     * The labels start INVISIBLE, which keeps their space, while the status text loads. They
     * become GONE for a bonus round with isOldVersionProgScore, or when the text is empty. A
     * non-empty text goes into infoLabel02, and both labels fade in.
     */
    fun showInfoLabels() {
        val tv1 = logic.act.findViewById<TextView>(R.id.infoLabel01)
        val tv2 = logic.act.findViewById<TextView>(R.id.infoLabel02)

        tv1.visibility = View.INVISIBLE
        tv2.visibility = View.INVISIBLE

        if (AppSettings.instance.isBonusRound && logic.settings!!.isOldVersionProgScore) {
            tv1.visibility = View.GONE
            tv2.visibility = View.GONE
            return
        }

        if (AppSettings.instance.isLightTheme) {
            tv1.setTextColor(Color.BLACK)
            tv2.setTextColor(Color.BLACK)
        } else {
            tv1.setTextColor(Color.WHITE)
            tv2.setTextColor(Color.WHITE)
        }

        var textSize: Float = 16f
        if (AppSettings.instance.isTabletSize) {
            textSize = 20f
        }
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

        logic.ioScope.launch {
            val statusText = AchievementBanner.formatPercent(logic, 1)

            // Run when ready
            logic.act.runOnUiThread {
                if (AppUtils.isNonEmpty(statusText)) {
                    tv2.text = statusText
                    ViewFader.INSTANCE.showWithFadeInCallback(tv1, maxRating, null)
                    ViewFader.INSTANCE.showWithFadeInCallback(tv2, maxRating, null)
                } else {
                    tv1.visibility = View.GONE
                    tv2.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Gives all three charts the same height: the oriented screen height, or 300dp when that is
     * not positive, divided by 2 in landscape and by 3 in portrait. For example, 1800 px in
     * portrait gives 600 px. bindViews must run first, because the layout params are read with !!.
     */
    fun resizeViews() {
        var h = AppUtils.getOrientedHeight(logic.act)
        if (h <= 0) {
            h = AppUtils.dpToPixels(logic.act, 300)
        }
        if (AppUtils.isLandscape(logic.act)) {
            h = h / 2
        } else {
            h = h / 3
        }
        AppUtils.logDebug("ooo HEIGHT : $h")

        val lineParams = lineChart!!.layoutParams
        lineParams.height = h
        if (lineChart != null) lineChart!!.layoutParams = lineParams

        val distributionParams = distributionView!!.layoutParams
        distributionParams.height = h
        if (distributionView != null) distributionView!!.layoutParams = distributionParams

        val levelsParams = allLevelsChart!!.layoutParams
        levelsParams.height = h
        if (allLevelsChart != null) allLevelsChart!!.layoutParams = levelsParams
    }

    /**
     * Orders distribution rows by their first element, the rating, in ascending order; the counts
     * in the second element are ignored.
     */
    class RatingRowComparator : Comparator<IntArray> {
        override fun compare(entry1: IntArray, entry2: IntArray): Int {
            return compareValues(entry1[0], entry2[0])
        }
    }

    // Sort by rating and keep the rows up to 99% of the total count
    fun trimDistribution(ratingDistribution: Array<IntArray>): Array<IntArray> {
        // Rows are [rating, count]. The input array is sorted in place, so the caller's array is
        // reordered. A row is kept only while the running count stays at or below 99% of the
        // total, and the first row that passes the limit ends the loop. For example, counts 50,
        // 30, 19 and 1 give a limit of 99: running totals 50, 80 and 99 are kept, and 100 stops
        // the loop. An empty input gives an empty result.
        if (ratingDistribution.size > 1) {
            ratingDistribution.sortWith(RatingRowComparator())
        }
        var totalP = 0
        for (p in ratingDistribution) totalP += p[1]

        val maxAmountToRetrieve = totalP - totalP * 0.01
        var temp: Int = 0
        val outHolder: ArrayList<IntArray> = ArrayList()
        for (pair in ratingDistribution) {
            val rating = pair[0]
            val packages = pair[1]
            temp += packages
            if (temp > maxAmountToRetrieve) break

            outHolder.add(intArrayOf(rating, packages))
        }

        // Copies the kept rows into new arrays, so the result shares no row objects with the
        // input.
        val out = Array(outHolder.size) { IntArray(2) }
        for (i in outHolder.indices) {
            val p = outHolder[i]
            out[i] = intArrayOf(p[0], p[1])
        }
        return out
    }

    /**
     * Does nothing in offline mode. In multiplayer, a due prog-score fetch is started and nothing
     * else is checked. Otherwise a stale weekly distribution triggers fetchAverageRatingAsync with
     * true, else a stale median triggers it with false, so at most one fetch starts per call. A
     * null syncManager means no fetch.
     */
    fun updateRatingState() {
        if (AppUtils.isOfflineMode) return

        if (AppSettings.instance.isMultiplayer) {
            val st = logic.settings
            if (st != null && st.isProgScoreFetchDue) {
                logic.syncManager?.fetchProgScoreDistributionAsync(null)
                return
            }
        }

        // Unlike the multiplayer branch above, this path requires settings to be non-null.
        val st = logic.settings!!
        if (st.isWeeklyRatingDistributionStale) {
            logic.syncManager?.fetchAverageRatingAsync(null, true)
        } else if (st.isMedianStale) {
            logic.syncManager?.fetchAverageRatingAsync(null, false)
        }
    }

    /**
     * Must run before resizeViews and updatePercentText; a missing or differently typed view makes
     * these casts throw.
     */
    fun bindViews() {
        distributionView = logic.act.findViewById<View>(R.id.gaussianView) as RatingDistribution
        allLevelsChart = logic.act.findViewById<View>(R.id.chartViewAllLevels) as ChartViewAllLevels
        lineChart = logic.act.findViewById<View>(R.id.ratingChart) as LineChartView
    }

    // ── Score array builder (for line chart) ──────────────────────────────────

    fun loadScoreArray(): FloatArray
    {
        // Builds the line chart series from the level's log rows. Multiplayer with remote stats
        // starts the series with 0.
        val scoreList: ArrayList<Float> = ArrayList()

        if (AppSettings.instance.isMultiplayer && AppSettings.instance.isUseRemoteStats) scoreList.add(0f)

        val tableLogs = logic.database?.logsForLevel(10000, AppSettings.instance.playerCount,false)

        var itemRow:Int
        if (tableLogs != null) {
            val rows = tableLogs.count
            tableLogs.moveToLast()

            // The column read depends on the mode: the intra-level prog score for remote
            // multiplayer, the prog score for local multiplayer, and the user rating for
            // single-player.
            val valueName = if (AppSettings.instance.isMultiplayer) {
                if (AppSettings.instance.isUseRemoteStats) "newIntraLevelProgScore" else "newProgScore"
            } else {
                "newUserRating"
            }

            val rowIndex = tableLogs.getColumnIndex(valueName)

            var row: Float
            var listHolder: ArrayList<Float> = ArrayList()

            // Rows are averaged in groups so that long logs give about a hundred points. For
            // example, 250 rows give rounds = 2, and fewer than 100 rows give 1, which adds each
            // row after the first on its own.
            var rounds = rows / 100
            if (rounds <= 0) rounds = 1
            var max: Float = 800f
            itemRow = 0
            // Walks the cursor from its last row back to its first. An empty cursor is already
            // before the first row, so nothing is added.
            while (!tableLogs.isBeforeFirst) {
                row = tableLogs.getFloat(rowIndex)

                if (!AppSettings.instance.isMultiplayer && row > max) {
                    max = row
                }

                // Only the final row visited, with itemRow equal to rows - 1, is added unaveraged,
                // so the series always ends with that row's own value.
                if (itemRow > rows - 2) {
                    AppUtils.logDebug("iii LIST ADD: $row")
                    scoreList.add(row)
                } else {
                    listHolder.add(row)
                    // When itemRow is a positive multiple of rounds, the collected values are
                    // averaged and the holder is reset. With rounds 2, itemRow 2 averages rows 0
                    // to 2, and itemRow 4 averages rows 3 and 4. An average of 0 or less is not
                    // added, and its values stay in the holder for the next group.
                    if (itemRow % rounds == 0 && itemRow > 0) {
                        val average = averageOf(listHolder)
                        if (average > 0) {
                            AppUtils.logDebug("iii LIST ADD AVERAGE: $average")
                            scoreList.add(average)
                            listHolder = ArrayList()
                        }
                    }
                }

                itemRow++
                tableLogs.moveToPrevious()
            }

            // The cursor is closed here once all rows are read; the null case skips it.
            tableLogs.close()
        }

        val size = scoreList.size
        AppUtils.logDebug("iii FINAL LIST SIZE: $size")
        val toRet = scoreList.toFloatArray()
        AppUtils.logDebug("iii FINAL ARRAY SIZE: ${toRet.size}")
        toRet.forEach {
            AppUtils.logDebug("iii ARRAY: ITEM: $it")
        }
        return toRet
    }

    // ── Empty-distribution guard ──────────────────────────────────────────────

    fun checkDistributionEmpty() {
        // Builds the distribution off the UI thread and hides the All Players tab when the
        // distribution is empty. Nothing in this class shows the tab again. In multiplayer,
        // trimming can also produce an empty result.
        logic.ioScope.launch {

            val rd = buildDistribution()
            if (rd.isEmpty()) {
                // Run when ready
                logic.act.runOnUiThread {
                    AppUtils.logDebug("aaaa fetchRatingDistribution: is empty")
                    if (allPlayersTab != null) allPlayersTab!!.visibility = View.GONE
                }

            }
        }
    }

    // ── Tab styling ───────────────────────────────────────────────────────────

    fun highlightTab(tv: TextView?) {
        // Applies the theme's highlight background, colour and bold typeface; a null tab is
        // ignored.
        val highlight: Int
        val highlightText: Int
        if (AppSettings.instance.isLightTheme) {
            highlight = R.drawable.radius_btngreen
            highlightText = R.color.rating_green2
        } else {
            highlight = R.drawable.selector_grey_pos
            highlightText = R.color.rating_warning
        }
        tv?.setBackgroundResource(highlight)
        tv?.setTextColor(ContextCompat.getColor(logic.act, highlightText))
        tv?.setTypeface(null, Typeface.BOLD)
    }

    /**
     * Re-runs the stored mode, which reloads its data and restyles the tabs; before any selection
     * it shows Current.
     */
    fun reselectMode() {
        selectMode(mode)
    }

    /**
     * Order matters: resetTabStyles runs before highlightTab, otherwise the reset would overwrite
     * the highlight.
     */
    fun selectLevelsMode() {
        mode = ChartMode.Levels
        showLevelsChart()
        resetTabStyles()
        highlightTab(levelsTab)
    }

    fun selectCurrentMode() {
        mode = ChartMode.Current
        showCurrentChart()
        resetTabStyles()
        highlightTab(currentTab)
    }

    fun selectAllPlayersMode() {
        mode = ChartMode.AllPlayers
        showAllPlayersChart()
        resetTabStyles()
        highlightTab(allPlayersTab)
    }

    fun resetTabStyles() {
        resetTabStyle(currentTab)
        resetTabStyle(levelsTab)
        resetTabStyle(allPlayersTab)
    }

    fun resetTabStyle(tv: TextView?) {
        // Undoes highlightTab by applying the theme's plain colours and a normal typeface.
        if (AppSettings.instance.isLightTheme) {
            tv?.setBackgroundResource(R.color.rating_tab_light)
            tv?.setTextColor(ContextCompat.getColor(logic.act, R.color.rating_dark_grey))
        } else {
            tv?.setBackgroundResource(R.color.rating_tab_dark)
            tv?.setBackgroundResource(R.drawable.radius_noborder_dark)
            tv?.setTextColor(Color.WHITE)
        }
        tv?.setTypeface(null, Typeface.NORMAL)
    }

    // ── Options / chart type ──────────────────────────────────────────────────

    enum class ChartMode {
        /**
         * Stored in mode and dispatched by selectMode; each value has its own tab and select
         * method.
         */
        Current,
        Levels,
        AllPlayers
    }

    companion object {
    }
}

/*
 * Builds and fills a scrollable panel of quiz category rows, each showing a label, a count and a
 * percentage bar. The companion functions read scores from AppDatabase, group them by broad
 * category and bind them into row views, posting every view change to the UI thread so they can be
 * called from background work. An instance either inflates its own panel into the game's banner
 * layout or fills a LinearLayout supplied by the caller. The category list is loaded on
 * logic.ioScope and cached in AppSettings.instance.quizItems, then turned into rows on the UI
 * thread. show and hide fade the panel in and out, track isShown and swap the hide view's click
 * listener.
 */
package app.achievement

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.quiz.CategoryScore
import app.quiz.CategoryStats
import app.quiz.TopicCategory
import app.quiz.ui2.BlobBackground
import app.quiz.ui2.BlobOverlay
import app.quiz.ui2.ViewFader
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R
import kotlin.math.floor
import kotlinx.coroutines.launch

/**
 * The primary constructor is private, so callers must use one of the two secondary constructors,
 * which set up the layout and flags.
 */
class CategoryPanel private constructor(val logic: GameLogic) {

    companion object {

        /**
         * Needs a non-null view containing txtCategory, txtCount and txtPercentage; percentBar and
         * percentHolder may be absent. Theme colours are set here once, and updateRow then fills
         * in the text and bar.
         */
        private fun bindRow(
            cat: CategoryStats,
            activity: Activity,
            view: View?,
            showPlaceholder: Boolean,
            showTotals: Boolean
        ) {
            val txtCategory = view?.findViewById<View>(R.id.txtCategory) as TextView
            val txtCount = view!!.findViewById<View>(R.id.txtCount) as TextView
            val txtPercentage = view.findViewById<View>(R.id.txtPercentage) as TextView
            val percentBar: View? = view.findViewById(R.id.percentBar)
            val percentHolder: View? = view.findViewById(R.id.percentHolder)
            // Colour changes are posted to the UI thread, so bindRow may be called off it.
            activity.runOnUiThread {
                if (AppSettings.instance.isLightTheme) {
                    txtCategory.setTextColor(Color.WHITE)
                    txtCount.setTextColor(Color.DKGRAY)
                    txtPercentage.setTextColor(Color.WHITE)
                    percentBar?.setBackgroundResource(R.color.percent_bar_light)
                    txtCategory.setBackgroundResource(R.color.category_title_light)
                    percentHolder?.setBackgroundResource(R.color.percent_holder_light)
                } else {
                    txtCategory.setTextColor(Color.WHITE)
                    txtCount.setTextColor(Color.WHITE)
                    txtPercentage.setTextColor(Color.WHITE)
                    txtCategory.setBackgroundResource(R.color.button_background)
                    percentBar?.setBackgroundResource(R.color.percent_bar_dark)
                    percentHolder?.setBackgroundResource(R.color.button_background)
                }
            }
            updateRow(cat, activity, view, showPlaceholder, showTotals)
        }

        /**
         * The result has one entry per BroadCategory, in declaration order; sumByCategory decides
         * what each group holds.
         */
        fun groupByCategory(list: ArrayList<CategoryScore>): ArrayList<CategoryStats> {
            val result = ArrayList<CategoryStats>()
            for (category in TopicCategory.BroadCategory.values()) {
                result.add(CategoryScore.companion.sumByCategory(list, category))
            }
            return result
        }

        /**
         * The region score is added before grouping so that sumByCategory can place it. It is
         * added only when it has questions and the region is not switched off through isOoRegion.
         */
        fun loadCategoryList(dbHelper: AppDatabase): ArrayList<CategoryStats> {
            val list = dbHelper.categoryCounts(AppSettings.instance.language)
            val regionScore = getRegionScore(dbHelper)
            if (regionScore.total > 0 && !AppSettings.instance.isOoRegion) {
                list.add(regionScore)
            }
            return groupByCategory(list)
        }

        fun getRegionScore(dbHelper: AppDatabase): CategoryScore {
            return dbHelper.regionStats(AppSettings.instance.language, AppSettings.instance.countryCode)
        }

        /**
         * cat.wrong is read as the number of answered questions, which is the value loadRowAsync
         * stores there. For example, with total 40 and wrong 15, remaining is 25 and the count
         * reads "(15 / 40)" with totals or "(25)" without. With wrong 50 and total 40, the count
         * is capped to "(40 / 40)" and remaining is clamped to 0.
         */
        fun updateRow(
            cat: CategoryStats,
            act: Activity,
            view: View?,
            showPlaceholder: Boolean,
            showTotals: Boolean
        ) {
            val txtCategory = view?.findViewById<TextView>(R.id.txtCategory)
            val txtCount = view?.findViewById<TextView>(R.id.txtCount)
            val txtPercentage = view?.findViewById<TextView>(R.id.txtPercentage)
            val percentBar = view?.findViewById<View>(R.id.percentBar)
            val percentHolder = view?.findViewById<View>(R.id.percentHolder)
            val total = cat.total
            var remaining = total - cat.wrong
            if (remaining < 0) {
                remaining = 0
            }
            val percentCorrect = cat.correctPercent
            val strPercent = "$percentCorrect%"
            val mCount = if (showTotals) {
                val answered = cat.wrong
                "(" + (if (answered > total) total else answered) + " / " + total + ")"
            } else {
                "(" + remaining + ")"
            }
            // The views are looked up on the calling thread, but every setter runs inside this
            // posted block.
            act.runOnUiThread {
                txtCategory?.text = TopicCategory.helper.getCategoryLabel(act, cat.category)
                txtPercentage?.text = strPercent
                txtCount?.text = mCount
                // the bar is as many dp wide as the percentage, half as wide for a placeholder row
                var barWidth = percentCorrect
                // For example, a 37 percent placeholder row gets a bar of floor(18.5) = 18 dp, and
                // its count text is replaced by the placeholder string.
                if (showPlaceholder) {
                    barWidth = floor(barWidth / 2.0).toInt()
                    txtCount?.text = act.getString(R.string.category_placeholder)
                }
                val params = RelativeLayout.LayoutParams(
                    AppUtils.dpToPixels(act, barWidth),
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                percentBar?.layoutParams = params
                // The bar holder stays invisible until at least one question has been answered,
                // except on placeholder rows.
                if (cat.wrong < 1 && !showPlaceholder) {
                    percentHolder?.visibility = View.INVISIBLE
                } else {
                    percentHolder?.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Recomputes one row on a background thread and then hands it to updateRow. dbHelper must
         * be non-null.
         */
        fun loadRowAsync(
            category: TopicCategory.BroadCategory?,
            act: Activity,
            dbHelper: AppDatabase?,
            view: View?,
            showPlaceholder: Boolean,
            showTotals: Boolean
        ) {
            AppUtils.runInBackground {
                val total: Int
                val answered: Int
                val correct: Int
                // Region figures come from the country-specific region stats. Other categories
                // count their questions, failures and successes separately, and answered is
                // failures plus successes.
                if (category == TopicCategory.BroadCategory.Region) {
                    val score = dbHelper!!.regionStats(AppSettings.instance.language, AppSettings.instance.countryCode)
                    total = score.total
                    answered = score.wrong
                    correct = score.correct
                } else {
                    total = dbHelper!!.countCloudIdsForLang(category, AppSettings.instance.language)
                    val wrong = dbHelper.countFailed(category, AppSettings.instance.language)
                    correct = dbHelper.countSuccessful(category, AppSettings.instance.language)
                    answered = wrong + correct
                }
                val stats = CategoryStats()
                stats.category = category
                stats.total = total
                // answered is stored in wrong because updateRow reads that field as the answered
                // count.
                stats.wrong = answered
                stats.correct = correct
                updateRow(stats, act, view, showPlaceholder, showTotals)
            }
        }
    }

    /**
     * Rows and the panel layout are inflated with the activity's inflater.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(logic.act)
    private var container: LinearLayout? = null
    private var hideView: View? = null
    private var title: TextView? = null
    private var rowView: View? = null
    /**
     * Used when adding the inflated panel to the banner container; the inline constructor resets
     * it to the same match-width, wrap-height values.
     */
    private var rowParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )

    /**
     * Rows are added here. buildLayout sets it to the inflated panel's holder, or the inline
     * constructor sets it to the caller's layout.
     */
    private var listContainer: LinearLayout? = null
    private var rowMargin: Int = 0
    private var panelPadding: Int = 0

    /**
     * When true, rows respond to clicks by selecting their category.
     */
    private var isBonus: Boolean = false
    private var showTotals: Boolean = true
    private var isShown: Boolean = false

    /**
     * Called with null when the hide view is clicked while the panel is shown.
     */
    private var clickLoadInto: ((Any?) -> Unit)? = null


    fun isExpanded(): Boolean = isShown

    /**
     * buildLayout must run first because it assigns listContainer, which loadCategories then
     * fills. This panel hides totals, makes rows clickable and applies the themed background.
     */
    constructor(logic: GameLogic, loadInto: ((Any?) -> Unit)?) : this(logic) {

        buildLayout()

        rowMargin = AppUtils.dpToPixels(logic.act, 10)
        panelPadding = AppUtils.dpToPixels(logic.act, 25)
        isBonus = true
        isShown = false
        clickLoadInto = loadInto
        showTotals = false
        val holder = listContainer!!
        loadCategories(holder)
        applyBackground()
    }

    /**
     * Fills the caller's layout directly, with no banner panel. Rows are loaded only during a
     * bonus round, which also makes the holder visible. Small phones drop the totals from the
     * count text.
     */
    constructor(logic: GameLogic, llHolder: LinearLayout, inline: Boolean) : this(logic) {

        rowParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        listContainer = llHolder
        rowMargin = AppUtils.dpToPixels(logic.act, 10)
        panelPadding = AppUtils.dpToPixels(logic.act, 25)
        isBonus = inline
        showTotals = true

        if (AppSettings.instance.isSmallPhone) {
            showTotals = false
        }

        if (AppSettings.instance.isBonusRound) {
            llHolder.visibility = View.VISIBLE
            loadCategories(llHolder)
        }
    }

    /**
     * The holder is cleared synchronously before the asynchronous load, so stale rows disappear at
     * once.
     */
    private fun loadCategories(holder: LinearLayout) {
        var holder1 = holder
        holder1.removeAllViews()

        logic.ioScope.launch {
            // The list is cached in AppSettings.instance.quizItems and read from the database only when
            // that is null or empty; later panels reuse it without querying.
            if (AppSettings.instance.quizItems == null || AppSettings.instance.quizItems!!.isEmpty()) {
                val appDb = logic.database!!
                val items = loadCategoryList(appDb)
                AppSettings.instance.quizItems = items
            }
            showBroadcasts(AppSettings.instance.quizItems!! as List<CategoryStats>)
        }
    }

    /**
     * Other and Any never get a row. Region is skipped when the region is switched off or when it
     * has fewer than 25 questions. The title is revealed only after the rows are added.
     */
    private fun showBroadcasts(items: List<CategoryStats>) {
        logic.act.runOnUiThread {
            for (item in items) {
                if (item.category != TopicCategory.BroadCategory.Other &&
                    item.category != TopicCategory.BroadCategory.Any &&
                    !(item.category == TopicCategory.BroadCategory.Region && AppSettings.instance.isOoRegion) &&
                    !(item.category == TopicCategory.BroadCategory.Region && item.total < 25)
                ) {

                    val row = createRow(item)
                    listContainer!!.addView(row)
                }
            }
            title?.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the banner layout's children with the inflated category panel. It then insets the
     * scroll view by 10 dp plus the game screen's insets on each side.
     */
    private fun buildLayout() {
        container = logic.bannerLayout
        hideView = logic.bannerView
        rowView = inflater.inflate(R.layout.panel_category_list, null)

        title = rowView!!.findViewById<View>(R.id.tv_category_list_title) as TextView
        container?.removeAllViews()
        container?.addView(rowView, rowParams)

        val holder = rowView!!.findViewById<View>(R.id.ll_category_list_holder) as LinearLayout
        listContainer = holder

        // Until show installs its own listener, a click on the hide view just hides the panel.
        hideView?.setOnClickListener { hide() }

        val scroll = rowView!!.findViewById<View>(R.id.sv_catagory_list) as ScrollView

        val margins = AppUtils.dpToPixels(logic.act, 10)
        val params = scroll.layoutParams as RelativeLayout.LayoutParams
        val s = logic.gameScreen!!
        params.topMargin = margins + s.topInset
        params.bottomMargin = margins + s.bottomInset
        params.leftMargin = margins + s.leftInset
        params.rightMargin = margins + s.rightInset
        scroll.layoutParams = params

        var marginRight: Int
        var marginLeft: Int
        val tvTitle = title

        if (tvTitle != null) {

            // Big tablets get 70 dp side padding, or 180 dp in landscape, and an 18sp title. Other
            // tablets get 50 dp or 150 dp and a 16sp title. Phones keep the layout's own padding
            // and title size.
            if (AppSettings.instance.isBigTablet) {
                marginLeft = AppUtils.dpToPixels(logic.act, 70)
                if (AppUtils.isLandscape(logic.act)) {
                    marginLeft = AppUtils.dpToPixels(logic.act, 180)
                }
                marginRight = marginLeft
                rowView!!.setPadding(marginLeft, panelPadding, marginRight, panelPadding)
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

            } else if (AppSettings.instance.isTabletSize) {
                marginLeft = AppUtils.dpToPixels(logic.act, 50)
                if (AppUtils.isLandscape(logic.act)) {
                    marginLeft = AppUtils.dpToPixels(logic.act, 150)
                }
                marginRight = marginLeft
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                rowView!!.setPadding(marginLeft, panelPadding, marginRight, panelPadding)
            }

            if (AppSettings.instance.isLightTheme) {
                tvTitle.setTextColor(Color.DKGRAY)
            } else {
                tvTitle.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * Rows are bound without the placeholder style, and each row gets a top margin of rowMargin.
     */
    private fun createRow(item: CategoryStats): View {
        val view = inflater.inflate(R.layout.category_row, null)
        bindRow(item, logic.act, view, false, showTotals)

        if (isBonus) {
            // The clicked row is highlighted with the theme's button colour before the panel hides
            // and the category is chosen.
            view.setOnClickListener { row ->
                if (AppSettings.instance.isLightTheme) {
                    row.setBackgroundResource(R.color.button_background_light)
                } else {
                    row.setBackgroundResource(R.color.button_background)
                }
                val category = item.category
                selectCategory(category)
            }
        }

        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin = rowMargin
        view.layoutParams = lp
        return view
    }

    /**
     * The panel hides first. A null category starts endless play instead of a category game.
     */
    private fun selectCategory(category: TopicCategory.BroadCategory?) {
        hide()

        if (category != null) {
            logic.gameShowHelper?.selectCategory(category)
        } else {
            logic.gameShowHelper?.startEndless()
        }
    }

    private fun setToggleClick() {
        // while hidden, clicks on the hide view are swallowed
        hideView!!.setOnClickListener { }
    }

    /**
     * While shown, a click on the hide view closes the panel and then notifies clickLoadInto with
     * null.
     */
    private fun setShowClick() {
        hideView!!.setOnClickListener {
            hide()
            clickLoadInto?.invoke(null)
        }
    }

    /**
     * Fades out over 400 and then makes the hide view ignore clicks until show is called again.
     */
    fun hide() {
        ViewFader.INSTANCE.hideWithFadeOut(container, 400)
        ViewFader.INSTANCE.hideWithFadeOut(hideView, 400)
        isShown = false
        setToggleClick()
    }

    /**
     * A light theme gets a gradient overlay on the container, and a dark theme gets the blob
     * background.
     */
    fun applyBackground() {
        if (AppSettings.instance.isLightTheme) {
            BlobOverlay.Companion.applyGradient(logic.act, container)
        } else {
            BlobBackground.Companion.applyTo(logic.act, container)
        }
    }

    /**
     * Fades in over 600 and re-arms the hide view so that a click closes the panel.
     */
    fun show() {
        ViewFader.INSTANCE.showWithFadeIn(container, 600)
        ViewFader.INSTANCE.showWithFadeIn(hideView, 600)
        isShown = true
        setShowClick()
    }


}

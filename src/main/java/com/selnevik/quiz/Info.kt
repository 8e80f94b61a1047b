/*
 * Shows the user's rating distribution in a RatingChart sized to half the screen, with a sentence
 * beneath it. onCreate opens a DataSync to get the user's rating and hands it, with the stored
 * rating table, to the chart. Only after that does it call populateText, which reads the chart's
 * betterThanPercentOfUserRating to build the sentence. Backgrounds and text colours follow the
 * light or dark theme.
 */
package com.selnevik.quiz

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.selnevik.quiz.Helpers.Logger
import com.selnevik.quiz.UI.Help.HelpStyles
import com.selnevik.quiz.UI.Help.RatingChart
import data.AppConfig
import data.AppSettings
import data.DataSync
import ui.BlobStyles

/**
 * Modal screen that shows the rating distribution in a [RatingChart] together with an
 * explanatory text.
 */
class Info : Activity() {

    private lateinit var statsStore: AppConfig
    private lateinit var dbHelper: DataSync

    // ---------------------------------------------------------------------
    // Setup
    // ---------------------------------------------------------------------

    /**
     * Sets the text below the chart and adapts the text colour to the active
     * theme. The "% of all users you rank better than" figure is read from the chart
     * itself.
     */
    private fun populateText(rateChart: RatingChart) {
        val txtInfo = findViewById<TextView>(R.id.txtInfo)
        val txtInfoBottom = findViewById<TextView>(R.id.txtInfoBottom)

        if (Logger.isSmallScreen(this)) {
            txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            txtInfoBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        } else if (Logger.isLargeScreen(this)) {
            txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            txtInfoBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }
        // The upper text is sized and coloured but stays hidden; only the bottom sentence is
        // visible.
        txtInfo.visibility = View.GONE

        // If the chart reports 73, the sentence is the first two RatingChartBottom strings, then
        // "73% ", then the third string.
        val betterText = getString(R.string.RatingChartBottom1) +
                " " + getString(R.string.RatingChartBottom2) + " " +
                rateChart.betterThanPercentOfUserRating + "% " +
                getString(R.string.RatingChartBottom3)

        txtInfoBottom.text = betterText
        // White is the default, and the light theme overrides it with black.
        txtInfoBottom.setTextColor(Color.WHITE)
        txtInfo.setTextColor(Color.WHITE)
        if (AppSettings.isLightTheme()) {
            txtInfoBottom.setTextColor(Color.BLACK)
            txtInfo.setTextColor(Color.BLACK)
        }
    }

    fun applyBlobBackground() {
        val blobView = findViewById<View>(R.id.rlBlobHolder)
        if (AppSettings.isLightTheme()) {
            BlobStyles.LIGHT.applyTo(this, blobView)
        } else {
            HelpStyles.DARK.applyTo(this, blobView)
        }
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info)
        // A transparent window lets the activity behind show around the layout.
        window.setBackgroundDrawableResource(android.R.color.transparent)

        statsStore = AppConfig(this)

        dbHelper = DataSync(this)
        dbHelper.open()

        applyBlobBackground()

        val rateChart = findViewById<RatingChart>(R.id.vRatingDistribution)
        val lowerPercentage = AppSettings.userRatingFor(dbHelper)
        rateChart.setUserRatingAndInvalidate(lowerPercentage, false)
        rateChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        rateChart.setScreenScale(Logger.screenScale(this))

        val rateTable = statsStore.ratingTable!!
        // With an empty table or ratings turned off, the chart keeps only the user rating passed
        // above.
        if (rateTable.isNotEmpty() && !AppSettings.isNoRatings()) {
            rateChart.setRatingData(rateTable, false)
        }
        rateChart.invalidate()
        // This must follow the chart setup, because the percentage shown is read from the chart.
        populateText(rateChart)

        val screenHeight = Logger.screenHeight(this)
        // The chart takes half the screen height, so 1920 gives 960. A zero height leaves the
        // layout height untouched.
        val height = screenHeight / 2.0
        Logger.log("Help.getScreenHeightBasedOnOrientation(this) " + Logger.screenHeight(this))

        if (height > 0) {
            val params = rateChart.layoutParams
            // If layoutParams is null, the height is skipped and null is assigned back.
            params?.height = height.toInt()
            rateChart.layoutParams = params
        }
    }
}

/*
 * Plots one point per level on a canvas, using the level's end-of-level score in multiplayer mode
 * and its average Elo otherwise, with horizontal grid lines and value labels behind the points.
 * setLevels must run first: it builds the data points, marks the highest value, converts dp sizes
 * to pixels, picks the vertical value margins for the mode and requests a redraw. onDraw then
 * reads the theme colours, takes the value range, sets the layout sizes, thins the points when
 * they are too crowded and draws the grid and then the points.
 */
package com.selnevik.quiz.UI.ChartViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.quiz.LevelProgress
import app.util.AppSettings
import app.util.AppUtils

class ChartViewAllLevels(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs) {

    /**
     * Filled by setLevels; reduceDatapoints may replace it with a shorter list, and later draws
     * keep using that shorter list.
     */
    private var datapoints: ArrayList<DataPoint> = ArrayList()
    private var labelColor = Color.WHITE
    private var accentColor = Color.WHITE
    var screen_density = 0f

    var dpi2 = 0
    var dpi3 = 0
    var dpi5 = 0
    var dpi10 = 0

    var TEXT_SIZE_LABEL = 0f
    var TEXT_SIZE_RANGE_LABEL = 0f

    private var pointRadius = 0f

    var ctx: Context

    init {
        this.ctx = ctx
    }

    private var horizontalMargin = 0f

    private var leftEdge = 0f
    private var rightEdge = 0f
    private var chartWidth = 0f

    private var topOffset = 0f

    /**
     * Padding in value units below the lowest and above the highest value; drawGrid and yForValue
     * both apply it, so grid labels and points share one vertical scale.
     */
    var VALUE_MARGINBottom = 0.0f
    var VALUE_MARGINTop = 5.0f


    private fun drawGrid(canvas: Canvas, minValue: Float, maxValue: Float) {

        // The grid spans the padded range, split into steps from computeStep, with ends passed
        // through niceStep.
        val minValueAdjusted = (minValue - VALUE_MARGINBottom).toInt()
        val maxValueAdjusted = (maxValue + VALUE_MARGINTop).toInt()

        val step = computeStep(minValueAdjusted.toFloat(), maxValueAdjusted.toFloat())

        var yMin = (LineChartView.Companion as LineChartView.Companion).niceStep(minValueAdjusted, step, false)
        val yMax = (LineChartView.Companion as LineChartView.Companion).niceStep(maxValueAdjusted, step, true)

        AppUtils.logDebug("vvv drawBackground min $yMin")
        AppUtils.logDebug("vvv drawBackground max $yMax")

        // Grid values below zero are never drawn, even when the bottom margin pushes the range
        // under zero.
        if (yMin < 0) yMin = 0

        val textX = paddingLeft.toFloat() + dpi3

        val labelRangePaint = getLabelRangePaint()
        var value = yMin
        while (value <= yMax) {
            val textY = yForValue(value.toFloat(), minValue, maxValue).toInt()

            // Lines and labels that fall within one range-label text height of the top edge are
            // skipped.
            if (isLineVisible(textY)) {
                canvas.drawLine(0f, textY.toFloat(), width.toFloat(), textY.toFloat(), labelRangePaint)
            }

            // Each label sits dpi5 pixels above its grid line.
            val textYMargin = (textY - dpi5)
            if (isLabelVisible(textYMargin)) {
                canvas.drawText(value.toString(), textX, textYMargin.toFloat(), labelRangePaint)
            }

            value += step
        }
    }

    private fun drawPoints(canvas: Canvas, min: Float, max: Float) {

        val heightF = height.toFloat()
        val pointPaint = getPaint()
        val labelPaint = getLabelPaint()

        for (i in datapoints.indices) {
            val p: DataPoint = datapoints[i]
            // Spacing assumes indices 0 until size against a span of size, so the last point ends
            // one slot short of the right edge.
            val xPos = xForIndex(i.toFloat(), 0f, datapoints.size.toFloat())
            var yPos = yForValue(p.value, min, max)

            // With topOffset added in yForValue, low values can fall below the view; they are
            // pulled back inside the bottom edge.
            if (yPos > heightF) {
                yPos = heightF - dpi2 * pointRadius
            }

            canvas.drawCircle(xPos, yPos, pointRadius, pointPaint)

            val textYPadding = yPos - dpi10
            canvas.drawText(p.level.level.toString(), xPos, textYPadding, labelPaint)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        // transparent background
        val paint = Paint()
        paint.color = Color.TRANSPARENT
        paint.style = Paint.Style.FILL
        canvas.drawRect(Rect(0, 0, width, height), paint)
    }

    /**
     * Tries steps 1, 2, 5, 10, 20, 50 and so on until the range fits in at most 10 steps. Example:
     * range 130 gives 130, 65, 26 and 13 steps for steps 1, 2, 5 and 10, then 7 steps for 20, so
     * 20 is returned.
     */
    private fun computeStep(yMin: Float, yMax: Float): Int {
        val range = yMax - yMin

        var multiplier: Long = 1
        var digits: Int
        var step: Long = 0
        var i = 0
        do {
            step = stepMultipliers[i] * multiplier
            digits = Math.ceil(range.toDouble() / step).toInt()

            ++i
            if (i == stepMultipliers.size) {
                multiplier *= 10
                i = 0
            }
        } while (digits < 0 || digits > 10)

        return step.toInt()
    }

    private fun getLabelPaint(): Paint {
        val paint = Paint()
        paint.color = labelColor
        paint.textSize = TEXT_SIZE_LABEL
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        return paint
    }

    private fun getLabelRangePaint(): Paint {
        val paint = Paint()
        paint.color = accentColor
        paint.textSize = TEXT_SIZE_RANGE_LABEL
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        return paint
    }

    private fun getMinValue(): Float {
        // Returns Float.MAX_VALUE when there are no data points.
        var min = Float.MAX_VALUE
        for (d in datapoints) {
            if (d.value < min) min = d.value
        }
        return min
    }

    private fun getMaxValue(): Float {
        // Starts at zero, so with only negative values the result is 0.
        var max = 0f
        for (d in datapoints) {
            if (d.value > max) max = d.value
        }
        return max
    }

    private fun getPaint(): Paint {
        val paint = Paint()
        paint.color = accentColor
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        return paint
    }

    private fun getSpacing(): Float {
        val divisor = datapoints.size
        val w =  chartWidth
        // Free space between neighbouring points after removing one point diameter; with no points
        // the float division gives infinity rather than failing.
        val spacing = (w / divisor) - (2 * pointRadius)
        return spacing
    }

    private fun isLabelVisible(y: Int): Boolean {
        if (y > TEXT_SIZE_RANGE_LABEL) {
            return true
        }
        return false
    }

    private fun isLineVisible(y: Int): Boolean {
        if (y > TEXT_SIZE_RANGE_LABEL) {
            return true
        }
        return false
    }

    /**
     * Every point tied for the highest value is highlighted, not just the first one.
     */
    private fun markMaxValue() {
        var max = 0f
        for (d in datapoints) {
            if (d.value > max) max = d.value
            d.highlighted = false
        }

        for (d in datapoints) {
            if (d.value == max) d.highlighted = true
        }
    }

    /**
     * Drops the ten oldest points at a time until spacing reaches dpi10, ten or fewer points
     * remain, or 200 rounds pass. Example: chartWidth 1000, radius 12 and dpi10 20 take 45 points
     * to 35, 25 and then 15, where spacing is about 42.
     */
    private fun reduceDatapoints() {
        // if labels are overlapping, show less labels
        var i = 0
        while (true) {
            if (getSpacing() >= dpi10 || i >= 200 || datapoints.size <= 10) {
                break
            }
            AppUtils.logDebug("REDUCE: " + datapoints.size)

            val tmp = datapoints
            var sublist = tmp.takeLast(tmp.size - 10)

            val list = sublist.toMutableList()
            datapoints = list as ArrayList<DataPoint>

            i++
        }
    }

    private fun xForIndex(
        index: Float,
        min: Float,
        max: Float
    ): Float {
        // Example: width 600, no padding and margin 50 give a range of 550, so five points land at
        // x 50, 160, 270, 380 and 490.
        val normalizedValue = (index - min) / (max - min)

        val range = (width - paddingLeft).toFloat() - paddingRight - horizontalMargin
        return normalizedValue * range + paddingLeft + horizontalMargin
    }

    private fun yForValue(value: Float, min: Float, max: Float): Float {
        val marginTop = paddingTop.toFloat()
        val marginBottom = paddingBottom

        val range = (height - marginTop).toFloat() - marginBottom

        val finalMin = min - VALUE_MARGINBottom
        val finalMax = max + VALUE_MARGINTop

        // Canvas y grows downward, so the value is flipped. Example: height 400, no padding, min
        // 1000, max 1500 and margins 30 give a span of 970 to 1530, so 1250 maps to 200, plus
        // topOffset.
        val normalizedValue = (value - finalMin) / (finalMax - finalMin)
        return range - normalizedValue * range + marginTop + topOffset
    }

    fun getDummyDatapoints(): ArrayList<DataPoint> {
        val ret: ArrayList<DataPoint> = ArrayList()
        // Makes levels 1 up to maxLevels minus one, so a draw of 1 yields an empty list.
        val maxLevels = AppUtils.randomInRange(1, 4)
        var i = 1
        while (i < maxLevels) {
            val level = LevelProgress()
            level.level = i
            level.endOfLevelScore = AppUtils.randomInRange(0, 5000)
            level.averageElo = AppUtils.randomInRange(700, 2000)

            val e = DataPoint(level)
            if (AppSettings.instance.isMultiplayer) {
                e.value = level.endOfLevelScore.toFloat()
            } else {
                e.value = level.averageElo.toFloat()
            }
            ret.add(e)
            i++
        }
        return ret
    }

    fun setLevels(levels: ArrayList<LevelProgress>, screenDensity: Float) {
        this.screen_density = screenDensity

        datapoints = ArrayList()
        for (level in levels) {
            val e = DataPoint(level)
            if (AppSettings.instance.isMultiplayer) {
                e.value = level.endOfLevelScore.toFloat()
            } else {
                e.value = level.averageElo.toFloat()
                AppUtils.logDebug("vvv datapoints Elo: " +e.value)
            }
            datapoints.add(e)
        }
        AppUtils.logDebug("vvv datapoints : " + datapoints.size)
        // Run here, before drawing, so highlighting reflects the full list.
        markMaxValue()

        dpi2 = AppUtils.dpToPx(screenDensity, 2)
        dpi3 = AppUtils.dpToPx(screenDensity, 3)
        dpi5 = AppUtils.dpToPx(screenDensity, 5)
        dpi10 = AppUtils.dpToPx(screenDensity, 10)

        TEXT_SIZE_LABEL = AppUtils.dpToPx(screenDensity, 16).toFloat()
        TEXT_SIZE_RANGE_LABEL = AppUtils.dpToPx(screenDensity, 12).toFloat()

        pointRadius = AppUtils.dpToPx(screenDensity, 5).toFloat()

        // Multiplayer scores use a small top margin and none below; Elo values get 30 on each
        // side.
        if (AppSettings.instance.isMultiplayer) {
            VALUE_MARGINTop = 10.0f
            VALUE_MARGINBottom = 0.0f
        } else {
            VALUE_MARGINTop = 30.0f
            VALUE_MARGINBottom = 30.0f
        }

        invalidate()
    }

    fun applyTheme() {
        if (AppSettings.instance.isLightTheme) {
            labelColor = Color.BLACK
            accentColor = Color.BLACK
        } else {
            accentColor = Color.WHITE
            labelColor = Color.WHITE
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawBackground(canvas)

        applyTheme()

        // Taken before reduceDatapoints, so the vertical scale still covers points that are
        // dropped.
        val min = getMinValue()

        val max = getMaxValue()

        // Replaces the 5 dp radius set in setLevels on every draw.
        pointRadius = AppUtils.dpToPx(screen_density, 6).toFloat()
        horizontalMargin = AppUtils.dpToPx(screen_density, 50).toFloat()

        topOffset = AppUtils.dpToPx(screen_density, 30).toFloat()

        leftEdge = paddingLeft.toFloat()
        rightEdge = width.toFloat() - paddingRight.toFloat()
        chartWidth = rightEdge - leftEdge

        // Must run after chartWidth is set, since getSpacing divides it by the point count.
        reduceDatapoints()
        drawGrid(canvas, min, max)
        drawPoints(canvas, min, max)
    }

    class DataPoint(level: LevelProgress) {
        val level: LevelProgress

        var value = 0f

        var highlighted = false

        init {
            this.level = level
        }
    }

    companion object {
        private val stepMultipliers = intArrayOf(1, 2, 5)
    }
}

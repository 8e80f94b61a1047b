/*
 * Draws a smooth line chart of a float series with horizontal grid lines and value labels, plus an
 * optional median line with a caption. setChartData stores the data and requests a redraw. onDraw
 * refreshes the colours, finds the data's min and max, and in rating mode widens them to include
 * the median. It then draws the median, the grid and the data line in that order. xForIndex and
 * yForValue map an index and a value into the padded view area, leaving margins above the max and
 * below the min. One shared Paint is reused by every drawing step, so each step sets the
 * attributes it relies on.
 */
package com.selnevik.quiz.UI.Help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import common.AppHelper;
import common.AppSettings;

import com.selnevik.quiz.R;

public final class LineChartView extends View {
    public static final Companion Companion = new Companion();
    /**
     * These are base factors for the grid step. computeNiceStep multiplies them by powers of ten,
     * giving 1, 2, 5, 10, 20, 50 and so on.
     */
    private static final int[] niceSteps = {1, 2, 5};
    private boolean showMedianAllUsers;
    private Context ctx;
    /**
     * The median rating of all players, 1400 until setChartData sets it. Outside count mode it
     * widens the value range, and it positions the median line and label.
     */
    private int avgRatingAllUsers;
    private int bgColor;
    private int chartColor;
    private int avgRatingColor;
    /**
     * Stays empty until setChartData is called. An empty array makes buildPath return an empty
     * path and minValue/maxValue return 0.
     */
    private float[] chartData;
    private final Paint paint;
    /**
     * Value units added above the max and below the min so the line doesn't touch the edges.
     * onDraw sets the bottom margin to 0 in count mode.
     */
    private float valueMarginTop;
    private float valueMarginBottom;

    public static final class Companion {
        private Companion() {
        }
    }

    public LineChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.ctx = context;
        this.avgRatingAllUsers = 1400;
        this.bgColor = -1;
        this.chartColor = -1;
        this.avgRatingColor = -65536;
        this.chartData = new float[0];
        this.paint = new Paint();
        this.valueMarginTop = 30.0f;
        this.valueMarginBottom = 30.0f;
        AppSettings settings = AppSettings.INSTANCE;
        // The median colour is chosen from the theme once, here. updateColors does not change it
        // later.
        if (settings.isLightTheme()) {
            this.avgRatingColor = ContextCompat.getColor(this.ctx, R.color.lt_wrong_d);
        } else {
            this.avgRatingColor = ContextCompat.getColor(this.ctx, R.color.median_rating_color);
        }
    }

    // Smooth curve through the data points; control points are taken from the neighbouring points.
    private final Path buildPath(float minValue, float maxValue) {
        Path path = new Path();
        if (this.chartData.length == 0) {
            return path;
        }
        path.moveTo(xForIndex(0.0f), yForValue(this.chartData[0], minValue, maxValue));
        int length = this.chartData.length - 1;
        for (int index = 0; index < length; index++) {
            float x = xForIndex((float) index);
            float y = yForValue(this.chartData[index], minValue, maxValue);
            float nextX = xForIndex((float) (index + 1));
            // clampIndex repeats the first point for index-1 and the last point for index+2, so
            // the end segments use one-sided tangents.
            float nextY = yForValue(this.chartData[clampIndex(index + 1)], minValue, maxValue);
            int previousIndex = clampIndex(index - 1);
            float deltaX = nextX - xForIndex((float) previousIndex);
            float deltaY = nextY - yForValue(this.chartData[previousIndex], minValue, maxValue);
            int afterNextIndex = clampIndex(index + 2);
            // For example, with x values 0, 10, 20 at index 0, the first control x is 0 + (10 - 0)
            // × 0.15 = 1.5. The second control x is 10 - (20 - 0) × 0.15 = 7.
            path.cubicTo(x + (deltaX * 0.15f), y + (deltaY * 0.15f), nextX - ((xForIndex((float) afterNextIndex) - x) * 0.15f), nextY - ((yForValue(this.chartData[afterNextIndex], minValue, maxValue) - y) * 0.15f), nextX, nextY);
        }
        return path;
    }

    private final void drawGrid(Canvas canvas, float minValue, float maxValue) {
        this.paint.setStyle(Paint.Style.FILL);
        // Grid lines and labels use bgColor, which updateColors sets to the same value as
        // chartColor.
        this.paint.setColor(this.bgColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(28.0f);
        this.paint.setStrokeWidth(1.0f);
        int rangeMin = (int) (minValue - this.valueMarginBottom);
        int rangeMax = (int) (maxValue + this.valueMarginTop);
        // For example, data from 1400 to 1600 with 30-unit margins gives 1370 to 1630, a range of
        // 260 and a step of 50. Outside count mode both ends round up to multiples of 100, giving
        // grid values 1400 to 1700.
        int computeNiceStep = computeNiceStep((float) rangeMin, (float) rangeMax);
        AppHelper appHelper = AppHelper.INSTANCE;
        appHelper.log("fff distance: " + computeNiceStep);
        appHelper.log("fff min1: " + rangeMin);
        appHelper.log("fff max1: " + rangeMax);
        int firstGridValue = firstGridValue(rangeMin, computeNiceStep);
        // The top end is also rounded up, so the last grid value can lie above the view. Lines at
        // y ≤ 28 px are skipped by the visibility checks.
        int lastGridValue = firstGridValue(rangeMax, computeNiceStep);
        appHelper.log("fff min: " + firstGridValue);
        appHelper.log("fff max: " + lastGridValue);
        // Negative grid values are never drawn or labelled; the loop starts at 0 at the lowest.
        int gridValue = firstGridValue < 0 ? 0 : firstGridValue;
        for (; gridValue <= lastGridValue; gridValue += computeNiceStep) {
            int y = (int) yForValue((float) gridValue, minValue, maxValue);
            this.paint.setAntiAlias(false);
            if (isGridLineVisible(y)) {
                canvas.drawLine(0.0f, (float) y, (float) getWidth(), (float) y, this.paint);
            }
            this.paint.setAntiAlias(true);
            // Places the label's baseline 5 px above its grid line.
            y -= 5;
            if (isLabelVisible(y)) {
                canvas.drawText(String.valueOf(gridValue), (float) getPaddingLeft(), (float) y, this.paint);
            }
        }
    }

    private final void drawDataLine(Canvas canvas, float minValue, float maxValue) {
        Path buildPath = buildPath(minValue, maxValue);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(4.0f);
        this.paint.setColor(this.chartColor);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(4.0f, 2.0f, 2.0f, -2130706432);
        canvas.drawPath(buildPath, this.paint);
        // The shadow is cleared after the path so text and lines drawn later by the shared Paint
        // have none.
        this.paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
    }

    private final void drawMedianLabel(Canvas canvas, float minValue, float maxValue) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.avgRatingColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(48.0f);
        this.paint.setStrokeWidth(1.0f);
        // The caption is drawn at x = 120, with its baseline 20 px above the median's y. That y is
        // truncated to an int first.
        canvas.drawText(this.ctx.getString(R.string.MedianOfAllPlayers) + ": " + this.avgRatingAllUsers, 120.0f, ((float) ((int) yForValue((float) this.avgRatingAllUsers, minValue, maxValue))) - 20.0f, this.paint);
    }

    private final void drawMedianLine(Canvas canvas, float value, float minValue, float maxValue) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(8.0f);
        this.paint.setColor(this.avgRatingColor);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(4.0f, 2.0f, 2.0f, -2130706432);
        this.paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        // The line runs from x = 110 to the last data point's x. With fewer than two points,
        // xForIndex returns the right edge.
        canvas.drawLine(110.0f, yForValue(value, minValue, maxValue), xForIndex((float) (this.chartData.length - 1)), yForValue(value, minValue, maxValue), this.paint);
    }

    // Picks a step of 1, 2 or 5 times a power of ten that splits the range into 3 to 8 parts.
    private final int computeNiceStep(float min, float max) {
        long step;
        boolean inRange;
        float range = max - min;
        double rangeValue = (double) range;
        int[] steps = niceSteps;
        long magnitude = 1;
        int index = 0;
        do {
            step = ((long) steps[index]) * magnitude;
            double stepValue = (double) step;
            // For example, a range of 260 tries 1, 2, 5 and 10, then 20, which gives 13 parts, too
            // many. Next, 50 gives ceil(5.2) = 6 parts, so the loop stops at 50.
            inRange = ((double) ((int) Math.ceil(rangeValue / stepValue))) >= 3.0d && ((double) ((int) Math.ceil(rangeValue / stepValue))) <= 8.0d;
            index++;
            // After factor 5, the loop moves up one power of ten and starts again at factor 1.
            if (index == steps.length) {
                index = 0;
                magnitude *= (long) 10;
            }
        } while (!inRange);
        return (int) step;
    }

    /**
     * Returns 0 for an empty array, so an empty chart starts with min = max = 0 before onDraw
     * widens the range.
     */
    private final float maxValue(float[] values) {
        boolean isEmpty = true;
        if (values.length != 0) {
            isEmpty = false;
        }
        if (isEmpty) {
            return 0.0f;
        }
        float result = values[0];
        int length = values.length;
        int index = 1;
        while (index < length) {
            float value = values[index];
            index++;
            if (value > result) {
                result = value;
            }
        }
        return result;
    }

    private final float minValue(float[] values) {
        boolean isEmpty = true;
        if (values.length != 0) {
            isEmpty = false;
        }
        if (isEmpty) {
            return 0.0f;
        }
        float result = values[0];
        int length = values.length;
        int index = 1;
        while (index < length) {
            float value = values[index];
            index++;
            if (value < result) {
                result = value;
            }
        }
        return result;
    }

    private final float xForIndex(float index) {
        // Spreads the indices evenly across the width inside the padding. With a width of 1000, no
        // padding and 5 points, index 2 maps to 2/4 × 1000 = 500.
        float chartWidth = ((float) (getWidth() - getPaddingLeft())) - getPaddingRight();
        // With fewer than two points there is nothing to divide by. The point goes to the right
        // edge of the padded area.
        if (this.chartData.length < 2) {
            return chartWidth + getPaddingLeft();
        }
        return index / (((float) this.chartData.length) - 1.0f) * chartWidth + getPaddingLeft();
    }

    private final float yForValue(float value, float minValue, float maxValue) {
        float chartHeight = ((float) (getHeight() - getPaddingTop())) - getPaddingBottom();
        float bottom = minValue - this.valueMarginBottom;
        // A linear map where min - marginBottom lands on the bottom of the padded area and max +
        // marginTop on its top; larger values get smaller y. With a height of 400, no padding, min
        // 1400, max 1600 and 30-unit margins, value 1500 maps to 400 - 130/260 × 400 = 200.
        return chartHeight - (value - bottom) / (maxValue + this.valueMarginTop - bottom) * chartHeight + getPaddingTop();
    }

    // Rounds the value up to a multiple that depends on the size of the step.
    private final int firstGridValue(int value, int step) {
        int multiple;
        if (step < 10) {
            multiple = 1;
        } else if (step < 50) {
            multiple = 5;
        } else if (step < 100) {
            multiple = 10;
        } else if (step < 1000) {
            multiple = 100;
        } else if (step < 5000) {
            multiple = 500;
        } else if (step < 10000) {
            multiple = 1000;
        } else if (step < 50000) {
            multiple = 5000;
        } else if (step < 100000) {
            multiple = 10000;
        } else if (step < 500000) {
            multiple = 50000;
        } else {
            multiple = 100000;
        }
        // Outside count mode the multiple is always 100, whatever the step. In count mode the
        // table applies; for example, step 20 rounds to multiples of 5.
        return roundUpToMultiple(value, AppSettings.INSTANCE.isCountMode() ? multiple : 100);
    }

    /**
     * Keeps buildPath's neighbour lookups inside the array bounds.
     */
    private final int clampIndex(int index) {
        if (index > this.chartData.length - 1) {
            return this.chartData.length - 1;
        }
        if (index < 0) {
            return 0;
        }
        return index;
    }

    public final void setChartData(float[] datapoints, int avgRatingAllUsers, boolean showMedianAllUsers) {
        AppHelper.INSTANCE.log("setChartData avgRatingAllUsers " + avgRatingAllUsers);
        // Keeps the caller's array itself rather than a copy. invalidate then schedules onDraw.
        this.chartData = datapoints;
        this.avgRatingAllUsers = avgRatingAllUsers;
        this.showMedianAllUsers = showMedianAllUsers;
        invalidate();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        updateColors();
        AppSettings settings = AppSettings.INSTANCE;
        if (settings.isCountMode()) {
            // Count data gets no bottom margin, so the lowest value sits on the bottom of the
            // padded area.
            this.valueMarginBottom = 0.0f;
        }
        float minValue = minValue(this.chartData);
        float maxValue = maxValue(this.chartData);
        AppHelper appHelper = AppHelper.INSTANCE;
        appHelper.log("fff minValue " + minValue);
        appHelper.log("fff maxValue " + maxValue);
        if (!settings.isCountMode()) {
            int avgRating = this.avgRatingAllUsers;
            // Outside count mode, the range is stretched to 50 past the median when the median
            // lies outside the data, keeping its line on screen. For example, data from 1450 to
            // 1600 with a median of 1400 gives a min of 1350.
            if (((float) avgRating) > maxValue) {
                maxValue = ((float) avgRating) + 50.0f;
            }
            if (((float) avgRating) < minValue) {
                minValue = ((float) avgRating) - 50.0f;
            }
        }
        // The median is drawn first, so the grid and the data line paint over it.
        if (this.showMedianAllUsers) {
            drawMedianLine(canvas, (float) this.avgRatingAllUsers, minValue, maxValue);
            drawMedianLabel(canvas, minValue, maxValue);
        }
        drawGrid(canvas, minValue, maxValue);
        drawDataLine(canvas, minValue, maxValue);
    }

    /**
     * Runs at the start of every onDraw. Any value set through setBg_color or setChart_color is
     * therefore replaced on the next draw.
     */
    public final void updateColors() {
        AppSettings settings = AppSettings.INSTANCE;
        if (settings.isLightTheme()) {
            this.bgColor = -16777216;
            this.chartColor = -16777216;
            return;
        }
        this.bgColor = -1;
        this.chartColor = -1;
    }

    private final boolean isGridLineVisible(int y) {
        // This 28 px threshold equals the 28 px label text size, keeping the top strip free of
        // grid lines.
        return ((float) y) > 28.0f;
    }

    private final boolean isLabelVisible(int y) {
        return ((float) y) > 28.0f;
    }

    private final int roundUpToMultiple(int value, int multiple) {
        // An integer ceiling to a multiple for non-negative values. For example, 1370 with 100
        // gives (1370 + 99) / 100 × 100 = 1400.
        return ((value + multiple) - 1) / multiple * multiple;
    }

    public final int getAvgRatingAllUsers() {
        return this.avgRatingAllUsers;
    }

    public final int getAvg_rating_color() {
        return this.avgRatingColor;
    }

    public final int getBg_color() {
        return this.bgColor;
    }

    public final int getChart_color() {
        return this.chartColor;
    }

    public final Context getCtx() {
        return this.ctx;
    }

    public final boolean getShowMedianAllUsers() {
        return this.showMedianAllUsers;
    }

    public final float getVALUE_MARGINBottom() {
        return this.valueMarginBottom;
    }

    public final float getVALUE_MARGINTop() {
        return this.valueMarginTop;
    }

    /**
     * Unlike setChartData, the setters below don't call invalidate, so a change shows only at the
     * next redraw.
     */
    public final void setAvgRatingAllUsers(int avgRatingAllUsers) {
        this.avgRatingAllUsers = avgRatingAllUsers;
    }

    public final void setAvg_rating_color(int color) {
        this.avgRatingColor = color;
    }

    public final void setBg_color(int color) {
        this.bgColor = color;
    }

    public final void setChart_color(int color) {
        this.chartColor = color;
    }

    public final void setCtx(Context context) {
        this.ctx = context;
    }

    public final void setShowMedianAllUsers(boolean showMedianAllUsers) {
        this.showMedianAllUsers = showMedianAllUsers;
    }

    public final void setVALUE_MARGINBottom(float margin) {
        this.valueMarginBottom = margin;
    }

    public final void setVALUE_MARGINTop(float margin) {
        this.valueMarginTop = margin;
    }
}

/*
 * Draws a histogram of how many players hold each rating as a custom Android View, and marks one
 * rating with a dashed vertical line and the share of players rated below it. Rows of data are
 * {rating, count} pairs. Each onDraw recomputes the value ranges, dp-based sizes and padding
 * bounds into fields, then draws bars, x-axis labels, ticks and the user line, in that order, with
 * one shared Paint. toX and toY map ratings and counts to pixels, and bars, ticks, labels and line
 * all add the same startX plus barSpacing offset so they line up. In multiplayer mode the labelled
 * ratings follow xAxisStep, which drawLabels may widen before drawTicks reads it; otherwise a
 * fixed set of ratings is labelled.
 */
package com.selnevik.quiz.UI.ChartViews;

import app.util.AppSettings;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class RatingDistribution extends View {
    /**
     * The constructor passes this to getDefaultData; each call builds a new array, so two views do
     * not share their default rows.
     */
    public static final RatingDistribution.DefaultDistribution DEFAULT_DISTRIBUTION = new RatingDistribution.DefaultDistribution();
    /**
     * Width between left and right padding, set in every onDraw; drawBars splits it evenly among
     * the rows and adjustXAxisStep compares label widths against it. A value from its setter, like
     * those of the other fields onDraw assigns, is replaced at the next draw.
     */
    private float availableWidth;
    /**
     * Gap in pixels added left of each bar, about a quarter of the slot from
     * getBarWidthInclSpacing.
     */
    private int barSpacing;
    /**
     * This is the fill and text colour of bars, ticks and labels; updateColors overwrites it from
     * the theme at every draw, so a value from setBg_color is replaced at the next draw.
     */
    private int bgColor;
    /**
     * Colour of the dashed line and its percentage text; updateColors sets the same value in both
     * themes.
     */
    private int colorUserRating;
    private Context ctx;
    /**
     * Rows of {rating, count}; the min/max scans and toX work in any row order, and drawBars draws
     * one bar per row.
     */
    private int[][] data;
    /**
     * Each dpiN field holds N dp converted to pixels through screenScale, recomputed at the start
     * of onDraw.
     */
    private float dpi1;
    private float dpi10;
    private float dpi2;
    private float dpi25;
    private float dpi8;
    private float endX;
    /**
     * Strip of 30 dp reserved below the plot for the labels; toY subtracts it from the drawable
     * height.
     */
    private int legendHeight;
    /**
     * Range of ratings and counts over data, refreshed at the start of each onDraw before any
     * mapping.
     */
    private float maxValueX;
    private float maxValueY;
    private float minValueX;
    private float minValueY;
    private final Paint paint;
    /**
     * Passed to AppUtils.dpToPx for every size; it starts at 0 and changes only through
     * setScreen_scale or setScreenScale, which write the same field.
     */
    private float screenScale;
    private float startX;
    private int textColorPercent;
    /**
     * Rating marked by the dashed line; players strictly below it count as worse. The constructor
     * starts it at 1450.
     */
    private int userRating;
    /**
     * Spacing of labelled ratings in multiplayer mode; drawLabels may widen it on each draw, and
     * the widened value carries over to later draws.
     */
    private int xAxisStep;

    public final Context getCtx() {
        return this.ctx;
    }

    public final void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public final int getText_color_percent() {
        return this.textColorPercent;
    }

    public final void setText_color_percent(int textColorPercent) {
        this.textColorPercent = textColorPercent;
    }

    public final float getScreen_scale() {
        return this.screenScale;
    }

    public final void setScreen_scale(float screenScale) {
        this.screenScale = screenScale;
    }

    public final void setScreenScale(float screenScale) {
        this.screenScale = screenScale;
    }

    public final int getColor_user_rating() {
        return this.colorUserRating;
    }

    public final void setColor_user_rating(int colorUserRating) {
        this.colorUserRating = colorUserRating;
    }

    public final int getBg_color() {
        return this.bgColor;
    }

    public final void setBg_color(int bgColor) {
        this.bgColor = bgColor;
    }

    public final int getUserRating() {
        return this.userRating;
    }

    public final void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public final float getAvailableWidth() {
        return this.availableWidth;
    }

    public final void setAvailableWidth(float availableWidth) {
        this.availableWidth = availableWidth;
    }

    public final int getBarSpacing() {
        return this.barSpacing;
    }

    public final void setBarSpacing(int barSpacing) {
        this.barSpacing = barSpacing;
    }

    public final float getDpi1() {
        return this.dpi1;
    }

    public final void setDpi1(float dpi1) {
        this.dpi1 = dpi1;
    }

    public final float getDpi10() {
        return this.dpi10;
    }

    public final void setDpi10(float dpi10) {
        this.dpi10 = dpi10;
    }

    public final float getDpi2() {
        return this.dpi2;
    }

    public final void setDpi2(float dpi2) {
        this.dpi2 = dpi2;
    }

    public final float getDpi25() {
        return this.dpi25;
    }

    public final void setDpi25(float dpi25) {
        this.dpi25 = dpi25;
    }

    public final float getDpi8() {
        return this.dpi8;
    }

    public final void setDpi8(float dpi8) {
        this.dpi8 = dpi8;
    }

    public final float getEndX() {
        return this.endX;
    }

    public final void setEndX(float endX) {
        this.endX = endX;
    }

    public final int getLegendHeight() {
        return this.legendHeight;
    }

    public final void setLegendHeight(int legendHeight) {
        this.legendHeight = legendHeight;
    }

    public final float getMaxValueX() {
        return this.maxValueX;
    }

    public final void setMaxValueX(float maxValueX) {
        this.maxValueX = maxValueX;
    }

    public final float getMaxValueY() {
        return this.maxValueY;
    }

    public final void setMaxValueY(float maxValueY) {
        this.maxValueY = maxValueY;
    }

    public final float getMinValueX() {
        return this.minValueX;
    }

    public final void setMinValueX(float minValueX) {
        this.minValueX = minValueX;
    }

    public final float getMinValueY() {
        return this.minValueY;
    }

    public final void setMinValueY(float minValueY) {
        this.minValueY = minValueY;
    }

    public final float getStartX() {
        return this.startX;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final int getX_AXIS_STEP() {
        return this.xAxisStep;
    }

    public final void setX_AXIS_STEP(int xAxisStep) {
        this.xAxisStep = xAxisStep;
    }

    /**
     * Checks that text starting at xPos ends within the canvas width minus both horizontal
     * paddings; drawLabels clamps xLabel against the same bound, computed from the view width,
     * before calling this.
     */
    public final boolean fitsInCanvas(String text, Canvas canvas, float xPos, Paint paint) {
        return xPos + paint.measureText(text) <= canvas.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
    }

    /**
     * Estimates the total width of the multiplayer labels as maxX / step labels, each as wide as
     * the largest rating's text plus 25 dp. String.valueOf of a float keeps a decimal part, so
     * 2600 is measured as "2600.0". Example: maxX 2600 with step 500 counts 5.2 labels.
     */
    private final float getLabelWidthBasedOnCurrentAxisStep(Paint paint) {
        float labelCount = this.getMaxX() / (float)this.xAxisStep;
        String maxLabel = String.valueOf(this.getMaxX());
        return labelCount * (paint.measureText(maxLabel) + this.dpi25);
    }

    // Widens the labelled x-axis step until all labels fit into the available width
    private final void adjustXAxisStep(Paint paint) {
        // Tries 1000, 2500, 5000 and 10000 in turn and stops at the first that fits; if 10000 is
        // still too wide it is kept anyway. Example: an estimate of 1200 px at step 500 against
        // 600 px available becomes about 600 px at step 1000 and fits.
        if (this.getLabelWidthBasedOnCurrentAxisStep(paint) > this.availableWidth) {
            this.xAxisStep = 1000;
            AppUtils.INSTANCE.logDebug("nnn new X_AXIS_STEP: " + this.xAxisStep);
            if (this.getLabelWidthBasedOnCurrentAxisStep(paint) > this.availableWidth) {
                this.xAxisStep = 2500;
                AppUtils.INSTANCE.logDebug("nnn new X_AXIS_STEP: " + this.xAxisStep);
                if (this.getLabelWidthBasedOnCurrentAxisStep(paint) > this.availableWidth) {
                    this.xAxisStep = 5000;
                    AppUtils.INSTANCE.logDebug("nnn new X_AXIS_STEP: " + this.xAxisStep);
                    if (this.getLabelWidthBasedOnCurrentAxisStep(paint) > this.availableWidth) {
                        this.xAxisStep = 10000;
                        AppUtils.INSTANCE.logDebug("nnn new X_AXIS_STEP: " + this.xAxisStep);
                    }
                }
            }
        }

    }

    /**
     * Outside multiplayer, labels the fixed ratings 800, 1200, 1600, 2000 and 2400, every 400
     * points; rows at any other rating get neither tick nor label.
     */
    private final boolean isLabeledStepDefault(int rating) {
        boolean labeled = true;
        if (rating == 800) {
            return true;
        }
        if (rating == 1200) {
            return true;
        }
        if (rating == 1600) {
            return true;
        }
        if (rating == 2000) {
            return true;
        }
        return rating != 2400 ? false : labeled;
    }

    private final boolean isLabeledStepScaled(int rating) {
        // A rating is labelled when it is a multiple of xAxisStep below 10000; with the starting
        // step of 500 and the default rows this picks 1000, 1500, 2000 and 2500.
        return rating < 10000 && rating % this.xAxisStep == 0;
    }

    private final boolean isLabeledStep(int rating) {
        boolean labeled;
        // Both drawTicks and drawLabels call this, so ticks and labels appear at the same ratings.
        if (AppSettings.instance.isMultiplayer())
            labeled = this.isLabeledStepScaled(rating);
        else
            labeled = this.isLabeledStepDefault(rating);

        return labeled;
    }

    /**
     * Share of players at or above userRating, rounded. With the default data and rating 1450,
     * 2158 of 5060 are not below, and 42.65 rounds to 43. Empty data, a zero total and a result of
     * 100, when nobody is below, all give 99.
     */
    public final int getTopPercentOfUserRating() {
        int topPercent = 99;
        int[] worse = this.getNumberOfPlayersWorseThanUser();
        int rounded;
        if (worse[1] > 0) {
            rounded = kotlin.math.MathKt.roundToInt((1 - worse[0] * 1.0 / worse[1]) * 100);
            if (rounded < 100) {
                topPercent = rounded;
            }
        }

        return topPercent;
    }

    /**
     * With the default data and userRating 1450, 2902 of 5060 players are below, so 57.35 is
     * passed to roundToInt. A result of 100 or more is shown as 99.
     */
    public final int getBetterThanPercentOfUserRating() {
        int[] worse = this.getNumberOfPlayersWorseThanUser();
        // No rows, or only zero counts, return 0 before the division.
        if (worse[1] <= 0) {
            return 0;
        }
        int rounded = kotlin.math.MathKt.roundToInt(worse[0] * 1.0 / worse[1] * 100);
        return rounded >= 100 ? 99 : rounded;
    }

    /**
     * Scans ratings in column 0 and returns 0 for an empty array; the three scans below follow the
     * same shape for the other column and direction.
     */
    private final float getMaxX() {
        int len = this.data.length;
        Integer curMax = null;

        for(int i = 0; i < len; ++i) {
            int rating = this.data[i][0];
            if (curMax == null || rating > curMax) {
                curMax = rating;
            }
        }

        return curMax != null ? (float)curMax : 0.0F;
    }

    private final float getMinX() {
        int len = this.data.length;
        Integer curMin = null;

        for(int i = 0; i < len; ++i) {
            int rating = this.data[i][0];
            if (curMin == null || rating < curMin) {
                curMin = rating;
            }
        }

        return curMin != null ? (float)curMin : 0.0F;
    }

    /**
     * Same scan over the counts in column 1; toY scales every bar against this maximum.
     */
    private final float getMaxY() {
        int len = this.data.length;
        Integer curMax = null;

        for(int i = 0; i < len; ++i) {
            int count = this.data[i][1];
            if (curMax == null || count > curMax) {
                curMax = count;
            }
        }

        return curMax != null ? (float)curMax : 0.0F;
    }

    private final float getMinY() {
        int len = this.data.length;
        Integer curMin = null;

        for(int i = 0; i < len; ++i) {
            int count = this.data[i][1];
            if (curMin == null || count < curMin) {
                curMin = count;
            }
        }

        return curMin != null ? (float)curMin : 0.0F;
    }

    /**
     * Returns {players rated strictly below userRating, all players}; a row whose rating equals
     * userRating counts only in the total, so with the defaults the 311 players at 1450 are not
     * below.
     */
    private final int[] getNumberOfPlayersWorseThanUser() {
        int len = this.data.length;
        int i = 0;
        int playersNr = 0;
        int playersNrTotal = 0;

        while(i < len) {
            if (this.userRating > this.data[i][0])
                playersNr += this.data[i][1];

            playersNrTotal += this.data[i][1];
            ++i;
        }

        return new int[]{playersNr, playersNrTotal};
    }

    /**
     * Runs at the start of every onDraw, so a theme change takes effect on the next draw and
     * replaces any colours set through the setters.
     */
    public final void updateColors() {
        if (AppSettings.instance.isLightTheme()) {
            this.bgColor = -12303292;
            this.colorUserRating = Color.argb(255, 249, 131, 131);
        } else {
            this.bgColor = -1;
            this.colorUserRating = Color.argb(255, 249, 131, 131);
        }

    }

    /**
     * With the default 39 rows over 700 to 2600 and 1000 px between paddings, width is 1000 × 38 /
     * 39 ≈ 974.4, so rating 1450 lands at (750 / 1900) × 974.4 ≈ 384 px past paddingLeft,
     * truncated by the int cast. Positions are meaningful only when data holds at least two
     * distinct ratings, since rangeX is a divisor.
     */
    private final int toX(float value) {
        // The highest rating maps to the start of the last of the rows' slots, so its bar ends at
        // the right edge.
        float width = ((float)(this.getWidth() - this.getPaddingLeft()) - this.getPaddingRight()) * (this.data.length - 1) / this.data.length;
        AppUtils.INSTANCE.logDebug("WIDTH " + width);
        float rangeX = this.maxValueX - this.minValueX;
        return (int)((value - this.minValueX) / rangeX * width + this.getPaddingLeft());
    }

    /**
     * Maps a count to a distance below the top padding, scaled from zero so maxValueY spans the
     * full height above the legend strip; callers flip it by subtracting from toY(maxValueY).
     * Example: 400 px of height and the default maximum 521 put a count of 260 about 200 px down.
     */
    private final int toY(float value) {
        float height = (float)(this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) - (float)this.legendHeight;
        return (int)(value / this.maxValueY * height + this.getPaddingTop());
    }

    // A quarter of each bar slot is used as spacing
    private final int computeBarSpacing(int barWidthInclSpacing) {
        int barCount = this.data.length;
        // Integer division rounds the kept three quarters down, so the spacing rounds up: a 27 px
        // slot gives 27 - 20 = 7 px.
        return barWidthInclSpacing - barWidthInclSpacing * 3 / 4;
    }

    /**
     * Each bar starts barSpacing right of its rating's x, is availableWidth / rows wide less that
     * spacing, and all bars share the bottom at toY(maxValueY).
     */
    private final void drawBars(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.bgColor);
        this.paint.setStrokeWidth(0.0F);
        float barWidth = this.availableWidth / (float)this.data.length;
        int bottom = this.toY(this.maxValueY);
        int barCount = this.data.length;

        for(int i = 0; i < barCount; ++i) {
            int rating = this.data[i][0];
            int count = this.data[i][1];
            float left = (float)this.toX((float)rating) + this.startX + this.barSpacing;
            float right = left + barWidth - this.barSpacing;
            // bottom minus toY(count) is the bar's height, and adding paddingTop back gives its
            // top edge, so the tallest row reaches paddingTop.
            float top = (float)(bottom - this.toY((float)count)) + (float)this.getPaddingTop();
            canvas.drawRect(left, top, right, bottom, this.paint);
        }

    }

    /**
     * Dashes of 10 dp on and 10 dp off, 4 dp wide, run from the top of the view down to the plot
     * bottom, shifted 2 dp left like the ticks.
     */
    private final void drawUserLine(Canvas canvas) {
        this.paint.setColor(this.colorUserRating);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        AppUtils appUtils = AppUtils.INSTANCE;
        this.paint.setStrokeWidth((float)appUtils.dpToPx(this.screenScale, 4));
        float dashLength = this.dpi10;
        this.paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
        int lineBottom = this.toY(this.maxValueY);
        float lineX = (float)this.toX((float)this.userRating) + this.startX + this.barSpacing - this.dpi2;
        canvas.drawLine(lineX, 0.0F, lineX, (float)lineBottom, this.paint);
        // The shared paint draws the bars and ticks solid again at the next draw.
        this.paint.setPathEffect(null);
        Paint txtUserRatingPaint = new Paint();
        txtUserRatingPaint.setColor(this.colorUserRating);
        txtUserRatingPaint.setTextSize((float)appUtils.dpToPx(this.screenScale, 18));
        txtUserRatingPaint.setAntiAlias(true);
        txtUserRatingPaint.setSubpixelText(true);
        // The text is the share of players below userRating, 57% with the default data.
        String text = this.getBetterThanPercentOfUserRating() + "%";
        // The baseline sits 18 px plus 25 dp from the top, and the text starts 8 dp right of the
        // line.
        canvas.drawText(text, lineX + this.dpi8, 18 + this.dpi25, txtUserRatingPaint);
    }

    /**
     * Slot width taken from the full view width: up to 10 rows each get a tenth of it, more rows
     * split it evenly. Example: 1080 px and 39 rows give 27 px.
     */
    private final int getBarWidthInclSpacing() {
        int barWidthInclSpace = 0;
        int barCount = this.data.length;
        if (barCount == 0)
            barWidthInclSpace = 0;
        else if (barCount <= 10)
            barWidthInclSpace = this.getWidth() / 10;
        else
            barWidthInclSpace = this.getWidth() / this.data.length;

        return barWidthInclSpace;
    }

    /**
     * Draws a 10 dp vertical stroke down from the plot bottom at each labelled rating, shifted 2
     * dp left like the user line.
     */
    private final void drawTicks(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setColor(this.bgColor);
        this.paint.setStrokeWidth(this.dpi2);
        int width = this.getWidth();
        int barWidth = this.data.length == 0 ? 0 : width / this.data.length;
        int bottom = this.toY(this.maxValueY);
        int num_ticks = this.data.length;

        for(int i = 0; i < num_ticks; ++i) {
            int rating = this.data[i][0];
            if (this.isLabeledStep(rating)) {
                float xTemp = (float)this.toX((float)rating) + this.startX + this.barSpacing;
                float xStart = xTemp - this.dpi2;
                float dpiTenScaled = AppUtils.INSTANCE.dpToPx(this.screenScale, 10);
                canvas.drawLine(xStart, (float)bottom, xStart, (float)bottom + dpiTenScaled, this.paint);
            }
        }

    }

    /**
     * Writes each labelled rating centred under its x position, in 16 dp text, on a baseline 30 dp
     * below the plot bottom.
     */
    private final void drawLabels(Canvas canvas) {
        int lineY = this.toY(this.maxValueY) + AppUtils.INSTANCE.dpToPx(this.screenScale, 30);
        Paint txtPaint = new Paint();
        txtPaint.setColor(this.bgColor);
        txtPaint.setTextSize((float) AppUtils.INSTANCE.dpToPx(this.screenScale, 16));
        txtPaint.setAntiAlias(true);
        txtPaint.setSubpixelText(true);
        // The step is adjusted with txtPaint so widths are measured at the size the labels are
        // drawn.
        if (AppSettings.instance.isMultiplayer()) {
            this.adjustXAxisStep(txtPaint);
        }

        int barCount = this.data.length;

        for(int i = 0; i < barCount; ++i) {
            int rating = this.data[i][0];
            if (this.isLabeledStep(rating)) {
                float daValue = (float)rating;
                float xTemp = (float)this.toX(daValue) + this.startX + this.barSpacing;
                String daVal = String.valueOf(this.data[i][0]);
                float txtWidth = txtPaint.measureText(daVal);
                // Centring example: a 60 px wide "1000" whose x is 300 starts at 270.
                float xLabel = (float)((double)xTemp - (double)txtWidth / (double)2.0F);
                // Clamped to the left edge first, then to the padded right bound, so labels at
                // either end are shifted inward.
                if (xLabel < 0.0F) {
                    xLabel = 0.0F;
                }

                if (xLabel + txtWidth > this.getWidth() - this.getPaddingRight() - this.getPaddingLeft())
                    xLabel = (float)(this.getWidth() - this.getPaddingRight() - this.getPaddingLeft()) - txtWidth;

                if (this.fitsInCanvas(daVal, canvas, xLabel, txtPaint))
                    canvas.drawText(daVal, xLabel, (float)lineY, txtPaint);
            }
        }

    }

    /**
     * Keeps the given array itself, not a copy; ranges are recomputed at draw time, so with redraw
     * false the new rows appear at the next draw.
     */
    public final void setData(int[][] toData, boolean redraw) {
        this.data = toData;
        if (redraw)
            this.invalidate();

    }

    protected void onDraw(Canvas canvas) {
        // Colours, ranges, dp sizes and bounds are all stored in fields before any drawing, since
        // toX, toY and the draw methods read them from there.
        this.updateColors();
        this.minValueY = this.getMinY();
        this.maxValueY = this.getMaxY();
        this.minValueX = this.getMinX();
        this.maxValueX = this.getMaxX();
        AppUtils appUtils = AppUtils.INSTANCE;
        this.legendHeight = appUtils.dpToPx(this.screenScale, 30);
        this.dpi25 = (float)appUtils.dpToPx(this.screenScale, 25);
        this.dpi8 = (float)appUtils.dpToPx(this.screenScale, 8);
        this.dpi10 = (float)appUtils.dpToPx(this.screenScale, 10);
        this.dpi2 = (float)appUtils.dpToPx(this.screenScale, 2);
        this.dpi1 = (float)appUtils.dpToPx(this.screenScale, 1);
        this.startX = (float)this.getPaddingLeft();
        this.endX = (float)this.getWidth() - this.getPaddingRight();
        this.availableWidth = this.endX - this.startX;
        int barWidthInclSpacing = this.getBarWidthInclSpacing();
        this.barSpacing = this.computeBarSpacing(barWidthInclSpacing);
        this.drawBars(canvas);
        // drawLabels may change xAxisStep, and drawTicks runs after it so its ticks use the same
        // step.
        this.drawLabels(canvas);
        this.drawTicks(canvas);
        // Drawn last, so the dashed line and percentage sit on top of the bars and ticks.
        this.drawUserLine(canvas);
    }

    /**
     * Unlike the plain setter, this can request a redraw; the following onDraw also recomputes the
     * percentage text.
     */
    public final void setUserRating(int userRatingIncoming, boolean redraw) {
        this.userRating = userRatingIncoming;
        if (redraw)
            this.invalidate();

    }

    /**
     * Takes the Context and AttributeSet form Android uses when inflating a view from layout XML;
     * starts with the default rows, rating 1450 and step 500.
     */
    public RatingDistribution(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.ctx = ctx;
        this.bgColor = -1;
        this.textColorPercent = -65536;
        this.colorUserRating = Color.argb(255, 249, 131, 131);
        this.paint = new Paint();
        this.userRating = 1450;
        this.xAxisStep = 500;
        this.data = DefaultDistribution.getDefaultData(DEFAULT_DISTRIBUTION);
    }

    /**
     * The private constructor limits creation to code inside RatingDistribution, which makes one
     * instance, DEFAULT_DISTRIBUTION.
     */
    public static final class DefaultDistribution {
        private DefaultDistribution() {
        }

        /**
         * Static helper that takes the instance explicitly; each call returns a newly built array.
         */
        public static final int[][] getDefaultData(DefaultDistribution distribution) {
            return distribution.createDefaultData();
        }

        // Pairs of {rating, number of players}
        private final int[][] createDefaultData() {
            // 39 rows in steps of 50 from 700 to 2600, 5060 players in all, with the peak of 521
            // players at 1300.
            return new int[][]{{700, 2}, {750, 2}, {800, 2}, {850, 6}, {900, 10}, {950, 23}, {1000, 46}, {1050, 97},
                    {1100, 181}, {1150, 286}, {1200, 439}, {1250, 484}, {1300, 521}, {1350, 455}, {1400, 348},
                    {1450, 311}, {1500, 260}, {1550, 203}, {1600, 203}, {1650, 157}, {1700, 186}, {1750, 142},
                    {1800, 177}, {1850, 127}, {1900, 109}, {1950, 85}, {2000, 48}, {2050, 42}, {2100, 46}, {2150, 23},
                    {2200, 21}, {2250, 6}, {2300, 5}, {2350, 2}, {2400, 1}, {2450, 1}, {2500, 1}, {2550, 1}, {2600, 1}};
        }
    }
}

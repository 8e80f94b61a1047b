/*
 * Draws a float series as a smoothed curve over a labelled horizontal grid, with an optional
 * horizontal line and label for an average rating. setChartData stores the series and settings and
 * invalidates the view. onDraw then recomputes pixel sizes from screen_scale and theme colours,
 * takes the series' min and max (widened to include the average outside multiplayer), and draws
 * the grid, the average line and label, and finally the curve on top. Every draw step shares one
 * Paint and sets its own style, colour and stroke first, and all of them place data through
 * xToPixel and valueToPixel.
 */
package com.selnevik.quiz.UI.ChartViews;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.util.AppSettings;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class LineChartView extends View {
    public static final Companion Companion = new Companion(null);
    /**
     * Multipliers {1, 2, 5} that stepSize scales by powers of ten.
     */
    private static final int[] niceSteps;
    private Context ctx;
    private int avgRatingAllUsers;
    private boolean showMedianAllUsers;
    private int avg_rating_color;
    private int bg_color;
    private int chart_color;
    /**
     * These pixel sizes, like TEXT_SIZE, are overwritten from screen_scale on every onDraw, so
     * values given through their setters last only until the next draw.
     */
    private float dpi1;
    private float dpi2;
    private float dpi4;
    private float screen_scale;
    private float TEXT_SIZE;
    private float TEXT_SIZE_MEDIANLINE;
    /**
     * Value-unit padding below the minimum and above the maximum, used by valueToPixel and
     * drawGrid. onDraw sets the bottom one to zero in multiplayer, and that zero stays on this
     * instance.
     */
    private float VALUE_MARGINBottom;
    private float VALUE_MARGINTop;
    private float[] datapoints;
    private final Paint paint;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "ctx");
        this.ctx = context;
        this.avgRatingAllUsers = 1400;
        this.bg_color = -1;
        this.chart_color = -1;
        this.avg_rating_color = -65536;
        this.datapoints = new float[0];
        this.paint = new Paint();
        this.VALUE_MARGINTop = 30.0F;
        this.VALUE_MARGINBottom = 30.0F;
        // Only the average colour is chosen here; bg_color and chart_color are reset by
        // applyThemeColors on each draw.
        if (AppSettings.instance.isLightTheme()) {
            this.avg_rating_color = ContextCompat.getColor(context, 2131034276);
        } else {
            this.avg_rating_color = ContextCompat.getColor(context, 2131034877);
        }
    }

    public final float getDpi1() {
        return this.dpi1;
    }

    public final void setDpi1(float dpi1) {
        this.dpi1 = dpi1;
    }

    public final float getDpi2() {
        return this.dpi2;
    }

    public final void setDpi2(float dpi2) {
        this.dpi2 = dpi2;
    }

    public final float getDpi4() {
        return this.dpi4;
    }

    public final void setDpi4(float dpi4) {
        this.dpi4 = dpi4;
    }

    public final float getTEXT_SIZE() {
        return this.TEXT_SIZE;
    }

    public final void setTEXT_SIZE(float textSize) {
        this.TEXT_SIZE = textSize;
    }

    public final float getTEXT_SIZE_MEDIANLINE() {
        return this.TEXT_SIZE_MEDIANLINE;
    }

    public final void setTEXT_SIZE_MEDIANLINE(float textSize) {
        this.TEXT_SIZE_MEDIANLINE = textSize;
    }

    public final float getVALUE_MARGINBottom() {
        return this.VALUE_MARGINBottom;
    }

    public final void setVALUE_MARGINBottom(float margin) {
        this.VALUE_MARGINBottom = margin;
    }

    public final float getVALUE_MARGINTop() {
        return this.VALUE_MARGINTop;
    }

    public final void setVALUE_MARGINTop(float margin) {
        this.VALUE_MARGINTop = margin;
    }

    public final int getBg_color() {
        return this.bg_color;
    }

    public final void setBg_color(int color) {
        this.bg_color = color;
    }

    public final int getChart_color() {
        return this.chart_color;
    }

    public final void setChart_color(int color) {
        this.chart_color = color;
    }

    public final float getScreen_scale() {
        return this.screen_scale;
    }

    public final void setScreen_scale(float scale) {
        this.screen_scale = scale;
    }

    public final Context getCtx() {
        return this.ctx;
    }

    public final void setCtx(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.ctx = context;
    }

    public final int getAvgRatingAllUsers() {
        return this.avgRatingAllUsers;
    }

    public final void setAvgRatingAllUsers(int rating) {
        this.avgRatingAllUsers = rating;
    }

    public final int getAvg_rating_color() {
        return this.avg_rating_color;
    }

    public final void setAvg_rating_color(int color) {
        this.avg_rating_color = color;
    }

    public final boolean getShowMedianAllUsers() {
        return this.showMedianAllUsers;
    }

    public final void setShowMedianAllUsers(boolean show) {
        this.showMedianAllUsers = show;
    }

    public final void setChartData(float[] datapoints, int avgRatingAllUsers, boolean showMedianAllUsers, float screenScale) {
        Intrinsics.checkNotNullParameter(datapoints, "datapoints");
        AppUtils utils = AppUtils.INSTANCE;
        utils.logDebug("setChartData avgRatingAllUsers " + avgRatingAllUsers);
        this.datapoints = datapoints;
        this.avgRatingAllUsers = avgRatingAllUsers;
        this.showMedianAllUsers = showMedianAllUsers;
        // screen_scale feeds the dp-to-pixel sizes recomputed in onDraw, and invalidate schedules
        // that redraw.
        this.screen_scale = screenScale;
        this.invalidate();
    }

    private final float maxOf(float[] values) {
        // An empty series gives 0, so an empty chart spans around zero, or around the average
        // outside multiplayer.
        if (values.length == 0) {
            return 0.0F;
        } else {
            float max = values[0];
            int length = values.length;

            for (int i = 1; i < length; ++i) {
                float value = values[i];
                if (value > max) {
                    max = value;
                }
            }

            return max;
        }
    }

    private final float minOf(float[] values) {
        if (values.length == 0) {
            return 0.0F;
        } else {
            float min = values[0];
            int length = values.length;

            for (int i = 1; i < length; ++i) {
                float value = values[i];
                if (value < min) {
                    min = value;
                }
            }

            return min;
        }
    }

    private final int clampIndex(int index) {
        // For a non-empty series the index is clamped into 0 to length-1, so buildPath's
        // neighbours at the ends repeat the first or last point.
        return index > this.datapoints.length - 1 ? this.datapoints.length - 1 : (index < 0 ? 0 : index);
    }

    private final float xToPixel(float index) {
        // Maps index 0 to the left padding and the last index to the width minus the right
        // padding. Example: width 500, paddings 20 and five points put index 2 at 2/4*460+20 =
        // 250. With fewer than two points the divisor would be zero, so the right edge is
        // returned.
        float usableWidth = (float) (this.getWidth() - this.getPaddingLeft()) - this.getPaddingRight();
        if (this.datapoints.length < 2) {
            return usableWidth + this.getPaddingLeft();
        }
        return index / (this.datapoints.length - 1.0F) * usableWidth + this.getPaddingLeft();
    }

    private final float valueToPixel(float value, float minValue, float maxValue) {
        // Maps the range from min minus the bottom margin to max plus the top margin onto the
        // usable height, flipped because canvas y grows downward. Example: height 300, no padding,
        // min 1200, max 1400 and margins of 30 give a span of 1170 to 1430, so 1300 lands at 300 -
        // 130/260*300 = 150.
        float usableHeight = (float) (this.getHeight() - this.getPaddingTop()) - this.getPaddingBottom();
        float bottom = minValue - this.VALUE_MARGINBottom;
        return usableHeight - (value - bottom) / (maxValue + this.VALUE_MARGINTop - bottom) * usableHeight + this.getPaddingTop();
    }

    // Smooth curve through the data points using neighbouring points as control tangents
    private final Path buildPath(float minValue, float maxValue) {
        Path path = new Path();
        if (this.datapoints.length == 0) {
            return path;
        } else {
            float startX = this.xToPixel(0.0F);
            float[] points = this.datapoints;
            path.moveTo(startX, this.valueToPixel(points[0], minValue, maxValue));
            int last = this.datapoints.length - 1;

            // Each segment is a cubic Bézier. The first control point is the current point plus
            // 0.15 of the vector from the previous to the next point; the second is the next point
            // minus 0.15 of the vector from the current point to the one after next. A single
            // point gives only the moveTo, which draws nothing.
            for (float index = 0.0F; index < (float) last; ++index) {
                float x = this.xToPixel(index);
                float current = index;
                float y = this.valueToPixel(this.datapoints[(int) index], minValue, maxValue);
                float nextX = this.xToPixel(index + 1.0F);
                float nextY = this.valueToPixel(this.datapoints[this.clampIndex((int) current + 1)], minValue, maxValue);
                float controlDx = 0.15F * (nextX - this.xToPixel(this.clampIndex((int) current - 1)));
                float smoothing = 0.15F;
                float controlDy = (nextY - this.valueToPixel(this.datapoints[this.clampIndex((int) current - 1)], minValue, maxValue)) * smoothing;
                float afterNextX = this.xToPixel(this.clampIndex((int) current + 2));
                float afterNextY = this.valueToPixel(this.datapoints[this.clampIndex((int) current + 2)], minValue, maxValue);
                path.cubicTo(x + controlDx, y + controlDy, nextX - (afterNextX - x) * smoothing, nextY - (afterNextY - y) * smoothing, nextX, nextY);
            }

            return path;
        }
    }

    private final void drawGrid(Canvas canvas, float minValue, float maxValue) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.bg_color);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(this.TEXT_SIZE);
        this.paint.setStrokeWidth(1.0F);
        // Example: min 1200, max 1400 and margins of 30 give lower 1170 and upper 1430, and
        // stepSize returns 50. niceStep receives that step as its range argument and, outside
        // multiplayer, rounds to hundreds, giving lines every 50 from 1100 to 1500. Values outside
        // the drawn span map beyond the view.
        int lower = (int) (minValue - this.VALUE_MARGINBottom);
        int upper = (int) (maxValue + this.VALUE_MARGINTop);
        int step = this.stepSize(lower, upper);
        lower = Companion.niceStep(lower, step, false);
        int end = Companion.niceStep(upper, step, true);
        int value = lower;
        // Grid lines never start below zero; a negative rounded lower bound is replaced by 0.
        if (lower < 0) {
            value = 0;
        }

        while (value <= end) {
            int y = (int) this.valueToPixel(value, minValue, maxValue);
            // Grid lines are drawn without anti-aliasing and labels with it. Each label sits 5 px
            // above its line, and both are skipped unless y exceeds TEXT_SIZE, which keeps a
            // label's text from running past the top edge.
            this.paint.setAntiAlias(false);
            if (this.shouldDrawGrid(y)) {
                canvas.drawLine(0.0F, y, this.getWidth(), y, this.paint);
            }

            this.paint.setAntiAlias(true);
            y += -5;
            if (this.shouldDrawLabel(y)) {
                canvas.drawText(String.valueOf(value), (float) this.getPaddingLeft(), y, this.paint);
            }

            value += step;
        }

    }

    private final void drawChartLine(Canvas canvas, float minValue, float maxValue) {
        Path path = this.buildPath(minValue, maxValue);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.dpi2);
        this.paint.setColor(this.chart_color);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(this.dpi2, this.dpi1, this.dpi1, -2130706432);
        canvas.drawPath(path, this.paint);
        // Clears the shadow so later draws with the shared Paint have none.
        this.paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
    }

    private final void drawMedianLabel(Canvas canvas, float minValue, float maxValue) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.avg_rating_color);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(this.TEXT_SIZE_MEDIANLINE);
        this.paint.setStrokeWidth(this.dpi1);
        // The label is the string resource text, then ": " and the rating, drawn at x 120 and 20
        // px above the average line, which drawAvgLine starts at x 110.
        String rating = this.ctx.getString(2131755112) + ": " + this.avgRatingAllUsers;
        float x = 120.0F;
        canvas.drawText(rating, x, (float) ((int) this.valueToPixel((float) this.avgRatingAllUsers, minValue, maxValue)) - 20.0F, this.paint);
    }

    private final void drawAvgLine(Canvas canvas, float value, float minValue, float maxValue) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.dpi4);
        this.paint.setColor(this.avg_rating_color);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        // The line runs to the x of the last data point; with fewer than two points, xToPixel puts
        // the end at the right edge.
        float endX = this.xToPixel((float) this.datapoints.length - 1.0F);
        float y = this.valueToPixel(value, minValue, maxValue);
        float startX = 110.0F;
        canvas.drawLine(startX, y, endX, y, this.paint);
    }

    private final boolean shouldDrawGrid(int y) {
        return (float) y > this.TEXT_SIZE;
    }

    private final boolean shouldDrawLabel(int y) {
        return (float) y > this.TEXT_SIZE;
    }

    // Picks a step of 1, 2 or 5 times a power of ten that splits the range into 3 to 8 parts
    private final int stepSize(float min, float max) {
        float range = max - min;
        long magnitude = 1L;
        int index = 0;

        long step;
        int count;
        // Tries 1, 2, 5, 10, 20, 50 and so on until ceil(range/step) is between 3 and 8. Example:
        // range 260 gives counts 260, 130, 52, 26 and 13, then 6 at step 50, which is returned.
        do {
            step = (long) niceSteps[index] * magnitude;
            count = (int) Math.ceil((double) range / (double) step);
            ++index;
            if (index == niceSteps.length) {
                magnitude *= (long) 10;
                index = 0;
            }
        } while (count < 3 || count > 8);

        return (int) step;
    }

    public final void applyThemeColors() {
        if (AppSettings.instance.isLightTheme()) {
            this.bg_color = -16777216;
            this.chart_color = -16777216;
        } else {
            this.bg_color = -1;
            this.chart_color = -1;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Theme colours and pixel sizes are re-derived on each draw, overriding any values set
        // through their setters.
        this.applyThemeColors();
        AppUtils utils = AppUtils.INSTANCE;
        this.dpi4 = utils.dpToPx(this.screen_scale, 4);
        this.dpi2 = utils.dpToPx(this.screen_scale, 2);
        this.dpi1 = utils.dpToPx(this.screen_scale, 1);
        this.TEXT_SIZE = utils.dpToPx(this.screen_scale, 12);
        this.TEXT_SIZE_MEDIANLINE = utils.dpToPx(this.screen_scale, 14);
        if (AppSettings.instance.isMultiplayer()) {
            this.VALUE_MARGINBottom = 0.0F;
        }

        float minValue = this.minOf(this.datapoints);
        float maxValue = this.maxOf(this.datapoints);
        utils.logDebug("fff minValue " + minValue);
        utils.logDebug("fff maxValue " + maxValue);
        if (!AppSettings.instance.isMultiplayer()) {
            // Outside multiplayer the range is widened to include the average with 50 to spare.
            // Example: data from 1200 to 1350 with an average of 1400 gives a maximum of 1450.
            if ((float) this.avgRatingAllUsers > maxValue) {
                maxValue = (float) this.avgRatingAllUsers + 50.0F;
            }

            if ((float) this.avgRatingAllUsers < minValue) {
                minValue = (float) this.avgRatingAllUsers - 50.0F;
            }
        }

        // The grid is drawn first, then the average line and label, then the curve, so the curve
        // is painted over the others.
        this.drawGrid(canvas, minValue, maxValue);
        if (this.showMedianAllUsers) {
            this.drawAvgLine(canvas, (float) this.avgRatingAllUsers, minValue, maxValue);
            this.drawMedianLabel(canvas, minValue, maxValue);
        }

        this.drawChartLine(canvas, minValue, maxValue);
    }

    static {
        int[] steps = new int[]{1, 2, 5};
        niceSteps = steps;
    }

    public static final class Companion {
        private Companion() {
        }

        private final int floorTo(int value, int step) {
            // Integer division truncates toward zero, so a negative value rounds up; for example,
            // floorTo(-130, 100) is -100.
            return value / step * step;
        }

        private final int ceilTo(int value, int step) {
            return (value + step - 1) / step * step;
        }

        /**
         * Rounds value down or up to a multiple of 100, or in multiplayer to a multiple picked
         * from range by thresholds: under 10 gives 1, under 50 gives 5, under 100 gives 10, and so
         * on up to 100000. Example: in multiplayer, range 50 rounds 1173 down to 1170 and 1427 up
         * to 1430.
         */
        public final int niceStep(int value, int range, boolean roundUp) {
            int step = 100;
            int rangeStep;
            if (range < 10) {
                rangeStep = 1;
            } else {
                rangeStep = 5;
                if (range >= 50) {
                    if (range < 100) {
                        rangeStep = 10;
                    } else if (range < 1000) {
                        rangeStep = 100;
                    } else if (range < 5000) {
                        rangeStep = 500;
                    } else if (range < 10000) {
                        rangeStep = 1000;
                    } else if (range < 50000) {
                        rangeStep = 5000;
                    } else if (range < 100000) {
                        rangeStep = 10000;
                    } else {
                        rangeStep = 100000;
                    }
                }
            }

            // Only multiplayer charts scale the rounding step to the range; otherwise values round to hundreds
            if (AppSettings.instance.isMultiplayer()) {
                step = rangeStep;
            }

            return roundUp ? this.ceilTo(value, step) : this.floorTo(value, step);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

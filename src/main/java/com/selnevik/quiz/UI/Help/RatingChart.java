/*
 * Draws a bar chart of how many players hold each rating bucket, with a dashed vertical line at
 * the user's rating, and works out the user's standing as a percentage. Data comes from the static
 * RatingTable unless setRatingData replaces it. On each draw, onDraw first recomputes the axis
 * bounds, the legend height and the background colour from the current data and theme. It then
 * paints bars, ticks, labels and the user line. All four passes share one Paint and the
 * toXPixel/toYPixel mapping, so the bounds must be set before any of them run.
 */
package com.selnevik.quiz.UI.Help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selnevik.quiz.Helpers.Logger;

import settings.AppSettings;

public final class RatingChart extends View {
    private Context ctx;
    private float maxValueX;
    private float maxValueY;
    private float minValueX;
    private float minValueY;
    /**
     * Screen density factor passed to Logger.dpToPx for every dp-sized stroke, offset and text
     * size, so it must be set before the first draw.
     */
    private float screenScale;
    private int bgColor;
    /**
     * Shared by drawBars, drawTicks and drawUserLine, each of which sets the style, colour and
     * stroke width it needs before drawing.
     */
    private final Paint paint;
    private int userRatingColor;
    private int userRating;
    /**
     * Pixels reserved under the plot for ticks and labels; toYPixel subtracts it from the drawable
     * height.
     */
    private int legendHeight;
    // Each entry is {rating, number of players}
    private int[][] ratingData;
    /**
     * Single shared table instance; dataOf builds a new array from it on each call, so callers
     * never share one data array through it.
     */
    public final static RatingTable ratingTable = new RatingTable();

    public static final class RatingTable {

        private RatingTable(){
        }

        private final int[][] createData() {
             return (new int[][]{new int[]{700, 2}, new int[]{750, 2}, new int[]{800, 2}, new int[]{850, 6},
                    new int[]{900, 10}, new int[]{950, 23}, new int[]{1000, 46}, new int[]{1050, 97},
                    new int[]{1100, 181}, new int[]{1150, 286}, new int[]{1200, 439}, new int[]{1250, 484},
                    new int[]{1300, 521}, new int[]{1350, 455}, new int[]{1400, 348}, new int[]{1450, 311},
                    new int[]{1500, 260}, new int[]{1550, 203}, new int[]{1600, 203}, new int[]{1650, 157},
                    new int[]{1700, 186}, new int[]{1750, 142}, new int[]{1800, 177}, new int[]{1850, 127},
                    new int[]{1900, 109}, new int[]{1950, 85}, new int[]{2000, 48}, new int[]{2050, 42},
                    new int[]{2100, 46}, new int[]{2150, 23}, new int[]{2200, 21}, new int[]{2250, 6},
                    new int[]{2300, 5}, new int[]{2350, 2}, new int[]{2400, 1}, new int[]{2450, 1},
                    new int[]{2500, 1}, new int[]{2550, 1}, new int[]{2600, 1}});
        }


        public static final int[][] dataOf(RatingTable table) {
            return table.createData();
        }



    }

    // Ratings that get a tick mark and a label on the axis
    private final boolean isMarkedScore(int i) {

        if (i == 800) return true;
        if (i == 1200) return true;
        if (i == 1600) return true;
        if (i == 2000) return true;
        if (i == 2400) return true;
        return false;
    }

    /**
     * Bars are filled rectangles that grow up from the plot bottom, startHeight. A bar's height is
     * count / maxValueY of the plot height, so the tallest bucket (521 in the default table) fills
     * the whole plot.
     */
    private final void drawBars(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setStrokeWidth(0.0f);

        // Integer division: for example, a 1000 px view with 39 buckets gives 25 px bars, and the
        // 25 px remainder is left over.
        int itemWidth = this.getWidth() / ratingData.length;
        // maxValueY maps to the bottom edge of the plot area, paddingTop plus the usable height,
        // which serves as the baseline here.
        int startHeight = toYPixel(maxValueY);

        int length = ratingData.length - 1;
        if (0 <= length) {
            int i = 0;

            while (true) {
                int x = ratingData[i][0];
                int y = ratingData[i][1];

                int x1 = toXPixel(x);
                int y1 = toYPixel(y);
                // Padding cancels out here, so the top edge is the usable height times (1 - count
                // / maxValueY). This turns the downward pixel axis into an upward bar.
                int y2 = startHeight - y1;
                int x2 = x1 + itemWidth;
                // Each bar spans one item width right of its rating's x position.
                int x_end = x2 + itemWidth;

                canvas.drawRect(x1, y2, x2, startHeight, paint);

                if (i == length) {
                    break;
                } else {
                    ++i;
                }
            }
        }
    }

    /**
     * Draws a short vertical stroke under each marked rating. These are 800, 1200, 1600, 2000 and
     * 2400, and only when such a value exists as a bucket in the data.
     */
    private final void drawTicks(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(bgColor);
        paint.setStrokeWidth(Logger.INSTANCE.dpToPx(screenScale, 2));

        int itemWidth = getWidth() / ratingData.length;
        int startHeight = toYPixel(maxValueY);

        int length = ratingData.length - 1;
        if (length >= 0)
            for (int i = 0; ; i++) {
                int x = ratingData[i][0];

                if (isMarkedScore(x)) {
                    int x1 = toXPixel(x);
                    // The tick runs 10 dp down from the plot baseline into the legend strip.
                    int y_end = startHeight + Logger.INSTANCE.dpToPx(screenScale, 10);
                    int x_end = x1;
                    // Shifts the tick 2 dp left of the rating's x position, matching the 2 dp
                    // stroke width.
                    x_end -= Logger.INSTANCE.dpToPx(screenScale, 2);
                    canvas.drawLine(x_end, startHeight, x_end, y_end, paint);
                }

                if (i == length) {
                    break;
                }
            }


    }

    /**
     * Writes the numeric value under each marked rating, centred on its x position but clamped to
     * stay inside the view.
     */
    private final void drawLabels(Canvas canvas) {
        int startHeight = this.toYPixel(this.maxValueY);
        // The text baseline is 30 dp below the plot bottom, inside the 50 dp legend area that
        // onDraw reserves.
        startHeight += Logger.INSTANCE.dpToPx(this.screenScale, 30);

        Paint numberPaint = new Paint();
        numberPaint.setColor(this.bgColor);
        numberPaint.setTextSize((float) Logger.INSTANCE.dpToPx(this.screenScale, 16));

        int length = this.ratingData.length - 1;
        if (length >= 0) {
            int i = 0;

            while (true) {
                int x = this.ratingData[i][0];
                boolean moreNumLabel = this.isMarkedScore(x);

                if (moreNumLabel) {
                    int x1 = this.toXPixel(x);
                    String sNum = Integer.toString(this.ratingData[i][0]);
                    float textW = numberPaint.measureText(sNum);
                    // Centres the text; for example, a label 40 px wide at x = 300 starts at 280.
                    double posX = (double) x1 - (double) textW / 2.0D;
                    if ((int) posX < 0) {
                        posX = 0.0D;
                    }

                    // If the label would run past the right edge, it is pulled back so it ends
                    // exactly at the view width.
                    if ((double) this.getWidth() < (double) ((int) posX) + (double) textW) {
                        posX = (double) (this.getWidth() - (int) textW);
                    }

                    canvas.drawText(sNum, (int) posX, startHeight, numberPaint);
                }

                if (i == length) {
                    return;
                }

                ++i;
            }
        }
    }

    /**
     * Draws a dashed line from the top of the view down to the plot baseline at the user's rating,
     * shifted 1 dp left. It sets a dash path effect on the shared paint.
     */
    private final void drawUserLine(Canvas canvas) {
        this.paint.setColor(this.userRatingColor);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Paint linePaint = this.paint;
        Logger logger = Logger.INSTANCE;
        linePaint.setStrokeWidth((float) logger.dpToPx(this.screenScale, 2));
        int dashSize = logger.dpToPx(this.screenScale, 10);
        // Dashes and gaps are both 10 dp long.
        this.paint.setPathEffect(new DashPathEffect(new float[]{(float) dashSize, (float) dashSize}, 0.0F));
        int startHeight = this.toYPixel(this.maxValueY);
        int x = this.toXPixel(this.userRating);
        int offset = Logger.INSTANCE.dpToPx(this.screenScale, 1);
        float xFloat = (float) (x - offset);
        canvas.drawLine(xFloat, 0.0F, xFloat, (float) startHeight, this.paint);
    }

    /**
     * Linear map from a count to a pixel row: 0 gives paddingTop and maxValueY gives paddingTop
     * plus the height left after padding and legend.
     */
    private final int toYPixel(float y) {

        int base = getHeight() - getPaddingTop() - getPaddingBottom();
        base -= legendHeight;
        float res = y / maxValueY * base;

        return (int) (res + getPaddingTop());
    }

    public final Context getCtx() {
        return this.ctx;
    }

    public final void setCtx(Context ctx) {
        this.ctx = ctx;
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

    public final float getScreen_scale() {
        return this.screenScale;
    }

    public final void setScreen_scale(float screenScale) {
        this.screenScale = screenScale;
    }

    public final void setScreenScale(float screenScale) {
        this.screenScale = screenScale;
    }

    public final int getBg_color() {
        return this.bgColor;
    }

    public final void setBg_color(int bgColor) {
        this.bgColor = bgColor;
    }

    public final int getColor_user_rating() {
        return this.userRatingColor;
    }

    public final int getUserRating() {
        return this.userRating;
    }

    public final void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public final int getLegendHeight() {
        return this.legendHeight;
    }

    public final void setLegendHeight(int legendHeight) {
        this.legendHeight = legendHeight;
    }

    /**
     * Linear map from a rating to a pixel column across the padded width. It logs the width on
     * every call.
     */
    private final int toXPixel(float x) {
        float base = (this.getWidth() - this.getPaddingLeft()) - this.getPaddingRight();

        Logger.INSTANCE.log("WIDTH " + base);

        // With the default table (min 700, max 2600) and the default rating 1450, this gives 750 /
        // 1900 ≈ 0.395 of the usable width.
        float offsetPixels = (x - minValueX) / (maxValueX - minValueX) * base;
        return (int) (offsetPixels + this.getPaddingLeft());
    }

    /**
     * These four scans return 0 for empty data; otherwise they return the extreme rating or count.
     */
    private final float getMaxX() {
        Integer max = null;

        int length = this.ratingData.length;

        for (int i = 0; i < length; ++i) {
            int value = this.ratingData[i][0];
            if (max == null || value > max) {
                max = value;
            }
        }

        return max != null ? (float) max : 0.0F;
    }

    private final float getMaxY() {
        Integer max = null;

        int length = this.ratingData.length;

        for (int i = 0; i < length; ++i) {
            int value = this.ratingData[i][1];
            if (max == null || value > max) {
                max = (Integer) value;
            }
        }

        return max != null ? ((float) max) : 0.0F;
    }

    private final float getMinX() {
        Integer min = null;

        int length = this.ratingData.length;

        for (int i = 0; i < length; ++i) {
            int value = this.ratingData[i][0];
            if (min == null || value < min) {
                min = (Integer) value;
            }
        }

        return min != null ? ((float) min) : 0.0F;
    }

    private final float getMinY() {
        Integer min = null;

        int length = this.ratingData.length;

        for (int i = 0; i < length; ++i) {
            int value = this.ratingData[i][1];
            if (min == null || value < min) {
                min = (Integer) value;
            }
        }

        return min != null ? ((float) min) : 0.0F;
    }

    // Returns {players rated below the user, all players}
    private final int[] getNumberOfPlayersWorseThanUser() {
        int players_bad = 0;
        int players_all = 0;
        int length = this.ratingData.length;

        for (int i = 0; i < length; ++i) {
            // Uses strict greater-than, so players in the user's own bucket are not counted as
            // worse.
            if (this.userRating > this.ratingData[i][0]) {
                players_bad += this.ratingData[i][1];
            }

            players_all += this.ratingData[i][1];
        }

        return new int[]{players_bad, players_all};
    }

    /**
     * Returns the rounded share of players not below the user, capped at 99, and returns 99 when
     * the table holds no players. With the default table and rating 1450, 2902 of 5060 players are
     * below, which gives round(42.65) = 43.
     */
    public final int getTopPercentOfUserRating() {
        int[] numberOfPlayersWorseThanUser = this.getNumberOfPlayersWorseThanUser();
        int players_all = numberOfPlayersWorseThanUser[1];
        if (players_all <= 0) {
            return 99;
        } else {
            double betterThan = (1.0D - (double) numberOfPlayersWorseThanUser[0] * 1.0D / (double) numberOfPlayersWorseThanUser[1]) * 100.0D;
            int top = (int) Math.round(betterThan);
            return top < 100 ? top : 99;
        }
    }


    /**
     * Complement of getTopPercentOfUserRating, also capped at 99; the default data and rating 1450
     * give round(57.35) = 57.
     */
    public final int getBetterThanPercentOfUserRating() {
        int[] numberOfPlayersWorseThanUser = this.getNumberOfPlayersWorseThanUser();
        double betterThanVal = (double) numberOfPlayersWorseThanUser[0];
        double allVal = (double) numberOfPlayersWorseThanUser[1];
        double mult = 100;
        betterThanVal = betterThanVal * 1.0 / allVal * mult;

        int betterThan = (int) Math.round(betterThanVal);

        int betterThan2 = betterThan;

        if (betterThan2 >= 100) betterThan2 = 99;

        return betterThan2;
    }

    /**
     * Picks the colour used for bars, ticks and labels from the app's theme setting. It is called
     * on each draw, so a theme change shows on the next redraw.
     */
    public final void updateBgColor() {
        if (AppSettings.Companion.isDarkTheme()) {
            this.bgColor = Color.DKGRAY;
        } else {
            this.bgColor = Color.WHITE;
        }
    }

    /**
     * The new rating shows on the next draw; pass false to batch it with other changes before a
     * single invalidate.
     */
    public final void setUserRatingAndInvalidate(int rating, boolean invalidate) {
        this.userRating = rating;
        if (invalidate) {
            this.invalidate();
        }
    }

    /**
     * The array is stored as given and read on each draw, so changes made to it later also show
     * after a redraw.
     */
    public final void setRatingData(int[][] data, boolean invalidate) {
        this.ratingData = data;
        if (invalidate) {
            this.invalidate();
        }
    }

    /**
     * Recomputing the bounds here overwrites any values given through setMinValueX, setMaxValueX,
     * setMinValueY or setMaxValueY, and the same goes for setLegendHeight.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.updateBgColor();
        this.minValueY = this.getMinY();
        this.maxValueY = this.getMaxY();
        this.minValueX = this.getMinX();
        this.maxValueX = this.getMaxX();
        // Replaces the 50 px set in the constructor with 50 dp, scaled by screenScale.
        this.legendHeight = Logger.INSTANCE.dpToPx(this.screenScale, 50);

        this.drawBars(canvas);
        this.drawTicks(canvas);
        this.drawLabels(canvas);
        // The user line is drawn last so that it sits on top of the bars.
        this.drawUserLine(canvas);
    }

    public RatingChart(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // -1 is Color.WHITE, the light-theme value that updateBgColor may replace.
        this.bgColor = -1;
        this.paint = new Paint();

        this.ctx = ctx;
        this.userRatingColor = Color.argb(255, 249, 131, 131);
        // Default rating that is shown until setUserRating or setUserRatingAndInvalidate is
        // called.
        this.userRating = 1450;

        this.legendHeight = 50;

        // Starts with the built-in distribution of 39 buckets from 700 to 2600 in steps of 50.
        this.ratingData = RatingTable.dataOf(ratingTable);
    }
}

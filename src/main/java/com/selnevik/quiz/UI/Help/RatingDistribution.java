/*
 * Draws a bar chart of how many players hold each rating, with tick marks and labels under five
 * fixed ratings and a dashed vertical line at the user's rating, and works out where that rating
 * ranks among all players. Each onDraw reapplies the theme colour, recomputes the axis ranges from
 * the current table and resets the legend height. It then paints bars, ticks, labels and the line
 * in that order through one shared Paint, so each step sets the style, colour and stroke it needs
 * first. The table and rating come from updateData and updateUserRating, and the percent methods
 * read the same table without drawing.
 */
package com.selnevik.quiz.UI.Help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import common.AppHelper;
import common.AppSettings;

import kotlin.math.MathKt;

public final class RatingDistribution extends View {

    /**
     * The single instance built here; the constructor passes it to DefaultTable.getTable to get
     * the default distribution.
     */
    public static final DefaultTable Companion = new DefaultTable();

    private Context ctx;
    /**
     * The four axis bounds are recomputed from ratingData at the start of every onDraw, so values
     * given to their setters last only until the next draw; the scale methods read maxValueY,
     * minValueX and maxValueX.
     */
    private float maxValueY;
    private float minValueY;
    private float maxValueX;
    private float minValueX;
    // Each entry is {rating, number of players}
    private int[][] ratingData;
    /**
     * This colour paints the bars, ticks and labels; applyTheme overwrites it on every draw, with
     * DKGRAY in the dark theme and WHITE otherwise.
     */
    private int bgColor;
    /**
     * Factor passed to every dpToPx call; the constructor leaves it at 0 until setScreenScale or
     * setScreen_scale sets it.
     */
    private float screenScale;
    private int userRating;
    /**
     * Pixels reserved under the baseline for ticks and labels; onDraw resets it to 50dp each time,
     * replacing the constructor's plain 50 and any value from setLegendHeight.
     */
    private int legendHeight;
    private final int userRatingColor =
            Color.argb((255), (249), (131), (131));
    private final Paint paint;

	private void drawBars(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
        paint.setStrokeWidth(0);

        // Slot width is the whole view width over the entry count, using integer division; for
        // example, 390 / 39 = 10 pixels for the default table in a 390-pixel view.
        int j = getWidth() / ratingData.length;
        // Scaling the largest count gives the baseline, paddingTop plus the full plot height.
        int scaledY0 = scaleY(maxValueY);
        int length = ratingData.length;
        for(int i = 0; i < length; ++i) {
            int x = ratingData[i][0];
            int y = ratingData[i][1];
            int scaledX0 = scaleX((float)x);
            int scaledY1 = scaleY((float)y);
            // Padding top cancels in scaledY0 - scaledY1, so a bar's top is at h * (1 - count /
            // maxValueY). The tallest bar reaches y = 0, and every bar ends on the baseline. Each
            // bar is one slot wide and starts at its scaled rating.
            canvas.drawRect((float)scaledX0, (float)(scaledY0 - scaledY1), (float)(scaledX0 + j), (float)scaledY0, paint);
        }
	}

	private final void drawUserLine(Canvas canvas) {
		paint.setColor(userRatingColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(AppHelper.INSTANCE.dpToPx(screenScale, 2));
		// Dash and gap are both 10dp along the line.
		int dash = AppHelper.INSTANCE.dpToPx(screenScale, 10);
		paint.setPathEffect(new DashPathEffect(new float[]{(float)dash, (float)dash}, 0.0F));
		int scaledY1 = scaleY(maxValueY);
		// The line runs from the top of the view down to the baseline at the user's rating, moved
		// 1dp left; a rating outside the table's range maps outside the bar area.
		float lineX = (float)scaleX((float)userRating) - (float)AppHelper.INSTANCE.dpToPx(screenScale, 1);
		canvas.drawLine(lineX, (float)0, lineX, (float)scaledY1, paint);
		// The shared paint draws the bars and ticks solid again at the next draw.
		paint.setPathEffect(null);
	}

	private void drawMarkers(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(bgColor);
        paint.setStrokeWidth(AppHelper.INSTANCE.dpToPx(screenScale, 2));

        int j = getWidth() / ratingData.length;
        int i = scaleY(maxValueY);
        int length = ratingData.length;
        for(int k = 0; k < length; ++k) {
            int x = ratingData[k][0];
            // A tick goes only under entries whose rating is a milestone, so a milestone missing
            // from the table gets none; each tick is 10dp long below the baseline and 2dp left of
            // the rating's position.
            if (isMilestone(x)) {
                int l = scaleX((float)x);
                float dx1 = (float)l - (float)AppHelper.INSTANCE.dpToPx(screenScale, 2);
                float dy1 = (float)(i + AppHelper.INSTANCE.dpToPx(screenScale, 10));
                canvas.drawLine(dx1, (float)i, dx1, dy1, paint);
            }
        }

	}

    private void drawLabels(Canvas canvas) {
        // The text baseline sits 30dp under the bar baseline, inside the legend band.
        int legendY = scaleY(maxValueY) + AppHelper.INSTANCE.dpToPx(screenScale, 30);
        Paint text_paint = new Paint();
		text_paint.setColor(bgColor);
        text_paint.setTextSize(AppHelper.INSTANCE.dpToPx(screenScale, 16));

        int length = ratingData.length;

        for(int i = 0; i < length; ++i) {
            int x = ratingData[i][0];
            if (isMilestone(x)) {
                int scaledX = scaleX((float)x);
                String text = String.valueOf(ratingData[i][0]);
                float text_width = text_paint.measureText(text);
                // Centres the label on the rating, then clamps it inside the view; a 40-pixel
                // label at x 10 would start at -10, which becomes 0, and near the right edge it is
                // pulled back to end at getWidth().
                int bottomLegendStartX = (int)((double)scaledX - (double)text_width / 2.0D);
                if (bottomLegendStartX < 0) {
                    bottomLegendStartX = 0;
                }

                if ((float)bottomLegendStartX + text_width > (float)this.getWidth()) {
                    bottomLegendStartX = this.getWidth() - (int)text_width;
                }

                canvas.drawText(text, (float)bottomLegendStartX, (float)legendY, text_paint);
            }
        }
    }

	// Maps a rating value to a horizontal pixel position inside the padding
	private final int scaleX(float x) {
		// The highest rating maps to the start of the last of the table's slots, so its bar ends
		// at the right edge.
		float w = ((float)(getWidth() - getPaddingLeft()) - getPaddingRight()) * (ratingData.length - 1) / ratingData.length;
        // Logs the width on every call, which is once per bar, tick, label and line on each draw.
        AppHelper.INSTANCE.log("WIDTH " + w);
		// With zero padding, a 390-pixel width and the default table, w = 390 * 38 / 39 = 380, so
		// rating 700 maps to 0, 750 to 10 and 2600 to 380. This matches the 10-pixel slots, so
		// bars touch when ratings are evenly spaced.
		return (int)((x - minValueX) / (maxValueX - minValueX) * w + (float)getPaddingLeft());
	}

	// Maps a player count to a pixel height, leaving room for the legend
	private final int scaleY(float y) {
		// A count equal to maxValueY maps to paddingTop + h, which is the baseline.
		float h = (float)(getHeight() - getPaddingTop() - getPaddingBottom()) - (float)legendHeight;
		return (int)(y / maxValueY * h + (float)getPaddingTop());
	}

	/**
	 * This and the three scans below walk the whole table for one column's extreme; an empty table
	 * yields 0, but onDraw returns before calling them in that case.
	 */
	private final float getMaxX() {
        Integer max = null;
        int length = ratingData.length;

        for(int i = 0; i < length; ++i) {
            int current = ratingData[i][0];
            if (max == null || current > max.intValue()) {
                max = current;
            }
        }

        if (max != null) {
            return max.intValue();
        }
        return 0.0F;
	}

	private final float getMaxY() {
		Integer max = null;
		int length = ratingData.length;

		for(int i = 0; i < length; ++i) {
			int elem = ratingData[i][1];
			if (max == null || elem > max.intValue()) {
				max = elem;
			}
		}

		if (max != null) {
			return max.intValue();
		}
		return 0.0F;
	}

	private final float getMinX() {
		Integer min = null;
		int length = ratingData.length;

		for(int i = 0; i < length; ++i) {
			int elem = ratingData[i][0];
			if (min == null || elem < min.intValue()) {
				min = elem;
			}
		}

		if (min != null) {
			return min.intValue();
		}
		return 0.0F;
	}

	private final float getMinY() {
		Integer min = null;
		int length = ratingData.length;

		for(int i = 0; i < length; ++i) {
			int elem = ratingData[i][1];
			if (min == null || elem < min.intValue()) {
				min = elem;
			}
		}

		if (min != null) {
			return min.intValue();
		}
		return 0.0F;
	}

	/**
	 * Returns {players rated strictly below userRating, all players}; entries at exactly
	 * userRating count only toward the total.
	 */
	private final int[] getNumberOfPlayersWorseThanUser() {
        int betterThanUser = 0;
        int total = 0;
        int length = ratingData.length;

        for(int i = 0; i < length; ++i) {
            int rating = ratingData[i][0];
            if (userRating > rating) {
                betterThanUser += ratingData[i][1];
            }

            total += ratingData[i][1];
        }

        return new int[]{betterThanUser, total};
	}

	public final int getBetterThanPercentOfUserRating() {
		int[] numberOfPlayersWorseThanUser = getNumberOfPlayersWorseThanUser();
        // Counts strictly below userRating over the total, rounded, with 100 capped to 99. With
        // the default table and rating 1450 this is 2902 / 5060 = 57.35%, giving 57. A zero total
        // returns 0 and never divides.
        if (numberOfPlayersWorseThanUser[1] <= 0) {
            return 0;
        }
        int percentage = MathKt.roundToInt((double)numberOfPlayersWorseThanUser[0] * 1.0D / (double)numberOfPlayersWorseThanUser[1] * (double)100);
        int result = percentage >= 100 ? 99 : percentage;

		return result;
    }

    /**
     * Share of players at or above userRating, rounded and capped at 99, and 99 for a zero total.
     * With the default table and 1450 it is (1 - 2902 / 5060) * 100 = 42.65, giving 43. A rating
     * at or below 700 has nobody below, gives 100 and is capped to 99.
     */
    public final int getTopPercentOfUserRating() {
        int[] numberOfPlayersWorseThanUser = getNumberOfPlayersWorseThanUser();
        if (numberOfPlayersWorseThanUser[1] <= 0) {
            return 99;
        } else {
            int percentage = MathKt.roundToInt(((double)1 - (double)numberOfPlayersWorseThanUser[0] * 1.0D / (double)numberOfPlayersWorseThanUser[1]) * (double)100);
            int result = percentage >= 100 ? 99 : percentage;
            return result;
        }
    }

    /**
     * Keeps the given array itself, so later edits to it show at the next draw; without the redraw
     * flag nothing repaints until something else invalidates the view.
     */
    public final void updateData(int[][] table, boolean redrawOnDataChange) {
		ratingData = table;
        if (redrawOnDataChange) {
            invalidate();
        }
	}

	/**
	 * Called at the start of every onDraw, so a colour set through setBg_color lasts only until
	 * the next draw.
	 */
	public final void applyTheme() {
		if (AppSettings.INSTANCE.isDarkTheme()) {
			bgColor = Color.DKGRAY;
		} else {
			bgColor = Color.WHITE;
		}

	}

	public final void updateUserRating(int rating, boolean redrawOnDataChange) {
		userRating = rating;
        if (redrawOnDataChange) {
            invalidate();
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
        // Returning here keeps the width / length slot division from running on an empty table.
        if (ratingData.length == 0) {
            return;
        }
        applyTheme();
        minValueY = getMinY();
        maxValueY = getMaxY();
        minValueX = getMinX();
        maxValueX = getMaxX();
        legendHeight = AppHelper.INSTANCE.dpToPx(screenScale, 50);
        drawBars(canvas);
        drawMarkers(canvas);
        drawLabels(canvas);
        // Drawn last so the rating line sits over the bars.
        drawUserLine(canvas);
	}

	/**
	 * Ticks and labels appear only at these five ratings, 400 apart; each of them has an entry in
	 * the default table.
	 */
	private final boolean isMilestone(int ratingValue) {
		return ratingValue == 800 || ratingValue == 1200 || ratingValue == 1600 || ratingValue == 2000 || ratingValue == 2400;
	}

    /**
     * Starts with the default table, a rating of 1450 and the white colour, and leaves screenScale
     * at 0.
     */
    public RatingDistribution(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.ctx = ctx;
        bgColor = Color.WHITE;
        paint = new Paint();
        userRating = 1450;
        legendHeight = 50;
        ratingData = DefaultTable.getTable(Companion);
    }

    public final Context getCtx() {
        return this.ctx;
    }

    public final void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public final int getBg_color() {
        return this.bgColor;
    }

    public final void setBg_color(int bgColor) {
        this.bgColor = bgColor;
    }

    public final float getScreen_scale() {
        return this.screenScale;
    }

    public final void setScreen_scale(float screenScale) {
        this.screenScale = screenScale;
    }

    /**
     * Writes the same field as setScreen_scale.
     */
    public final void setScreenScale(float screenScale) {
        this.screenScale = screenScale;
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

    public final int getColor_user_rating() {
        return this.userRatingColor;
    }

    public final float getMaxValueX() {
        return this.maxValueX;
    }

    public final void setMaxValueX(float maxValueX) {
        this.maxValueX = maxValueX;
    }

    public final float getMinValueX() {
        return this.minValueX;
    }

    public final void setMinValueX(float minValueX) {
        this.minValueX = minValueX;
    }

    public final float getMaxValueY() {
        return this.maxValueY;
    }

    public final void setMaxValueY(float maxValueY) {
        this.maxValueY = maxValueY;
    }

    public final float getMinValueY() {
        return this.minValueY;
    }

    public final void setMinValueY(float minValueY) {
        this.minValueY = minValueY;
    }

    // Default distribution of players per rating: {rating, number of players}
    public static final class DefaultTable {
        private DefaultTable() {
        }

        public static final int[][] getTable(DefaultTable table) {
            return table.buildTable();
        }

        /**
         * Builds a new array on each call: 39 entries at ratings 700 to 2600 in steps of 50, in
         * ascending order, totalling 5060 players.
         */
        private int[][] buildTable() {
            return new int[][]{{700, 2}, {750, 2}, {800, 2}, {850, 6}, {900, 10}, {950, 23}, {1000, 46}, {1050, 97}, {1100, 181}, {1150, 286}, {1200, 439}, {1250, 484}, {1300,
                    521}, {1350, 455}, {1400, 348}, {1450, 311}, {1500, 260}, {1550, 203}, {1600, 203}, {1650, 157}, {1700, 186}, {1750, 142}, {1800, 177}, {1850, 127}, {1900,
                    109}, {1950, 85}, {2000, 48}, {2050, 42}, {2100, 46}, {2150, 23}, {2200, 21}, {2250, 6}, {2300, 5}, {2350, 2}, {2400, 1}, {2450, 1}, {2500, 1}, {2550, 1}, {2600, 1}};
        }
    }
}

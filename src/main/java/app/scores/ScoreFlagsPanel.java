/*
 * Builds score and flag views in code and places them in a ConstraintLayout. The constructor
 * computes pixel sizes from the screen density once. It also generates three view ids up front, so
 * constraints can name views that do not exist yet. createScoresFlags builds the flag image, label
 * one and the flag row, which reference each other through those ids. The remaining getters create
 * their view on first call, add it to the container when that is non-null, cache it and return the
 * same instance afterwards. Every text view starts GONE, so callers must make it visible.
 */
package app.scores;

import app.util.AppUtils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ScoreFlagsPanel {
    private final Activity activity;
    private final ConstraintLayout container;

    // ===== generated view ids =====
    private int flagImageId;
    private int labelOneId;
    private int flagRowId;

    // ===== lazily created views =====
    private ImageView flagImage;
    private ImageView secondFlagImage;
    private LinearLayoutCompat flagRow;
    private TextView labelOne;
    private TextView zeroLabel;
    private TextView headerLabel;
    private TextView footerLabel;
    private TextView digit1Label;
    private TextView digit2Label;
    private TextView digit3Label;
    private TextView largeDigitLabel;

    // ===== dimens (px) =====
    private final float density;
    private final int flagWidth;
    private final int largeDigitPadding;
    private final int labelPadding;
    private final int sideMargin;
    private final int verticalMargin;
    private final int smallPadding;
    private final int flagPadding;
    private final int unusedMargin;

    public ScoreFlagsPanel(Activity act, ConstraintLayout container) {
        this.activity = act;
        this.container = container;

        AppUtils app = AppUtils.INSTANCE;
        this.density = app.getDensity(act);

        this.largeDigitPadding = app.dpToPx(density, 50);
        this.flagWidth = app.dpToPx(density, 40);
        this.labelPadding = app.dpToPx(density, 24);
        this.sideMargin = app.dpToPx(density, 20);
        this.unusedMargin = app.dpToPx(density, 15);
        this.verticalMargin = app.dpToPx(density, 10);
        this.smallPadding = app.dpToPx(density, 5);
        this.flagPadding = app.dpToPx(density, 2);

        this.flagImageId = View.generateViewId();
        this.labelOneId = View.generateViewId();
        this.flagRowId = View.generateViewId();
    }

    /**
     * Builds the flag inside the horizontal row. A fixed width with MATCH_PARENT height makes the
     * image take the row's height. CENTER_INSIDE with adjustViewBounds shrinks a large image to
     * fit without cropping.
     */
    private ImageView createFlagImage() {
        ImageView iv = new ImageView(activity);
        iv.setLayoutParams(new LinearLayoutCompat.LayoutParams(flagWidth, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        iv.setPadding(0, flagPadding, 0, flagPadding);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        return iv;
    }

    /**
     * No layout params are set here, so the row supplies its default params when the label is
     * added.
     */
    private TextView createZeroLabel() {
        TextView tv = new TextView(activity);
        tv.setBackgroundResource(2131034168);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        tv.setText("0");
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131034113));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setVisibility(View.GONE);
        
        return tv;
    }

    /**
     * Sizes of 0 with all four sides tied to the parent make the label fill the container in
     * ConstraintLayout. Each digit gets its own view over the same area, and callers choose which
     * one is visible.
     */
    private TextView createDigitLabel(int digit) {
        TextView tv = new TextView(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(2131034168);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(largeDigitPadding, largeDigitPadding, largeDigitPadding, largeDigitPadding);
        tv.setText(String.valueOf(digit));
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131034113));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 111);
        tv.setVisibility(View.GONE);
        
        return tv;
    }

    /**
     * A height of 0 with top and bottom tied to label one makes the image exactly as tall as that
     * label. startToStart=0 is PARENT_ID, and endToStart places the image just before the label.
     */
    private ImageView getOrCreateFlagImage() {
        if (flagImage != null) return flagImage;

        ImageView iv = new ImageView(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(flagWidth, 0);
        lp.topToTop = labelOneId;
        lp.bottomToBottom = labelOneId;
        lp.startToStart = 0;
        lp.endToStart = labelOneId;

        AppUtils.INSTANCE.logDebug("bbb SET MARGIN STAET " + sideMargin);
        lp.setMarginStart(sideMargin);

        iv.setLayoutParams(lp);
        iv.setId(flagImageId);
        iv.setPadding(0, flagPadding, 0, flagPadding);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        flagImage = iv;

        // With a null container the view is still cached and returned but never attached, and
        // later calls do not retry the add.
        if (container != null) container.addView(iv);

        return iv;
    }

    /**
     * Pins the row to the parent's end and below view 2131231127. The zero label is added before
     * the second flag, so it comes first in the row.
     */
    private LinearLayoutCompat getOrCreateFlagRow() {
        if (flagRow != null) return flagRow;

        LinearLayoutCompat row = new LinearLayoutCompat(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToBottom = 2131231127;
        lp.topMargin = smallPadding;
        lp.setMarginEnd(sideMargin);

        row.setLayoutParams(lp);
        row.setId(flagRowId);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, flagPadding, 0, flagPadding);
        row.setOrientation(LinearLayoutCompat.HORIZONTAL);

        flagRow = row;

        // add children
        zeroLabel = createZeroLabel();
        secondFlagImage = createFlagImage();

        flagRow.addView(zeroLabel);
        flagRow.addView(secondFlagImage);

        if (container != null) container.addView(row);

        return row;
    }

    /**
     * Sits below view 2131231127 and after the flag image, whose own end constraint points back at
     * this label; the two ids together fix their relative placement.
     */
    private TextView getOrCreateLabelOne() {
        if (labelOne != null) return labelOne;

        TextView tv = new TextView(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topToBottom = 2131231127;
        lp.startToEnd = flagImageId;
        lp.topMargin = smallPadding;

        tv.setLayoutParams(lp);
        tv.setBackgroundResource(2131034168);
        tv.setId(labelOneId);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        tv.setText("1");
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131034113));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setVisibility(View.GONE);

        labelOne = tv;

        if (container != null) container.addView(tv);

        return tv;
    }

    /**
     * Each step reuses a cached view, so repeated calls add nothing. The call order sets the order
     * in which the views join the container, which decides drawing order where they overlap.
     */
    public final void createScoresFlags() {
        AppUtils.INSTANCE.logDebug("createScoresFlags");
        getOrCreateFlagImage();
        getOrCreateLabelOne();
        getOrCreateFlagRow();
    }

    // ===== getters =====
    public final ImageView getFlagImage() { return flagImage; }
    public final ImageView getSecondFlagImage() { return secondFlagImage; }
    public final LinearLayoutCompat getFlagRow() { return flagRow; }
    public final TextView getLabelOne() { return labelOne; }
    public final TextView getZeroLabel() { return zeroLabel; }

    /**
     * Width 0 between the parent's start and end stretches the header across the container, inset
     * by sideMargin on each side. It sits verticalMargin below view 2131231127.
     */
    public final TextView getHeaderLabel() {
        if (headerLabel != null) return headerLabel;

        TextView tv = new TextView(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToBottom = 2131231127;
        lp.topMargin = verticalMargin;
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;

        tv.setLayoutParams(lp);
        tv.setBackgroundResource(2131034168);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(labelPadding, 0, labelPadding, 0);
        tv.setText(activity.getString(2131755227));
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131034113));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setVisibility(View.GONE);

        headerLabel = tv;

        if (container != null) container.addView(tv);

        return tv;
    }

    /**
     * Spans the gap between label one and the flag row and is top-aligned with label one, so it
     * relies on createScoresFlags having put those views in the container. Its horizontal margins
     * use verticalMargin.
     */
    public final TextView getFooterLabel() {
        if (footerLabel != null) return footerLabel;

        TextView tv = new TextView(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.startToEnd = labelOneId;
        lp.endToStart = flagRowId;
        lp.topToTop = labelOneId;
        lp.leftMargin = verticalMargin;
        lp.rightMargin = verticalMargin;

        tv.setLayoutParams(lp);
        tv.setBackgroundResource(2131034168);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(labelPadding, 0, labelPadding, 0);
        tv.setText(activity.getString(2131755227));
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131034113));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setVisibility(View.GONE);

        footerLabel = tv;

        if (container != null) container.addView(tv);

        return tv;
    }

    /**
     * The three digit getters differ only in the digit passed to createDigitLabel and the field
     * that caches its view.
     */
    public final TextView getDigit1Label() {
        if (digit1Label != null) return digit1Label;
        digit1Label = createDigitLabel(1);
        if (container != null) container.addView(digit1Label);
        return digit1Label;
    }

    public final TextView getDigit2Label() {
        if (digit2Label != null) return digit2Label;
        digit2Label = createDigitLabel(2);
        if (container != null) container.addView(digit2Label);
        return digit2Label;
    }

    public final TextView getDigit3Label() {
        if (digit3Label != null) return digit3Label;
        digit3Label = createDigitLabel(3);
        if (container != null) container.addView(digit3Label);
        return digit3Label;
    }

    /**
     * Stretches across the container between side margins, with wrap height and top and bottom
     * tied to the parent so it is centred vertically. It shows "1" at 40dp, unlike the 111dp digit
     * labels.
     */
    public final TextView getLargeDigitLabel() {
        if (largeDigitLabel != null) return largeDigitLabel;

        TextView tv = new TextView(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topMargin = verticalMargin;
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;

        tv.setLayoutParams(lp);
        tv.setBackgroundResource(2131034168);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(largeDigitPadding, largeDigitPadding, largeDigitPadding, largeDigitPadding);
        tv.setText("1");
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131034113));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        tv.setVisibility(View.GONE);

        largeDigitLabel = tv;

        if (container != null) container.addView(tv);

        return tv;
    }
}

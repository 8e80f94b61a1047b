// Stand-in for androidx.constraintlayout's ConstraintLayout: places each child by its side constraints to the parent, a sibling or a Guideline, with margins, 0dp filling between anchors, centring and bias.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnevik.quiz.R;

import java.util.Arrays;

/**
 * Each axis is solved on its own: a side anchored to the parent or to a sibling's side takes that position plus its margin;
 * with both sides anchored a 0dp (or match_parent) child fills the space between, any other is placed by its bias (centred by
 * default); with one side it sits against that side; with none at 0. A gone child is a point with no margins. Left/right and
 * start/end are the same (left to right). A wrap_content layout takes the extent of its children.
 */
public class ConstraintLayout extends ViewGroup {
    private static final int NONE = Integer.MIN_VALUE;
    private int[] lo = new int[0], hi = new int[0];
    private byte[] state = new byte[0];
    private boolean horizontal;
    private int avail;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = getChildCount();
        int[] left = new int[n], right = new int[n];
        lo = new int[n];
        hi = new int[n];
        state = new byte[n];
        int padW = getPaddingLeft() + getPaddingRight(), padH = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < n; i++) measure(i, widthMeasureSpec, heightMeasureSpec, -1, -1);
        int width = solveAxis(true, widthMeasureSpec, padW);
        for (int i = 0; i < n; i++) {
            left[i] = lo[i];
            right[i] = hi[i];
            measure(i, widthMeasureSpec, heightMeasureSpec, stretched(i, true) ? hi[i] - lo[i] : -1, -1);
        }
        int height = solveAxis(false, heightMeasureSpec, padH);
        for (int i = 0; i < n; i++) {
            if (stretched(i, false)) measure(i, widthMeasureSpec, heightMeasureSpec, stretched(i, true) ? right[i] - left[i] : -1, hi[i] - lo[i]);
            ((LayoutParams) getChildAt(i).getLayoutParams()).frame = new int[]{left[i], lo[i], right[i], hi[i]};
        }
        setMeasuredDimension(width + padW, height + padH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] f = ((LayoutParams) child.getLayoutParams()).frame;
            if (child.getVisibility() != GONE && f != null) {
                child.layout(getPaddingLeft() + f[0], getPaddingTop() + f[1], getPaddingLeft() + f[2], getPaddingTop() + f[3]);
            }
        }
    }

    /** Measures child i: fixed sizes exactly, resolved (filled) sizes exactly, everything else as wrap_content. */
    private void measure(int i, int widthSpec, int heightSpec, int width, int height) {
        View child = getChildAt(i);
        if (child.getVisibility() == GONE) return;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        child.measure(childSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width, width),
                childSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height, height));
    }

    private static int childSpec(int parentSpec, int used, int size, int resolved) {
        if (resolved >= 0) return MeasureSpec.makeMeasureSpec(resolved, MeasureSpec.EXACTLY);
        if (size > 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        return getChildMeasureSpec(parentSpec, used, LayoutParams.WRAP_CONTENT);
    }

    private int solveAxis(boolean horizontal, int spec, int padding) {
        this.horizontal = horizontal;
        int mode = MeasureSpec.getMode(spec), size = Math.max(0, MeasureSpec.getSize(spec) - padding);
        if (mode == MeasureSpec.EXACTLY) return solveAll(size);
        solveAll(0);
        int min = 0, max = 0, need = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || child instanceof Guideline) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int marginStart = horizontal ? lp.getMarginStart() : lp.topMargin, marginEnd = horizontal ? lp.getMarginEnd() : lp.bottomMargin;
            min = Math.min(min, lo[i] - marginStart);
            max = Math.max(max, hi[i] + marginEnd);
            need = Math.max(need, marginStart + marginEnd + (horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight()));
        }
        int extent = Math.max(need, max - min);
        return solveAll(mode == MeasureSpec.AT_MOST ? Math.min(size, extent) : extent);
    }

    private int solveAll(int available) {
        avail = available;
        Arrays.fill(state, (byte) 0);
        for (int i = 0; i < getChildCount(); i++) solve(i);
        return available;
    }

    private boolean stretched(int i, boolean horizontal) {
        View child = getChildAt(i);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int size = horizontal ? lp.width : lp.height;
        if (size == LayoutParams.MATCH_PARENT) return child.getVisibility() != GONE;
        int[] ends = ends(lp, horizontal);
        return size == LayoutParams.MATCH_CONSTRAINT && child.getVisibility() != GONE && !(child instanceof Guideline) && ends[0] != LayoutParams.UNSET && ends[2] != LayoutParams.UNSET;
    }

    /** {start target, start target's side (0 start, 1 end), end target, end target's side} on the current axis. */
    private static int[] ends(LayoutParams lp, boolean horizontal) {
        if (horizontal) {
            int[] start = lp.startToStart != LayoutParams.UNSET ? new int[]{lp.startToStart, 0} : lp.startToEnd != LayoutParams.UNSET ? new int[]{lp.startToEnd, 1}
                    : lp.leftToLeft != LayoutParams.UNSET ? new int[]{lp.leftToLeft, 0} : new int[]{lp.leftToRight, 1};
            int[] end = lp.endToEnd != LayoutParams.UNSET ? new int[]{lp.endToEnd, 1} : lp.endToStart != LayoutParams.UNSET ? new int[]{lp.endToStart, 0}
                    : lp.rightToRight != LayoutParams.UNSET ? new int[]{lp.rightToRight, 1} : new int[]{lp.rightToLeft, 0};
            return new int[]{start[0], start[1], end[0], end[1]};
        }
        int[] start = lp.topToTop != LayoutParams.UNSET ? new int[]{lp.topToTop, 0} : new int[]{lp.topToBottom, 1};
        int[] end = lp.bottomToBottom != LayoutParams.UNSET ? new int[]{lp.bottomToBottom, 1} : new int[]{lp.bottomToTop, 0};
        return new int[]{start[0], start[1], end[0], end[1]};
    }

    private void solve(int i) {
        if (state[i] == 2) return;
        if (state[i] == 1) {
            lo[i] = hi[i] = 0; // a cycle of constraints: leave it at the start
            return;
        }
        state[i] = 1;
        View child = getChildAt(i);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (child instanceof Guideline) {
            int position = 0;
            if (horizontal == (lp.orientation == LayoutParams.VERTICAL)) {
                position = lp.guidePercent >= 0 ? Math.round(lp.guidePercent * avail) : lp.guideBegin >= 0 ? lp.guideBegin : lp.guideEnd >= 0 ? avail - lp.guideEnd : 0;
            }
            lo[i] = hi[i] = position;
            state[i] = 2;
            return;
        }
        boolean gone = child.getVisibility() == GONE;
        int marginStart = gone ? 0 : horizontal ? lp.getMarginStart() : lp.topMargin;
        int marginEnd = gone ? 0 : horizontal ? lp.getMarginEnd() : lp.bottomMargin;
        int[] ends = ends(lp, horizontal);
        // A side anchored to a gone sibling keeps its normal margin; the real ConstraintLayout
        // switches to the layout_goneMargin attributes when they are set, which this stub never
        // reads.
        int a = anchor(ends[0], ends[1]), b = anchor(ends[2], ends[3]);
        if ((horizontal ? lp.width : lp.height) == LayoutParams.MATCH_PARENT) {
            a = 0;
            b = avail;
        }
        int size = gone ? 0 : horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
        if (!gone && a != NONE && b != NONE && stretched(i, horizontal)) size = Math.max(0, b - marginEnd - a - marginStart);
        int start;
        if (a != NONE && b != NONE) {
            start = a + marginStart + Math.round((horizontal ? lp.horizontalBias : lp.verticalBias) * (b - marginEnd - a - marginStart - size));
        } else if (a != NONE) {
            start = a + marginStart;
        } else if (b != NONE) {
            start = b - marginEnd - size;
        } else {
            start = 0;
        }
        lo[i] = start;
        hi[i] = start + size;
        state[i] = 2;
    }

    /** The position of the parent's or a sibling's side; NONE when unset or the target is not a child here. */
    private int anchor(int target, int side) {
        if (target == LayoutParams.UNSET) return NONE;
        if (target == LayoutParams.PARENT_ID) return side == 0 ? 0 : avail;
        for (int j = 0; j < getChildCount(); j++) {
            if (getChildAt(j).getId() == target) {
                solve(j);
                return side == 0 ? lo[j] : hi[j];
            }
        }
        return NONE;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;
        public static final int VERTICAL = 1;

        public int leftToLeft = UNSET, leftToRight = UNSET, rightToLeft = UNSET, rightToRight = UNSET;
        public int topToTop = UNSET, topToBottom = UNSET, bottomToTop = UNSET, bottomToBottom = UNSET;
        public int startToEnd = UNSET, startToStart = UNSET, endToStart = UNSET, endToEnd = UNSET;
        public float horizontalBias = 0.5f, verticalBias = 0.5f;
        public int guideBegin = UNSET, guideEnd = UNSET;
        public float guidePercent = UNSET;
        public int orientation = UNSET;
        /** Left, top, right, bottom found by the last measure, inside the padding. */
        int[] frame;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                setMarginStart(m.getMarginStart());
                setMarginEnd(m.getMarginEnd());
            }
        }

        /** Reads the app:layout_constraint... attributes of attrs_stubs.xml; "parent" is 0 (PARENT_ID). */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only the attributes below are read; the real ConstraintLayout also honours chains,
            // baseline alignment, dimension ratio, min and max sizes and barriers, which this stub
            // ignores.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            for (int k = 0; k < a.getIndexCount(); k++) {
                int attr = a.getIndex(k);
                if (attr == R.styleable.ConstraintLayout_Layout_android_orientation) orientation = a.getInt(attr, UNSET);
                else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_bias) horizontalBias = a.getFloat(attr, horizontalBias);
                else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintVertical_bias) verticalBias = a.getFloat(attr, verticalBias);
                else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintGuide_begin) guideBegin = a.getDimensionPixelOffset(attr, UNSET);
                else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintGuide_end) guideEnd = a.getDimensionPixelOffset(attr, UNSET);
                else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintGuide_percent) guidePercent = a.getFloat(attr, UNSET);
                else {
                    int target = a.getResourceId(attr, UNSET);
                    if (target == UNSET) target = a.getInt(attr, UNSET);
                    if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toLeftOf) leftToLeft = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toRightOf) leftToRight = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintRight_toLeftOf) rightToLeft = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintRight_toRightOf) rightToRight = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintTop_toTopOf) topToTop = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintTop_toBottomOf) topToBottom = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toTopOf) bottomToTop = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toBottomOf) bottomToBottom = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintStart_toStartOf) startToStart = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintStart_toEndOf) startToEnd = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toStartOf) endToStart = target;
                    else if (attr == R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toEndOf) endToEnd = target;
                }
            }
            a.recycle();
        }
    }
}

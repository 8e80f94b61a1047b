// Stand-in for androidx.recyclerview's DividerItemDecoration: a divider drawable (the theme's listDivider unless set) below each row of a RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DividerItemDecoration {
    private Drawable divider;

    /** Only vertical lists (orientation 1) (dividers between rows) are drawn. */
    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    void addDivider(ViewGroup list) {
        if (divider == null) return;
        View line = new View(list.getContext());
        line.setBackground(divider.getConstantState() != null ? divider.getConstantState().newDrawable() : divider);
        list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0, divider.getIntrinsicHeight())));
    }
}

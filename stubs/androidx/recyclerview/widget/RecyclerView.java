// Stand-in for androidx.recyclerview's RecyclerView: a scrolling list that creates and binds a view for every adapter item (no recycling), in rows or a grid, with dividers.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends ScrollView {
    public static final long NO_ID = -1;

    private final LinearLayout content;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<DividerItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Binds every item at once, not on the next layout pass as the real widget does; this
        // Adapter has no notify methods, so data changes show only when an adapter, layout manager
        // or decoration is set again.
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        populate();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addItemDecoration(DividerItemDecoration decoration) {
        decorations.add(decoration);
        populate();
    }

    /** Every item keeps its size here, so there is nothing to optimise. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Items are shown only once both an adapter and a layout manager are set, as in the real widget. */
    @SuppressWarnings("unchecked")
    private void populate() {
        content.removeAllViews();
        if (adapter == null || layoutManager == null) return;
        int columns = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).spanCount : 1;
        LinearLayout row = null;
        // Unlike the real widget, which creates holders only for visible items and reuses them,
        // this loop creates and binds a new holder for every position.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewGroup parent = columns > 1 ? row = (position % columns == 0 ? newRow() : row) : content;
            ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            if (columns > 1) {
                parent.addView(holder.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                content.addView(holder.itemView);
            }
            if (columns == 1 || position % columns == columns - 1 || position == adapter.getItemCount() - 1) {
                for (DividerItemDecoration decoration : decorations) decoration.addDivider(content);
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setWeightSum(((GridLayoutManager) layoutManager).spanCount);
        content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_ID;
        }

        public int getItemViewType(int position) {
            return 0;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}

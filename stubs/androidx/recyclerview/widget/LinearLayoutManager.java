// Stand-in for androidx.recyclerview's LinearLayoutManager: tells RecyclerView to show its items one under the other.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** Only vertical, not reversed lists are shown (the app asks for nothing else). */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}

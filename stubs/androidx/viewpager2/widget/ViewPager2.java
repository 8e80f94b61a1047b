// Stand-in for androidx.viewpager2's ViewPager2: shows the fragment of the current page of its FragmentStateAdapter and reports page changes.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class ViewPager2 extends FrameLayout {
    private FragmentStateAdapter adapter;
    private int currentItem;
    private Fragment shown;
    private final ArrayList<OnPageChangeCallback> callbacks = new ArrayList<>();

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) setId(generateViewId());
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        if (shown != null) this.adapter.getFragmentManager().beginTransaction().remove(shown).commitNow();
        shown = null;
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getItemCount() > 0) showPage(0);
    }

    public FragmentStateAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range pages are clamped to the first or last one. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getItemCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item != currentItem || shown == null) showPage(item);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    private void showPage(int item) {
        // Only the current page's fragment exists here, and an old one is removed without saving
        // its state; FragmentStateAdapter keeps nearby pages alive and restores the state of
        // fragments it removed.
        if (shown != null) adapter.getFragmentManager().beginTransaction().remove(shown).commitNow();
        currentItem = item;
        shown = adapter.createFragment(item);
        adapter.getFragmentManager().beginTransaction().add(getId(), shown, "f" + item).commitNow();
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) callback.onPageSelected(item);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }
    }
}

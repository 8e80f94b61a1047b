// Stand-in for androidx.viewpager2's FragmentStateAdapter: the pages of a ViewPager2 as fragments of an activity, made anew for each page shown.
package androidx.viewpager2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentStateAdapter {
    private final FragmentManager fragmentManager;

    public FragmentStateAdapter(FragmentActivity fragmentActivity) {
        fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}

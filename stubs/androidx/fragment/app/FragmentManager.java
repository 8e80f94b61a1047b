// Stand-in for androidx.fragment's FragmentManager: keeps an activity's fragments by tag and runs their lifecycle with the activity's.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity host;
    private final ArrayList<Fragment> added = new ArrayList<>();
    /** Set once the activity saved its state or stopped; cleared when it starts again. */
    boolean stateSaved;
    private boolean started;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).getTag())) return added.get(i);
        }
        return null;
    }

    /** Attaches and creates the fragment, puts its view into the container (if any) and starts it when the activity has started. */
    void add(Fragment fragment, String tag, int containerViewId) {
        if (added.contains(fragment)) return;
        added.add(fragment);
        fragment.attach(this, tag);
        fragment.onCreate(null);
        ViewGroup container = containerViewId != 0 ? (ViewGroup) host.findViewById(containerViewId) : null;
        View view = fragment.createView(host.getLayoutInflater(), container);
        if (container != null && view != null) container.addView(view);
        if (started) fragment.performStart();
    }

    void remove(Fragment fragment) {
        if (!added.remove(fragment)) return;
        fragment.removing = true;
        if (fragment.started) fragment.performStop();
        fragment.destroyView();
        fragment.detach();
    }

    void dispatchStart() {
        started = true;
        stateSaved = false;
        for (Fragment fragment : new ArrayList<>(added)) {
            if (!fragment.started) fragment.performStart();
        }
    }

    void dispatchStop() {
        started = false;
        stateSaved = true;
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.started) fragment.performStop();
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(added)) remove(fragment);
    }
}

// Stand-in for androidx.fragment's FragmentTransaction: adds and removes fragments; commit() runs on the main thread's next turn, commitNow() at once.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Queues add and remove ops without a state-loss check; unlike androidx, commit() after state is
 * saved does not throw.
 */
public class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(fragment, tag, containerViewId));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public int commit() {
        new Handler(Looper.getMainLooper()).post(this::commitNow);
        return -1;
    }

    public void commitNow() {
        for (Runnable op : ops) op.run();
    }
}

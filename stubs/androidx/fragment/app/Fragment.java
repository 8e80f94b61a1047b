// Stand-in for androidx.fragment's Fragment: arguments, host activity, view and the lifecycle calls its FragmentManager makes.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Holds a fragment's arguments, host and view, with only onCreate, onCreateView, onStart, onStop
 * and onDestroy called by its FragmentManager; androidx also calls onAttach, onViewCreated,
 * onResume, onPause, onDestroyView and more.
 */
public class Fragment {
    private Bundle arguments;
    private FragmentActivity activity;
    private String tag;
    private View view;
    FragmentManager manager;
    boolean removing;
    boolean started;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Bundle requireArguments() {
        if (arguments == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentActivity requireActivity() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Context requireContext() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return activity;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getTag() {
        return tag;
    }

    public View getView() {
        return view;
    }

    public final boolean isAdded() {
        return activity != null && manager != null;
    }

    public final boolean isRemoving() {
        return removing;
    }

    /** True only after a detach transaction, which this FragmentManager does not offer. */
    public final boolean isDetached() {
        return false;
    }

    public void startActivity(Intent intent) {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        activity.startActivity(intent);
    }

    /** Registering is allowed before the fragment is attached; launching uses the host activity. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            private ActivityResultLauncher<I> delegate;

            @Override
            public void launch(I input) {
                // The activity registration waits for the first launch, so late registration never
                // throws here, unlike androidx, which throws IllegalStateException for a fragment
                // registering after it is created.
                if (delegate == null) delegate = requireActivity().registerForActivityResult(contract, callback);
                delegate.launch(input);
            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    void attach(FragmentManager manager, String tag) {
        this.manager = manager;
        this.activity = manager.host;
        this.tag = tag;
        this.removing = false;
    }

    View createView(LayoutInflater inflater, ViewGroup container) {
        // savedInstanceState is always null here, as this stub keeps no saved state, whereas
        // androidx passes the saved bundle after recreation.
        view = onCreateView(inflater, container, null);
        return view;
    }

    void performStart() {
        started = true;
        onStart();
    }

    void performStop() {
        started = false;
        onStop();
    }

    void destroyView() {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }

    void detach() {
        onDestroy();
        manager = null;
        activity = null;
    }
}

// Stand-in for androidx.activity's ComponentActivity: an Activity with a lifecycle, a back dispatcher and activity-result launchers.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ComponentActivity extends Activity implements LifecycleOwner {
    private final Registry lifecycle = new Registry();
    /** Back presses go to the enabled callbacks, newest first; with none enabled, to Activity's own handling. */
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());
    private final SparseArray<ResultReceiver<?>> resultReceivers = new SparseArray<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    /** launch() starts the contract's intent for a result; onActivityResult hands the parsed result to the callback. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes count up from 0xA000 in order of registration, and registering is allowed
        // at any time; the real ActivityResultRegistry picks its own codes and throws if a
        // LifecycleOwner registers once it is STARTED.
        int requestCode = 0xA000 + resultReceivers.size();
        resultReceivers.put(requestCode, new ResultReceiver<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultReceiver<?> receiver = resultReceivers.get(requestCode);
        if (receiver != null) {
            receiver.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handle(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handle(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handle(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handle(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handle(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    private static final class ResultReceiver<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        ResultReceiver(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /** The activity's lifecycle: state follows the activity callbacks; a new observer is brought up to the current state. */
    private final class Registry extends Lifecycle {
        private State state = State.INITIALIZED;
        private final LinkedHashMap<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver adapted = Lifecycling.lifecycleEventObserver(observer);
            // Adding the same observer twice replaces it and replays the events to it again; the
            // real LifecycleRegistry ignores a duplicate add.
            observers.put(observer, adapted);
            for (Event event : new Event[]{Event.ON_CREATE, Event.ON_START, Event.ON_RESUME}) {
                if (state.isAtLeast(event.getTargetState())) adapted.onStateChanged(ComponentActivity.this, event);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void handle(Event event) {
            state = event.getTargetState();
            // Every event goes to observers in the order they were added; the real
            // LifecycleRegistry sends ON_PAUSE, ON_STOP and ON_DESTROY newest observer first.
            for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
                observer.onStateChanged(ComponentActivity.this, event);
            }
        }
    }
}

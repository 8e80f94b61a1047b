// Stand-in for Play services' Task: a finished, successful result; completion listeners are called at once.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    /** Only successful tasks are made here (Tasks.forResult). */
    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

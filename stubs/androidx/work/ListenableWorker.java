// Stand-in for androidx.work's ListenableWorker: a unit of background work with its application context, input and Result.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.params = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.getInputData();
    }

    public static final class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }
}

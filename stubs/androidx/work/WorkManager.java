// Stand-in for androidx.work's WorkManager: runs enqueued workers at once on background threads, one unfinished work per unique name.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    private static WorkManager instance;
    private final Context appContext;
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<String> unfinished = new HashSet<>();

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One per application (a new application, as each Robolectric test has, gets its own). */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) instance = new WorkManager(app);
        return instance;
    }

    /** The worker is built through its (Context, WorkerParameters) constructor and its doWork runs off the main thread. */
    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        synchronized (unfinished) {
            if (!unfinished.add(uniqueWorkName)) return; // KEEP
        }
        executor.execute(() -> {
            try {
                Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(appContext, new WorkerParameters(request.inputData));
                worker.doWork();
            } catch (Exception e) {
                Log.e("WorkManager", "Work " + uniqueWorkName + " failed", e);
            } finally {
                synchronized (unfinished) {
                    unfinished.remove(uniqueWorkName);
                }
            }
        });
    }
}

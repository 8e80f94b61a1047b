// Stand-in for androidx.work's ExistingWorkPolicy: KEEP leaves unfinished work of the same name in place and drops the new request.
package androidx.work;

public enum ExistingWorkPolicy {
    KEEP
}

package app.dialog;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Registered under CoroutineExceptionHandler.Key, it prints the stack trace of any uncaught
 * exception from a coroutine in its context.
 */
public final class UpgradeErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public UpgradeErrorHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable th) {
        th.printStackTrace();
    }
}

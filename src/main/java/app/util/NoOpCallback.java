/*
 * Function0 callback whose invoke does nothing and returns Unit; runFlaggedTasks passes its shared
 * INSTANCE to the answer simulation.
 */
package app.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda implements Function0 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        super(0);
    }

    public final void onDone() {
    }

    @Override
    public Object invoke() {
        onDone();
        return Unit.INSTANCE;
    }
}

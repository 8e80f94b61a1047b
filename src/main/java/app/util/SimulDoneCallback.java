/*
 * Function0 callback that logs a completion line when invoked and returns Unit; runFlaggedTasks
 * hands its shared INSTANCE to runSimulation, which calls it after the loop.
 */
package app.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SimulDoneCallback extends Lambda implements Function0 {
    public static final SimulDoneCallback INSTANCE = new SimulDoneCallback();

    SimulDoneCallback() {
        super(0);
    }

    public final void onDone() {
        AppUtils.INSTANCE.logDebug("ON DONE SIMUL");
    }

    @Override
    public Object invoke() {
        onDone();
        return Unit.INSTANCE;
    }
}

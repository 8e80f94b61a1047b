/*
 * Animation listener that, when the animation ends, logs a debug message, sets its view to VISIBLE
 * (0) and then invokes the callback with a null argument. A null view or callback skips only that
 * step. Start and repeat events do nothing.
 */
package app.quiz.ui2;

import android.view.View;
import android.view.animation.Animation;

import app.util.AppUtils;

import kotlin.jvm.functions.Function1;

public final class ShowThenCallbackListener implements Animation.AnimationListener {
    final View view;
    final Function1 callback;

    ShowThenCallbackListener(View view, Function1 onEnd) {
        this.view = view;
        this.callback = onEnd;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation arg0) {
        AppUtils.INSTANCE.logDebug("ON ANIMATION END");
        View view = this.view;
        if (view != null) {
            view.setVisibility(0);
        }
        Function1 callback1 = this.callback;
        if (callback1 != null) {
            callback1.invoke(null);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Animation listener that, when the animation ends, first sets its view to GONE (8) and then
 * invokes the callback with a null argument. Either step is skipped if its field is null.
 * BlobOverlay passes blob removers through ViewFader to stop movers this way.
 */
package app.quiz.ui2;

import android.view.View;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function1;

public final class HideThenCallbackListener implements Animation.AnimationListener {
    final View view;
    final Function1 callback;

    HideThenCallbackListener(View view, Function1 onEnd) {
        this.view = view;
        this.callback = onEnd;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation arg0) {
        View view = this.view;
        if (view != null) {
            view.setVisibility(8);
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

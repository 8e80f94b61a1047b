/*
 * Animation listener that sets its view to VISIBLE (0) when the animation ends, pairing with a
 * fade-in that starts from INVISIBLE; a null view is skipped and other events are ignored.
 */
package app.quiz.ui2;

import android.view.View;
import android.view.animation.Animation;

public final class ShowOnEndListener implements Animation.AnimationListener {
    final View view;

    ShowOnEndListener(View view) {
        this.view = view;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation arg0) {
        View view = this.view;
        if (view != null) {
            view.setVisibility(0);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Bundles view fade and background color animations. The public show and hide methods set the
 * starting visibility, attach a listener that sets the final visibility and may run a callback,
 * then hand off to fadeIn or fadeOut, which build an AlphaAnimation. flashHighlight runs a two-leg
 * background color animation, going to a highlight color and back.
 */
package app.quiz.ui2;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import app.util.AppSettings;
import app.util.AppUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ViewFader {

    /**
     * Called with to and from swapped relative to flashHighlight, so this leg animates from the
     * highlight back to the starting color.
     */
    private static final void revertBackgroundColor(View view, Ref.IntRef to, Ref.IntRef from, int duration) {
        INSTANCE.animateBackgroundColor(view, to.element, from.element, duration);
    }
    public static final ViewFader INSTANCE = new ViewFader();
    private static long lastTime = -1;

    private ViewFader() {
    }

    private final void fadeIn(View view, int duration, Animation.AnimationListener li) {
        if (view == null) {
            AppUtils.INSTANCE.logDebug("xxx FADE IN: VIEW IS NULL");
            return;
        }
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        // A duration of -1 selects the 400 ms default; any other value, including 0, is used as
        // given.
        fadeInAnimation.setDuration(duration == -1 ? 400 : (long) duration);
        if (li != null) {
            fadeInAnimation.setAnimationListener(li);
        }
        view.startAnimation(fadeInAnimation);
    }

    private final void fadeOut(View view, int duration, Animation.AnimationListener li) {
        if (view == null) {
            return;
        }
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(duration == -1 ? 400 : (long) duration);
        if (li != null) {
            fadeOutAnimation.setAnimationListener(li);
        }
        view.startAnimation(fadeOutAnimation);
    }

    public final void animateBackgroundColor(View view, int from, int to, int duration) {
        // ObjectAnimator drives the view's backgroundColor property through setBackgroundColor,
        // and ArgbEvaluator blends each channel between the two colors.
        ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(from), Integer.valueOf(to)).setDuration((long) duration).start();
    }

    public final void flashHighlight(View view) {
        if (view == null) {
            return;
        }
        Ref.IntRef from = new Ref.IntRef();
        // Outside the light theme both colors are translucent (alpha 42 and 80); under it both are
        // opaque.
        from.element = Color.argb(42, 0, 0, 0);
        Ref.IntRef to = new Ref.IntRef();
        to.element = Color.argb(80, 242, 227, 133);
        if (AppSettings.instance.isLightTheme()) {
            from.element = Color.argb(255, 210, 127, 115);
            to.element = Color.argb(255, 38, 237, 68);
        }
        // The start color is applied directly so the view shows it before the animator's first
        // frame.
        view.setBackgroundColor(from.element);
        animateBackgroundColor(view, from.element, to.element, 1000);
        // Once the highlight has faded in, animate back to the original color.
        new Handler(Looper.getMainLooper()).postDelayed(() -> revertBackgroundColor(view, to, from, 1000), 1000);
    }

    public final void showWithFadeIn(View v, int duration) {
        if (v == null) {
            return;
        }
        Animation.AnimationListener li = new ShowOnEndListener(v);
        // 4 is INVISIBLE; ShowOnEndListener sets VISIBLE once the fade finishes.
        v.setVisibility(4);
        fadeIn(v, duration, li);
    }

    public final void showWithFadeInCallback(View v, int duration, Function1 onEnd) {
        // Unlike showWithFadeIn, a null view still reaches fadeIn, which logs and returns, so
        // onEnd is never called.
        Animation.AnimationListener li = new ShowThenCallbackListener(v, onEnd);
        if (v != null) {
            v.setVisibility(4);
        }
        fadeIn(v, duration, li);
    }

    public final void hideWithFadeOut(View view, int duration) {
        if (view == null) {
            return;
        }
        Animation.AnimationListener li = new HideOnEndListener(view);
        // 0 is VISIBLE, so the fade starts from a shown view; HideOnEndListener sets GONE at the
        // end.
        view.setVisibility(0);
        fadeOut(view, duration, li);
    }

    public final void hideWithFadeOutCallback(View v, int duration, Function1 onEnd) {
        // A null view passes through to fadeOut, which returns without animating, so onEnd never
        // runs.
        Animation.AnimationListener li = new HideThenCallbackListener(v, onEnd);
        if (v != null) {
            v.setVisibility(0);
        }
        fadeOut(v, duration, li);
    }
}

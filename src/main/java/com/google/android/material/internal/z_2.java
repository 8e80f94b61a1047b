/*
 * Animates a TextView's scale between two captured states. The h and k hooks both call k0, which
 * stores the view's horizontal scale under one key. o then reads the start and end scales, builds
 * a ValueAnimator between them, and writes each frame's value to both axes of the end view.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.E_2;
import androidx.transition.Transition;

import java.util.Map;

/**
 * A Transition that adjusts the scale of a TextView.
 */
public class z_2 extends Transition {

  /**
   * Only scaleX is captured. A view that is not a TextView leaves the map untouched, so o later
   * falls back to 1.0 for it.
   */
  private void k0(@NonNull E_2 transitionValues) {
    View view = transitionValues.b;
    if (!(view instanceof TextView)) {
      return;
    }
    TextView textView = (TextView) view;
    transitionValues.a.put("android:textscale:scale", textView.getScaleX());
  }

  @Override
  public void h(@NonNull E_2 transitionValues) {
    k0(transitionValues);
  }

  @Override
  public void k(@NonNull E_2 transitionValues) {
    k0(transitionValues);
  }

  @Override
  public Animator o(
      @NonNull ViewGroup sceneRoot, @Nullable E_2 startValues, @Nullable E_2 endValues) {
    // With no capture, or a view that is not a TextView on either side, returning null means no
    // animation is run for this change.
    if (startValues == null
        || endValues == null
        || !(startValues.b instanceof TextView)
        || !(endValues.b instanceof TextView)) {
      return null;
    }
    final TextView textView = (TextView) endValues.b;
    Map startValuesMap = startValues.a;
    Map endValuesMap = endValues.a;

    // A missing key defaults to 1.0F. For example, a captured start of 0.8 with no end value
    // animates from 0.8 to 1.0.
    float startScale = startValuesMap.get("android:textscale:scale") != null
        ? ((Float) startValuesMap.get("android:textscale:scale")).floatValue() : 1.0F;
    float endScale = endValuesMap.get("android:textscale:scale") != null
        ? ((Float) endValuesMap.get("android:textscale:scale")).floatValue() : 1.0F;
    // Equal scales would animate to no visible effect, so no animator is made.
    if (startScale == endScale) {
      return null;
    }

    ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
    animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            float scale = ((Float) animation.getAnimatedValue()).floatValue();
            // The one value goes to both axes so text scales uniformly, even though only the X
            // scale was captured.
            textView.setScaleX(scale);
            textView.setScaleY(scale);
          }
        });
    return animator;
  }
}

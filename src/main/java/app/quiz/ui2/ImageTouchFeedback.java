/*
 * Variant of TouchFeedbackListener for an ImageView that swaps the view's image resource instead
 * of its background. It relies only on the base class's slop, resources, stored touch point, tag
 * and click action, not on its text color, long click or sound handling.
 */
package app.quiz.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;

public final class ImageTouchFeedback extends TouchFeedbackListener {
   public ImageTouchFeedback(Function1 clickAction, int normalResId, int highlightResId) {
      super(clickAction, normalResId, highlightResId);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Attaching this listener to a view that is not an ImageView makes this cast throw
      // ClassCastException.
      ImageView imgView = (ImageView)view;
      // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP.
      if (event.getAction() == 0) {
         this.setDownX(event.getX());
         this.setDownY(event.getY());
         imgView.setImageResource(this.getPressedBgRes());
      } else if (event.getAction() == 2) {
         int xDiff = (int)Math.abs(this.getDownX() - event.getX());
         int yDiff = (int)Math.abs(this.getDownY() - event.getY());
         if (xDiff <= this.getSlop() && yDiff <= this.getSlop()) {
            imgView.setImageResource(this.getPressedBgRes());
         } else {
            imgView.setImageResource(this.getNormalBgRes());
            return false;
         }
      } else {
         if (event.getAction() != 1) {
            imgView.setImageResource(this.getNormalBgRes());
            return false;
         }

         int xDiff = (int)Math.abs(this.getDownX() - event.getX());
         int yDiff = (int)Math.abs(this.getDownY() - event.getY());
         // Unlike the move check, release needs strictly less than slop: with slop 80, a release
         // exactly 80 pixels from the press runs no click.
         if (xDiff < this.getSlop() && yDiff < this.getSlop()) {
            imgView.setImageResource(this.getNormalBgRes());
            imgView.performClick();
            // The three-argument constructor leaves the tag null, so the action receives null.
            this.getClickAction().invoke(this.getTag());
         }
      }

      return this.getConsumeTouch();
   }
}

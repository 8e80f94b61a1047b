/*
 * Detects taps like TouchFeedbackListener but gives no visual or sound feedback. It records the
 * press point, gives up the gesture once a move leaves the slop area, and on a release strictly
 * within slop calls performClick and the click action.
 */
package app.quiz.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;

public final class ViewTouchFeedback extends TouchFeedbackListener {
   private View target;

   public ViewTouchFeedback(Function1 clickAction, int normalResId, int highlightResId) {
      super(clickAction, normalResId, highlightResId);
   }

   public final void setTarget(View target) {
      this.target = target;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Only performClick is called on it, so any view is accepted.
      View imgView = view;
      // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP.
      if (event.getAction() == 0) {
         this.setDownX(event.getX());
         this.setDownY(event.getY());
      } else if (event.getAction() == 2) {
         int xDiff = (int)Math.abs(this.getDownX() - event.getX());
         int yDiff = (int)Math.abs(this.getDownY() - event.getY());
         // Returning false once the finger leaves the area lets enclosing views take over the
         // gesture.
         if (xDiff > this.getSlop() || yDiff > this.getSlop()) {
            return false;
         }
      } else {
         if (event.getAction() != 1) {
            // Any other action, such as a cancel, is handed on without running the action.
            return false;
         }

         int xDiff = (int)Math.abs(this.getDownX() - event.getX());
         int yDiff = (int)Math.abs(this.getDownY() - event.getY());
         // With slop 80, a release exactly 80 pixels from the press does not count as a tap.
         if (xDiff < this.getSlop() && yDiff < this.getSlop()) {
            imgView.performClick();
            // The three-argument constructor leaves the tag null, so the action receives null.
            this.getClickAction().invoke(this.getTag());
         }
      }

      return this.getConsumeTouch();
   }
}

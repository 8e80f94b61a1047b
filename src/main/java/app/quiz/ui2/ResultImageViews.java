/*
 * Keeps the image views for the correct answer and three wrong answers (Correct, WA1, WA2, WA3),
 * together with the verdict that sits at each of positions 1 to 4. setImageAt records both at
 * once. getImageFor finds the view for a verdict, and getResultAt tells which verdict a position
 * holds.
 */
package app.quiz.ui2;

import app.quiz.Submission.Verdict;

import android.widget.ImageView;

public final class ResultImageViews {
   private ImageView correctImg;
   private ImageView waImg1;
   private ImageView waImg2;
   private ImageView waImg3;
   private Verdict result1;
   private Verdict result2;
   private Verdict result3;
   private Verdict result4;
   /**
    * Positions outside 1 to 4 are ignored, leaving every result unchanged.
    */
   private final void setResultAt(Verdict verdict, int position) {
      if (position != 1) {
         if (position != 2) {
            if (position != 3) {
               if (position == 4) {
                  this.result4 = verdict;
               }
            } else {
               this.result3 = verdict;
            }
         } else {
            this.result2 = verdict;
         }
      } else {
         this.result1 = verdict;
      }

   }

   /**
    * Returns null for a null verdict, for any other verdict, or when that slot was never filled.
    */
   public final ImageView getImageFor(Verdict verdict) {
      if (verdict == Verdict.Correct) {
         return this.correctImg;
      } else if (verdict == Verdict.WA1) {
         return this.waImg1;
      } else if (verdict == Verdict.WA2) {
         return this.waImg2;
      } else {
         return verdict == Verdict.WA3 ? this.waImg3 : null;
      }
   }

   /**
    * Returns null for positions outside 1 to 4 or for a position that no setImageAt call has
    * assigned yet.
    */
   public final Verdict getResultAt(int position) {
      Verdict result;
      if (position != 1) {
         if (position != 2) {
            if (position != 3) {
               if (position != 4) {
                  result = null;
               } else {
                  result = this.result4;
               }
            } else {
               result = this.result3;
            }
         } else {
            result = this.result2;
         }
      } else {
         result = this.result1;
      }

      return result;
   }

   /**
    * Slots 0 to 3 select Correct, WA1, WA2 and WA3. For example, setImageAt(v, 2, 3) stores v as
    * waImg2 and sets result3 to WA2, so getResultAt(3) gives WA2 and getImageFor(WA2) gives v. A
    * slot outside 0 to 3 changes nothing; a position outside 1 to 4 still stores the image but
    * records no position.
    */
   public final void setImageAt(ImageView view, int slot, int position) {
      if (slot != 0) {
         if (slot != 1) {
            if (slot != 2) {
               if (slot == 3) {
                  this.waImg3 = view;
                  this.setResultAt(Verdict.WA3, position);
               }
            } else {
               this.waImg2 = view;
               this.setResultAt(Verdict.WA2, position);
            }
         } else {
            this.waImg1 = view;
            this.setResultAt(Verdict.WA1, position);
         }
      } else {
         this.correctImg = view;
         this.setResultAt(Verdict.Correct, position);
      }

   }
}

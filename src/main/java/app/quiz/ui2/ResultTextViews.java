/*
 * Keeps the text views for the correct answer and three wrong answers (Correct, WA1, WA2, WA3),
 * together with the verdict placed at each of positions 1 to 4. setViewAt fills a view and its
 * position together. setCorrectView and setWa1View replace a view without touching any position.
 * getViewFor and getResultAt read the two mappings back.
 */
package app.quiz.ui2;

import app.quiz.Submission.Verdict;

import android.widget.TextView;

public final class ResultTextViews {
   private TextView correctView;
   private TextView waView1;
   private TextView waView2;
   private TextView waView3;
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
    * Returns null for a null verdict, for any other verdict, or when no view was stored for it.
    */
   public final TextView getViewFor(Verdict verdict) {
      if (verdict == Verdict.Correct) {
         return this.correctView;
      } else if (verdict == Verdict.WA1) {
         return this.waView1;
      } else if (verdict == Verdict.WA2) {
         return this.waView2;
      } else {
         return verdict == Verdict.WA3 ? this.waView3 : null;
      }
   }

   /**
    * Returns null for positions outside 1 to 4 or for a position not yet assigned by setViewAt.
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
    * Replaces only the view; unlike slot 0 of setViewAt, it records no position for Correct.
    */
   public final void setCorrectView(TextView view) {
      this.correctView = view;
   }

   /**
    * For example, setViewAt(t, 1, 4) stores t as waView1 and sets result4 to WA1, so
    * getResultAt(4) gives WA1. A slot outside 0 to 3 changes nothing, and a position outside 1 to
    * 4 stores the view without recording a position.
    */
   public final void setViewAt(TextView view, int slot, int position) {
      if (slot != 0) {
         if (slot != 1) {
            if (slot != 2) {
               if (slot == 3) {
                  this.waView3 = view;
                  this.setResultAt(Verdict.WA3, position);
               }
            } else {
               this.waView2 = view;
               this.setResultAt(Verdict.WA2, position);
            }
         } else {
            this.waView1 = view;
            this.setResultAt(Verdict.WA1, position);
         }
      } else {
         this.correctView = view;
         this.setResultAt(Verdict.Correct, position);
      }

   }

   /**
    * Replaces only the WA1 view and records no position for it.
    */
   public final void setWa1View(TextView view) {
      this.waView1 = view;
   }
}

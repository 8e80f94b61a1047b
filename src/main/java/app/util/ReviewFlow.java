/*
 * Asks the player for an in-app review once enough questions have been answered, using the Play
 * Core review library in two asynchronous steps. launchReview requests a ReviewInfo,
 * handleReviewInfo launches the review flow with it, and handleReviewComplete records that the
 * prompt was shown. The optional callback receives null when the chain ends: when the flag or
 * count check fails, when the request fails, or when the flow completes.
 */
package app.util;

import com.google.android.play.core.review.*;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;

public final class ReviewFlow {
   /**
    * Created in launchReview and read by handleReviewInfo.
    */
   private ReviewManager reviewManager;
   private Activity activity;
   /**
    * Read once from SettingsStore at construction.
    */
   private boolean reviewAvailable;
   private SettingsStore helper;

   public ReviewFlow(Activity act) {
      this.activity = act;
      this.helper = new SettingsStore(this.activity);
      this.reviewAvailable = this.helper.getUseReviewApi();
   }

   private static void handleReviewInfo(ReviewFlow reviewFlow, Function1 callback, Task request) {
      if (request.isSuccessful()) {
         AppUtils.INSTANCE.logDebug("displayReviewAPI 2: succes");
         ReviewInfo reviewInfo = (ReviewInfo)request.getResult();
         ReviewManager rm = reviewFlow.reviewManager;
         Task flow = rm != null ? rm.launchReviewFlow(reviewFlow.activity, reviewInfo) : null;
         if (flow != null) {
            flow.addOnCompleteListener(task -> handleReviewComplete(reviewFlow, callback, task));
         }
      } else {
         AppUtils utils = AppUtils.INSTANCE;
         // Offline mode also shows a visible toast, in addition to the log line.
         if (utils.isOfflineMode()) {
            Toast.makeText(reviewFlow.activity, "PROBLEM WITH REVIEW API", 0).show();
         }

         utils.logDebug("displayReviewAPI 2: There was some problem");
         if (callback != null) {
            callback.invoke(null);
         }
      }

   }

   private static void handleReviewComplete(ReviewFlow reviewFlow, Function1 callback, Task task) {
      AppUtils.INSTANCE.logDebug("displayReviewAPI 3: complete");
      // Recorded on completion, whatever the task's outcome.
      reviewFlow.helper.setFeelingsAboutAppShown();
      if (callback != null) {
         callback.invoke(null);
      }
   }

   public final boolean launchReview(Function1 callback) {
      // Needs the flag and at least 500 answered questions; for example, a count of 499 declines.
      if (this.reviewAvailable && AppSettings.instance.getQuestionCount() >= 500) {
         // Offline mode returns false without invoking the callback.
         if (AppUtils.INSTANCE.isOfflineMode()) {
            return false;
         } else {
            this.reviewManager = ReviewManagerFactory.create(this.activity);
            AppUtils.INSTANCE.logDebug("displayReviewAPI 1");
            ReviewManager flow = this.reviewManager;
            Task request = flow != null ? flow.requestReviewFlow() : null;
            if (request != null) {
               request.addOnCompleteListener(task -> handleReviewInfo(this, callback, task));
            }

            // true means the request was started, not that a review was shown.
            return true;
         }
      } else {
         if (callback != null) {
            callback.invoke(null);
         }

         return false;
      }
   }
}

/*
 * Runs one background sync task per WorkManager request, chosen by boolean flags in the input
 * Data. The flags are checked in a fixed order, so only the first true one acts, and a request
 * with none of them set falls back to fetching questions. Companion.enqueue submits unique
 * one-time work under a tag. doWork reports success whenever handleWork returns.
 */
package com.selnevik.quiz.Helpers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.jetbrains.annotations.NotNull;

import app.quiz.QuestionFilter;
import app.util.AppUtils;
import app.util.QuizServerClient;
import app.util.SettingsStore;

public final class SyncWorker extends Worker {
   @NotNull
   public static final SyncWorker.Companion Companion = new SyncWorker.Companion();

   public SyncWorker(@NotNull Context appContext, @NotNull WorkerParameters workerParams) {
      super(appContext, workerParams);
   }

   public final void refreshRatings(@NotNull QuizServerClient remote, boolean refreshAll) {
      SettingsStore stg = new SettingsStore(this.getApplicationContext());
      // If any of the three one-time flags is unset, a full refresh is forced. All three are
      // marked before the fetch starts, so later calls honour refreshAll as given.
      if (!stg.areAllFreshRatingsFetched() || !stg.areAllFittedRatingsFetched() || !stg.areRatingsFetchedAfterRegionUpdate()) {
         refreshAll = true;
         stg.setAllFreshRatingsFetched(true);
         stg.setAllFittedRatingsFetched(true);
         stg.setRatingsFetchedAfterRegionUpdate(true);
      }

      remote.fetchFreshRatingsAsync(refreshAll);
   }

   public final void fetchQuestions(@NotNull QuizServerClient remote, boolean regional, boolean imagesOnly) {
      // imagesOnly takes precedence over regional. With neither set, the sync resumes from the
      // last stored fetch date.
      if (imagesOnly) {
         remote.scheduleNightlySync();
      } else if (regional) {
         remote.scheduleFullResync();
      } else {
         remote.scheduleSyncFromDate((new SettingsStore(this.getApplicationContext())).getLastFetchFromServerDate());
      }

   }

   public final void handleWork() {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("ccc onHandleWork");
      QuizServerClient remote = new QuizServerClient(this.getApplicationContext());
      this.getInputData().getBoolean("SUPERUSER", false);

      // Check order decides the task. If both UPDATE_RATINGS and FETCH_FRESH_RATINGS are true,
      // only the rating branch runs. When USER_RATING is 0 it does nothing and does not fall
      // through to later branches.
      if (this.getInputData().getBoolean("UPDATE_RATINGS", false)) {
         if (this.getInputData().getInt("USER_RATING", 0) > 0) {
            remote.sendRatingUpdate();
         }
      } else if (this.getInputData().getBoolean("FETCH_FRESH_RATINGS", false)) {
         this.refreshRatings(remote, this.getInputData().getBoolean("FETCH_ALL", false));
      } else if (this.getInputData().getBoolean("LOAD_WEEKLY_CHALLENGE_DATA", false)) {
         new SettingsStore(this.getApplicationContext());
         remote.scheduleImmediateSync();
      } else if (this.getInputData().getBoolean("SET_UP_DATABASE", false)) {
         remote.scheduleLongPoll(null);
      } else if (this.getInputData().getBoolean("FETCH_ALT1", false)) {
         utils.logDebug("FETXH ALT 1 Qs");
         remote.scheduleFullSync();
      } else if (this.getInputData().getBoolean("FETCH_ATTRIBUTES", false)) {
         utils.logDebug("FETCH ATTRIBUTES");
         QuestionFilter.QuestionFilterHelper filterHelper = QuestionFilter.helper;
         filterHelper.syncAttributes(this.getApplicationContext());
      } else {
         this.fetchQuestions(remote, this.getInputData().getBoolean("REGIONAL_QUESTIONS", false), this.getInputData().getBoolean("IMAGES_ONLY_QUESTIONS", false));
      }

   }

   @NotNull
   @Override
   public ListenableWorker.Result doWork() {
      this.handleWork();
      return ListenableWorker.Result.success();
   }

   public static final class Companion {
      private Companion() {
      }

      public static final void enqueue(@NotNull Context ctx, @NotNull Data.Builder dataBuilder, @NotNull String tag) {
         WorkManager workManager = WorkManager.getInstance(ctx);
         OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SyncWorker.class);
         Data data = dataBuilder.build();
         OneTimeWorkRequest request = requestBuilder.setInputData(data).build();
         // Under KEEP, unfinished work with the same tag wins and this new request is dropped.
         workManager.enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, request);
         AppUtils.INSTANCE.logDebug("ENQUEYE");
      }
   }
}

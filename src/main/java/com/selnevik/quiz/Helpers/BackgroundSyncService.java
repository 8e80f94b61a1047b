/*
 * Runs server sync work in the background, picking one job per queued intent by the extras it
 * carries. Callers enqueue through the companion, which hands the intent to the job service.
 * onHandleWork tests extras in a fixed order, so an intent with several flags runs only the first
 * match, and one with none runs the general sync from the stored last fetch date.
 */
package com.selnevik.quiz.Helpers;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.selnevik.quiz.Game;

import l3.DefaultConstructorMarker;
import l3.Intrinsics;

import y2.AppConfig;
import y2.ServerSync;

public final class BackgroundSyncService extends JobIntentService {

    public static final Companion Companion = new Companion(null);

    @Override
    protected void onHandleWork(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        ServerSync serverSync = new ServerSync(this);
        // Only the presence of SUPERUSER matters, and only the weekly challenge and default syncs
        // pass it on.
        boolean useWifiOnly = intent.hasExtra("SUPERUSER");
        if (intent.hasExtra("UPDATE_RATINGS")) {
            Logger.INSTANCE.log("SSS UPDATE_RATINGS");
            if (intent.hasExtra("userRating")) {
                Logger.INSTANCE.log("SSS userRating");
                serverSync.uploadUserRating();
            }
        } else if (intent.hasExtra("FETCH_FRESH_RATINGS")) {
            AppConfig config = new AppConfig(this);
            // Network is forced unless ratings are both loaded and fresh; loaded but stale gives
            // true, and the config is then marked pending and stale first.
            boolean forceNetwork = !(config.isRatingsLoaded() && config.isRatingsFresh());
            if (forceNetwork) {
                config.setRatingsPending(true);
                config.setRatingsStale(true);
            }
            serverSync.fetchRatings(forceNetwork);
        } else if (intent.hasExtra("LOAD_WEEKLY_CHALLENGE_DATA")) {
            serverSync.syncFromServer(0L, new AppConfig(this).getLastFetchDate(), 5000, useWifiOnly, true, null);
        } else if (intent.hasExtra("SET_UP_DATABASE")) {
            // Setup syncs from an empty date with a 500000 limit and both flags false, ignoring
            // SUPERUSER.
            serverSync.syncFromServer(0L, "", 500000, false, false, null);
        } else if (intent.hasExtra("LANGUAGE_STATS")) {
            long languageStatsCloudId = intent.getLongExtra("LANGUAGE_STATS", 0L);
            String lang = intent.getStringExtra("Lang");
            if (lang == null) {
                lang = "eng";
            }
            Intrinsics.checkExpressionValueIsNotNull(lang, "intent.getStringExtra(\"Lang\") ?: \"eng\"");
            serverSync.fetchLanguageStats(languageStatsCloudId, lang);
        } else {
            String lastFetchDate = new AppConfig(this).getLastFetchDate();
            Logger.INSTANCE.log("getLastDateForFetchFromServer " + lastFetchDate);
            // The session is marked as fetching before the default sync begins.
            Game.session.setFetching(true);
            serverSync.syncFromServer(0L, lastFetchDate, 5000, useWifiOnly, false, null);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public final void enqueueWork(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            // Every intent uses job id 1001, so all of them go to the same job.
            JobIntentService.enqueueWork(context, BackgroundSyncService.class, 1001, intent);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

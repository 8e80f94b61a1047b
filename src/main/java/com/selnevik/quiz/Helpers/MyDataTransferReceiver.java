/*
 * Takes in a data-transfer broadcast, logs its extras and handles two optional string extras.
 * "userData" is a list of level records that are parsed and inserted into the database on a
 * background thread, once per install. "userRating" is a slash-separated triple of match points,
 * rating and progress, also applied once. When the rating is stored as a synthetic play record, an
 * update broadcast is sent.
 */
package com.selnevik.quiz.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.selnevik.quiz.MGame.QuestionPreparer;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import app.quiz.LevelProgress;
import app.quiz.QuestionAttempt;
import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;

public final class MyDataTransferReceiver extends BroadcastReceiver {

   /**
    * The received flag is checked here but set only at the end of the background task. It is set
    * even when every entry fails to parse.
    */
   private final void handleUserDataPaid(Context context, String userData) {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("ppp handleUserDataPaid");
      SettingsStore prefs = new SettingsStore(context);
      if (prefs.getUserDataReceivedForPaid()) {
         return;
      }

      utils.runInBackground(new Function0<Unit>() {
         @Override
         public Unit invoke() {
            AppDatabase dbHelper = new AppDatabase(context.getApplicationContext());
            dbHelper.open();
            // Entries are separated by "§", each holding six comma-separated level values
            List<String> liste = StringsKt.split(userData, new String[]{"§"}, false, 0);
            for (String el : liste) {
               List<String> dataElementList = StringsKt.split(el, new String[]{","}, false, 0);
               // Entries without exactly six fields are skipped silently. For example,
               // "3,1250.7,40,10,50,2" gives level 3, average 1250, high score 40, end-of-level
               // 10, total 50 and played 2.
               if (dataElementList.size() == 6) {
                  try {
                     LevelProgress level = new LevelProgress();
                     level.setLevel(Integer.parseInt(dataElementList.get(0)));
                     // The average is parsed as a double and truncated toward zero, so 1250.7
                     // becomes 1250.
                     level.setAverageElo((int) Double.parseDouble(dataElementList.get(1)));
                     level.setIntraLevelHighScore(Integer.parseInt(dataElementList.get(2)));
                     level.setEndOfLevelScore(Integer.parseInt(dataElementList.get(3)));
                     level.setTotalEndScore(Integer.parseInt(dataElementList.get(4)));
                     level.setNumberPlayedIL(Integer.parseInt(dataElementList.get(5)));
                     dbHelper.insertLevel(level);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
            prefs.setUserDataReceivedForPaid(true);
            return Unit.INSTANCE;
         }
      });
   }

   private final void handleUserRating(Context context, String userRating) {
      SettingsStore prefs = new SettingsStore(context);
      // The flag is set before parsing, so a malformed string still counts as received and later
      // rating broadcasts are ignored.
      if (!prefs.isUserRatingReceived()) {
         prefs.setUserRatingReceived();
         Collection<String> collection = new Regex("/").split(userRating, 0);
         String[] arr = collection.toArray(new String[0]);
         // Input with other than three parts is ignored entirely. "1500/1600/20" stores 1500 match
         // points, writes a play at rating 1600 and adds 20 progress.
         if (arr.length == 3) {
            AppUtils utils = AppUtils.INSTANCE;
            int matchPoints = utils.parseIntOrZero(arr[0]);
            int myRating = utils.parseIntOrZero(arr[1]);
            int progToAdd = utils.parseIntOrZero(arr[2]);
            if (matchPoints > 0) {
               prefs.setMatchPoints(matchPoints);
            }

            // Only ratings above 800 create the synthetic play and update the stored rating.
            // Progress is still added below regardless.
            if (myRating > 800) {
               AppDatabase dbHelper = new AppDatabase(context.getApplicationContext());
               dbHelper.open();
               QuestionAttempt attempt = new QuestionAttempt();
               // The prior rating is set 3 below the received one and the new rating equals it.
               // For 1600 that gives 1597 then 1600, and computeProgressDelta works from these
               // before the progress score is set.
               double earlierRating = (double) myRating;
               attempt.setUserRating(earlierRating - (double) 3);
               attempt.setNewUserRating(earlierRating);
               attempt.computeProgressDelta();
               attempt.setQuestionRating(1200);
               attempt.setRatingChange(3);
               attempt.setAttemptCount(1);
               attempt.setResult(QuestionAttempt.AttemptResult.SUCCESS);
               attempt.setGame(dbHelper.randomQuestionAny(QuestionPreparer.SpecFilter.SOME));
               if (progToAdd > 0) {
                  attempt.setNewProgScore(progToAdd);
               }

               dbHelper.insertPlay(attempt);
               AppSettings.instance.setUserRatingDouble(earlierRating);
               // The stored rating is updated before the update broadcast goes out.
               this.sendRatingUpdate(context);
            }

            if (progToAdd > 0) {
               AppSettings.instance.getLocalStats().addProgress(progToAdd);
            }
         }
      }

   }

   private final void onReceivePaid(Context context, Intent intent) {
      AppUtils.INSTANCE.logDebug("ppp onReceivePaid " + intent.getData());
      BaseBundle extras = intent.getExtras();
      if (extras != null) {
         for (String key : extras.keySet()) {
            // Every extra is logged, with "NULL" shown for null values.
            AppUtils.INSTANCE.logDebug("ppp_ " + key + " : " + String.valueOf(extras.get(key) != null ? extras.get(key) : "NULL"));
         }
      }

      String userData;
      if (intent.hasExtra("userData")) {
         userData = intent.getStringExtra("userData");
         // A null extra becomes an empty string and is handed on only if isNonEmpty accepts it.
         // The same variable is reused for the rating extra below.
         if (userData == null) {
            userData = "";
         }

         AppUtils utils = AppUtils.INSTANCE;
         utils.logDebug("ppp onReceivePaid hasExtra userData: " + userData);
         if (utils.isNonEmpty(userData)) {
            this.handleUserDataPaid(context, userData);
         }
      }

      if (intent.hasExtra("userRating")) {
         userData = intent.getStringExtra("userRating");
         if (userData == null) {
            userData = "";
         }

         AppUtils utils = AppUtils.INSTANCE;
         utils.logDebug("ppp onReceivePaid hasExtra userRating: " + userData);
         if (utils.isNonEmpty(userData)) {
            this.handleUserRating(context, userData);
         }
      }

   }

   private final void sendRatingUpdate(Context context) {
      Intent sendUpdate = new Intent();
      sendUpdate.setAction("com.selnevik.quiz.updateRatingPro");
      context.sendBroadcast(sendUpdate);
   }

   @Override
   public void onReceive(@NotNull Context context, @NotNull Intent intent) {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("ppp MyBroadCastReceiver BROADCAST RECEIVED isPaid: " + utils.isLightTheme(context));
      // The isLightTheme result is only logged. Every broadcast goes to onReceivePaid.
      this.onReceivePaid(context, intent);
   }
}

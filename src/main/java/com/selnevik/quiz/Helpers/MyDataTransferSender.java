/*
 * Answers a request broadcast by sending this app's level data and rating back in a broadcast.
 * Game registers it for the updatePro action. A request needs the "requestUserData" extra and,
 * when a non-null "lang" extra is present, a matching app language. The database read and the
 * reply run on a background thread.
 */
package com.selnevik.quiz.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;

public final class MyDataTransferSender extends BroadcastReceiver {

   /**
    * Both strings travel as extras on one broadcast with the sendUpdatePro action.
    */
   private final void sendUpdate(Context context, String userData, String dataRating) {
      Intent sendUpdate = new Intent();
      sendUpdate.setAction("com.selnevik.quizPro.sendUpdatePro");
      sendUpdate.putExtra("userData", userData);
      sendUpdate.putExtra("userRating", dataRating);
      // FLAG_INCLUDE_STOPPED_PACKAGES
      sendUpdate.addFlags(32);
      // Only an app signed like this one holds the permission.
      context.sendBroadcast(sendUpdate, "com.selnevik.quiz.permission.DATA_TRANSFER");
   }

   private final void onReceiveLight(Context context, Intent intent) {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("ppp onReceiveLight ");
      // Without this extra the broadcast is ignored.
      if (intent.hasExtra("requestUserData")) {
         if (intent.hasExtra("lang")) {
            String lang = intent.getStringExtra("lang");
            // A missing or null lang lets the request through. Only a non-null lang that differs
            // from the app's language ends it here.
            if (lang != null) {
               if (!lang.equals(AppSettings.instance.getLanguage())) {
                  return;
               }
            }
         }

         utils.logDebug("ppp onReceiveLight OK ");
         utils.runInBackground(new Function0<Unit>() {
            @Override
            public Unit invoke() {
               AppDatabase dbHelper = new AppDatabase(context.getApplicationContext());
               dbHelper.open();
               String userData = dbHelper.userDataForPro();
               AppUtils appUtils = AppUtils.INSTANCE;
               appUtils.logDebug("ppp onReceiveLight userData: " + userData + " ");
               String dataRating = appUtils.getRatingQuery(new SettingsStore(context));
               appUtils.logDebug("ppp onReceiveLight dataRating: " + dataRating + " ");
               // The static helper lets the anonymous class reach the private sendUpdate.
               MyDataTransferSender.sendData(MyDataTransferSender.this, context, userData, dataRating);
               return Unit.INSTANCE;
            }
         });
      }

   }

   @Override
   public void onReceive(@NotNull Context context, @NotNull Intent intent) {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("ppp MyDataTransferSender BROADCAST RECEIVED isPaid: " + utils.isLightTheme(context));
      this.onReceiveLight(context, intent);
   }

   public static final void sendData(MyDataTransferSender sender, Context context, String userData, String dataRating) {
      sender.sendUpdate(context, userData, dataRating);
   }
}

/*
 * Hosts the quiz game and hands most lifecycle events to a GameLogic created in onCreate. Every
 * callback reaches it through getGameLogic, so that field must be set before any of them runs. In
 * offline mode the base context is wrapped with a locale taken from stored preferences. onCreate
 * may instead forward to SuperUser and finish. Otherwise it restores state, installs back handling
 * and may register a data-transfer receiver, which onDestroy unregisters. A static launch flag is
 * shared by all instances through the Companion.
 */
package com.selnevik.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevik.quiz.Helpers.MyDataTransferReceiver;
import com.selnevik.quiz.Helpers.MyDataTransferSender;
import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.SuperUser.SuperUser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.StartupHelper;

public final class Game extends AppCompatActivity {
   @NotNull
   public static final Game.Companion Companion = new Game.Companion();
   @Nullable
   private StartupHelper startupHelper;
   @Nullable
   private MyDataTransferReceiver dataReceiver;
   @Nullable
   private MyDataTransferSender dataSender;
   public GameLogic gameLogic;
   /**
    * Static, so the value outlives any single activity. onCreate resets it to true whenever
    * offline mode is off.
    */
   private static boolean launchAllowed = true;

   /**
    * Forwards to the static accessors, so both routes read and write the same flag.
    */
   public static final class Companion {
      private Companion() {
      }

      public final boolean isLaunchAllowed() {
         return Game.getLaunchAllowed();
      }

      public final void setLaunchAllowedFlag(boolean it) {
         Game.setLaunchAllowed(it);
      }
   }

   public static final boolean getLaunchAllowed() {
      return launchAllowed;
   }

   public static final void setLaunchAllowed(boolean value) {
      launchAllowed = value;
   }

   @Override
   protected void attachBaseContext(@NotNull Context newBase) {
      AppUtils utils = AppUtils.INSTANCE;
      // The locale is chosen before super attaches the context, because resources are resolved
      // from whatever context gets attached.
      if (utils.isOfflineMode()) {
         SharedPreferences prefs = newBase.getSharedPreferences("MyPrefs", 0);
         String lang = "eng";
         if (prefs != null) {
            // With nothing stored the value is "eng". If toLanguageCode returns null, "en" is used
            // instead.
            String storedLang = prefs.getString("LANGUAGE", "eng");
            if (storedLang != null) {
               lang = storedLang;
            }
         }

         String ISO639_1 = utils.toLanguageCode(lang);
         super.attachBaseContext(utils.createLocalizedContext(newBase, ISO639_1 != null ? ISO639_1 : "en"));
      } else {
         super.attachBaseContext(newBase);
      }

   }

   @Override
   public void onConfigurationChanged(@NotNull Configuration newConfig) {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("vvv ON CONFIGURATION CHANGED " + utils.isLandscape(this));
      super.onConfigurationChanged(newConfig);
      // GameLogic reacts only after the framework has applied the new configuration.
      this.getGameLogic().onConfigChanged(newConfig);
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      EdgeToEdge.enable(this);
      super.onCreate(savedInstanceState);
      (this.startupHelper = new StartupHelper(this)).start();

      AppUtils utils = AppUtils.INSTANCE;
      // A disabled state marks settings as loaded, which feeds into the redirect test below.
      if (utils.isDisabled()) {
         AppSettings.instance.setLoaded(true);
      }

      if (!utils.isOfflineMode()) {
         launchAllowed = true;
      }

      // GameLogic is created before the branch. onDestroy calls getGameLogic even when the
      // activity finishes right away for the redirect.
      this.setGameLogic(new GameLogic(this));
      // The redirect needs all three: settings loaded, no extra named "2", and offline mode. It
      // then skips state restore, back handling and receiver registration.
      if (AppSettings.instance.isLoaded() && !this.getIntent().hasExtra("2") && utils.isOfflineMode()) {
         this.startActivity(new Intent(this, SuperUser.class));
         this.finish();
      } else {
         this.getGameLogic().restoreState(savedInstanceState);
         this.registerBackCallback();
         // dataSender exists only when isLightTheme is false, so onDestroy checks it for null
         // before unregistering.
         if (!utils.isLightTheme(this)) {
            this.dataSender = new MyDataTransferSender();
            IntentFilter filter = new IntentFilter("com.selnevik.quiz.updatePro");
            // 2: RECEIVER_EXPORTED
            ContextCompat.registerReceiver(this, this.dataSender, filter, 2);
         }
      }

   }

   @Override
   public void onDestroy() {
      AppUtils.INSTANCE.logDebug("bbb onDestroy");
      // dataReceiver is set only by registerProReceiver, so it may be null here.
      MyDataTransferReceiver receiver = this.dataReceiver;
      if (receiver != null) {
         this.unregisterReceiver(receiver);
      }

      MyDataTransferSender sender = this.dataSender;
      if (sender != null) {
         this.unregisterReceiver(sender);
      }

      StartupHelper helper = this.startupHelper;
      if (helper != null) {
         helper.stop();
      }

      // Cached questions are dropped before the framework's own teardown.
      this.getGameLogic().clearCachedQuestions();
      super.onDestroy();
   }

   @Override
   protected void onNewIntent(@NotNull Intent intent) {
      super.onNewIntent(intent);
      this.getGameLogic().onNewIntent(intent);
   }

   @Override
   public void onPause() {
      // GameLogic pauses before super.onPause, and resumes in onResume only after super.onResume.
      this.getGameLogic().pauseBackground();
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getGameLogic().resumeOrReset();
   }

   @Override
   public void onStart() {
      AppUtils.INSTANCE.logDebug("vvvON START");
      super.onStart();
      // Registration here pairs with unregistration in onStop, so GameLogic's receivers live only
      // while the activity is visible.
      this.getGameLogic().registerReceivers();
   }

   @Override
   public void onStop() {
      AppUtils.INSTANCE.logDebug("vvv ON STOP");
      this.getGameLogic().unregisterReceivers();
      super.onStop();
   }

   /**
    * Returns the field as is, which stays null until setGameLogic has been called.
    */
   @NotNull
   public final GameLogic getGameLogic() {
      return this.gameLogic;
   }

   public final void registerProReceiver() {
      // The receiver is kept in the field so onDestroy can unregister it.
      this.dataReceiver = new MyDataTransferReceiver();
      IntentFilter filter = new IntentFilter("com.selnevik.quizPro.sendUpdatePro");
      // 2: RECEIVER_EXPORTED
      ContextCompat.registerReceiver(this, this.dataReceiver, filter, 2);
   }

   public final void registerBackCallback() {
      // The callback is enabled from the start. A false result from handleBackKey means GameLogic
      // did not consume the press, so the activity finishes.
      OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
         @Override
         public void handleOnBackPressed() {
            if (!Game.this.getGameLogic().handleBackKey()) {
               Game.this.finish();
            }

         }
      };
      this.getOnBackPressedDispatcher().addCallback(this, backCallback);
   }

   public final void setGameLogic(@NotNull GameLogic gameLogic) {
      this.gameLogic = gameLogic;
   }
}

/*
 * Steps through a fixed cycle of numbered screen modes, each mapped to a tint, a question style
 * and a label: eight modes normally, five in a bonus round. init resets to mode 1 and writes a
 * sample user name and country for the quiz language. switchMode advances the cycle, trims the
 * background blobs, retints the question timer and background, and shows the mode label as a
 * toast. getBannerSlot fetches a special question for the current style, and only once init has
 * run.
 */
package app.util;

import android.widget.Toast;

import app.quiz.QuizQuestion;
import app.quiz.ui2.BlobController;
import com.selnevik.quiz.MGame.GameLogic;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GameModeController {
   private final GameLogic logic;
   /**
    * A 1-based index into the mode tables below. switchMode keeps it in 1..8, or 1..5 in a bonus
    * round.
    */
   private int mode;
   /**
    * Cycle length outside a bonus round.
    */
   private final int baseModeCount;
   /**
    * Cycle length during a bonus round.
    */
   private final int maxMode;
   /**
    * Set by init; getBannerSlot and isDebugEnabled depend on it.
    */
   private boolean initialized;
   /**
    * The last toast shown. It is cancelled before the next one, so messages replace each other
    * instead of queuing.
    */
   private Toast toast;
   /**
    * Cached result of getColor, refreshed by refreshColor.
    */
   private Tint color;

   public GameModeController(GameLogic logic) {
      this.logic = logic;
      this.mode = 1;
      this.baseModeCount = 8;
      this.maxMode = 5;
      this.color = Tint.blue;
   }

   /**
    * Must run on the UI thread; showMessage posts it there.
    */
   private static void showToast(GameModeController modeController, String str) {
      Toast v = modeController.toast;
      if (v != null) {
         v.cancel();
      }

      // Duration 0 is Toast.LENGTH_SHORT.
      modeController.toast = Toast.makeText(modeController.logic.getActivity(), str, 0);
      Toast current = modeController.toast;
      if (current != null) {
         current.show();
      }
   }

   // Sets a sample user name and country matching the quiz language
   private final void applyLanguage() {
      AppSettings settings = AppSettings.instance;
      String language = settings.getLanguage();
      // Default name, kept for "eng" and for unlisted languages; unlisted languages also get an
      // empty country code.
      String name = "Ian";
      String cc;
      switch(language) {
      case "eng":
         cc = "CA";
         break;
      case "fra":
         name = "Jean";
         cc = "FR";
         break;
      case "ger":
         name = "Mia";
         cc = "CH";
         break;
      case "ita":
         name = "Mario";
         cc = "IT";
         break;
      case "rus":
         name = "\u0410\u043d\u043d\u0430";
         cc = "RU";
         break;
      case "spa":
         name = "Manuel";
         cc = "ES";
         break;
      default:
         cc = "";
         break;
      }

      // The per-game SettingsStore may be null, in which case only AppSettings receives the
      // country code.
      SettingsStore userSettings = this.logic.getSettings();
      if (userSettings != null) {
         userSettings.setUserName(name);
      }

      SettingsStore countrySettings = this.logic.getSettings();
      if (countrySettings != null) {
         countrySettings.setCountryIso2(cc);
      }

      settings.setCountryCode(cc);
   }

   /**
    * Modes 6 to 8 exist only outside a bonus round. If the bonus flag turns on while mode is above
    * 5, the default branch returns blue.
    */
   public final Tint getColor() {
      AppUtils.INSTANCE.logDebug("getColor pos " + this.mode);
      if (AppSettings.instance.isBonusRound()) {
         switch(this.mode) {
         case 1:
            return Tint.blue;
         case 2:
            return Tint.green;
         case 3:
            return Tint.red;
         case 4:
            return Tint.blue;
         case 5:
            return Tint.red;
         default:
            return Tint.blue;
         }
      } else {
         switch(this.mode) {
         case 1:
            return Tint.blue;
         case 2:
            return Tint.green;
         case 3:
            return Tint.red;
         case 4:
            return Tint.blue;
         case 5:
            return Tint.blue;
         case 6:
            return Tint.red;
         case 7:
            return Tint.blue;
         case 8:
            return Tint.red;
         default:
            return Tint.blue;
         }
      }
   }

   /**
    * Outside a bonus round, mode 5 is the only tough mode; for example, mode 7 gives imgrev. Modes
    * not matched fall through to normal at the end.
    */
   public final Style getStyle() {
      if (AppSettings.instance.isBonusRound()) {
         switch(this.mode) {
         case 1:
            return Style.normal;
         case 2:
            return Style.img;
         case 3:
            return Style.normal;
         case 4:
            return Style.normal;
         case 5:
            return Style.normal;
         }
      } else {
         switch(this.mode) {
         case 1:
            return Style.normal;
         case 2:
            return Style.normal;
         case 3:
            return Style.normal;
         case 4:
            return Style.normal;
         case 5:
            return Style.tough;
         case 6:
            return Style.img;
         case 7:
            return Style.imgrev;
         case 8:
            return Style.normal;
         }
      }

      return Style.normal;
   }

   public final GameLogic getLogic() {
      return this.logic;
   }

   /**
    * Text shown in the mode toasts. Modes out of range give an empty string.
    */
   public final String getLabel() {
      if (AppSettings.instance.isBonusRound()) {
         switch(this.mode) {
         case 1:
            return "norm2Blue (1)";
         case 2:
            return "imgGreen (2)";
         case 3:
            return "selectCat (5)";
         case 4:
            return "catBlue (7)";
         case 5:
            return "gameshowRed (8)";
         }
      } else {
         switch(this.mode) {
         case 1:
            return "norm1Blue (5)";
         case 2:
            return "norm2Green (1)";
         case 3:
            return "norm0Red (8)";
         case 4:
            return "statsBlue (3)";
         case 5:
            return "toughLight (6)";
         case 6:
            return "imgRed (2)";
         case 7:
            return "imgrevBlue (7)";
         case 8:
            return "multiplayerRed (4)";
         }
      }

      return "";
   }

   /**
    * Returns null before init, and in a bonus round for modes 4 and 5. Otherwise it looks up a
    * special question by the style's enum name; for example, mode 6 outside a bonus round gives
    * "img".
    */
   public final QuizQuestion getBannerSlot() {
      if (!this.initialized) {
         return null;
      } else {
         Style style = this.getStyle();
         if (AppSettings.instance.isBonusRound()) {
            if (this.mode >= 4) {
               return null;
            }
         }

         AppDatabase database = this.logic.getDatabase();
         return database.fetchSpecialQuestion(style.toString());
      }
   }

   /**
    * True only after init and while offline mode is on.
    */
   public final boolean isDebugEnabled() {
      return this.initialized && AppUtils.INSTANCE.isOfflineMode();
   }

   /**
    * Picks a random timer variant, then maps the tint to a hue: red 0, blue 0.5, green 1. The
    * renderer is then told about the new timer state and its blob count is set to 2.
    */
   public final void setColor(Tint c) {
      AppUtils.INSTANCE.logDebug(";;; setColor " + c);
      this.logic.getQuestionTimer().setVariant(AppUtils.INSTANCE.randomInRange(0, 4));
      if (c == Tint.red) {
         this.logic.getQuestionTimer().setHue(0.0F);
      } else if (c == Tint.blue) {
         this.logic.getQuestionTimer().setHue(0.5F);
      } else if (c == Tint.green) {
         this.logic.getQuestionTimer().setHue(1.0F);
      }

      // The renderer is fetched again before each call because getBackgroundRenderer may return
      // null.
      BlobController renderer = this.logic.getBackgroundRenderer();
      if (renderer != null) {
         renderer.onStateChanged(this.logic.getQuestionTimer());
      }

      renderer = this.logic.getBackgroundRenderer();
      if (renderer != null) {
         renderer.onBlobCountChanged(2);
      }

   }

   public final void showMessage(String str) {
      // Posted with runOnUiThread, so callers on any thread can use this.
      this.logic.getActivity().runOnUiThread(() -> showToast(this, str));
   }

   public final void init() {
      AppUtils.INSTANCE.logDebug("mmm init");
      // mode is reset before getLabel, so the toast always names mode 1.
      this.initialized = true;
      this.mode = 1;
      this.showMessage("INIT Screenshots, " + this.getLabel());
      this.applyLanguage();
   }

   /**
    * Hands init to the match flow's runSimulation as its callback. With no match flow, init is not
    * called.
    */
   public final void scheduleInit() {
      Function0 initCallback = () -> {
         this.init();
         return Unit.INSTANCE;
      };
      GameScheduler sch = this.logic.getMatchFlow();
      if (sch != null) {
         sch.runSimulation(200, SimulationRunner.Strength.Strong, initCallback);
      }
   }

   /**
    * Nests two runAnswerSimulation(25, Strong) calls: the outer call's callback starts the inner
    * one, and the inner one's callback is init. If no match flow is present at either point, init
    * is skipped.
    */
   public final void scheduleMultiInit() {
      Function0 initCallback = () -> {
         this.init();
         return Unit.INSTANCE;
      };
      Function0 setupAnswerSimulation = () -> {
         GameScheduler scheduler = this.getLogic().getMatchFlow();
         if (scheduler != null) {
            scheduler.runAnswerSimulation(25, AnswerSimulator.AnswerMode.Strong, initCallback);
         }
         return Unit.INSTANCE;
      };
      GameScheduler sch = this.logic.getMatchFlow();
      if (sch != null) {
         sch.runAnswerSimulation(25, AnswerSimulator.AnswerMode.Strong, setupAnswerSimulation);
      }

   }

   public final void switchMode() {
      AppUtils.INSTANCE.logDebug("mmm switchMode");
      int max = this.baseModeCount;
      if (AppSettings.instance.isBonusRound()) {
         max = this.maxMode;
      }

      // Wraps to 1 at the end of the cycle: mode 8 becomes 1 normally, and mode 5 becomes 1 in a
      // bonus round. Using >= also resets a mode left above 5 when a bonus round starts.
      if (this.mode >= max) {
         this.mode = 1;
      } else {
         ++this.mode;
      }

      BlobController renderer = this.logic.getBackgroundRenderer();
      // Once more than five blobs have built up, the background is rebuilt as one dark blob
      // followed by two addBlobByDifficulty(Medium, 2) calls.
      if (renderer != null && renderer.getBlobCount() > 5) {
         renderer = this.logic.getBackgroundRenderer();
         if (renderer != null) {
            renderer.removeAllBlobs();
         }

         renderer = this.logic.getBackgroundRenderer();
         if (renderer != null) {
            renderer.addDarkBlob();
         }

         renderer = this.logic.getBackgroundRenderer();
         if (renderer != null) {
            renderer.addBlobByDifficulty(GameLogic.Difficulty.Medium, 2);
         }

         renderer = this.logic.getBackgroundRenderer();
         if (renderer != null) {
            renderer.addBlobByDifficulty(GameLogic.Difficulty.Medium, 2);
         }
      }

      this.refreshColor();
      this.showMessage(this.getLabel());
   }

   /**
    * Recomputes the tint for the current mode and applies it. switchMode calls it after the mode
    * changes.
    */
   public final void refreshColor() {
      this.color = this.getColor();
      this.setColor(this.color);
   }

   public enum Tint {
      red,
      green,
      blue
   }

   public enum Style {
      normal,
      tough,
      img,
      imgrev
   }
}

package app.util;

import D1.a_2;

import android.util.Log;

import com.selnevik.quiz.MGame.GameLogic;

import java.util.Arrays;

/**
 * Requests consent info, then loads the consent form. Ads start from whichever step finds that ads
 * may be requested.
 */
public final class ConsentManager {
   private GameLogic logic;
   private D1.c_2 consentForm;

   public ConsentManager(GameLogic logic) {
      this.logic = logic;
   }

   private final void loadConsentForm() {
      AppUtils.INSTANCE.logDebug("xxx loadConsentUMPIfRequired");
      D1.f_2.b(this.logic.getActivity(), error -> onConsentFormDismissed(this, error));
   }

   /**
    * A dismissal error is only logged; ads still start if consent allows.
    */
   private static void onConsentFormDismissed(ConsentManager this$0, D1.e_2 error) {
      AppUtils.INSTANCE.logDebug("xxx loadConsentUMPIfRequired OnConsentFormDismissed");
      if (error != null) {
         String format = "%s: %s";
         Object[] args = new Object[]{error.a(), error.b()};
         String message = String.format(format, Arrays.copyOf(args, args.length));
         Log.w("UMP consent dialog", message);
      }

      D1.c_2 info = this$0.consentForm;
      if (info != null && info.canRequestAds()) {
         this$0.logic.initAds();
      }
   }

   private static void onConsentInfoUpdated(ConsentManager this$0) {
      AppUtils utils = AppUtils.INSTANCE;
      D1.c_2 info = this$0.consentForm;
      utils.logDebug("xxx requestConsentInfoUpdate onsuccess: consentStatus: " + (info != null ? info.getConsentStatus() : null));
      D1.c_2 current = this$0.consentForm;
      if (current != null && current.canRequestAds()) {
         this$0.logic.initAds();
      }

      this$0.loadConsentForm();
   }

   /**
    * A failure is only logged, and ads are not started on this path.
    */
   private static void onConsentInfoFailed(D1.e_2 error) {
      AppUtils.INSTANCE.logDebug("xxx requestConsentInfoUpdate onFailure");
      String format = "%s: %s";
      Object[] args = new Object[]{error.a(), error.b()};
      String message = String.format(format, Arrays.copyOf(args, args.length));
      Log.w("xxx UMP requestConsentInfoUpdate", message);
   }

   public final void showConsentDialog() {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("xxx showUMPDialog");
      D1.d_2 debugSettings = (new D1.d_2.a_2()).c(false).a();
      if (utils.isOfflineMode()) {
         // Test-device debug settings are used only in offline mode.
         a_2 debugSettingsTest = (new a_2.a_3(this.logic.getActivity())).c(1).a("YOUR_TEST_DEVICE_HASHED_ID").b();
         debugSettings = (new D1.d_2.a_2()).b(debugSettingsTest).c(false).a();
      }

      this.consentForm = D1.f_2.a(this.logic.getActivity());
      D1.c_2 info = this.consentForm;
      if (info != null) {
         // On success the form is loaded, and its dismissal checks consent again.
         info.requestConsentInfoUpdate(this.logic.getActivity(), debugSettings, () -> onConsentInfoUpdated(this), error -> onConsentInfoFailed(error));
      }

      D1.c_2 current = this.consentForm;
      // Also checked right away, so initAds can be reached here, after the info update and after
      // form dismissal.
      if (current != null && current.canRequestAds()) {
         this.logic.initAds();
      }

   }
}

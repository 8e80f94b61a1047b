/*
 * Runs the UMP consent sequence and starts ads when consent allows it. showConsentDialog gets the
 * ConsentInformation handle and requests an update. On success, onConsentInfoUpdated calls
 * loadConsentForm, which shows the form if one is required. The handle in consentForm is shared by
 * every callback, and initAds can be reached from three places, each after a step that may change
 * canRequestAds.
 */
package app.util;

import com.google.android.ump.*;

import android.util.Log;

import com.selnevik.quiz.MGame.GameLogic;

import java.util.Arrays;

public final class ConsentManager {
   private GameLogic logic;
   /**
    * Set by showConsentDialog and read by both success callbacks. It holds consent status and
    * state, not a form object.
    */
   private ConsentInformation consentForm;

   public ConsentManager(GameLogic logic) {
      this.logic = logic;
   }

   private final void loadConsentForm() {
      AppUtils.INSTANCE.logDebug("xxx loadConsentUMPIfRequired");
      // The listener fires after the form is dismissed, or straight away when no form is needed,
      // with a null error when nothing failed.
      UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.logic.getActivity(), error -> onConsentFormDismissed(this, error));
   }

   private static void onConsentFormDismissed(ConsentManager consentManager, FormError error) {
      AppUtils.INSTANCE.logDebug("xxx loadConsentUMPIfRequired OnConsentFormDismissed");
      if (error != null) {
         String format = "%s: %s";
         Object[] args = new Object[]{error.getErrorCode(), error.getMessage()};
         String message = String.format(format, Arrays.copyOf(args, args.length));
         Log.w("UMP consent dialog", message);
      }

      ConsentInformation info = consentManager.consentForm;
      // Re-checked here because the choice made in the form may have changed canRequestAds.
      if (info != null && info.canRequestAds()) {
         consentManager.logic.initAds();
      }
   }

   private static void onConsentInfoUpdated(ConsentManager consentManager) {
      AppUtils utils = AppUtils.INSTANCE;
      ConsentInformation info = consentManager.consentForm;
      utils.logDebug("xxx requestConsentInfoUpdate onsuccess: consentStatus: " + (info != null ? info.getConsentStatus() : null));
      ConsentInformation current = consentManager.consentForm;
      if (current != null && current.canRequestAds()) {
         consentManager.logic.initAds();
      }

      // The form is attempted only from this success path; when the update fails,
      // onConsentInfoFailed just logs.
      consentManager.loadConsentForm();
   }

   private static void onConsentInfoFailed(FormError error) {
      AppUtils.INSTANCE.logDebug("xxx requestConsentInfoUpdate onFailure");
      String format = "%s: %s";
      Object[] args = new Object[]{error.getErrorCode(), error.getMessage()};
      String message = String.format(format, Arrays.copyOf(args, args.length));
      Log.w("xxx UMP requestConsentInfoUpdate", message);
   }

   public final void showConsentDialog() {
      AppUtils utils = AppUtils.INSTANCE;
      utils.logDebug("xxx showUMPDialog");
      // Default request parameters. In offline mode they are replaced by parameters that carry
      // consent debug settings.
      ConsentRequestParameters debugSettings = (new ConsentRequestParameters.Builder()).setTagForUnderAgeOfConsent(false).build();
      if (utils.isOfflineMode()) {
         ConsentDebugSettings debugSettingsTest = (new ConsentDebugSettings.Builder(this.logic.getActivity())).setDebugGeography(1).addTestDeviceHashedId("YOUR_TEST_DEVICE_HASHED_ID").build();
         debugSettings = (new ConsentRequestParameters.Builder()).setConsentDebugSettings(debugSettingsTest).setTagForUnderAgeOfConsent(false).build();
      }

      this.consentForm = UserMessagingPlatform.getConsentInformation(this.logic.getActivity());
      ConsentInformation info = this.consentForm;
      if (info != null) {
         info.requestConsentInfoUpdate(this.logic.getActivity(), debugSettings, () -> onConsentInfoUpdated(this), error -> onConsentInfoFailed(error));
      }

      // Also checked synchronously, so consent stored from an earlier session can start ads
      // without waiting for the update callback.
      ConsentInformation current = this.consentForm;
      if (current != null && current.canRequestAds()) {
         this.logic.initAds();
      }

   }
}

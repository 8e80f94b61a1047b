/*
 * Loads and shows one full-screen Google Mobile Ads interstitial for the game activity, holding at
 * most one loaded ad in the interstitial field. initAds starts the SDK once, and the init callback
 * sets the shared ad-enabled flag in AppSettings before requesting an ad. requestInterstitial
 * records timing in SettingsStore, and on success stores the ad, lowers its volume and attaches
 * the full-screen callbacks. showInterstitial shows the stored ad unless a bonus round or the
 * loaded flag blocks it. Once the ad is shown, dismissed or fails to show, the reference is
 * dropped and the game screen is returned to row 0 on the UI thread.
 */
package app.util;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.selnevik.quiz.Game;
import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.MGame.GameViewController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdManager {

    /**
     * Supplies the activity used for MobileAds.initialize and runOnUiThread, and the game screen
     * that clearInterstitial resets.
     */
    private GameLogic gameLogic;
    /**
     * The single ready-to-show ad, or null when none is loaded. The load callback sets it, and
     * each full-screen outcome clears it, so one load gives at most one show.
     */
    private InterstitialAd interstitial;
    private int loadAttempts;
    /**
     * The activity passed to InterstitialAd.load and InterstitialAd.show.
     */
    private Game activity;
    /**
     * Records the request and load times, and the ad counters that are incremented on show and
     * snapshotted after show is called.
     */
    private SettingsStore config;

    /**
     * Holder that exposes the two constants through instance getters; it is built with a null
     * marker argument that is ignored.
     */
    public static final AdLimits limits = new AdLimits(null);
    private static final int cooldownSeconds = 60;
    private static final int clickThreshold = 25;

    public AdManager(GameLogic logic, Game act, SettingsStore cfg) {
        Intrinsics.checkNotNullParameter(logic, "logic");
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(cfg, "cfg");
        this.gameLogic = logic;
        this.activity = act;
        this.config = cfg;
        this.loadAttempts = 0;
    }

    public static final int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public static final int getClickThreshold() {
        return clickThreshold;
    }

    /**
     * Drops the ad reference first, so a later showInterstitial returns false until a new ad
     * loads. The screen reset is posted through runOnUiThread so the view change runs on the UI
     * thread whichever thread calls this.
     */
    private final void clearInterstitial() {
        interstitial = null;
        gameLogic.getActivity().runOnUiThread(() -> resetRoundCounter(this));
    }

    /**
     * Puts the game screen back on row 0 after an ad ends; checkNotNull throws if GameLogic has no
     * game screen at that moment.
     */
    private static final void resetRoundCounter(AdManager adManager) {
        Intrinsics.checkNotNullParameter(adManager, "this$0");
        GameViewController gameScreen = adManager.gameLogic.getGameScreen();
        Intrinsics.checkNotNull(gameScreen);
        gameScreen.showGameRow(0);
    }

    private final void logAdError(String message) {
        AppUtils.INSTANCE.logDebug("aderror: " + message);
    }

    /**
     * Sets the SDK-wide app volume to 0.5 on its 0–1 scale; this is applied each time an ad
     * finishes loading.
     */
    private final void setAdVolume() {
        MobileAds.setAppVolume(0.5f);
    }

    /**
     * Does nothing if no ad is stored, so it must run after setInterstitial, as the load callback
     * does. Dismissal, show failure and a successful show all end in clearInterstitial.
     */
    private final void setCallbacks() {
        InterstitialAd interstitialAd = interstitial;
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                public void onAdDismissedFullScreenContent() {
                    AppUtils.INSTANCE.logDebug("_ads Ad was dismissed.");
                    clearInterstitial();
                }

                public void onAdFailedToShowFullScreenContent(AdError p0) {
                    Intrinsics.checkNotNullParameter(p0, "p0");
                    AppUtils.INSTANCE.logDebug("_ads Ad failed to show. ");
                    clearInterstitial();
                }

                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                }

                // The counter is incremented here rather than in showInterstitial, so it counts
                // only ads the SDK reports as displayed. The reference is cleared as soon as the
                // ad appears, not when it is dismissed.
                public void onAdShowedFullScreenContent() {
                    AppUtils.INSTANCE.logDebug("_ads Ad showed fullscreen content.");
                    config.incrementAdCounter();
                    clearInterstitial();
                }
            });
        }
    }

    /**
     * Static entry points to the private helpers; the load callback in requestInterstitial calls
     * reportAdError, applyAdVolume and attachCallbacks through them.
     */
    public static final void closeAd(AdManager adManager) {
        adManager.clearInterstitial();
    }

    public static final void reportAdError(AdManager adManager, String message) {
        adManager.logAdError(message);
    }

    public static final void applyAdVolume(AdManager adManager) {
        adManager.setAdVolume();
    }

    public static final void attachCallbacks(AdManager adManager) {
        adManager.setCallbacks();
    }

    /**
     * Returns true only when the display is blocked by neither a bonus round nor the loaded flag
     * and an ad is stored. True means show was called; a later display failure arrives through
     * onAdFailedToShowFullScreenContent, not as a false return.
     */
    public final boolean showInterstitial() {
        AppSettings settings = AppSettings.instance;
        if (!settings.isBonusRound() && !settings.isLoaded()) {
            InterstitialAd interstitialAd = interstitial;
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                config.saveAdCounterSnapshot();
                return true;
            }
            // Reached only when showing was allowed but no ad had loaded yet, or the last one was
            // already used.
            AppUtils.INSTANCE.logDebug("[[[ force show ad IS NULL");
        }
        return false;
    }

    public final SettingsStore getConfig() {
        return this.config;
    }

    /**
     * Runs when MobileAds initialization completes. Setting the ad-enabled flag here makes later
     * initAds calls skip initialize and go straight to requestInterstitial.
     */
    private static final void onAdsInitialized(boolean showAfterInit, AdManager adManager, InitializationStatus status) {
        Intrinsics.checkNotNullParameter(adManager, "this$0");
        Intrinsics.checkNotNullParameter(status, "it");
        AppSettings.instance.setAdEnabled(true);
        if (showAfterInit) {
            adManager.requestInterstitial(true);
        }
    }

    /**
     * Until the init callback has fired, each call starts MobileAds.initialize again. After that,
     * it only requests an ad when showAfterInit is true; with false it does nothing.
     */
    public final void initAds(boolean showAfterInit) {
        if (!AppSettings.instance.isAdEnabled()) {
            AdManager adManager = this;
            MobileAds.initialize(gameLogic.getActivity(), status -> onAdsInitialized(showAfterInit, adManager, status));
        } else if (showAfterInit) {
            requestInterstitial(true);
        }
    }

    public final void requestInterstitial(boolean showAfterLoad) {
        // The request time is stored before load starts, so it is recorded even when the load
        // later fails.
        config.setInterstitialRequestTime();
        AdRequest adRequest = new AdRequest.Builder().build();
        Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");
        AppUtils.INSTANCE.logDebug("[[[ requestNewInterstitial 1 ");

        InterstitialAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
                AppUtils.INSTANCE.logDebug("[[[ _ads Ad was loaded.");
                getConfig().setInterstitialLoadTime();
                setInterstitial(interstitialAd);
                applyAdVolume(AdManager.this);
                attachCallbacks(AdManager.this);
            }

            // Clears any stored ad so an older one can't be shown after a failed reload. The error
            // message is logged raw here and again with the "aderror: " prefix through
            // reportAdError.
            public void onAdFailedToLoad(LoadAdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                AppUtils.INSTANCE.logDebug("[[[ _ads  AD ERROR");
                String message = adError.getMessage();
                Intrinsics.checkNotNullExpressionValue(message, "adError.message");
                AppUtils.INSTANCE.logDebug(message);
                String adError2 = adError.toString();
                Intrinsics.checkNotNullExpressionValue(adError2, "adError.toString()");
                AppUtils.INSTANCE.logDebug(adError2);
                setInterstitial(null);
                AdManager adManager = AdManager.this;
                String message2 = adError.getMessage();
                Intrinsics.checkNotNullExpressionValue(message2, "adError.message");
                AdManager.reportAdError(adManager, message2);
            }
        });
    }

    public final void setInterstitial(InterstitialAd interstitialAd) {
        interstitial = interstitialAd;
    }

    /**
     * The private no-argument constructor keeps construction going through the marker overload
     * used by the static limits field.
     */
    public static final class AdLimits {
        private AdLimits() {
        }

        public AdLimits(DefaultConstructorMarker marker) {
            this();
        }

        public final int getCooldownSeconds() {
            return AdManager.getCooldownSeconds();
        }

        public final int getClickThreshold() {
            return AdManager.getClickThreshold();
        }
    }

}

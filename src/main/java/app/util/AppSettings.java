/*
 * Holds the app's process-wide preferences and runtime state: mode flags, language, country,
 * theme, rating, device-size class and score helpers. Every field is static, so the singleton
 * instance and any caller share one copy, and setters act app-wide right away. Besides plain
 * getters and setters, it derives display values: formatted ratings, language names, language and
 * country tests, and a DeviceType from the size flags. Scores are computed by two
 * DifficultyFormatter objects, one local and one remote, and getStatText picks between them with
 * useRemoteStats. Per-category answer counts are updated in a shared list under a lock on that
 * list.
 */
package app.util;

import app.quiz.CategoryStats;
import app.quiz.QuestionAttempt;
import app.quiz.ThemeStyle;
import app.quiz.TopicCategory;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AppSettings {

    /**
     * Because the state is static, this instance and getInstance only give callers a handle; any
     * reference reads and writes the same values.
     */
    public static final AppSettings instance = new AppSettings();

    private static boolean isOfflineMode;
    private static boolean isSpecialMode;
    private static boolean isExitConfirm;
    private static boolean isReviewMode;
    private static boolean isCompactMode;
    private static boolean isVibrationOn;
    private static boolean isRecentlyPlayed;
    private static boolean isSessionStart;
    /**
     * Timer, hints, auto-save, animation and visual hints start switched on; every other flag
     * starts false until a setter changes it.
     */
    private static boolean isTimerEnabled = true;
    private static boolean isTabletSize;
    /**
     * Read by AdManager.showInterstitial to block ads and by GameFlow.setupGame to schedule the
     * background question marking.
     */
    private static boolean isBonusRound;
    private static boolean isHintEnabled = true;
    private static boolean isMultiplayer;
    private static boolean isFullscreen;
    private static boolean isCompetitive;
    private static boolean isPracticeMode;
    private static boolean isAutoSave = true;
    private static boolean isNewInstall;
    /**
     * When true, AdManager.showInterstitial returns false and GameFlow.startLevel returns without
     * upgrading.
     */
    private static boolean isLoaded;
    private static boolean isPremium;
    private static boolean isKidsMode;
    private static boolean isAnimationOn = true;
    /**
     * Only loadSoundEffectsSetting writes this, from the system setting; no setter exists.
     */
    private static boolean isSoundEffectsEnabled;
    private static boolean isTrainingMode;
    private static boolean isLandscapeLocked;
    /**
     * Starts false and is set true in AdManager's MobileAds init callback, after which initAds no
     * longer reinitializes the SDK.
     */
    private static boolean isAdEnabled;
    /**
     * These three size flags and isTabletSize are read together by getDeviceType.
     */
    private static boolean isBigTablet;
    private static boolean isTinyPhone;
    private static boolean isSmallPhone;
    private static boolean isAutoAdvance;
    private static boolean isVisualHintsOn = true;
    private static boolean isNightMode;
    private static boolean isFirstRun;
    private static boolean isOnline;
    private static boolean helpShown;
    private static boolean isPrivacyAccepted;
    private static boolean isSyncEnabled;
    private static boolean isSpecialOffer;

    private static boolean isProVersion;

    /**
     * Size class derived by getDeviceType; it is never stored.
     */
    public static enum DeviceType {
        Tablet,
        BigTablet,
        Phone,
        SmallPhone,
        TinyPhone
    }

    /**
     * Three-letter code compared by exact, case-sensitive equality in the is-language tests and
     * getLanguageName, so "ENG" would match none of them.
     */
    private static String language = "eng";
    private static ThemeStyle theme = ThemeStyle.Light;
    /**
     * Starting rating until setUserRating or setUserRatingDouble replaces it.
     */
    private static double userRating = 800.0;
    /**
     * Written by updateScreenDensity from the activity's scaledDensity.
     */
    private static float screenDensity = 1.0f;
    private static int fontSize;
    /**
     * Compared exactly against upper-case two-letter strings such as "US", "CA", "CH", "LI" and
     * "OO"; the empty default matches none of them.
     */
    private static String countryCode = "";
    private static String regionName = "";
    private static int playerCount = 1;
    private static int questionCount;
    private static int answerCount;
    private static int hintCount;
    private static String marketUrl = "market://details?id=com.example.quizPro";
    /**
     * Default width thresholds in pixels; each can be replaced through its setter.
     */
    private static int mediumWidthPx = 800;
    private static int smallWidthPx = 400;
    private static int largeWidthPx = 2500;
    private static String statusText = "";
    private static String userName = "";
    private static String packageName = "com.example.quizPro";
    private static long startTimeMillis;
    /**
     * Chooses the remote score (true, the default) or the local score for getStatText.
     */
    private static boolean useRemoteStats = true;
    private static boolean pendingSync;
    /**
     * Raw list of CategoryStats, null until setQuizItems is called. updateListItem locks on
     * whatever list is current.
     */
    private static List quizItems;
    /**
     * Separate score calculators; updateLocalStats and updateRemoteStats each write to only their
     * own one.
     */
    private static DifficultyFormatter localStats = new DifficultyFormatter();
    private static DifficultyFormatter remoteStats = new DifficultyFormatter();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * The flavour, set at the start from AppUtils.isLightTheme (true for Pro).
     */
    public final boolean isProVersion() {
        return isProVersion;
    }

    public final void setProVersion(boolean value) {
        isProVersion = value;
    }

    /**
     * Nothing in this version switches the demo mode, the touch interceptor or the holder click on.
     */
    public final boolean isDemoMode() {
        return false;
    }

    public final boolean isPendingSync() {
        return pendingSync;
    }

    public final boolean useTouchInterceptor() {
        return false;
    }

    public final boolean isHolderClickEnabled() {
        return false;
    }

    public final boolean isOfflineFlag() {
        return isOfflineMode;
    }

    public final void setOfflineMode(boolean z) {
        isOfflineMode = z;
    }

    public final boolean isExitConfirm() {
        return isExitConfirm;
    }

    public final void setExitConfirm(boolean value) {
        isExitConfirm = value;
    }

    public final boolean isCompactMode() {
        return isCompactMode;
    }

    public final void setCompactMode(boolean value) {
        isCompactMode = value;
    }

    public final boolean isSpecialMode() {
        return isSpecialMode;
    }

    public final void setSpecialMode(boolean value) {
        isSpecialMode = value;
    }

    public final boolean isReviewMode() {
        return isReviewMode;
    }

    public final void setReviewMode(boolean value) {
        isReviewMode = value;
    }

    public final boolean isRecentlyPlayed() {
        return isRecentlyPlayed;
    }

    public final void setRecentlyPlayed(boolean value) {
        isRecentlyPlayed = value;
    }

    public final boolean isSessionStart() {
        return isSessionStart;
    }

    public final void setSessionStart(boolean value) {
        isSessionStart = value;
    }

    public final boolean isTimerEnabled() {
        return isTimerEnabled;
    }

    public final void setTimerEnabled(boolean value) {
        isTimerEnabled = value;
    }

    public final boolean isBonusRound() {
        return isBonusRound;
    }

    public final void setBonusRound(boolean value) {
        isBonusRound = value;
    }

    public final boolean isHintEnabled() {
        return isHintEnabled;
    }

    public final boolean isTabletSize() {
        return isTabletSize;
    }

    public final void setTabletSize(boolean value) {
        isTabletSize = value;
    }

    public final void setHintsEnabled(boolean value) {
        isHintEnabled = value;
    }

    public final boolean isMultiplayer() {
        return isMultiplayer;
    }

    public final void setMultiplayer(boolean value) {
        isMultiplayer = value;
    }

    public final boolean isFullscreen() {
        return isFullscreen;
    }

    public final void setFullscreen(boolean value) {
        isFullscreen = value;
    }

    public final boolean isCompetitive() {
        return isCompetitive;
    }

    public final void setCompetitive(boolean value) {
        isCompetitive = value;
    }

    public final boolean isPracticeMode() {
        return isPracticeMode;
    }

    public final void setPracticeMode(boolean value) {
        isPracticeMode = value;
    }

    public final boolean isAutoSave() {
        return isAutoSave;
    }

    public final void setAutoSave(boolean value) {
        isAutoSave = value;
    }

    public final boolean isNewInstall() {
        return isNewInstall;
    }

    public final boolean isLoaded() {
        return isLoaded;
    }

    public final void setLoaded(boolean value) {
        isLoaded = value;
    }

    public final boolean isPremium() {
        return isPremium;
    }

    public final void setPremium(boolean value) {
        isPremium = value;
    }

    public final boolean isKidsMode() {
        return isKidsMode;
    }

    public final void setKidsMode(boolean value) {
        isKidsMode = value;
    }

    public final boolean isAnimationOn() {
        return isAnimationOn;
    }

    public final void setAnimationOn(boolean value) {
        isAnimationOn = value;
    }

    public final boolean isSoundEffectsEnabled() {
        return isSoundEffectsEnabled;
    }

    public final boolean isTrainingMode() {
        return isTrainingMode;
    }

    public final void setTrainingModeFlag(boolean value) {
        isTrainingMode = value;
    }

    public final boolean isLandscapeLocked() {
        return isLandscapeLocked;
    }

    public final void setLandscapeLocked(boolean value) {
        isLandscapeLocked = value;
    }

    public final boolean isAdEnabled() {
        return isAdEnabled;
    }

    public final void setAdEnabled(boolean value) {
        isAdEnabled = value;
    }

    public final boolean isBigTablet() {
        return isBigTablet;
    }

    public final void setBigTablet(boolean value) {
        isBigTablet = value;
    }

    public final boolean isTinyPhone() {
        return isTinyPhone;
    }

    public final void setTinyPhone(boolean value) {
        isTinyPhone = value;
    }

    public final boolean isSmallPhone() {
        return isSmallPhone;
    }

    public final void setSmallPhone(boolean value) {
        isSmallPhone = value;
    }

    public final boolean isAutoAdvance() {
        return isAutoAdvance;
    }

    public final void setAutoAdvance(boolean value) {
        isAutoAdvance = value;
    }

    public final boolean isVisualHintsOn() {
        return isVisualHintsOn;
    }

    public final void setVisualHintsOn(boolean value) {
        isVisualHintsOn = value;
    }

    public final boolean isNightMode() {
        return isNightMode;
    }

    public final void setNightMode(boolean value) {
        isNightMode = value;
    }

    public final boolean isFirstRun() {
        return isFirstRun;
    }

    public final void setFirstRun(boolean value) {
        isFirstRun = value;
    }

    public final boolean isOnline() {
        return isOnline;
    }

    public final void setOnline(boolean value) {
        isOnline = value;
    }

    public final boolean isPrivacyAccepted() {
        return isPrivacyAccepted;
    }

    public final void setPrivacyAccepted(boolean value) {
        isPrivacyAccepted = value;
    }

    public final boolean isSyncEnabled() {
        return isSyncEnabled;
    }

    public final void setSyncEnabled(boolean value) {
        isSyncEnabled = value;
    }

    public final boolean isSpecialOffer() {
        return isSpecialOffer;
    }

    public final void setSpecialOffer(boolean value) {
        isSpecialOffer = value;
    }

    public final double getUserRating() {
        return userRating;
    }

    public final void setUserRating(double value) {
        userRating = value;
    }

    /**
     * Writes the same field as setUserRating; the two setters behave the same.
     */
    public final void setUserRatingDouble(double value) {
        userRating = value;
    }

    public final int getFontSize() {
        return fontSize;
    }

    public final void setFontSize(int value) {
        fontSize = value;
    }

    public final void setRegionName(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        regionName = value;
    }

    public final int getPlayerCount() {
        return playerCount;
    }

    public final void setPlayerCount(int value) {
        playerCount = value;
    }

    public final int getQuestionCount() {
        return questionCount;
    }

    public final void setQuestionCount(int value) {
        questionCount = value;
    }

    public final int getAnswerCount() {
        return answerCount;
    }

    public final void setAnswerCount(int value) {
        answerCount = value;
    }

    public final int getHintCount() {
        return hintCount;
    }

    public final void setHintCount(int value) {
        hintCount = value;
    }

    public final String getMarketUrl() {
        return marketUrl;
    }

    public final int getMediumWidthPx() {
        return mediumWidthPx;
    }

    public final void setMediumWidthPx(int value) {
        mediumWidthPx = value;
    }

    public final int getSmallWidthPx() {
        return smallWidthPx;
    }

    public final void setSmallWidthPx(int value) {
        smallWidthPx = value;
    }

    public final int getLargeWidthPx() {
        return largeWidthPx;
    }

    public final void setLargeWidthPx(int value) {
        largeWidthPx = value;
    }

    public final String getStatusText() {
        return statusText;
    }

    public final void setStatusText(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        statusText = value;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        userName = value;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final long getStartTimeMillis() {
        return startTimeMillis;
    }

    public final void setStartTimeMillis(long value) {
        startTimeMillis = value;
    }

    public final boolean isUseRemoteStats() {
        return useRemoteStats;
    }

    public final void setUseRemoteStats(boolean value) {
        useRemoteStats = value;
    }

    public final void setPendingSync(boolean value) {
        pendingSync = value;
    }

    public final List getQuizItems() {
        return quizItems;
    }

    public final void setQuizItems(List value) {
        quizItems = value;
    }

    public final DifficultyFormatter getLocalStats() {
        return localStats;
    }

    public final DifficultyFormatter getRemoteStats() {
        return remoteStats;
    }

    public final ThemeStyle getTheme() {
        return theme;
    }

    /**
     * True at start, because the theme defaults to Light.
     */
    public final boolean isLightTheme() {
        return theme == ThemeStyle.Light;
    }

    public final void setTheme(ThemeStyle value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        theme = value;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        language = value;
    }

    /**
     * Ratings above QuestionAttempt's high limit get exactly one decimal in US format with
     * grouping, so 1234.56 becomes "1,234.6". Ratings at or below the limit become whole numbers.
     */
    public final String formatRating(double rating) {
        String formatted;

        // Ratings above the threshold are shown with one decimal place
        if (rating > QuestionAttempt.factory.getHighRatingLimit()) {
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMaximumFractionDigits(1);
            formatter.setMinimumFractionDigits(1);
            formatted = formatter.format(rating);
            Intrinsics.checkNotNullExpressionValue(formatted, "formatter.format(userRating)");
            return formatted;
        }

        // A rating at or below the limit is rounded, so 812.5 gives "813" and 812.4 gives "812".
        formatted = String.valueOf(roundRating(rating));
        return formatted;
    }

    /**
     * Kotlin roundToInt rounds ties toward positive infinity and throws for NaN; values beyond the
     * int range clamp to Int.MIN_VALUE or Int.MAX_VALUE.
     */
    public final int roundRating(double rating) {
        return MathKt.roundToInt(rating);
    }

    public final int getRoundedUserRating() {
        return roundRating(userRating);
    }

    /**
     * scaledDensity includes the user's font-size scaling, not just the screen's pixel density.
     */
    public final void updateScreenDensity(Activity act) {
        Intrinsics.checkNotNullParameter(act, "act");
        screenDensity = act.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A null category name or an unset list makes this a no-op. The name is parsed to a
     * BroadCategory first, and that value is compared with each entry's category.
     */
    public final void updateListItem(String catName, CategoryStats.AnswerType addType) {
        Intrinsics.checkNotNullParameter(addType, "addType");

        if (catName == null) {
            return;
        }

        TopicCategory.BroadCategory category = TopicCategory.helper.parseBroadCategory(catName);

        if (quizItems == null) {
            return;
        }

        Intrinsics.checkNotNull(quizItems);
        // Locks on the list itself, so other code that changes or walks the same list must lock on
        // that object for the iteration to be safe.
        synchronized (quizItems) {
            Iterator iterator = quizItems.iterator();

            while (iterator.hasNext()) {
                CategoryStats stats = (CategoryStats) iterator.next();
                TopicCategory.BroadCategory cat = stats.getCategory();

                if (cat != null && cat.equals(category)) {
                    stats.recordAnswer(addType);
                    // Only the first entry with a matching category is updated; any later
                    // duplicates are left unchanged.
                    break;
                }
            }
        }
    }

    /**
     * Recomputes the local score from the counts and database, then returns it; the remote
     * calculator is untouched.
     */
    public final int updateLocalStats(int questionCount, int answeredCount, boolean countAsAnswered, AppDatabase db) {
        localStats.computeScore(questionCount, answeredCount, countAsAnswered, db);
        return localStats.getScore();
    }

    public final int updateRemoteStats(int questionCount, int answeredCount, boolean countAsAnswered, AppDatabase db) {
        remoteStats.computeScore(questionCount, answeredCount, countAsAnswered, db);
        return remoteStats.getScore();
    }

    /**
     * Returns the score as a decimal string; the remote value is read even when the local one is
     * returned.
     */
    public final String getStatText() {
        String remoteValue = String.valueOf(remoteStats.getScore());
        return useRemoteStats ? remoteValue : String.valueOf(localStats.getScore());
    }

    /**
     * Falls back to "English" for any code not listed, so "por" or an empty string gives
     * "English".
     */
    public final String getLanguageName() {
        String name = "English";
        String code = language;

        // The switch branches on the string's hash, and each case checks equals before naming, so
        // a different code with the same hash still keeps the default.
        switch (code.hashCode()) {
            case 100574:
                if (code.equals("eng")) {
                    name = "English";
                }
                break;
            case 101653:
                if (code.equals("fra")) {
                    name = "Français";
                }
                break;
            case 102228:
                if (code.equals("ger")) {
                    name = "Deutsch";
                }
                break;
            case 104598:
                if (code.equals("ita")) {
                    name = "Italiano";
                }
                break;
            case 113296:
                if (code.equals("rus")) {
                    name = "Русский";
                }
                break;
            case 114084:
                if (code.equals("spa")) {
                    name = "Español";
                }
                break;
        }

        return name;
    }

    /**
     * Uses AppUtils' country code, not this class's countryCode field. It returns false when
     * AppUtils.isNonEmpty rejects that code, and otherwise tests membership in the fixed 20-code
     * list.
     */
    public final boolean isEuZone() {
        AppUtils appUtils = AppUtils.INSTANCE;
        String code = appUtils.getCountryCode();
        if (!appUtils.isNonEmpty(code)) {
            return false;
        }
        String[] euCountries = {"BE", "GR", "LT", "PT", "ES", "LU", "FR", "SI", "HR", "MT", "SK", "DE", "IT", "NL", "FI", "EE", "CY", "AT", "IE", "LV"};
        Intrinsics.checkNotNull(code);
        // Upper-casing with Locale.US makes "de" match "DE" whatever the device locale is.
        String upperCode = code.toUpperCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(upperCode, "this as java.lang.String).toUpperCase(locale)");
        return ArraysKt.contains(euCountries, upperCode);
    }

    /**
     * True for English unless countryCode is exactly "US" or "CA"; an empty country code counts as
     * outside.
     */
    public final boolean isEnglishOutsideNorthAmerica() {
        return isEnglish() && !Intrinsics.areEqual(countryCode, "US") && !Intrinsics.areEqual(countryCode, "CA");
    }

    public final boolean isEnglishOrGerman() {
        return isEnglish() || isGerman();
    }

    public final boolean isPromoActive() {
        return isPortugueseTrialPeriod();
    }

    /**
     * Requires the "por" language and a current clock before the fixed millisecond cutoff. After
     * the cutoff it is false for every language, and so is isPromoActive.
     */
    public final boolean isPortugueseTrialPeriod() {
        return isPortuguese() && System.currentTimeMillis() < 1577833200000L;
    }

    public final boolean isHelpShown() {
        return helpShown;
    }

    public final void setHelpShown(boolean value) {
        helpShown = value;
    }

    public final boolean isVibrationOn() {
        return isVibrationOn;
    }

    public final void setVibrationOnFlag(boolean value) {
        isVibrationOn = value;
    }

    public final void loadSoundEffectsSetting(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Reads the system sound-effects setting, treating a missing value as 0 (off) and any
        // nonzero value as on.
        isSoundEffectsEnabled = Settings.System.getInt(ctx.getContentResolver(), "sound_effects_enabled", 0) != 0;
    }

    public final boolean isEnglish() {
        return Intrinsics.areEqual(language, "eng");
    }

    public final boolean isGerman() {
        return Intrinsics.areEqual(language, "ger");
    }

    /**
     * These combine the German language test with an exact country match, so "ger" with "ch" in
     * lower case gives false.
     */
    public final boolean isGermanSwiss() {
        return isGerman() && Intrinsics.areEqual(countryCode, "CH");
    }

    public final boolean isGermanLiechtenstein() {
        return isGerman() && Intrinsics.areEqual(countryCode, "LI");
    }

    public final boolean isFrench() {
        return Intrinsics.areEqual(language, "fra");
    }

    public final boolean isItalian() {
        return Intrinsics.areEqual(language, "ita");
    }

    public final boolean isRussian() {
        return Intrinsics.areEqual(language, "rus");
    }

    public final boolean isSpanish() {
        return Intrinsics.areEqual(language, "spa");
    }

    public final boolean isPortuguese() {
        return Intrinsics.areEqual(language, "por");
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final void setCountryCode(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        countryCode = value;
    }

    /**
     * True only for the exact string "OO".
     */
    public final boolean isOoRegion() {
        return Intrinsics.areEqual(countryCode, "OO");
    }

    /**
     * On a tablet the phone flags are ignored, and bigTablet picks BigTablet over Tablet.
     * Otherwise tiny beats small, so tiny=true with small=true gives TinyPhone, and neither set
     * gives Phone.
     */
    public final DeviceType getDeviceType() {
        if (!isTabletSize) {
            if (isTinyPhone) {
                return DeviceType.TinyPhone;
            }

            return isSmallPhone ? DeviceType.SmallPhone : DeviceType.Phone;
        }

        return isBigTablet ? DeviceType.BigTablet : DeviceType.Tablet;
    }

}

/*
 * Wraps one SharedPreferences file with a typed getter and setter per setting; each key has its
 * own default, and each write is applied on its own. Small private helpers do the shared work:
 * flag reads booleans that default to false, the put overloads write one value, and since measures
 * milliseconds from a stored timestamp. The staleness and due checks compare that result with
 * MINUTE and DAY. Distributions and lists are kept as delimited strings and parsed again on every
 * read. Weekly challenge values use keys suffixed with the challenge date, so each week keeps its
 * own set.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import drarevik.WeeklyChallenge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.quiz.ThemeStyle;
import app.quiz.TopicCategory;
import com.selnevik.quiz.UI.ChartViews.RatingDistribution;

/**
 * The app's persistent settings, kept in the SharedPreferences file "MyPrefs" (Game reads the
 * language from it under "LANGUAGE"). AppSettings holds the process-wide state; StartupController
 * copies most of these values into it on every start.
 */
public final class SettingsStore {
    /**
     * Milliseconds; DAY works out to 24 × 60 × 60000 = 86,400,000.
     */
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private final SharedPreferences prefs;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    public SettingsStore(Context ctx) { this.prefs = ctx.getSharedPreferences("MyPrefs", 0); }
    private boolean flag(String key) { return prefs.getBoolean(key, false); }
    /**
     * Each put opens its own editor and calls apply(), which updates the in-memory values at once
     * and writes to disk in the background; a read right after a put already sees the new value.
     */
    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    private void put(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    private void put(String key, long value) { prefs.edit().putLong(key, value).apply(); }
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    /**
     * A key never written reads as 0, so since returns the full current epoch time and any check
     * of the form since(key) > limit is true; for example, isMedianStale is true before the first
     * setMedianFetchDate.
     */
    private long since(String key) { return System.currentTimeMillis() - prefs.getLong(key, 0L); }

    /** This week's challenge date: the coming Sunday (today on a Sunday). */
    private static String challengeDate() {
        return WeeklyChallenge.Companion.formatDate(Calendar.getInstance());
    }

    // Pairs {rating or score, count} as "r,c;r,c".
    private int[][] distribution(String key) {
        // An absent or empty value gives a zero-length array rather than null, so a caller can
        // loop over the result without a null check.
        String s = prefs.getString(key, "");
        if (s.isEmpty()) {
            return new int[0][];
        }
        // Example: "1200,35;1250,40" gives {{1200,35},{1250,40}}. Rows are not checked for having
        // two cells, and a non-numeric cell makes Integer.parseInt throw NumberFormatException.
        String[] rows = s.split(";");
        int[][] out = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] cells = rows[i].split(",");
            out[i] = new int[cells.length];
            for (int j = 0; j < cells.length; j++) {
                out[i][j] = Integer.parseInt(cells[j]);
            }
        }
        return out;
    }

    /**
     * Writes the format distribution reads: ';' between rows, chosen by testing sb.length() so no
     * separator leads, and ',' between cells. {{1200,35},{1250,40}} becomes "1200,35;1250,40"; an
     * empty array stores "", which reads back as an empty array.
     */
    private void putDistribution(String key, int[][] data) {
        StringBuilder sb = new StringBuilder();
        for (int[] row : data) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            for (int j = 0; j < row.length; j++) {
                sb.append(j > 0 ? "," : "").append(row[j]);
            }
        }
        put(key, sb.toString());
    }

    // ── Language, country, region (province), theme, server ──────────────────

    public String getLanguage() { return prefs.getString("LANGUAGE", "eng"); }
    public void setLanguage(String value) { put("LANGUAGE", value); }
    public String getCountryIso2() { return prefs.getString("countryIso2", ""); }
    public void setCountryIso2(String value) { put("countryIso2", value); }
    /**
     * Names the country in the device's default locale, not the app configuration's locale that
     * AvatarSource uses; an empty code gives an empty name.
     */
    public String getCountryName() { return new Locale("", getCountryIso2()).getDisplayCountry(); }
    public void setCountryDialogOpened() { put("countryDialogOpened", true); }

    /** The province within the country. */
    public String getRegion() { return prefs.getString("region", ""); }
    public void setRegion(String value) { put("region", value); }

    /**
     * Stored as the enum constant's name, with Light as the default; a stored text that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    public ThemeStyle getTheme() { return ThemeStyle.valueOf(prefs.getString("theme", ThemeStyle.Light.name())); }
    public void setTheme(ThemeStyle value) { put("theme", value.name()); }

    /** The quiz server's address; empty means the hosts written in QuizServerClient. */
    public String getServerAddress() { return prefs.getString("serverAddress", ""); }
    public void setServerAddress(String value) { put("serverAddress", value); }

    // ── User ─────────────────────────────────────────────────────────────────

    public String getUserName() { return prefs.getString("userName", ""); }
    public void setUserName(String value) { put("userName", value); }
    public long getUserId() { return prefs.getLong("userId", 0L); }
    public void setUserId(long value) { put("userId", value); }

    /** The weekly challenge's own user id, made once and kept. */
    public String getUserIdForWeekly() {
        // The empty default means no id has been made yet. The first call creates a random UUID in
        // its 36-character text form and stores it, and every later call returns that same string.
        String id = prefs.getString("userIdForWeekly", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            put("userIdForWeekly", id);
        }
        return id;
    }

    public String getUserGoogleId() { return prefs.getString("userGoogleId", ""); }
    /**
     * Unlike the other strings here, this one defaults to null, so callers get null rather than ""
     * until a type is stored.
     */
    public String getUserType() { return prefs.getString("userType", null); }
    public String getFirebaseMessagingToken() { return prefs.getString("firebaseMessagingToken", ""); }
    public void setFirebaseMessagingToken(String value) { put("firebaseMessagingToken", value); }
    public boolean getUserDataReceivedForPaid() { return flag("userDataReceivedForPaid"); }
    public void setUserDataReceivedForPaid(boolean value) { put("userDataReceivedForPaid", value); }
    public boolean isUserRatingReceived() { return flag("userRatingReceived"); }
    public void setUserRatingReceived() { put("userRatingReceived", true); }

    // ── Friends and matches ──────────────────────────────────────────────────

    public boolean getUseFriends() { return flag("useFriends"); }
    public void setUseFriends(boolean value) { put("useFriends", value); }
    public boolean getPlayLiveMatchesWithFriends() { return flag("playLiveMatchesWithFriends"); }
    public boolean getInvitesSentOut() { return flag("invitesSentOut"); }
    public void setInvitesSentOut(boolean value) { put("invitesSentOut", value); }
    public void setInviteCodeRegistered(boolean value) { put("inviteCodeRegistered", value); }
    public boolean getPingSentWithGoogleId() { return flag("pingSentWithGoogleId"); }
    public void setPingSentWithGoogleId(boolean value) { put("pingSentWithGoogleId", value); }

    /**
     * Until setOfflineMatchesSyncDate stores a value, this returns the fixed timestamp written
     * here, the same default that getLastFetchFromServerDate uses.
     */
    public String getOfflineMatchesSyncDate() {
        return prefs.getString("offlineMatchesSyncDate", "2010-01-01 00:00:00");
    }

    public void setOfflineMatchesSyncDate(String value) { put("offlineMatchesSyncDate", value); }
    /**
     * Stamps the current time, which isQuickSyncDue measures against.
     */
    public void setFriendsSyncTime() { put("friendsSyncTime", System.currentTimeMillis()); }

    /** Friends without a user id are synced again at most once an hour. */
    public boolean isQuickSyncDue() { return since("friendsSyncTime") > 60 * MINUTE; }

    public int getMatchPoints() { return prefs.getInt("matchPoints", 0); }
    public void setMatchPoints(int value) { put("matchPoints", value); }
    /**
     * Read and write are two separate calls. For example, 40 stored plus 15 stores 55; a negative
     * argument lowers the total.
     */
    public void addMatchPoints(int points) { setMatchPoints(getMatchPoints() + points); }
    /**
     * Defaults to true, unlike the flag() settings, which default to false.
     */
    public boolean getShowMatchPointsButton() { return prefs.getBoolean("showMatchPointsButton", true); }
    public void setShowMatchPointsButton(boolean value) { put("showMatchPointsButton", value); }
    public long getLastMaxId() { return prefs.getLong("lastMaxId", 0L); }

    // ── Offline-match options ────────────────────────────────────────────────

    public boolean getUseCatsForOfflineMatches() { return prefs.getBoolean("useCatsForOfflineMatches", true); }
    public void setUseCatsForOfflineMatches(boolean value) { put("useCatsForOfflineMatches", value); }
    public boolean getUseDiffInfoMatches() { return prefs.getBoolean("useDiffInfoMatches", true); }
    public void setUseDiffInfoMatches(boolean value) { put("useDiffInfoMatches", value); }
    /**
     * Defaults to 10 until a count is stored.
     */
    public int getNrOfQuestions() { return prefs.getInt("nrOfQuestions", 10); }
    public void setNrOfQuestions(int value) { put("nrOfQuestions", value); }

    /** The three categories last offered for an offline match, or null. */
    public TopicCategory.BroadCategory[] getLastRandomCategories() {
        // An empty or missing value returns null rather than an empty array.
        String s = prefs.getString("lastRandomCategories", "");
        if (s.isEmpty()) {
            return null;
        }
        // Each comma-separated part must be an exact constant name; any other text makes valueOf
        // throw IllegalArgumentException and the whole read fails.
        String[] names = s.split(",");
        TopicCategory.BroadCategory[] out = new TopicCategory.BroadCategory[names.length];
        for (int i = 0; i < names.length; i++) {
            out[i] = TopicCategory.BroadCategory.valueOf(names[i]);
        }
        return out;
    }

    public void setLastRandomCategories(TopicCategory.BroadCategory[] value) {
        // TextUtils.join writes each element's toString(), which for an enum is its name unless
        // the enum overrides it, and that name is what valueOf in the getter expects. An empty
        // array also stores "" and so reads back as null.
        put("lastRandomCategories", value == null ? "" : TextUtils.join(",", value));
    }

    // ── Game settings (SettingsDialog) ───────────────────────────────────────

    public boolean getRepeatIncorrectQuestions() { return flag("repeatIncorrectQuestions"); }
    public void setRepeatIncorrectQuestions(boolean value) { put("repeatIncorrectQuestions", value); }
    public boolean getStopAfterEach() { return flag("stopAfterEach"); }
    public void setStopAfterEach(boolean value) { put("stopAfterEach", value); }
    public boolean getResetScoreAfterEachLevel() { return flag("resetScoreAfterEachLevel"); }
    public void setResetScoreAfterEachLevel(boolean value) { put("resetScoreAfterEachLevel", value); }
    public boolean getShowNumberPlayedScreen() { return flag("showNumberPlayedScreen"); }
    public void setShowNumberPlayedScreen(boolean value) { put("showNumberPlayedScreen", value); }
    /**
     * Sound and images (608) default to true; every other setting in this group defaults to false
     * through flag().
     */
    public boolean getUseSound() { return prefs.getBoolean("useSound", true); }
    public void setUseSound(boolean value) { put("useSound", value); }
    public boolean getUseProgScore() { return flag("useProgScore"); }
    public void setUseProgScore(boolean value) { put("useProgScore", value); }
    public boolean getUseImages() { return prefs.getBoolean("useImages", true); }
    public void setUseImages(boolean value) { put("useImages", value); }
    public boolean getUseAttributes() { return flag("useAttributes"); }
    public void setUseAttributes(boolean value) { put("useAttributes", value); }
    public boolean isUseAttributesUpdated() { return flag("useAttributesUpdated"); }
    public void setUseAttributesUpdated(boolean value) { put("useAttributesUpdated", value); }

    /** The level ceiling, 1000 or 10000 answers. */
    public int getEndGameLevelCeiling() { return prefs.getInt("endGameLevelCeiling", 1000); }
    public void setEndGameLevelCeiling(int value) { put("endGameLevelCeiling", value); }

    public boolean getUseGameEndCap() { return flag("useGameEndCap"); }
    /**
     * Only switches the cap on; no method in this class switches it off again.
     */
    public void enableGameEndCap() { put("useGameEndCap", true); }
    public boolean isGameEndCapUpdated() { return flag("gameEndCapUpdated"); }
    public void setGameEndCapUpdated() { put("gameEndCapUpdated", true); }
    /**
     * Defaults to true, unlike its neighbours, which default to false.
     */
    public boolean getShowGdpr() { return prefs.getBoolean("showGdpr", true); }
    public boolean getEncrypt() { return flag("encrypt"); }
    public void setEncrypt(boolean value) { put("encrypt", value); }
    public boolean isRatingButtonPressed() { return flag("ratingButtonPressed"); }
    public boolean isLearnHintShown() { return flag("learnHintShown"); }
    public void setLearnHintShown() { put("learnHintShown", true); }
    public boolean getUseReviewApi() { return flag("useReviewApi"); }
    public void setUseReviewApi(boolean value) { put("useReviewApi", value); }
    public void setFeelingsAboutAppShown() { put("feelingsAboutAppShown", true); }
    public void setUseNewEloLeaderBoard2024(boolean value) { put("useNewEloLeaderBoard2024", value); }
    public void setShowResetAllButton(boolean value) { put("showResetAllButton", value); }
    /**
     * Both text sizes read 0 until a size is stored.
     */
    public int getQuestionTextSize() { return prefs.getInt("questionTextSize", 0); }
    public void setQuestionTextSize(int value) { put("questionTextSize", value); }
    public int getAnswerTextSize() { return prefs.getInt("answerTextSize", 0); }
    public void setAnswerTextSize(int value) { put("answerTextSize", value); }

    // ── Counters and times ───────────────────────────────────────────────────

    public int getStartCount() { return prefs.getInt("startCount", 0); }
    /**
     * Read, then write: 4 stored becomes 5.
     */
    public void incrementStartCount() { put("startCount", getStartCount() + 1); }
    /**
     * Overwrites the stamp on every call, so isAppUsedLongEnough measures from the most recent
     * one.
     */
    public void setFirstStartTime() { put("firstStartTime", System.currentTimeMillis()); }

    /** At least a day since the first start (installs from before that time was kept count as long enough). */
    public boolean isAppUsedLongEnough() { return since("firstStartTime") >= DAY; }

    public int getTimesPlayed() { return prefs.getInt("timesPlayed", 0); }
    public void setTimesPlayed(int value) { put("timesPlayed", value); }

    /** Counts one use of the free flavour's help panel and returns the count. */
    public int countHelpUse() {
        // The new count is stored before it is returned, so the first call ever returns 1 and the
        // next returns 2.
        int count = prefs.getInt("helpUseCount", 0) + 1;
        put("helpUseCount", count);
        return count;
    }

    public int getFeedbacksSent() { return prefs.getInt("feedbacksSent", 0); }
    public void incrementFeedbacksSent() { put("feedbacksSent", getFeedbacksSent() + 1); }
    public int getAdCounter() { return prefs.getInt("adCounter", 0); }
    public void incrementAdCounter() { put("adCounter", getAdCounter() + 1); }

    /** Taken each time an interstitial is shown; minutesSinceAd counts from it. */
    public void saveAdCounterSnapshot() { put("adSnapshotTime", System.currentTimeMillis()); }
    /**
     * Whole minutes by integer division: 125,000 ms since the snapshot gives 2. Before any
     * snapshot, the stored 0 makes this the minutes since the epoch, a very large number.
     */
    public long getMinutesSinceAd() { return since("adSnapshotTime") / MINUTE; }

    public void setInterstitialRequestTime() { put("interstitialRequestTime", System.currentTimeMillis()); }
    public void setInterstitialLoadTime() { put("interstitialLoadTime", System.currentTimeMillis()); }
    public long getHighScore() { return prefs.getLong("highScore", 0L); }

    public void setHighScoreIfGreater(long score) {
        // Strictly greater: an equal score writes nothing. After resetHighScore stores 0, any
        // positive score is taken next.
        if (score > getHighScore()) {
            put("highScore", score);
        }
    }

    public void resetHighScore() { put("highScore", 0L); }

    // ── Level and progress ───────────────────────────────────────────────────

    public int getLevel() { return prefs.getInt("level", 1); }
    /**
     * The level reads 1 when never stored, so the first increment stores 2.
     */
    public void incrementLevel() { put("level", getLevel() + 1); }

    /** The intra-level progress score the next logged play carries. */
    public int getScore() { return AppSettings.instance.getRemoteStats().getScore(); }

    /**
     * Reads -1 while no endpoint has been stored.
     */
    public int getFixedLevelEndpoint() { return prefs.getInt("fixedLevelEndpoint", -1); }
    public void setFixedLevelEndpoint(int value) { put("fixedLevelEndpoint", value); }
    public boolean getFixedLevelEndpointSetNew() { return flag("fixedLevelEndpointSetNew"); }
    public void setFixedLevelEndpointSetNew(boolean value) { put("fixedLevelEndpointSetNew", value); }
    public boolean getPendingQuestionsResetDialog() { return flag("pendingQuestionsResetDialog"); }
    public void setPendingQuestionsResetDialog(boolean value) { put("pendingQuestionsResetDialog", value); }
    public boolean getAllQuestionsGoneThroughOnce() { return flag("allQuestionsGoneThroughOnce"); }
    public void setAllQuestionsGoneThroughOnce(boolean value) { put("allQuestionsGoneThroughOnce", value); }
    public boolean getAllQuestionsGoneThroughOnceRepeated() { return flag("allQuestionsGoneThroughOnceRepeated"); }

    public void setAllQuestionsGoneThroughOnceRepeated(boolean value) {
        put("allQuestionsGoneThroughOnceRepeated", value);
    }

    public boolean isOldVersionProgScore() { return flag("oldVersionProgScore"); }
    public void setOldVersionProgScore(boolean value) { put("oldVersionProgScore", value); }
    public void setProgScoreDropSanitized() { put("progScoreDropSanitized", true); }

    // ── Ratings and distributions ────────────────────────────────────────────

    public int[][] getRatingDistribution() { return distribution("ratingDistribution"); }
    public void setRatingDistribution(int[][] value) { putDistribution("ratingDistribution", value); }

    public void loadRatingDistributionDefaults() {
        // Overwrites whatever distribution was stored with the built-in default rows, serialized
        // through putDistribution.
        setRatingDistribution(RatingDistribution.DefaultDistribution.getDefaultData(RatingDistribution.DEFAULT_DISTRIBUTION));
    }

    public int[][] getProgScoreDistribution() { return distribution("progScoreDistribution"); }
    public void setProgScoreDistribution(int[][] value) { putDistribution("progScoreDistribution", value); }
    public int[][] getIntraLevelScoreDistribution() { return distribution("intraLevelScoreDistribution"); }

    public void setIntraLevelScoreDistribution(int[][] value) {
        putDistribution("intraLevelScoreDistribution", value);
    }

    /** No built-in score distributions exist: both stay empty until the server sends them. */
    public void loadProgScoreDefaults() {
        // One editor removes all three keys in a single apply. With progScoreFetchDate gone,
        // since() sees 0, so isProgScoreFetchDue turns true, while both distributions read as
        // empty arrays.
        prefs.edit().remove("progScoreDistribution").remove("intraLevelScoreDistribution")
                .remove("progScoreFetchDate").apply();
    }

    /**
     * Reads 1400 until setMedianRating stores a value.
     */
    public int getMedianRating() { return prefs.getInt("medianRating", 1400); }
    public void setMedianRating(int value) { put("medianRating", value); }
    public void setMedianFetchDate(long value) { put("medianFetchDate", value); }
    /**
     * Strictly more than a day: at exactly 86,400,000 ms the median still counts as fresh.
     */
    public boolean isMedianStale() { return since("medianFetchDate") > DAY; }
    public void setRatingDistributionFetchDate(long value) { put("ratingDistributionFetchDate", value); }
    /**
     * Seven days is 604,800,000 ms; an exact week is still fresh.
     */
    public boolean isWeeklyRatingDistributionStale() { return since("ratingDistributionFetchDate") > 7 * DAY; }
    public void setProgScoreFetchDate(long value) { put("progScoreFetchDate", value); }
    /**
     * Same strict one-day rule as isMedianStale.
     */
    public boolean isProgScoreFetchDue() { return since("progScoreFetchDate") > DAY; }
    /**
     * Both stamps take the current time; nothing in this class reads them back.
     */
    public void saveRatingsUpdateTime() { put("ratingsUpdateTime", System.currentTimeMillis()); }
    public void setRatingsSentTime() { put("ratingsSentTime", System.currentTimeMillis()); }
    public boolean areAllFreshRatingsFetched() { return flag("allFreshRatingsFetched"); }
    public void setAllFreshRatingsFetched(boolean value) { put("allFreshRatingsFetched", value); }
    public boolean areAllFittedRatingsFetched() { return flag("allFittedRatingsFetched"); }
    public void setAllFittedRatingsFetched(boolean value) { put("allFittedRatingsFetched", value); }
    public boolean areRatingsFetchedAfterRegionUpdate() { return flag("ratingsFetchedAfterRegionUpdate"); }
    public void setRatingsFetchedAfterRegionUpdate(boolean value) { put("ratingsFetchedAfterRegionUpdate", value); }
    public void setImagesFetchedOnce(boolean value) { put("imagesFetchedOnce", value); }
    public void setAttributesFetchedOnce(boolean value) { put("attributesFetchedOnce", value); }

    /** The date questions are fetched from; until a fetch stores one, the code's own "from the start" date. */
    public String getLastFetchFromServerDate() {
        // Returns the fixed default written here until setLastFetchFromServerDate stores another
        // value.
        return prefs.getString("lastFetchFromServerDate", "2010-01-01 00:00:00");
    }

    public void setLastFetchFromServerDate(String value) { put("lastFetchFromServerDate", value); }

    // ── Weekly challenge ─────────────────────────────────────────────────────

    /** Stores this week's challenge date (the coming Sunday) as the one played. */
    public void saveDailyChallengeDate() { put("dailyChallengeDate", challengeDate()); }
    /**
     * Reads "" until saveDailyChallengeDate first runs.
     */
    public String getDailyChallengeDate() { return prefs.getString("dailyChallengeDate", ""); }

    /** This week's challenge has not been started yet. */
    public boolean isDailyChallengeDue() { return !challengeDate().equals(getDailyChallengeDate()); }

    /**
     * Whether the weekly challenge data was loaded today. The first call of a day records today and
     * answers false, and the caller then starts the load.
     */
    public boolean isWeeklyChallengeDateToday() {
        // Example: on the first call of a day, with yesterday's date stored, today is written and
        // false is returned; a second call that day finds the match and returns true. The write
        // comes before the load it starts, so this check reports true for the rest of that day
        // whatever the load's outcome.
        String today = AppUtils.INSTANCE.formatNow("yyyy-MM-dd", false);
        if (today.equals(prefs.getString("weeklyDataLoadDate", ""))) {
            return true;
        }
        put("weeklyDataLoadDate", today);
        return false;
    }

    public void setSuperuserWeeklyFetchDate(String value) { put("superuserWeeklyFetchDate", value); }

    /** Nothing in this version locks the cache. */
    public static boolean isCacheLocked() { return false; }

    /**
     * Per-date keys: a challenge date D uses "weeklyDismissed_D", "rank_D" and so on, so a new
     * week starts with every flag false and every count at its default.
     */
    public boolean isWeeklyChallengeDismissed(String date) { return flag("weeklyDismissed_" + date); }
    public void setWeeklyChallengeDismissed(String date) { put("weeklyDismissed_" + date, true); }
    public boolean isMiniFlagSet(String date) { return flag("miniFlag_" + date); }
    public void setMiniFlag(String date) { put("miniFlag_" + date, true); }
    public boolean isResultsPopupShown(String date) { return flag("resultsPopupShown_" + date); }
    public void setResultsPopupShown(String date) { put("resultsPopupShown_" + date, true); }
    public boolean isWeeklyResultFetched(String date) { return flag("weeklyResultFetched_" + date); }
    public void setWeeklyResultFetched(String date) { put("weeklyResultFetched_" + date, true); }
    /**
     * 0 when no rank is stored for the date; nrPlayers below defaults to 0 the same way.
     */
    public int getRank(String date) { return prefs.getInt("rank_" + date, 0); }
    public void setRank(String date, int rank) { put("rank_" + date, rank); }
    public int getNrPlayers(String date) { return prefs.getInt("nrPlayers_" + date, 0); }
    public void setNrPlayers(String date, int count) { put("nrPlayers_" + date, count); }

    /** Below 0 when no result is stored for the date. */
    public int getResultCountSuccess(String date) { return prefs.getInt("resultCountSuccess_" + date, -1); }
    public void setResultCountSuccess(String date, int count) { put("resultCountSuccess_" + date, count); }

    /**
     * The question count and total time read 0 until stored for the date.
     */
    public int getResultQuestionCount(String date) { return prefs.getInt("resultQuestionCount_" + date, 0); }
    public void setResultQuestionCount(String date, int count) { put("resultQuestionCount_" + date, count); }
    public long getResultTotalMillis(String date) { return prefs.getLong("resultTotalMillis_" + date, 0L); }
    public void setResultTotalMillis(String date, long millis) { put("resultTotalMillis_" + date, millis); }

    public List<String> getCompletedWeeklyDates() {
        // An empty value gives a new empty list. Otherwise the split result is copied into a fresh
        // ArrayList, so a caller may add to it without changing what is stored.
        String s = prefs.getString("completedWeeklyDates", "");
        return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    public void addCompletedWeeklyDate(String date) {
        List<String> dates = getCompletedWeeklyDates();
        // A date already present is skipped and nothing is written; new dates are appended, so the
        // stored order is the order of first completion.
        if (!dates.contains(date)) {
            dates.add(date);
            put("completedWeeklyDates", TextUtils.join(",", dates));
        }
    }

    // ── One-time database upgrade flags (GameFlow, StartupController) ────────

    public boolean isEncryptedUpgraded() { return flag("encryptedUpgraded"); }
    /**
     * Each upgrade flag defaults to false, so an upgrade reads as not done until its setter stores
     * true; storing false makes it read as not done again.
     */
    public void setEncryptedUpgraded(boolean value) { put("encryptedUpgraded", value); }
    public boolean isIntraLvlScoreEndUpgraded() { return flag("intraLvlScoreEndUpgraded"); }
    public void setIntraLvlScoreEndUpgraded() { put("intraLvlScoreEndUpgraded", true); }
    public boolean isWasQuestionCorrectUpgraded() { return flag("wasQuestionCorrectUpgraded"); }
    public void setWasQuestionCorrectUpgraded() { put("wasQuestionCorrectUpgraded", true); }
    public boolean isLevelsTableUpgraded() { return flag("levelsTableUpgraded"); }
    /**
     * The getter and setter names differ (isLevelsTableUpgraded, setTableLevelsUpgraded) but share
     * the key "levelsTableUpgraded".
     */
    public void setTableLevelsUpgraded(boolean value) { put("levelsTableUpgraded", value); }
    public boolean isFriendsTableUpgraded() { return flag("friendsTableUpgraded"); }
    /**
     * Same split in naming as the levels pair; both use "friendsTableUpgraded".
     */
    public void setTableFriendsUpgraded(boolean value) { put("friendsTableUpgraded", value); }
    public boolean isPercentUpgraded() { return flag("percentUpgraded"); }
    public void setPercentUpgraded(boolean value) { put("percentUpgraded", value); }
    public void setWasSeenUpgraded(boolean value) { put("wasSeenUpgraded", value); }
    public void setStatusCatModeUpgraded(boolean value) { put("statusCatModeUpgraded", value); }
    public void setQuestionsSheetUpgraded(boolean value) { put("questionsSheetUpgraded", value); }
    public boolean isColumnCheckedUpgraded() { return flag("columnCheckedUpgraded"); }
    public void setColumnCheckedUpgraded(boolean value) { put("columnCheckedUpgraded", value); }
    public boolean isParentLangUpgraded() { return flag("parentLangUpgraded"); }
    public void setParentLangUpgraded(boolean value) { put("parentLangUpgraded", value); }
    /**
     * The key drops the "Is" from the method name: "dbParentLanguageAdded".
     */
    public void setIsdbParentLanguageAdded(boolean value) { put("dbParentLanguageAdded", value); }
    public boolean getFixedProVersionSeen() { return flag("fixedProVersionSeen"); }
    public void setFixedProVersionSeen() { put("fixedProVersionSeen", true); }
    /**
     * The key is "regionUpgraded", not a name taken from the getter, and the setter below uses the
     * same key.
     */
    public boolean isRegionColumnUpgraded() { return flag("regionUpgraded"); }
    public void setRegionUpgraded(boolean value) { put("regionUpgraded", value); }
    public boolean isRegion2Upgraded() { return flag("region2Upgraded"); }
    public void setRegion2Upgraded(boolean value) { put("region2Upgraded", value); }
    public boolean isImgAttribUpgraded() { return flag("imgAttribUpgraded"); }
    public void setImgAttribUpgraded(boolean value) { put("imgAttribUpgraded", value); }
    public boolean isImgTitleQUpgraded() { return flag("imgTitleQUpgraded"); }
    public void setImgTitleQUpgraded(boolean value) { put("imgTitleQUpgraded", value); }
    public boolean isColumnAttributeUpgraded() { return flag("columnAttributeUpgraded"); }
    public void setColumnAttributeUpgraded(boolean value) { put("columnAttributeUpgraded", value); }
    public boolean isLevelUpgraded() { return flag("levelUpgraded"); }
    public void setLevelUpgraded(boolean value) { put("levelUpgraded", value); }
    public boolean isIndicesCreated() { return flag("indicesCreated"); }
    public void setIndicesCreated() { put("indicesCreated", true); }
    public void setWeeklyRetroactiveFixLogged(boolean value) { put("weeklyRetroactiveFixLogged", value); }

    // ── Admin tools (SuperUser package) ──────────────────────────────────────

    /** Questions per weekly challenge: the size CheckWeeklyChallenge sets, a full week for SuperUser and CreateQuestions. */
    public int getWeeklyQuestions() { return prefs.getInt("weeklyQuestions", 20); }
    public void setWeeklyQuestions(int value) { put("weeklyQuestions", value); }
    /**
     * Reads 0 until stored.
     */
    public int getScrapeIndex() { return prefs.getInt("scrapeIndex", 0); }
    public void setScrapeIndex(int value) { put("scrapeIndex", value); }

    /** Questions created (copied into a language, or new English ones) on a day of the year. */
    public int getCreatedCountForDay(String lang, int dayOfYear) { return prefs.getInt("createdCount_" + lang + "_" + dayOfYear, 0); }
    /**
     * The day of the year comes from the device calendar and runs from 1 to 366.
     */
    public int getCreatedCount(String lang) { return getCreatedCountForDay(lang, Calendar.getInstance().get(Calendar.DAY_OF_YEAR)); }
    public void incrementDailyCopyCount(String lang) {
        // Example: lang "eng" on day 45 with 3 stored writes 4 under "createdCount_eng_45". On the
        // next day the key changes, so the count starts again from 0.
        put("createdCount_" + lang + "_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), getCreatedCount(lang) + 1);
    }
    public int getCopiedCount(String lang) { return prefs.getInt("copiedCount_" + lang, 0); }
    /**
     * Unlike the daily count, this key has no day in it, so it keeps growing across days.
     */
    public void incrementCopyCount(String lang) { put("copiedCount_" + lang, getCopiedCount(lang) + 1); }
    public void updateLastCopyDate(String lang) { put("lastCopyDate_" + lang, AppUtils.INSTANCE.formatNow("yyyy-MM-dd", false)); }
    /**
     * Three separate indices per language (creation, skipped, cloud), each 0 until stored.
     */
    public long getCreationIndex(String lang) { return prefs.getLong("creationIndex_" + lang, 0L); }
    public void setCreationIndex(String lang, long value) { put("creationIndex_" + lang, value); }
    public long getSkippedCreationIndex(String lang) { return prefs.getLong("skippedCreationIndex_" + lang, 0L); }
    public void setSkippedCreationIndex(String lang, long value) { put("skippedCreationIndex_" + lang, value); }
    public long getCloudCreationIndex(String lang) { return prefs.getLong("cloudCreationIndex_" + lang, 0L); }
    public void setCloudCreationIndex(String lang, long value) { put("cloudCreationIndex_" + lang, value); }
    public void setGermanFinished(boolean value) { put("germanFinished", value); }
    public void setSpanishFinished(boolean value) { put("spanishFinished", value); }

    /** CreateQuestions' tallies: editor uploads, weekly questions created this week and in all. */
    public void countOpen() { put("openCount", prefs.getInt("openCount", 0) + 1); }
    /**
     * The key part is "<year>_<week of year>" from the device calendar, whose week numbering
     * follows the default locale; each new week reads 0 until counted.
     */
    private static String week() { Calendar c = Calendar.getInstance(); return c.get(Calendar.YEAR) + "_" + c.get(Calendar.WEEK_OF_YEAR); }
    public int getThisWeekCount() { return prefs.getInt("weeklyCreated_" + week(), 0); }
    /**
     * Read, then write under this week's key: 2 becomes 3.
     */
    public void countWeekly() { put("weeklyCreated_" + week(), getThisWeekCount() + 1); }
    /**
     * A running total whose key has no week in it, so it never starts again from 0.
     */
    public void countWeeklyDone() { put("weeklyDoneCount", prefs.getInt("weeklyDoneCount", 0) + 1); }
}

/*
 * Wraps the Play Games client calls around one Activity and a cached signedIn flag. The
 * constructor initializes the SDK and starts an asynchronous authentication check. ensureSignedIn
 * repeats that check, falls back to an interactive sign-in, and updates signedIn either way. Every
 * show, submit and unlock call first tests activity and signedIn, so until one of those checks
 * completes they return false or do nothing.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;

/**
 * The Play Games client of the game (GameLogic.gamesClient): sign-in, achievements and
 * leaderboards. Without an activity, or while signed out, nothing is shown or unlocked.
 */
public final class GamesHelper {
    /**
     * Leaderboard ids passed unchanged to the leaderboard client; each one is used both for
     * showing its board and for submitting to it.
     */
    private static final String LEADERBOARD_RATING = "leaderboard_rating";
    private static final String LEADERBOARD_MATCH_POINTS = "leaderboard_match_points";
    /**
     * Request code handed to startActivityForResult for each Play Games screen shown.
     */
    private static final int REQUEST_UI = 9004;
    private Activity activity;
    private boolean signedIn;

    /**
     * Leaves activity null, so every call except openGames fails or does nothing until
     * ensureSignedIn(Activity, Runnable) supplies one.
     */
    public GamesHelper() {
    }

    public GamesHelper(Activity activity) {
        this.activity = activity;
        PlayGamesSdk.initialize(activity);
        // The SDK is initialized before the first client call. The check's result arrives later on
        // its listener, so signedIn is still false right after construction.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> signedIn = isAuthenticated(task));
    }

    private static boolean isAuthenticated(Task<AuthenticationResult> task) {
        // isSuccessful is tested first because calling getResult on a failed task throws.
        return task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated();
    }

    /** Runs onSignedIn once the player is signed in (signing in if needed), otherwise onFailed. */
    public void ensureSignedIn(Runnable onSignedIn, Runnable onFailed) {
        if (activity == null) {
            if (onFailed != null) onFailed.run();
            return;
        }
        // An interactive sign-in is started only when this check reports no authenticated player.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(check -> {
            if (isAuthenticated(check)) {
                signedIn = true;
                if (onSignedIn != null) onSignedIn.run();
                return;
            }
            PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(result -> {
                signedIn = isAuthenticated(result);
                // A failed sign-in runs onFailed, a successful one runs onSignedIn; either
                // Runnable may be null.
                Runnable next = signedIn ? onSignedIn : onFailed;
                if (next != null) next.run();
            });
        });
    }

    public void ensureSignedIn(Activity activity, Runnable onSignedIn) {
        // Replaces the stored activity, which later show, submit and unlock calls also use.
        // Because onFailed is null here, a failed sign-in runs nothing.
        this.activity = activity;
        ensureSignedIn(onSignedIn, null);
    }

    private boolean showIntent(Task<Intent> intent) {
        if (!signedIn) return false;
        intent.addOnCompleteListener(task -> {
            if (task.isSuccessful()) activity.startActivityForResult(task.getResult(), REQUEST_UI);
        });
        // True means only that the intent was requested; if that request fails, nothing is shown
        // and no error reaches the caller.
        return true;
    }

    public boolean showAchievements() {
        return activity != null && showIntent(PlayGames.getAchievementsClient(activity).getAchievementsIntent());
    }

    public boolean showScoreLeaderboard() {
        return activity != null && showIntent(PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(LEADERBOARD_MATCH_POINTS));
    }

    public boolean showLeaderboardForScore() {
        return activity != null && showIntent(PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(LEADERBOARD_RATING));
    }

    public void submitScore(long rating, long matchPoints) {
        // Both scores are sent together, or neither is.
        if (activity == null || !signedIn) return;
        PlayGames.getLeaderboardsClient(activity).submitScore(LEADERBOARD_RATING, rating);
        PlayGames.getLeaderboardsClient(activity).submitScore(LEADERBOARD_MATCH_POINTS, matchPoints);
    }

    private void unlock(String id) {
        // When signed out or without an activity, the unlock is dropped and nothing records it.
        if (activity != null && signedIn) PlayGames.getAchievementsClient(activity).unlock(id);
    }

    /** The achievement for reaching a level; unlocking it again changes nothing. */
    public void unlockOneTimeAchievement(int level) {
        // Level 3 unlocks the id "achievement_level_3".
        unlock("achievement_level_" + level);
    }

    public void unlockTopPercentAchievement() {
        unlock("achievement_weekly_top_percent");
    }

    public void unlockTopTenAchievement() {
        unlock("achievement_weekly_top_ten");
    }

    public void unlockFirstPlaceAchievement() {
        unlock("achievement_weekly_first_place");
    }

    public void unlockPerfectScoreAchievement() {
        unlock("achievement_weekly_perfect_score");
    }

    /** Opens the Play Games app, or its store page where it is not installed. */
    public void openGames(Activity activity) {
        String pkg = "com.google.android.play.games";
        // getLaunchIntentForPackage returns null when the package has no launch intent, which is
        // what triggers the store-page fallback.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        activity.startActivity(intent);
    }
}

// Stand-in for com.google.android.gms.games.PlayGames: hands out the sign-in, achievements and
// leaderboards clients. The player is signed out unless a test sets signedIn; what the clients
// were asked to do is kept in unlocked and scores for tests to read.
package com.google.android.gms.games;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayGames {
    /** Stand-in only: true once a test signs the player in. */
    public static boolean signedIn;
    /** Stand-in only: the achievement ids unlocked so far. */
    public static final Set<String> unlocked = new LinkedHashSet<>();
    /** Stand-in only: the last score submitted per leaderboard id. */
    public static final Map<String, Long> scores = new LinkedHashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}

/*
 * Holds a player's win and game counts, rating, level and profile strings, with a win percentage
 * derived on demand. setWins and setGames do not keep percentage in step; it changes only when
 * updatePercentage is called after the counts are set.
 */
package app.quiz;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerStats {
    private int games;
    private int wins;
    private int percentage;
    private int level = 1;
    /**
     * Starting rating of 1200 until setRating replaces it.
     */
    private int rating = 1200;
    private String startDate = "2010-01-01 00:00:00";
    private String userName = "xxx";
    private String deviceName = "xxx";
    private long timestamp;

    /**
     * Rounds wins over games to a whole percent, and yields 0 when games is zero or negative.
     * Example: 2 wins in 3 games gives 66.67, rounded to 67.
     */
    public final void updatePercentage() {
        int games1 = games;
        if (games1 <= 0) {
            percentage = 0;
        } else {
            double num = wins * 1.0;
            double dem = games1 * 1.0;
            double k = num / dem * 100;
            percentage = (int) Math.round(k);
        }
    }

    public final int getWins() {
        return wins;
    }

    public final int getPercentage() {
        return percentage;
    }

    public final int getGames() {
        return games;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final int getRating() {
        return rating;
    }

    public final void setStartDate(String startDate) {
        Intrinsics.checkNotNullParameter(startDate, "<set-?>");
        this.startDate = startDate;
    }

    public final void setWins(int wins) {
        this.wins = wins;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setGames(int games) {
        this.games = games;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }
}

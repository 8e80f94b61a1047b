/*
 * Plain holder with a getter and setter per field. getResults and getNrPlayers return the same
 * fields as getStats and getTotalParticipants, under other names.
 */
package app.quiz;

import java.util.ArrayList;

/**
 * The weekly challenge leaderboard from the server: the players' results, the user's rank and the
 * number of participants.
 */
public final class ResultsPayload {
    private ArrayList<PlayerStats2> stats;
    private int rank;
    private int totalParticipants;

    /**
     * Returns the stored list itself, not a copy, and null until setStats is called.
     */
    public final ArrayList<PlayerStats2> getStats() {
        return this.stats;
    }

    public final void setStats(ArrayList<PlayerStats2> stats) {
        this.stats = stats;
    }

    public final ArrayList<PlayerStats2> getResults() {
        return this.stats;
    }

    /**
     * Both rank and totalParticipants are 0 until their setters run.
     */
    public final int getRank() {
        return this.rank;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final int getTotalParticipants() {
        return this.totalParticipants;
    }

    public final void setTotalParticipants(int totalParticipants) {
        this.totalParticipants = totalParticipants;
    }

    public final int getNrPlayers() {
        return this.totalParticipants;
    }
}

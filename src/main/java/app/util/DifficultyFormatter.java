package app.util;

import android.content.Context;

import com.selnevik.quiz.R;

/**
 * A progress score. AppSettings keeps two: localStats, the total progress score, and remoteStats,
 * the score within the current level (set back to 0 at each level end). Each answer moves the
 * score by its result and the question's rating; the Log keeps the score of every answer.
 */
public final class DifficultyFormatter {
    private int score;

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    /**
     * A right answer (plusMinus 1) adds a point, a wrong one (-1) takes one and anything else (0)
     * changes nothing, as AppDatabase.replayProgressScores describes the score.
     */
    public final void computeScore(int plusMinus, int questionRating, boolean categoryMode, AppDatabase db) {
        this.score += plusMinus;
    }

    /**
     * Points brought over from the other edition of the app.
     */
    public final void addProgress(int points) {
        this.score += points;
    }

    /**
     * The score as text, as the other edition reads it back with addProgress.
     */
    public final String serialize() {
        return String.valueOf(this.score);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A question's difficulty for the player: hard when it is rated above the player's
         * rating, easy otherwise, followed by the rating, e.g. "Hard (1650)".
         */
        public static String format(int rating, Context ctx) {
            int label = rating > AppSettings.instance.getRoundedUserRating() ? R.string.Hard : R.string.Easy;
            return ctx.getString(label) + " (" + rating + ")";
        }
    }
}

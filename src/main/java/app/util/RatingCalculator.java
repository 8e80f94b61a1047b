/*
 * Updates an Elo-style rating from one result. The expected score comes from the powers
 * 10^(rating/400) of both sides, and the rating moves by K times the difference between the actual
 * score and that expectation. K depends on the answer count, the rating and three flags, and the
 * last K used is stored in a static field that getKFactor reads.
 */
package app.util;

import app.quiz.QuestionAttempt;

public final class RatingCalculator {
    public static final RatingCalculator INSTANCE = new RatingCalculator();
    private static double kFactor = 20.0d;

    private RatingCalculator() {
    }

    private final double updateRating(double rating, double score, double expected, double k) {
        return rating + (k * (score - expected));
    }

    private final double expectedScore(double ownPower, double opponentPower) {
        return ownPower / (opponentPower + ownPower);
    }

    /**
     * Checks run in order: under 5 answers gives 60, under 15 gives 40, then a rating above 2400
     * gives 10, useLowK gives 10, useMinimalK gives 5, useReducedK gives 10, and otherwise 20.
     * Earlier checks win, so a player with few answers gets 60 whatever the flags say.
     */
    private final double kFactorFor(double rating, int answeredCount, boolean useLowK, boolean useMinimalK, boolean useReducedK) {
        if (answeredCount < 5) {
            return 60.0d;
        }
        if (answeredCount < 15) {
            return 40.0d;
        }
        if (rating > 2400.0d) {
            return 10.0d;
        }
        if (useLowK) {
            return 10.0d;
        }
        if (useMinimalK) {
            return 5.0d;
        }
        return useReducedK ? 10.0d : 20.0d;
    }

    private final double ratingPower(double rating) {
        return Math.pow(10.0d, rating / 400.0d);
    }

    private final double opponentPower(double rating) {
        return Math.pow(10.0d, rating / 400.0d);
    }

    public final double getKFactor() {
        return kFactor;
    }

    public final double calculateRating(double rating, double opponentRating, double score, int answeredCount, boolean useLowK, boolean useMinimalK, boolean useReducedK) {
        double abs = Math.abs(rating - opponentRating);
        // Below the threshold, keep the opponent rating within 400 points of the own rating
        if (rating < QuestionAttempt.factory.getHighRatingLimit() && abs > 400.0d) {
            opponentRating = rating > opponentRating ? rating - 400.0d : rating + 400.0d;
        }
        double kFactorFor = kFactorFor(rating, answeredCount, useLowK, useMinimalK, useReducedK);
        // Stored before use so that getKFactor reports the K from the latest call; this static
        // value is shared by all callers.
        kFactor = kFactorFor;
        AppUtils.INSTANCE.logDebug("fff kFactor " + kFactor);
        // For example, rating 1200 against 1800, when 1200 is below the limit, clamps the opponent
        // to 1600. The powers are 1000 and 10000, so the expected score is 1000/11000, about
        // 0.091, and a score of 1 with K 20 gives about 1218.2.
        return updateRating(rating, score, expectedScore(ratingPower(rating), opponentPower(opponentRating)), kFactorFor);
    }
}

/*
 * Scores one answer to a quiz question and stores it. recordSuccess or recordFailure sets the
 * result, then updateRating runs a fixed order of steps. computeNewRating derives the user's new
 * rating and the question's rating change through RatingCalculator. computeProgressDelta takes the
 * difference, computeSkillChanges pushes the outcome into AppSettings stats, and
 * startBackgroundUpdate saves the attempt on a new thread and calls the listener. These steps
 * share fields, so the order matters: the delta needs newUserRating, and the save needs all of
 * them. The nested Factory rebuilds attempts from stored log rows and loads unsent ones, dropping
 * repeats of the same question text.
 */
package app.quiz;

import android.database.Cursor;

import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.RatingCalculator;
import app.util.SettingsStore;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class QuestionAttempt {
    public static final Factory factory = new Factory((DefaultConstructorMarker) null);
    /**
     * Rating above which formatRatingChange shows the one-decimal progressDelta, and below which
     * computeNewRating forces a move of at least 2 points.
     */
    private static double highRatingLimit = 2400.0;

    private String attemptId = "";
    private int roundNumber;
    private int newScore;
    private int newProgScore;
    private int ratingChange;
    private int questionRating;
    private int solvedSeconds;
    private int attemptCount;
    private double userRating;
    /**
     * Stays -1 until computeNewRating or a setter runs.
     */
    private double newUserRating = (double) -1;
    private double progressDelta;
    /**
     * Replaced by the calculator's K-factor on each computeNewRating, or by the stored value in
     * fromCursor.
     */
    private double kFactor = 20.0;
    private boolean wasSeen;
    private boolean weekly;
    private boolean repeatedIncorrect;
    private QuizQuestion game;
    private QuestionAttempt.AttemptResult result;
    private AppDatabase dbHelper;
    private SettingsStore roundTracker;
    private Function1 listener;
    private String label = "";
    private NumberFormat numberFormat;

    /**
     * True when a question is set and it was seen before or is flagged; passed to calculateRating,
     * and used by startBackgroundUpdate to set attemptCount to 1.
     */
    private final boolean isGameReady() {
        return this.game != null && (game.isWasSeen() || game.isMarkedFlag());
    }

    private final void ensureRating() {
        // Only ratings of 100 or less are replaced. With fewer than 5 answered questions the
        // default 1200 is used. Otherwise the database average is taken, which needs dbHelper to
        // be non-null, and an average of 400 or less is lifted to 400 plus a random offset.
        if (this.userRating <= 100.0) {
            if (AppSettings.instance.getQuestionCount() < 5) {
                this.userRating = 1200.0;
            } else {
                Intrinsics.checkNotNull(this.dbHelper);
                this.userRating = this.dbHelper.averageUserRatingLast();
                if (this.userRating <= 400.0) {
                    this.userRating = 400.0 + (double) AppUtils.INSTANCE.randomInRange(0, 50);
                }
            }
        }

    }

    private final void startBackgroundUpdate() {
        // Otherwise attemptCount keeps its earlier value.
        if (this.isGameReady()) {
            this.attemptCount = 1;
        }

        (new Thread(() -> {
            runBackgroundUpdate(this);
        })).start();
    }

    // Saves the attempt and notifies the listener once the database is available.
    private static final void runBackgroundUpdate(QuestionAttempt attempt) {
        SettingsStore tracker = attempt.roundTracker;
        // newScore is read on the background thread, from the tracker's score, or 0 when there is
        // no tracker.
        attempt.newScore = tracker != null ? tracker.getScore() : 0;
        AppDatabase db = attempt.dbHelper;
        // With no database or a closed one, nothing is saved and the listener is not called.
        if (db != null && db.isOpen()) {
            Intrinsics.checkNotNull(attempt.dbHelper);
            attempt.dbHelper.insertPlay(attempt);
            Function1 callback = attempt.listener;
            if (callback != null) {
                // The listener receives null, not the attempt.
                callback.invoke(null);
            }
        }
    }

    /**
     * repeatedIncorrect mirrors the question's marked flag and wasSeen its seen state; the second
     * checkNotNull fails when no question is set.
     */
    private final void refreshFlags() {
        boolean flag = false;
        if (this.game != null) {
            Intrinsics.checkNotNull(this.game);
            if (game.isMarkedFlag()) {
                flag = true;
            }
        }

        this.repeatedIncorrect = flag;
        Intrinsics.checkNotNull(this.game);
        this.wasSeen = game.isWasSeen();
    }

    public static final double getHighRatingLimit() {
        return highRatingLimit;
    }

    public final void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    /**
     * Both record methods return newUserRating after the whole update chain has run, while the
     * save may still be pending on its thread.
     */
    public final double recordFailure(GameLogic logic) {
        Intrinsics.checkNotNullParameter(logic, "logic");
        this.result = QuestionAttempt.AttemptResult.FAIL;
        this.updateRating(logic);
        return this.newUserRating;
    }

    private final void updateRating(GameLogic logic) {
        this.computeNewRating(logic.getGameMode());
        this.computeProgressDelta();
        this.computeSkillChanges(logic.getGameMode());
        this.startBackgroundUpdate();
    }

    public final void computeSkillChanges(GameLogic.GameMode mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        int outcome;
        // Maps the result to 1 or -1, or to 0 when no result has been set.
        if (this.result == QuestionAttempt.AttemptResult.FAIL) {
            outcome = -1;
        } else if (this.result == QuestionAttempt.AttemptResult.SUCCESS) {
            outcome = 1;
        } else {
            outcome = 0;
        }

        this.refreshFlags();
        // Flagged questions leave local and remote stats, newProgScore and roundNumber untouched.
        if (this.game != null && !game.isMarkedFlag()) {
            AppSettings settings = AppSettings.instance;
            boolean onCategoriesMode = mode == GameLogic.GameMode.Category;
            // newProgScore takes the value returned by the local stats update; the remote update's
            // return value is not used.
            this.newProgScore = settings.updateLocalStats(outcome, game.getRating(), onCategoriesMode, this.dbHelper);
            settings.updateRemoteStats(outcome, game.getRating(), onCategoriesMode, this.dbHelper);
            // The round number is the level the answer counts for (the Log's level column).
            this.roundNumber = settings.getPlayerCount();
        }
    }

    public final int getNewScore() {
        return this.newScore;
    }

    public final void setNewScore(int newScore) {
        this.newScore = newScore;
    }

    public final double getKFactor() {
        return this.kFactor;
    }

    public final void setKFactor(double kFactor) {
        this.kFactor = kFactor;
    }

    public final double getNewUserRating() {
        return this.newUserRating;
    }

    public final int getQuestionRating() {
        return this.questionRating;
    }

    public final double getUserRating() {
        return this.userRating;
    }

    public final void setNewUserRating(double newUserRating) {
        this.newUserRating = newUserRating;
    }

    public final void setQuestionRating(int questionRating) {
        this.questionRating = questionRating;
    }

    /**
     * Score given to the calculator: 0.0 only for failure, 1.0 for success and also when result is
     * unset.
     */
    private final double getSuccessWeight() {
        return this.result == QuestionAttempt.AttemptResult.FAIL ? 0.0 : 1.0;
    }

    /**
     * The question's score is the complement of the user's, so the question gains when the user
     * fails.
     */
    private final double getFailureWeight() {
        return 1.0 - this.getSuccessWeight();
    }

    public final void computeNewRating(GameLogic.GameMode mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        // ensureRating and refreshFlags run first so that userRating and the seen and repeated
        // flags are current before the calculator call.
        this.ensureRating();
        this.refreshFlags();
        boolean onCategoriesMode = mode == GameLogic.GameMode.Category;
        boolean skipped = this.game != null && game.isSkipped();
        RatingCalculator calculator = RatingCalculator.INSTANCE;
        double oldRating = this.userRating;
        double opponentRating = (double) this.questionRating;
        double score = this.getSuccessWeight();
        AppSettings settings = AppSettings.instance;
        int questionCount = settings.getQuestionCount();
        this.newUserRating = calculator.calculateRating(oldRating, opponentRating, score, questionCount, this.isGameReady(), onCategoriesMode, skipped);
        // The K-factor is read right after the user's rating call, before the question's rating
        // call below.
        this.kFactor = calculator.getKFactor();
        double computedRating = this.newUserRating;
        // below the high rating limit every answer moves the rating by at least 2 points
        if (computedRating < highRatingLimit) {
            // Example: from 1500, a success computed as 1501 becomes 1502, and a failure computed
            // as 1499.5 becomes 1498; a result left unset gets no minimum.
            if (this.result == QuestionAttempt.AttemptResult.SUCCESS) {
                if (computedRating - 2.0 < this.userRating) {
                    this.newUserRating = this.userRating + 2.0;
                }
            } else if (this.result == QuestionAttempt.AttemptResult.FAIL && computedRating + 2.0 > this.userRating) {
                this.newUserRating = this.userRating - (double)2;
            }
        }

        // The repeated-question rule takes the change after the 2-point minimum. Example: a
        // failure from 1500 computed at 1480 gives a diff of -20, halved to -10, minus the penalty
        // of 5, ending at 1485.
        if (this.repeatedIncorrect) {
            computedRating = this.newUserRating;
            oldRating = this.userRating;
            this.newUserRating = this.computeSeenDiff(computedRating - oldRating, this.result, oldRating, 5);
        } else if (this.wasSeen && this.game != null && game.isSkipped()) {
            if (this.result == QuestionAttempt.AttemptResult.SUCCESS) {
                this.newUserRating = this.userRating;
            } else if (this.result == QuestionAttempt.AttemptResult.FAIL) {
                this.newUserRating = this.userRating - 3.0;
            }
        }

        // This floor of 200 is applied last, so it overrides every earlier rule; lower values are
        // reset to 200 plus a small random offset.
        if (this.newUserRating < 200.0) {
            this.newUserRating = 200.0 + (double) AppUtils.INSTANCE.randomInRange(0, 10);
        }

        // The question is rated against the user's old rating with the inverted score and all
        // three flags false. ratingChange is that change rounded to a whole number, and
        // questionRating itself is left unchanged.
        double newQuestionRating = calculator.calculateRating(this.questionRating, this.userRating, this.getFailureWeight(), settings.getQuestionCount(), false, false, false);
        int intVal = kotlin.math.MathKt.roundToInt(newQuestionRating - (double)this.questionRating);
        this.ratingChange = intVal;
    }

    // Halves the rating change for an already seen question; a failure costs an extra penalty and always lowers the rating.
    private final double computeSeenDiff(double diff, QuestionAttempt.AttemptResult result, double baseRating, int penalty) {
        AppUtils.INSTANCE.logDebug("||||||||WAS SEEN||||| diff: " + diff);
        // roundToInt rounds halves up, so a diff of -5 halves to -2.5 and becomes -2. Example on
        // failure: a diff of +12 halves to 6, minus 5 gives 1, which is then set to -1.
        double newDiff = kotlin.math.MathKt.roundToInt(diff / 2.0);
        if (result == QuestionAttempt.AttemptResult.FAIL) {
            newDiff -= (double) penalty;
            if (newDiff >= 0.0) {
                newDiff = (double) -1;
            }
        }

        AppUtils.INSTANCE.logDebug("||||||||WAS SEEN||||| newDiff: " + newDiff);
        return baseRating + newDiff;
    }

    public final void computeProgressDelta() {
        // Called after computeNewRating during updates, and from fromCursor on stored values;
        // formatRatingChange reads the result above the high rating limit.
        this.progressDelta = this.newUserRating - this.userRating;
    }

    public final int getNewProgScore() {
        return this.newProgScore;
    }

    public final void setNewProgScore(int newProgScore) {
        this.newProgScore = newProgScore;
    }

    /**
     * Runs the same chain as recordFailure with a success result.
     */
    public final double recordSuccess(GameLogic logic) {
        Intrinsics.checkNotNullParameter(logic, "logic");
        this.result = QuestionAttempt.AttemptResult.SUCCESS;
        this.updateRating(logic);
        return this.newUserRating;
    }

    public final QuizQuestion getGame() {
        return this.game;
    }

    public final int getRatingChange() {
        return this.ratingChange;
    }

    public final String formatRatingChange() {
        // Both ratings are rounded before subtracting, so a move from 1500.4 to 1498.6 shows -1
        // rather than -1.8, and zero gets a plus sign. Above the limit the exact delta is shown
        // with one decimal instead, for example +4.0.
        int adjustment = kotlin.math.MathKt.roundToInt(this.newUserRating) - kotlin.math.MathKt.roundToInt(this.userRating);
        String prefix = adjustment < 0 ? "" : "+";
        if (this.newUserRating > highRatingLimit) {
            NumberFormat formatter = this.numberFormat;
            Intrinsics.checkNotNull(formatter);
            prefix = (this.progressDelta < 0.0 ? "" : "+") + formatter.format(this.progressDelta);
        } else {
            prefix = prefix + adjustment;
        }

        return prefix;
    }

    public final boolean isRepeatedIncorrect() {
        return this.repeatedIncorrect;
    }

    public final void setGame(QuizQuestion game) {
        this.game = game;
    }

    public final void setRatingChange(int ratingChange) {
        this.ratingChange = ratingChange;
    }

    public final void setRepeatedIncorrect(boolean repeatedIncorrect) {
        this.repeatedIncorrect = repeatedIncorrect;
    }

    public final QuestionAttempt.AttemptResult getResult() {
        return this.result;
    }

    public final void setResult(QuestionAttempt.AttemptResult result) {
        this.result = result;
    }

    public final String getAttemptId() {
        return this.attemptId;
    }

    public final int getAttemptCount() {
        return this.attemptCount;
    }

    public final int getRoundNumber() {
        return this.roundNumber;
    }

    public final void setAttemptId(String attemptId) {
        Intrinsics.checkNotNullParameter(attemptId, "<set-?>");
        this.attemptId = attemptId;
    }

    public final void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public final int getSolvedSeconds() {
        return this.solvedSeconds;
    }

    public final void setSolvedSeconds(int solvedSeconds) {
        this.solvedSeconds = solvedSeconds;
    }

    public final void setUserRating(double userRating) {
        this.userRating = userRating;
    }

    public final boolean isWasSeen() {
        return this.wasSeen;
    }

    public final void setWasSeen(boolean wasSeen) {
        this.wasSeen = wasSeen;
    }

    /**
     * Without a question, a new QuizQuestion with cloud id -1 is created and attemptCount is set
     * to 1. A question rating of 0 is read as 1400. Only the full constructor calls this; the
     * no-argument constructor leaves both ratings to later setters.
     */
    public final void initGame() {
        if (this.game == null) {
            this.game = new QuizQuestion();
            Intrinsics.checkNotNull(this.game);
            game.setCloudId(-1L);
            this.attemptCount = 1;
        }

        Intrinsics.checkNotNull(this.game);
        this.questionRating = game.getRating();
        if (game.getRating() == 0) {
            this.questionRating = 1400;
        }

        this.ensureRating();
    }

    public final void setWeekly(boolean weekly) {
        this.weekly = weekly;
    }

    /**
     * Fixes the formatter to US locale with exactly one decimal, then calls initGame, which may
     * replace a rating of 100 or less and so may need dbHelper.
     */
    public QuestionAttempt(QuizQuestion game, double userRating, AppDatabase dbHelper, SettingsStore roundTracker, Function1 listener) {
        this.game = game;
        this.dbHelper = dbHelper;
        this.roundTracker = roundTracker;
        this.userRating = userRating;
        this.listener = listener;
        this.numberFormat = NumberFormat.getInstance(Locale.US);
        Intrinsics.checkNotNull(this.numberFormat);
        this.numberFormat.setMaximumFractionDigits(1);
        Intrinsics.checkNotNull(this.numberFormat);
        this.numberFormat.setMinimumFractionDigits(1);
        this.initGame();
    }

    /**
     * Used by fromCursor, which fills every field through setters; no initGame or rating default
     * is applied.
     */
    public QuestionAttempt() {
        this.numberFormat = NumberFormat.getInstance(Locale.US);
        Intrinsics.checkNotNull(this.numberFormat);
        this.numberFormat.setMaximumFractionDigits(1);
        Intrinsics.checkNotNull(this.numberFormat);
        this.numberFormat.setMinimumFractionDigits(1);
    }

    public static enum AttemptResult {
        SUCCESS,
        FAIL;
    }

    public static final class Factory {
        private Factory() {
        }

        public final double getHighRatingLimit() {
            return QuestionAttempt.getHighRatingLimit();
        }

        /**
         * Empty strings and names that match no AttemptResult constant both fall back to SUCCESS;
         * in the second case valueOf throws and the trace is printed.
         */
        private final QuestionAttempt.AttemptResult parseResult(String raw) {
            if (AppUtils.INSTANCE.isNonEmpty(raw)) {
                try {
                    return QuestionAttempt.AttemptResult.valueOf(raw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return QuestionAttempt.AttemptResult.SUCCESS;
        }

        /**
         * Reads the cursor's current row without moving it. The question is looked up by
         * question_id and may be null, and progressDelta is recomputed from the stored old and new
         * ratings. Each flag column is stored as an int and converted through isOne. Missing
         * columns make getColumnIndexOrThrow throw.
         */
        public final QuestionAttempt fromCursor(Cursor c, AppDatabase mDbHelper) {
            Intrinsics.checkNotNullParameter(c, "c");
            Intrinsics.checkNotNullParameter(mDbHelper, "mDbHelper");
            QuestionAttempt attempt = new QuestionAttempt();
            String rid = c.getString(c.getColumnIndexOrThrow("_id"));
            Intrinsics.checkNotNullExpressionValue(rid, "c.getString(c.getColumnI\u2026OrThrow(DBAdapter.ROWID))");
            attempt.setAttemptId(rid);
            long qid = c.getLong(c.getColumnIndexOrThrow("question_id"));
            attempt.setGame(mDbHelper.questionByCloudId(qid));
            attempt.setUserRating(c.getDouble(c.getColumnIndexOrThrow("oldUserRating")));
            attempt.setNewUserRating(c.getDouble(c.getColumnIndexOrThrow("newUserRating")));
            attempt.setNewProgScore(c.getInt(c.getColumnIndexOrThrow("newProgScore")));
            attempt.computeProgressDelta();
            attempt.setQuestionRating(c.getInt(c.getColumnIndexOrThrow("oldQuestionRating")));
            attempt.setRatingChange(c.getInt(c.getColumnIndexOrThrow("qRatingChange")));
            attempt.setSolvedSeconds(c.getInt(c.getColumnIndexOrThrow("solvedSeconds")));
            int kIdx = c.getColumnIndexOrThrow("kfactor");
            if (kIdx >= 0) {
                c.getType(kIdx);
                double kFactorValue = c.getDouble(c.getColumnIndexOrThrow("kfactor"));
                attempt.setKFactor(kFactorValue);
            }

            kIdx = c.getColumnIndexOrThrow("repeatedIncorrectd");
            int raw = c.getInt(kIdx);
            boolean flag = AppUtils.INSTANCE.isOne(raw);
            attempt.setRepeatedIncorrect(flag);
            kIdx = c.getColumnIndexOrThrow("wasSeen");
            raw = c.getInt(kIdx);
            flag = AppUtils.INSTANCE.isOne(raw);
            attempt.setWasSeen(flag);
            kIdx = c.getColumnIndexOrThrow("isWeekly");
            raw = c.getInt(kIdx);
            flag = AppUtils.INSTANCE.isOne(raw);
            attempt.setWeekly(flag);
            String resultRaw = c.getString(c.getColumnIndexOrThrow("result"));
            Intrinsics.checkNotNullExpressionValue(resultRaw, "result");
            QuestionAttempt.AttemptResult parsedResult = this.parseResult(resultRaw);
            attempt.setResult(parsedResult);
            return attempt;
        }

        /**
         * Walks the cursor from its current position to the end and closes it; a null cursor
         * yields an empty list. An attempt is kept only if its question exists, has non-empty text
         * and has the same text as no earlier kept attempt, so the first row per question wins.
         */
        public final List loadAll(AppDatabase dbHelper) {
            Intrinsics.checkNotNullParameter(dbHelper, "dbHelper");
            ArrayList list = new ArrayList();
            Cursor c = dbHelper.unsentLogs("500");
            if (c != null) {
                while (!c.isAfterLast()) {
                    QuestionAttempt item = this.fromCursor(c, dbHelper);
                    if (item.getGame() != null && item.getGame() != null) {
                        QuizQuestion itemGame = item.getGame();
                        Intrinsics.checkNotNull(itemGame);
                        boolean hasQuestion = AppUtils.INSTANCE.isNonEmpty(itemGame.getQuestion());
                        if (hasQuestion && !this.hasDuplicateGame(item, (List)list)) {
                            list.add(item);
                        }
                    }

                    c.moveToNext();
                }

                c.close();
            }

            return (List)list;
        }

        /**
         * Returns true as soon as an entry in source has a question with non-empty text equal to
         * the target's. The target must have a question, which loadAll checks first.
         */
        private final boolean hasDuplicateGame(QuestionAttempt target, List source) {
            Iterator iterator = source.iterator();

            QuestionAttempt other;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                other = (QuestionAttempt)iterator.next();
            } while(other.getGame() == null || other.getGame() == null || !AppUtils.INSTANCE.isNonEmpty(other.getGame().getQuestion()) || !Intrinsics.areEqual(other.getGame().getQuestion(), target.getGame().getQuestion()));

            return true;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

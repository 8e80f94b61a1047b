/*
 * Tracks a two-player match: the player's rating, the opponent, and a list of Submission answers
 * with a running count of correct ones. Answers arrive by two routes. addAnswer parses the
 * opponent's slash-separated answer string and records at most one new entry. recordQuestion
 * generates a verdict for a question from the player's rating band and a random seed. Both routes
 * append to the same list and call countCorrect, so answer count and correct count move together
 * until clearAnswers or reset, which each clear only one of the two.
 */
package app.quiz;

import app.util.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class MatchSession {
    public static final MatchSession.Factory factory = new MatchSession.Factory((DefaultConstructorMarker) null);
    /**
     * Default rating; recordQuestion chooses its verdict band from this value, so 1200 falls in
     * the 1000 to 1400 band.
     */
    private int rating = 1200;
    private String playerId = "";
    private int correctCount;
    private String opponentId = "";
    private String opponentName = "";
    private String gameCode = "";
    private List answers = (List) (new ArrayList());
    private boolean finished;
    private MatchSession.AuthType authType;

    /**
     * Returns true only when the string holds more non-empty items than answers already held. The
     * string is taken as the full history, so only its last item is parsed and recorded, even when
     * several items are new. Example: "a/b/ /c" gives items a, b, c; with two answers held, c is
     * recorded and true is returned. The result is true even if parseSubmission yields null and
     * nothing is added.
     */
    public final boolean addAnswer(String opponent_answers) {
        Intrinsics.checkNotNullParameter(opponent_answers, "opponent_answers");
        AppUtils.INSTANCE.logDebug("xxx addAnswer: " + opponent_answers);
        if (!AppUtils.INSTANCE.isNonEmpty(opponent_answers)) {
            AppUtils.INSTANCE.logDebug("xxx addAnswer: IS NOT OK RETURN " + "false");
            return false;
        } else {
            int answerCount = this.getAnswerCount();
            List items = (List) (new ArrayList());

            for (String item : (Iterable<String>) StringsKt.split(opponent_answers, new String[]{"/"}, false, 0)) {
                // items are trimmed of their surrounding whitespace
                item = StringsKt.trim((CharSequence) item).toString();
                if (item.length() > 0) {
                    items.add(item);
                }
            }

            int length = items.size();
            AppUtils.INSTANCE.logDebug("xxx items LENGTH: " + length);
            // Equal counts and a shorter string both return false without changes; only the log
            // message differs.
            if (answerCount == length) {
                AppUtils.INSTANCE.logDebug("xxx addAnswer: NO new answers in the string");
                return false;
            } else if (length <= answerCount) {
                return false;
            } else {
                AppUtils.INSTANCE.logDebug("xxx addAnswer: " + "New answer available");
                Object lastItem = items.get(length - 1);
                Intrinsics.checkNotNullExpressionValue(lastItem, "items.get(length - 1)");
                String answer = (String) lastItem;
                AppUtils.INSTANCE.logDebug("xxx addAnswer answer: " + answer);
                this.recordAnswer(answer);
                return true;
            }
        }
    }

    public final void recordQuestion(QuizQuestion game) {
        Submission answer = new Submission();
        // The seed is used directly as an index into Submission.Verdict.values(), both here and in
        // pickOutcome.
        int outcomeSeed = AppUtils.INSTANCE.randomInRange(0, 3);
        Intrinsics.checkNotNull(game);
        answer.setCloudId(game.getCloudId());
        // Bands by the player's rating: above 1800, above 1400 up to 1800, below 1000, and 1000 to
        // 1400. Example: a rating of 1500 uses threshold 1150 and ceiling 1400.
        if (this.rating > 1800) {
            answer.setVerdict(this.pickOutcome(game, 1300, 1600, outcomeSeed));
        } else if (this.rating > 1400) {
            answer.setVerdict(this.pickOutcome(game, 1150, 1400, outcomeSeed));
        } else if (this.rating < 1000) {
            // Below 1000 there is no pickOutcome call: questions rated under 800 are always
            // Correct, and others take the verdict at the seed index.
            if (game.getRating() < 800) {
                answer.setVerdict(Submission.Verdict.Correct);
            } else {
                answer.setVerdict(Submission.Verdict.values()[outcomeSeed]);
            }
        } else {
            answer.setVerdict(this.pickOutcome(game, 950, 1200, outcomeSeed));
        }

        this.answers.add(answer);
        this.countCorrect(answer.getVerdict());
    }

    /**
     * A question rating below threshold gives Correct. From threshold up to just under ceiling,
     * seeds 1 and 2 give Correct and other seeds give the verdict at that index. At or above
     * ceiling, only seed 1 forces Correct. Example with 1150/1400: a question rated 1300 and seed
     * 0 returns values()[0].
     */
    private final Submission.Verdict pickOutcome(QuizQuestion game, int threshold, int ceiling, int outcomeSeed) {
        if (game.getRating() < ceiling) {
            return game.getRating() >= threshold ? (outcomeSeed != 1 && outcomeSeed != 2 ? Submission.Verdict.values()[outcomeSeed] : Submission.Verdict.Correct) : Submission.Verdict.Correct;
        } else {
            return outcomeSeed == 1 ? Submission.Verdict.Correct : Submission.Verdict.values()[outcomeSeed];
        }
    }

    public final int getAnswerCount() {
        return this.answers.size();
    }

    public final String getPlayerId() {
        return this.playerId;
    }

    /**
     * Returns null when no answers are held.
     */
    public final Submission getLastAnswer() {
        return this.answers.size() == 0 ? null : (Submission) this.answers.get(this.answers.size() - 1);
    }

    public final String getOpponentId() {
        return this.opponentId;
    }

    public final String getOpponentName() {
        return this.opponentName;
    }

    /**
     * Adds and counts the submission only when parseSubmission returns non-null; otherwise the
     * list is unchanged.
     */
    private final void recordAnswer(String answer) {
        Submission ans = Submission.factory.parseSubmission(answer);
        if (ans != null) {
            AppUtils.INSTANCE.logDebug("xxx setANswer: " + ans);
            this.answers.add(ans);
            this.countCorrect(ans.getVerdict());
        } else {
            AppUtils.INSTANCE.logDebug("xxx setANswer: answer IS NULL");
        }

    }

    private final void countCorrect(Submission.Verdict verdict) {
        if (verdict == Submission.Verdict.Correct) {
            ++this.correctCount;
        }
    }

    public final int getCorrectCount() {
        return this.correctCount;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Replaces the list but leaves correctCount, so a fresh start needs reset as well.
     */
    public final void clearAnswers() {
        this.answers = (List) (new ArrayList());
    }

    public final void reset() {
        this.correctCount = 0;
        this.finished = false;
    }

    public final void setPlayerId(String playerId) {
        Intrinsics.checkNotNullParameter(playerId, "<set-?>");
        this.playerId = playerId;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final void setGameCode(String gameCode) {
        Intrinsics.checkNotNullParameter(gameCode, "<set-?>");
        this.gameCode = gameCode;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setOpponentId(String opponentId) {
        Intrinsics.checkNotNullParameter(opponentId, "<set-?>");
        this.opponentId = opponentId;
    }

    public final void setOpponentName(String opponentName) {
        Intrinsics.checkNotNullParameter(opponentName, "<set-?>");
        this.opponentName = opponentName;
    }

    /**
     * Only the exact strings "local" and "Google" change the type; null and any other value keep
     * the current one, which the constructor sets to Local.
     */
    public final void setAuthType(String type) {
        if (type != null) {
            if (Intrinsics.areEqual(type, "local")) {
                this.authType = MatchSession.AuthType.Local;
            }

            if (Intrinsics.areEqual(type, "Google")) {
                this.authType = MatchSession.AuthType.Google;
            }

        }
    }

    public MatchSession() {
        this.authType = MatchSession.AuthType.Local;
    }

    public static enum AuthType {
        Local,
        Google;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

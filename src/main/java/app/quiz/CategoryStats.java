/*
 * Aggregated answer counts for one BroadCategory, filled either through the setters by
 * CategoryScore.sumByCategory or one answer at a time through recordAnswer, and read back as raw
 * counts or as a rounded percentage.
 */
package app.quiz;

import app.quiz.TopicCategory.BroadCategory;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryStats {

    public static final StatsCompanion companion = new StatsCompanion(null);
    private BroadCategory category;
    private int correct;
    private int wrong;
    private int total;

    public enum AnswerType {
        Correct, Wrong, Total
    }

    /**
     * Total bumps only total; Wrong or Correct bumps wrong only while wrong is below total, and
     * Correct also bumps correct, so recordAnswer never raises wrong past total.
     */
    public final void recordAnswer(final AnswerType addType) {
        Intrinsics.checkNotNullParameter(addType, "addType");
        if (addType == AnswerType.Total) {
            total++;
            return;
        }
        if (total > wrong) {
            wrong++;
        }
        if (addType == AnswerType.Correct) {
            correct++;
        }
    }

    public final BroadCategory getCategory() {
        return this.category;
    }

    public final int getCorrect() {
        return this.correct;
    }

    public final int getWrong() {
        return this.wrong;
    }

    public final int getTotal() {
        return this.total;
    }

    /**
     * Divides correct by wrong, so correct 3 and wrong 4 return 75; a wrong of 0 or less returns 0
     * instead of dividing.
     */
    public final int getCorrectPercent() {
        if (wrong <= 0) {
            return 0;
        }
        return kotlin.math.MathKt.roundToInt((double) correct / wrong * 100);
    }

    public final void setCategory(final BroadCategory category) {
        this.category = category;
    }

    public final void setCorrect(final int correct) {
        this.correct = correct;
    }

    public final void setWrong(final int wrong) {
        this.wrong = wrong;
    }

    public final void setTotal(final int total) {
        this.total = total;
    }

    public static final class StatsCompanion {
        private StatsCompanion() {
        }

        public StatsCompanion(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

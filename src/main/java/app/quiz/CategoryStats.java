package app.quiz;

import app.quiz.CategoryUtils.Category;

import f2.k_2;

public final class CategoryStats {

    public static final StatsCompanion companion = new StatsCompanion(null);
    private Category category;
    private int correct;
    private int wrong;
    private int total;

    public enum AnswerType {
        Correct, Wrong, Total
    }

    public final void recordAnswer(final AnswerType addType) {
        k_2.e(addType, "addType");
        if (addType == AnswerType.Total) {
            total++;
            return;
        }
        if (total > wrong + 1) {
            wrong++;
        }
        if (addType == AnswerType.Correct) {
            correct++;
        }
    }

    public final Category getCategory() {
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

    public final int getCorrectPercent() {
        if (wrong <= 0) {
            return 0;
        }
        return g2.a_2.a((double) correct / wrong * 100);
    }

    public final void setCategory(final Category category) {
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

        public StatsCompanion(final f2.g_2 marker) {
            this();
        }
    }
}

/*
 * Per-category answer tallies keyed by a category string, plus a companion that folds a list of
 * them into one CategoryStats for a BroadCategory. TopicCategory.helper.matchesBroadCategory
 * decides which entries belong, so several category strings can add into the same broad total.
 */
package app.quiz;

import app.quiz.TopicCategory.BroadCategory;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CategoryScore {

    public static final CategoryScoreFactory companion =
        new CategoryScoreFactory(null);
    private String category;
    private int total;
    private int wrong;
    private int correct;

    public final String getCategory() {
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

    public final void setCategory(final String category) {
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

    public static final class CategoryScoreFactory {
        private CategoryScoreFactory() {
        }
        /**
         * Starts every count at zero, then adds total, wrong and correct from each matching entry;
         * an empty list or no match returns zeros. For example, matching entries with totals 3 and
         * 5 give a total of 8. The list is not parameter-checked, but checkNotNull below throws on
         * null.
         */
        public final CategoryStats sumByCategory(final List list, final BroadCategory broadCat) {
            Intrinsics.checkNotNullParameter(broadCat, "broadCat");
            final CategoryStats categoryStats = new CategoryStats();
            categoryStats.setCategory(broadCat);
            categoryStats.setTotal(0);
            categoryStats.setWrong(0);
            categoryStats.setCorrect(0);
            Intrinsics.checkNotNull(list);
            // Every element must be a CategoryScore, or the cast throws.
            for (final CategoryScore entry : (Iterable<CategoryScore>) list) {
                if (TopicCategory.helper.matchesBroadCategory(broadCat, entry.getCategory())) {
                    categoryStats.setTotal(categoryStats.getTotal() + entry.getTotal());
                    categoryStats.setWrong(categoryStats.getWrong() + entry.getWrong());
                    categoryStats.setCorrect(categoryStats.getCorrect() + entry.getCorrect());
                }
            }

            return categoryStats;

        }

        public CategoryScoreFactory(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

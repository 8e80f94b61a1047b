/*
 * Builds SQL fragments that are appended to a question query to filter rows on an attribute
 * column. buildClause joins an exclusion fragment, applied only when sync is enabled, with a
 * condition that admits attribute 4 only for broad categories whose stats percentage exceeds 55.
 * Those stats are cached in AppSettings quizItems and loaded from the database on first use.
 * syncAttributes refreshes the per-question attributes from the server through
 * FetchAttributesCallback.
 */
package app.quiz;

import android.content.Context;

import app.achievement.CategoryPanel;
import app.quiz.TopicCategory.BroadCategory;
import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.QuizServerClient;
import app.util.SettingsStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public abstract class QuestionFilter {

    public static final QuestionFilterHelper helper = new QuestionFilterHelper(null);
    /**
     * Compared with a strict greater-than against an int percentage, so a category needs 56 or
     * more to qualify.
     */
    private static final int minCategoryCount = 55;

    public enum ExclusionMode {
        None, Probability, ForCountQuery, All, OnlyIncludeCore
    }

    public enum QuestionAttribute {
        BoringDefinition, ObscureAndDull, Trivia
    }

    public static final int getMinCategoryCount() {
        return minCategoryCount;
    }

    public static final class QuestionFilterHelper {


        private QuestionFilterHelper() {
        }

        /**
         * A non-empty cache is kept as is; only a null or empty list triggers a reload from the
         * database.
         */
        public final void loadCategoryCounts(final AppDatabase dbHelper) {
            Intrinsics.checkNotNullParameter(dbHelper, "dbHelper");
            final AppSettings appSettings = AppSettings.instance;
            if (appSettings.getQuizItems() != null) {
                final List<CategoryStats> quizItems = appSettings.getQuizItems();
                Intrinsics.checkNotNull(quizItems);
                if (!quizItems.isEmpty()) {
                    return;
                }
            }
            appSettings.setQuizItems(CategoryPanel.Companion.loadCategoryList(dbHelper));
        }
        /**
         * Opens its own database and hands it to the callback, which writes the attributes
         * whenever the fetch answers.
         */
        public final void syncAttributes(final Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            final AppDatabase database = new AppDatabase(ctx);
            database.open();
            final QuizServerClient syncManager = new QuizServerClient(ctx, database, new SettingsStore(ctx));
            syncManager.fetchAttributesAsync(new FetchAttributesCallback(database));
        }

        /**
         * Returns at most one attribute from a single draw: below 20 gives Trivia, 20 to 37
         * BoringDefinition, 38 ObscureAndDull, and anything higher nothing. A draw of 25 gives
         * [BoringDefinition].
         */
        public final ArrayList pickProbabilityCategories() {
            final ArrayList arrayList = new ArrayList();
            final int randomInRange = AppUtils.INSTANCE.randomInRange(0, 100);
            if (randomInRange < 20) {
                arrayList.add(QuestionAttribute.Trivia);
            } else if (randomInRange < 38) {
                arrayList.add(QuestionAttribute.BoringDefinition);
            } else if (randomInRange < 39) {
                arrayList.add(QuestionAttribute.ObscureAndDull);
            }

            return arrayList;
        }

        /**
         * Each fragment begins with AND so it can follow an existing WHERE condition.
         */
        public final String buildExclusionSql(final ExclusionMode exclNonCore) {
            Intrinsics.checkNotNullParameter(exclNonCore, "exclNonCore");
            if (exclNonCore == ExclusionMode.None) {
                return "";
            }
            String str = "";
            if (exclNonCore == ExclusionMode.OnlyIncludeCore) {
                str = str + " AND attribute <= 2 ";
            } else if (exclNonCore == ExclusionMode.Probability) {
                final ArrayList pickProbabilityCategories = pickProbabilityCategories();
                if (!pickProbabilityCategories.contains(QuestionAttribute.BoringDefinition)) {
                    str = str + " AND attribute != 5 ";
                }
                if (!pickProbabilityCategories.contains(QuestionAttribute.ObscureAndDull)) {
                    str = str + " AND attribute != 7 ";
                }
                if (!pickProbabilityCategories.contains(QuestionAttribute.Trivia)) {
                    str = str + " AND attribute != 9 ";
                }
            } else if (exclNonCore == ExclusionMode.All) {
                str = str + " AND attribute NOT IN (5, 7, 9) ";
            } else if (exclNonCore == ExclusionMode.ForCountQuery) {
                str = str + " AND attribute NOT IN (5, 7, 9) ";
            }


            return str;
        }

        public final String buildClause(final ExclusionMode exclNonCore, final AppDatabase dbHelper) {
            Intrinsics.checkNotNullParameter(exclNonCore, "exclNonCore");
            Intrinsics.checkNotNullParameter(dbHelper, "dbHelper");
            // With sync disabled the mode is forced to None, so no exclusion is added.
            final String exclusionSql = buildExclusionSql(AppSettings.instance.isSyncEnabled() ? exclNonCore : ExclusionMode.None);
            // Must run before buildNonCoreCondition, which reads the cached stats through
            // getCategoriesAboveThreshold.
            loadCategoryCounts(dbHelper);
            return exclusionSql + buildNonCoreCondition();
        }
        /**
         * Joins each qualifying category's trimmed TopicCategory clause with OR and skips empty
         * ones; clauses "x" and "y" give "x OR y " with a trailing space. When every clause is
         * empty, the result is empty.
         */
        public final String buildCategoryCondition() {
            final ArrayList<BroadCategory> categoriesAboveThreshold = getCategoriesAboveThreshold();
            String str = "";
            if (!categoriesAboveThreshold.isEmpty()) {
                for (final BroadCategory broadCat : categoriesAboveThreshold) {
                    final String d0 = TopicCategory.helper.buildClause(broadCat, false).trim();
                    if (AppUtils.INSTANCE.isNonEmpty(d0)) {
                        str = str + d0;
                        str = str + " OR ";
                    }
                }
                // drop the last 3 characters of the trailing " OR "
                return kotlin.text.StringsKt.dropLast(str, 3);
            }
            return "";
        }

        /**
         * With no qualifying category, attribute 4 is always excluded; otherwise a row with
         * attribute 4 passes only if it matches one of the category clauses.
         */
        public final String buildNonCoreCondition() {
            final String buildCategoryCondition = buildCategoryCondition();
            if (buildCategoryCondition.length() == 0) {
                return " AND attribute != 4 ";
            }
            return " AND (attribute != 4 OR ( " + buildCategoryCondition + " ) " + ") ";
        }

        public final int getMinCategoryCount() {
            return app.quiz.QuestionFilter.getMinCategoryCount();
        }

        /**
         * A null cache gives an empty list; entries with a null category are skipped even when
         * their percentage qualifies.
         */
        public final ArrayList getCategoriesAboveThreshold() {

            if (AppSettings.instance.getQuizItems() == null) {
                AppUtils.INSTANCE.logDebug("eee Consts.categoryCounts == null");
                return new ArrayList();
            }

            final ArrayList<BroadCategory> list = new ArrayList<>();

            for (CategoryStats categoryStats : (List<CategoryStats>) AppSettings.instance.getQuizItems()) {
                if (categoryStats.getCorrectPercent() > getMinCategoryCount() && categoryStats.getCategory() != null) {
                    list.add(categoryStats.getCategory());
                }
            }
            return list;
        }

        public QuestionFilterHelper(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

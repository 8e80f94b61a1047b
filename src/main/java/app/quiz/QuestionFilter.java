package app.quiz;

import android.content.Context;

import app.achievement.CategoryPanel;
import app.quiz.CategoryUtils.Category;
import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.Logger;
import app.util.QuizServerClient;
import app.util.SettingsStore;

import f2.k_2;

import java.util.ArrayList;
import java.util.List;

public abstract class QuestionFilter {

    public static final QuestionFilterHelper helper = new QuestionFilterHelper(null);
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

        public final void loadCategoryCounts(final AppDatabase dbHelper) {
            k_2.e(dbHelper, "dbHelper");
            final AppSettings appSettings = AppSettings.instance;
            if (appSettings.getQuizItems() != null) {
                final List<CategoryStats> quizItems = appSettings.getQuizItems();
                k_2.b(quizItems);
                if (!quizItems.isEmpty()) {
                    return;
                }
            }
            appSettings.setQuizItems(CategoryPanel.helper.getCategoryCounts(dbHelper));
        }
        public final void syncAttributes(final Context ctx) {
            k_2.e(ctx, "ctx");
            final AppDatabase database = new AppDatabase(ctx);
            database.open();
            final QuizServerClient syncManager = new QuizServerClient(ctx, database, new SettingsStore(ctx));
            syncManager.fetchAttributesAsync(new FetchAttributesCallback(database));
        }

        public final ArrayList pickProbabilityCategories() {
            final ArrayList arrayList = new ArrayList();
            final int randomInRange = Logger.INSTANCE.randomInRange(0, 100);
            if (randomInRange < 20) {
                arrayList.add(QuestionAttribute.Trivia);
            } else if (randomInRange < 38) {
                arrayList.add(QuestionAttribute.BoringDefinition);
            } else if (randomInRange < 39) {
                arrayList.add(QuestionAttribute.ObscureAndDull);
            }

            return arrayList;
        }

        public final String buildExclusionSql(final ExclusionMode exclNonCore) {
            k_2.e(exclNonCore, "exclNonCore");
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

        public final String buildFilterSql(final ExclusionMode exclNonCore, final AppDatabase dbHelper) {
            k_2.e(exclNonCore, "exclNonCore");
            k_2.e(dbHelper, "dbHelper");
            final String exclusionSql = buildExclusionSql(AppSettings.instance.isSyncEnabled() ? exclNonCore : ExclusionMode.None);
            loadCategoryCounts(dbHelper);
            return exclusionSql + buildNonCoreCondition();
        }
        public final String buildCategoryCondition() {
            final ArrayList<Category> categoriesAboveThreshold = getCategoriesAboveThreshold();
            String str = "";
            if (!categoriesAboveThreshold.isEmpty()) {
                for (final Category broadCat : categoriesAboveThreshold) {
                    final String d0 = m2.g_2.d0(CategoryUtils.companion.buildCondition(broadCat, false)).toString();
                    Logger logger = Logger.INSTANCE;
                    if (logger.isNonEmpty(d0)) {
                        str = str + d0;
                        str = str + " OR ";
                    }
                }
                // drop the last 3 characters of the trailing " OR "
                return m2.g_2.f0(str, 3);
            }
            return "";
        }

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

        public final ArrayList getCategoriesAboveThreshold() {

            if (AppSettings.instance.getQuizItems() == null) {
                Logger.INSTANCE.logDebug("eee Consts.categoryCounts == null");
                return new ArrayList();
            }

            final ArrayList<Category> list = new ArrayList<>();

            for (CategoryStats categoryStats : (List<CategoryStats>) AppSettings.instance.getQuizItems()) {
                if (categoryStats.getCorrectPercent() > getMinCategoryCount() && categoryStats.getCategory() != null) {
                    list.add(categoryStats.getCategory());
                }
            }
            return list;
        }

        public QuestionFilterHelper(final f2.g_2 marker) {
            this();
        }
    }
}

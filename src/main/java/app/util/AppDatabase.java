/*
 * Wraps one SQLite database holding questions (MC_Questions), an answer history (Log), weekly
 * results, level summaries, friends and friend matches. A shared OpenHelper, held statically by
 * the Companion and bound to dbName, creates the tables on a new file; open() must run first, as
 * methods reaching db through checkNotNull throw while it is null. Older files gain columns
 * through the add...Column methods, each an ALTER TABLE returning false when SQLite rejects it.
 * Question queries combine shared WHERE fragments with the language and country from
 * AppSettings.instance. Progress scores stored in Log can be rewritten by sanitizeProgScores and
 * replayProgressScores.
 */
package app.util;

import app.quiz.AvatarSource;
import app.quiz.CategoryScore;
import app.quiz.Friend;
import app.quiz.LevelProgress;
import app.quiz.QuestionAttempt;
import app.quiz.QuestionFilter;
import app.quiz.CategoryStats;
import app.quiz.QuizAnswer;
import app.quiz.QuizQuestion;
import app.quiz.TopicCategory;

import drarevik.DrareVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnevik.quiz.Game;
import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.MGame.QuestionPreparer.RatingFilter;
import com.selnevik.quiz.MGame.QuestionPreparer.SpecFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SpreadBuilder;
import kotlin.text.StringsKt;

/**
 * Instances differ only in their db handle, context and the two instance column arrays; the
 * helper, the database name and the question and level projections are static and so shared by
 * every instance.
 */
public final class AppDatabase {

    /**
     * The single Companion instance that the static accessors and the second constructor go
     * through.
     */
    public static final AppDatabase.Companion companion = new AppDatabase.Companion();
    /**
     * Column names in the order the WeeklyChallResults CREATE statement declares them, _id first
     * and date last.
     */
    private static final String[] weeklyResultColumns = new String[]{"_id", "player_id", "answerGiven", "question_id", "weeklyChallengeDate", "result", "solvedInMillis", "date"};
    /**
     * Projection for MC_Questions queries; QuizQuestion.factory.fromCursor reads the cursors built
     * with it, and searchQuestionsCursor reads column 0 as _id, so _id must stay first. In older
     * files several of these columns exist only after the matching add...Column call, and a query
     * naming a column the file lacks throws. statusCatMode and wasCorrect are filtered on but not
     * listed, so they are not read back. The field is not final, so reassigning it changes the
     * projection for every instance.
     */
    private static String[] questionColumns = new String[]{"_id", "Question", "cloud_id", "Category", "q_id", "CorrectAnswer", "WA1", "WA2", "WA3", "rating", "timesUpdated", "Language", "region", "wikiLink", "searchText", "checked", "dateGT", "localStatus", "parent_lang_id", "percent", "flags", "weeklyChallengeDate", "wasSeen", "isEncrypted", "imgattribution", "imgTitleQ", "attribute"};
    /**
     * Projection for levelStats; it leaves out date, so LevelProgress.factory.fromCursor does not
     * receive the insert time.
     */
    private static String[] levelColumns = new String[]{"_id", "level", "averageElo", "endOfLevelScore", "intraLevelHighScore", "totalEndScore", "numberPlayedIL"};
    /**
     * Filled once by the static block below with the question projection plus five alternate-text
     * columns; the same five names are the keys insertOrUpdateQuestion writes in editor mode.
     */
    private static String[] questionColumnsWithAlt;
    /**
     * File name handed to SQLiteOpenHelper; Companion.open replaces it, and an OpenHelper reads it
     * only in its constructor, so a change takes effect for the next helper created.
     */
    private static String dbName = "data";
    // helper last used by open()
    private static AppDatabase.OpenHelper openedHelper;
    // shared helper handed out by the companion
    private static AppDatabase.OpenHelper helperInstance;
    /**
     * Projection for Friends reads, set in both constructors; friendRowId and pendingGoogleIds
     * look their columns up by name through getColumnIndexOrThrow.
     */
    private String[] friendColumns;
    /**
     * Projection for friendmatches reads, passed to DrareVik.FACTORY.fromCursor by friendMatches,
     * pendingFriendMatches and drareVikFor; drareVikRowId reads _id from it.
     */
    private String[] drareVikColumns;
    /**
     * Application context taken from the constructor argument; open() passes it to
     * Companion.getHelper, which uses it only when it creates the shared helper.
     */
    private Context appContext;
    /**
     * Null until open(). Methods that test it for null skip their work or return an empty or null
     * result while it is unset; methods that call Intrinsics.checkNotNull on it throw
     * NullPointerException instead.
     */
    private SQLiteDatabase db;

    static {
        // Runs once at class load, after questionColumns has been set by its initializer above,
        // because static initializers run in the order written. The builder is sized for six
        // parts: one spread of the 27 question columns and five single names, giving a 32-entry
        // array.
        SpreadBuilder columns = new SpreadBuilder(6);
        columns.addSpread(questionColumns);
        columns.add("q_alt1");
        columns.add("a_alt1");
        columns.add("WA1_alt1");
        columns.add("WA2_alt1");
        columns.add("WA3_alt1");
        // toArray fills an array of the exact size, so the result has no trailing nulls.
        questionColumnsWithAlt = (String[]) columns.toArray(new String[columns.size()]);
    }

    /**
     * Private step of addWeeklyChallengeColumns. SQLite rejects ADD COLUMN for a name the table
     * already has, so on such a file this prints the trace and returns false; true means the
     * statement ran, or db was null and nothing ran.
     */
    private final boolean addTimesUpdatedColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN timesUpdated integer");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Adds the level column that logsForLevel, averageRatingForLevel and the maxIntraLevel queries
     * filter on; rows already in Log get 0 from the default and so count as level 0 there.
     */
    public final boolean addLevelColumnLog() {
        AppUtils.INSTANCE.logDebug("addColumnProgScore");

        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN level integer DEFAULT 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Adds flags without a default, so rows already present hold NULL. For a NULL flags,
     * conditions such as flags != 'BAD' and flags NOT LIKE ? evaluate to NULL, so those rows drop
     * out of the filtered question queries until flags is written.
     */
    private final boolean addFlagsColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN flags text");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * wasCorrect is set to 0 or 1 by updateQuestionStatus and tested by repeatsClause; the default
     * 0 makes existing rows count as not answered correctly.
     */
    public final boolean addWasCorrectColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN wasCorrect integer default 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Adds checked with no type and no default, so rows already present hold NULL, which
     * conditions like checked != 1 or checked = ? do not match. Unlike most of its siblings this
     * one returns false without printing the trace.
     */
    public final boolean addCheckedColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN checked");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * statusCatMode stays 0 until updateQuestionStatus marks a question done and sets it to 1;
     * cursorForRandom, cursorForRegionLimited, randomQuestionInRating and
     * randomRegionQuestionLimited take only rows still at 0, and resetAllQuestions puts every row
     * back to 0.
     */
    public final boolean addStatusCatModeColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN statusCatMode integer default 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * attribute receives the question's attempt count in insertOrUpdateQuestion and a direct value
     * in setAttribute; countHardQuestionsRemaining can restrict it to the values 0 through 3.
     */
    public final boolean addAttributeColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN attribute integer DEFAULT 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * region is NOT NULL with an empty-string default, which SQLite permits in ADD COLUMN because
     * the default is not NULL; an empty region passes the (region = '' OR region = ?) test for
     * whatever country code is bound.
     */
    public final boolean addRegionColumn() {
        AppUtils.INSTANCE.logDebug("eee DO addColumnRegion");

        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN region text DEFAULT '' NOT NULL");
            }
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }

        // Reached only when the ALTER did not throw; a file that already had the column returns
        // false above and keeps its region values.
        this.clearRegions();

        return true;
    }

    /**
     * Blanks region on every row, since a null where clause updates the whole table. Returns false
     * when the table has no rows.
     */
    private final boolean clearRegions() {
        ContentValues values = new ContentValues();
        values.put("region", "");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.update("MC_Questions", values, (String) null, new String[0]) > 0;
    }

    /**
     * The '' default keeps image attribution non-null on rows written before the column existed.
     */
    public final boolean addImgAttributionColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN imgattribution text DEFAULT ''");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Same pattern as the attribution column, for the image title text.
     */
    public final boolean addImgTitleColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN imgTitleQ text DEFAULT ''");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * wasSeen counts how often a question was marked done; orderRandomClause sorts on it and
     * repeatsClause NONE requires 0, so the default 0 makes older rows rank as unseen.
     */
    public final boolean addWasSeenColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN wasSeen integer default 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Log.isWeekly is written as 1 or 2 by insertLog; rows inserted by insertPlay keep the default
     * 0, because insertPlay does not set it.
     */
    public final boolean addIsWeeklyColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN isWeekly integer default 0");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * The column name is spelled repeatedIncorrectd here, in insertPlay and in createLogTable; all
     * three must keep the same spelling for the write to find the column.
     */
    public final boolean addRepeatedIncorrectColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN repeatedIncorrectd integer default 0");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Log.wasSeen holds the play's seen flag written by insertPlay; older rows get 0.
     */
    public final boolean addWasSeenLogColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN wasSeen integer default 0");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Adds endOfLevelScore to a levels table created before it existed; insertLevel writes it and
     * levelColumns reads it.
     */
    public final boolean addEndOfLevelScoreColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE levels ADD COLUMN endOfLevelScore integer default 0");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * parent_lang_id has no declared type, so SQLite stores values as given; questionsForIds,
     * languageClause, fetchSpecialQuestion and questionByParentLang match non-English rows on it
     * in place of cloud_id.
     */
    public final boolean addParentLangColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN parent_lang_id");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * The default here is 0, while createQuestionsTable declares default 1; insertOrUpdateQuestion
     * writes the column explicitly as 0, 4 or 5, so the default applies only to rows stored some
     * other way.
     */
    public final boolean addEncryptedColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN isEncrypted integer default 0");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * weeklyChallengeDate is declared text; the weekly queries match it exactly and
     * resetOldWeeklyQuestions compares it with date(?).
     */
    private final boolean addWeeklyDateColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN weeklyChallengeDate text");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * newProgScore holds the progress score after each logged answer; lastProgScore reads the
     * newest one and replayProgressScores rewrites it row by row.
     */
    public final boolean addNewProgScoreColumn() {
        AppUtils.INSTANCE.logDebug("addColumnProgScore");

        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN newProgScore integer DEFAULT 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * The default 20 gives older Log rows the K factor value that insertPlay writes from the play
     * for new rows.
     */
    public final boolean addKFactorColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN kfactor integer default 20");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * percent is written by insertOrUpdateQuestion and updateQuestionRating and read back in
     * weeklyResults.
     */
    private final boolean addPercentColumn() {
        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE MC_Questions ADD COLUMN percent integer ");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * newIntraLevelProgScore is written by insertPlay from the play's new score and read by the
     * maxIntraLevel queries.
     */
    public final boolean addIntraLevelProgColumn() {
        AppUtils.INSTANCE.logDebug("addColumnProgScore");

        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("ALTER TABLE Log ADD COLUMN newIntraLevelProgScore integer DEFAULT 0");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Runs four column additions and a table create, ignoring each result, so a column that
     * already exists does not stop the others. The CREATE uses IF NOT EXISTS and its exceptions
     * are printed, so the method returns true whenever it completes.
     */
    public final boolean addWeeklyChallengeColumns() {
        this.addPercentColumn();
        this.addTimesUpdatedColumn();
        this.addWeeklyDateColumn();
        this.addFlagsColumn();

        try {
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE TABLE IF NOT EXISTS WeeklyChallResults (_id integer primary key autoincrement, player_id integer, answerGiven text,question_id text, weeklyChallengeDate text, result text, solvedInMillis integer, date text not null);");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Puts every question back to unseen: wasSeen and statusCatMode 0 and localStatus 'new'.
     * markSeenQuestions calls it first and then re-marks the questions found in Log. The boxed
     * Integer selects the ContentValues put overload for Integer.
     */
    private final boolean resetAllQuestions() {
        ContentValues values = new ContentValues();
        Integer zero = 0;
        values.put("wasSeen", zero);
        values.put("statusCatMode", zero);
        values.put("localStatus", "new");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.update("MC_Questions", values, (String) null, new String[0]) > 0;
    }

    /**
     * Sets sentToServer to 1, which takes the row out of unsentLogs, and overwrites date with the
     * current time, so countLogsInRange afterwards counts the row by when it was marked sent.
     */
    private final boolean markLogSent(String rowId) {
        long ts = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("sentToServer", 1);
        values.put("date", ts);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.update("Log", values, "_id =?", new String[]{rowId}) > 0;
    }

    /**
     * The raw List is cast element by element, so an element that is not a QuestionAttempt throws
     * ClassCastException partway, with earlier rows already marked. Each row is a separate UPDATE
     * with no surrounding transaction.
     */
    public final void markLogsSent(List list) {
        Intrinsics.checkNotNullParameter(list, "list");
        for (QuestionAttempt attempt : (List<QuestionAttempt>) list) {
            this.markLogSent(attempt.getAttemptId());
        }
    }

    /**
     * Same CREATE as OpenHelper.createLevelsTable, for files made before the levels table existed;
     * IF NOT EXISTS makes a repeated call change nothing.
     */
    public final void createLevelsTable() {
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL("CREATE TABLE IF NOT EXISTS levels (_id integer primary key autoincrement, level integer, averageElo real, endOfLevelScore integer, intraLevelHighScore integer, totalEndScore integer, numberPlayedIL integer, date text not null);");
        }
    }

    /**
     * Linear scan by cloud id; recentQuestions calls it once per row, so removing duplicates from
     * n rows costs about n squared over two comparisons.
     */
    private final boolean containsCloudId(QuizQuestion newQ, List existingQuestions) {
        for (QuizQuestion q : (List<QuizQuestion>) existingQuestions) {
            if (newQ.getCloudId() == q.getCloudId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as containsCloudId, used by questionsForWeekly to keep one row per cloud id.
     */
    private final boolean containsCloudIdInList(QuizQuestion otherQuestion, List existingQuestion) {
        for (QuizQuestion q : (List<QuizQuestion>) existingQuestion) {
            if (otherQuestion.getCloudId() == q.getCloudId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether questionsForLanguage skips a candidate. A cloud id already in the list means
     * skip. The first entry with the same category ends the scan: History, Geography and General
     * give false, so those topics may repeat, and other categories give true. Example: list
     * [Science 1, History 2]; History 3 reaches History 2 and gets false, Science 4 reaches
     * Science 1 and gets true. Entries after the first same-category one are not checked for a
     * matching cloud id.
     */
    private final boolean containsSameCategoryQuestion(QuizQuestion otherQuestion, List existingQuestions) {
        String targetCat = otherQuestion.getCategory();

        for (QuizQuestion q : (List<QuizQuestion>) existingQuestions) {
            if (otherQuestion.getCloudId() == q.getCloudId()) {
                return true;
            }

            if (Intrinsics.areEqual(q.getCategory(), targetCat)) {
                if (Intrinsics.areEqual(q.getCategory(), "History")) {
                    return false;
                } else if (Intrinsics.areEqual(q.getCategory(), "Geography")) {
                    return false;
                } else {
                    return !Intrinsics.areEqual(q.getCategory(), "General");
                }
            }
        }

        return false;
    }

    /**
     * Existence check that insertOrUpdateQuestion uses to choose update or insert; it matches
     * cloud_id with no language condition and only counts rows.
     */
    private final boolean questionExists(QuizQuestion question) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Intrinsics.checkNotNull(question);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "cloud_id = ?", new String[]{String.valueOf(question.getCloudId())}, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Does nothing outside offline mode or while db is unset. The int is concatenated as a number,
     * so rating 1500 removes the rows rated above 1500, in every language.
     */
    public final void deleteAboveRating(int rating) {
        if (!AppUtils.INSTANCE.isOfflineMode()) {
            return;
        }

        String query = "DELETE FROM MC_Questions WHERE rating > " + rating;

        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL(query);
        }
    }

    /**
     * Same guard as deleteAboveRating; removes questions whose cloud_id is greater than the
     * argument, with no language condition.
     */
    public final void deleteAboveCloudId(long cloudId) {
        if (!AppUtils.INSTANCE.isOfflineMode()) {
            return;
        }

        String query = "DELETE FROM MC_Questions WHERE cloud_id > " + cloudId;

        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL(query);
        }
    }

    /**
     * Counterpart removing cloud ids below the argument; the row with the bound itself is kept.
     */
    public final void deleteBelowCloudId(long cloudId) {
        if (!AppUtils.INSTANCE.isOfflineMode()) {
            return;
        }

        String query = "DELETE FROM MC_Questions WHERE cloud_id < " + cloudId;

        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL(query);
        }
    }

    /**
     * Looks for a jump in the stored progress scores among the five newest Log rows, oldest first.
     * A score differing by more than 5 from a positive previous score starts a replay from that
     * row with the previous score. Example: scores 10, 11, 30 give a difference of 19 at the third
     * row, so replayProgressScores(that row's id, 11) runs and its result is returned. The first
     * row cannot trigger, since the previous score starts at 0. Returns false when no jump is
     * found or db is unset.
     */
    public final boolean sanitizeProgScores() {
        Cursor cursor = this.lastFiveLogs(5);
        if (cursor != null) {
            int iProgScore = cursor.getColumnIndexOrThrow("newProgScore");
            int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
            // The index is not kept; the call only makes a cursor without question_id throw.
            cursor.getColumnIndexOrThrow("question_id");
            // lastFiveLogs has already moved to the first row, so this keeps the same position.
            cursor.moveToFirst();
            AppUtils.INSTANCE.logDebug("SANITIZE prog DROPS count: " + cursor.getCount());
            int lastProgScore = 0;

            while (!cursor.isAfterLast()) {
                int progScore = cursor.getInt(iProgScore);
                long logId = cursor.getLong(idColumnIndex);
                int diff = Math.abs(progScore - lastProgScore);
                if (lastProgScore > 0 && diff > 5) {
                    // Closed before the replay, which opens its own cursor on Log.
                    cursor.close();
                    return this.replayProgressScores(logId, lastProgScore);
                }

                cursor.moveToNext();
                lastProgScore = progScore;
            }

            cursor.close();
        }

        return false;
    }

    /**
     * Recomputes newProgScore for row logId and every later row in _id order: SUCCESS passes +1,
     * FAIL -1 and other results 0 to computeProgScore, which writes the row and returns the
     * running score. The final score goes to the local stats, and the return value tells whether
     * the stored local score now differs from startProgScore.
     */
    public final boolean replayProgressScores(long logId, int startProgScore) {
        try {
            Cursor cursor = this.logsFromId(logId);
            if (cursor != null) {
                int iLongResult = cursor.getColumnIndexOrThrow("result");
                int iQuestionRating = cursor.getColumnIndexOrThrow("oldQuestionRating");
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                cursor.moveToFirst();
                int cumulativeProgScore = startProgScore;

                while (!cursor.isAfterLast()) {
                    String result = cursor.getString(iLongResult);
                    int questionRating = cursor.getInt(iQuestionRating);
                    int progChange = 0;
                    if (Intrinsics.areEqual(result, "SUCCESS")) {
                        progChange = 1;
                    } else if (Intrinsics.areEqual(result, "FAIL")) {
                        progChange = -1;
                    }

                    cumulativeProgScore = this.computeProgScore(cursor.getLong(idIndex), questionRating, cumulativeProgScore, progChange);
                    AppUtils.INSTANCE.logDebug("xxx  modProgScore " + cumulativeProgScore);
                    // Sleeps 4 ms per row on the calling thread, so replaying 100 rows takes at
                    // least 400 ms. Thread.sleep can throw the checked InterruptedException, which
                    // the catch below rethrows undeclared.
                    Thread.sleep(4L);
                    cursor.moveToNext();
                }

                AppSettings.instance.getLocalStats().setScore(cumulativeProgScore);
                AppUtils.INSTANCE.logDebug("xxx FINAL modUserRating " + cumulativeProgScore);
                cursor.close();
            }

            return startProgScore != AppSettings.instance.getLocalStats().getScore();
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught exception itself, checked or not, without wrapping
            // it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The id is matched against cloud_id, so every row sharing that cloud id gets the new rating,
     * percent and update count. Returns true when at least one row changed.
     */
    public final boolean updateQuestionRating(long id, int percentCorrect, int rating, long timesUpdated) {
        ContentValues values = new ContentValues();
        values.put("rating", rating);
        values.put("percent", percentCorrect);
        values.put("timesUpdated", timesUpdated);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.update("MC_Questions", values, "cloud_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Writes attribute on rows with the given cloud_id; countHardQuestionsRemaining filters on it
     * when repeatedIncorrect is set.
     */
    public final boolean setAttribute(long id, int attribute) {
        ContentValues values = new ContentValues();
        values.put("attribute", attribute);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.update("MC_Questions", values, "cloud_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Sets the isEncrypted marker to 1 on every row without touching the text columns; returns
     * false on an empty table.
     */
    public final boolean markAllEncrypted() {
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.update("MC_Questions", values, (String) null, new String[0]) > 0;
    }

    /**
     * Stores the server user id on the friend rows with this google_id. Once user_id is above 0
     * the row leaves the pendingGoogleIds result and friendRowId finds it by user_id.
     */
    public final void updateFriendUserId(String googleID, long id) {
        Intrinsics.checkNotNullParameter(googleID, "googleID");
        ContentValues values = new ContentValues();
        values.put("user_id", id);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        mDb.update("Friends", values, "google_id = ? ", new String[]{googleID});
    }

    /**
     * Moves the match row to status 'sent', which removes it from pendingFriendMatches; the row is
     * found by the row id the object carries.
     */
    public final void markDrareVikSent(DrareVik om) {
        Intrinsics.checkNotNullParameter(om, "om");
        ContentValues values = new ContentValues();
        values.put("status", "sent");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        mDb.update("friendmatches", values, "_id = ? ", new String[]{String.valueOf(om.getRowId())});
    }

    /**
     * Creates indexes with IF NOT EXISTS, so repeated calls add nothing. The statements share one
     * try, so an error on one, such as a column an older file lacks, skips the indexes after it.
     * The composite indexes lead with flags and Language, the columns the question filters test
     * first.
     */
    public final void createIndexes() {
        try {
            // Question Index
            SQLiteDatabase mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2E ON MC_Questions (cloud_id)");
            }

            mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2A ON MC_Questions (flags, Language, localStatus)");
            }

            mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2T ON MC_Questions (flags, Language, localStatus, Category)");
            }

            // Log Index
            mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2U ON Log (question_id)");
            }

            mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2C ON Log (result)");
            }

            mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2L ON Log (result, question_id)");
            }

            mDb = this.db;
            if (mDb != null) {
                mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2O ON Log (question_id, date)");
            }

            // Four extra question indexes are built only in the pro version; a file later opened
            // by a pro build gets them on the next call.
            if (AppSettings.instance.isProVersion()) {
                mDb = this.db;
                if (mDb != null) {
                    mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2D ON MC_Questions (flags, Language, Category)");
                }

                mDb = this.db;
                if (mDb != null) {
                    mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2UI ON MC_Questions (cloud_id, Category)");
                }

                mDb = this.db;
                if (mDb != null) {
                    mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2UIS ON MC_Questions (Category, cloud_id)");
                }

                mDb = this.db;
                if (mDb != null) {
                    mDb.execSQL("CREATE INDEX IF NOT EXISTS  iQ2UF ON MC_Questions (flags, Language, localStatus, Category, rating)");
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Counts Log rows strictly inside today's start and end, so a row stamped exactly on a bound
     * is left out. The date column has text affinity, so the stored millis are text and are
     * compared as strings with the string arguments; this ordering matches numeric order while the
     * values have the same number of digits.
     */
    public final int countLogsInRange() {
        AppUtils appUtils = AppUtils.INSTANCE;
        long start = appUtils.getTodayStartMillis();
        long end = appUtils.getTodayEndMillis();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", new String[]{"_id", "date"}, "date > ? AND date < ?", new String[]{String.valueOf(start), String.valueOf(end)}, (String) null, (String) null, "date DESC");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG,\n \u2026            \"$DATE DESC\")");
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts questions with a given localStatus, leaving out BAD and weekly rows, with no language
     * condition. The full projection is fetched only to take getCount.
     */
    public final int countByStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "localStatus= ? AND flags != 'BAD' AND   flags NOT LIKE ? ", new String[]{status, "weekly%"}, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts done questions in the current language; DISTINCT over _id, the primary key, does not
     * change the count.
     */
    public final int countDoneQuestions() {
        String[] args = new String[]{AppSettings.instance.getLanguage()};
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query(true, "MC_Questions", new String[]{"_id"}, "localStatus= 'done' AND Language = ?  ", args, (String) null, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(true, TABLE_\u2026        null, null, null)");
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts Log rows, not distinct questions: a question answered correctly twice adds 2.
     * buildClause appends the category condition and must bring no placeholder, since only the
     * language is bound.
     */
    public final int countSuccessful(TopicCategory.BroadCategory broadCat, String language) {
        String query = "SELECT Log.question_id FROM Log  INNER JOIN MC_Questions ON  Log.question_id = MC_Questions.cloud_id  WHERE Log.result = 'SUCCESS' AND MC_Questions.Language = ? " + TopicCategory.helper.buildClause(broadCat, true);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.rawQuery(query, new String[]{language});
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.rawQuery(sql, arrayOf())");
        int count = mCursor.getCount();
        mCursor.close();
        return count;
    }

    /**
     * Same as countSuccessful for FAIL rows.
     */
    public final int countFailed(TopicCategory.BroadCategory broadCat, String language) {
        String query = "SELECT Log.question_id FROM Log  INNER JOIN MC_Questions ON  Log.question_id = MC_Questions.cloud_id  WHERE Log.result = 'FAIL' AND MC_Questions.Language = ? " + TopicCategory.helper.buildClause(broadCat, true);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.rawQuery(query, new String[]{language});
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.rawQuery(sql, arrayOf())");
        int count = mCursor.getCount();
        mCursor.close();
        return count;
    }

    /**
     * Counts rows whose checked is not 1, in every language; rows with NULL checked are not
     * counted.
     */
    public final int countUnchecked() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "checked != 1", new String[0], (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts non-BAD, non-weekly questions in every language; no moveToFirst is needed because
     * only getCount is read.
     */
    public final int countNonWeekly() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "flags != 'BAD' AND   flags NOT LIKE ? ", new String[]{"weekly%"}, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts one language's rows in a broad category; the two bound values are the language and
     * the weekly pattern.
     */
    public final int countCloudIdsForLang(TopicCategory.BroadCategory broadCat, String language) {
        String query = "SELECT cloud_id FROM MC_Questions WHERE language = ? AND flags != 'BAD' AND  flags NOT LIKE ?  " + TopicCategory.helper.buildClause(broadCat, true);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(query, new String[]{language, "weekly%"});
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arrayOf(language, \"weekly%\"))");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts playable questions for a language and the player's country. The fixed text has three
     * placeholders, bound below as language, country code and the weekly pattern, so the
     * AvatarSource and QuestionFilter fragments must add none. The array is filled after the
     * string is built; only the order of values matters.
     */
    public final int countCloudIds(String lang) {
        String[] args = new String[3];
        args[0] = lang;
        AppSettings settings = AppSettings.instance;
        String query = "SELECT cloud_id FROM MC_Questions WHERE language = ? AND flags !='BAD' AND  (region = '' OR region = ?) AND flags NOT LIKE ? " + AvatarSource.countryFilter.clause(settings.getCountryCode()) + QuestionFilter.helper.buildClause(QuestionFilter.ExclusionMode.All, this);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        args[1] = settings.getCountryCode();
        args[2] = "weekly%";
        Cursor cursor = mDb.rawQuery(query, args);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arra\u2026.countryIso2, \"weekly%\"))");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * select * runs only to take the row count; BAD rows are left out.
     */
    public final int countForLang(String lang) {
        String query = "select * from MC_Questions WHERE language = ? AND flags != 'BAD'";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(query, new String[]{lang});
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, null)");
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Questions of a language with the given checked flag (Check: 1 reviewed, 0 not yet). */
    public final int countQuestions(int flag, String lang) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery("SELECT _id FROM MC_Questions WHERE checked = ? AND Language = ?", new String[]{String.valueOf(flag), lang});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** A random question of a language not yet reviewed (checked neither 1 nor -1), or null. */
    public final QuizQuestion loadRandomQuestion(String lang) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // Rows with NULL checked fail both comparisons and are excluded along with reviewed ones;
        // RANDOM() with limit 1 picks one row at random.
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "checked != 1 AND checked != -1 AND Language = ?", new String[]{lang}, (String) null, (String) null, "RANDOM()", "1");
        QuizQuestion question = cursor.moveToFirst() ? QuizQuestion.factory.fromCursor(cursor) : null;
        cursor.close();
        return question;
    }

    public final int getProQuestionCount(String lang) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // Counts rows flagged 'pro' in the language; the flag value is bound rather than written
        // into the SQL.
        Cursor cursor = mDb.rawQuery("SELECT _id FROM MC_Questions WHERE flags = ? AND Language = ?", new String[]{"pro", lang});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The lowest English cloud id from firstCloudId on that has no translation into lang yet, or
     * Long.MAX_VALUE when all have one.
     */
    public final long getLanguageCloudId(long firstCloudId, String lang) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // The English rows are selected by binding 'eng'; the subquery lists the ids that the lang
        // rows point to through parent_lang_id.
        Cursor cursor = mDb.rawQuery("SELECT MIN(cloud_id) FROM MC_Questions WHERE Language = ? AND cloud_id >= ? AND flags != ? AND cloud_id NOT IN (SELECT parent_lang_id FROM MC_Questions WHERE Language = ?)", new String[]{"eng", String.valueOf(firstCloudId), "BAD", lang});
        // MIN over no matching rows still yields one row holding NULL, so the isNull test maps
        // that case to Long.MAX_VALUE.
        long cloudId = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : Long.MAX_VALUE;
        cursor.close();
        return cloudId;
    }

    /** The languages other than the given one that hold the English question peerLangId or a translation of it. */
    public final String[] getPeerLanguages(long peerLangId, String language) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        String id = String.valueOf(peerLangId);
        Cursor cursor = mDb.rawQuery("SELECT DISTINCT Language FROM MC_Questions WHERE (cloud_id = ? OR parent_lang_id = ?) AND Language != ?", new String[]{id, id, language});
        // The array is sized from getCount and the fresh cursor starts before its first row, so
        // moveToNext fills indexes 0 up to count minus 1.
        String[] languages = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            languages[i] = cursor.getString(0);
        }
        cursor.close();
        return languages;
    }

    /** Clears the weekly marker of all weekly questions, so the next weekly download stores them anew. */
    public final void reset() {
        ContentValues values = new ContentValues();
        values.put("flags", "");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // LIKE 'weekly%' matches every flag starting with weekly, such as weeklyimgrev, and each
        // is replaced by an empty string.
        mDb.update("MC_Questions", values, "flags LIKE ?", new String[]{"weekly%"});
    }

    /** Questions whose text or answer contains the query, newest first; the cursor is on the first row. */
    public final Cursor searchQuestionsCursor(String query) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // The texts are stored encrypted (insertOrUpdateQuestion): they are matched as the app reads them.
        List<String> ids = new ArrayList<>();
        StringBuilder in = new StringBuilder();
        // Reads and decodes every question row, so the search time grows with the table size.
        Cursor all = mDb.query("MC_Questions", questionColumns, (String) null, (String[]) null, (String) null, (String) null, (String) null);
        while (all.moveToNext()) {
            QuizQuestion q = QuizQuestion.factory.fromCursor(all);
            // Both sides are lowercased with the default locale, so the match ignores case;
            // question and answer are joined by a newline, so a query matches across them only if
            // it contains that newline.
            if ((q.getQuestion() + "\n" + q.getCorrectAnswer()).toLowerCase().contains(query.toLowerCase())) {
                // Column 0 is _id because questionColumns starts with it; the id is kept as text
                // for binding.
                ids.add(all.getString(0));
                // One placeholder per hit: three hits give ?,?,?.
                in.append(in.length() == 0 ? "?" : ",?");
            }
        }
        all.close();
        // With no hits the clause becomes _id IN (), which SQLite accepts and which returns no
        // rows. The caller owns the returned cursor and must close it.
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "_id IN (" + in + ")", ids.toArray(new String[0]), (String) null, (String) null, "cloud_id DESC");
        cursor.moveToFirst();
        return cursor;
    }

    public final List<QuizQuestion> searchQuestions(String query) {
        List<QuizQuestion> questions = new ArrayList<>();
        // The cursor arrives on its first row, so the loop reads from there without moveToFirst.
        Cursor cursor = this.searchQuestionsCursor(query);
        while (!cursor.isAfterLast()) {
            questions.add(QuizQuestion.factory.fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return questions;
    }

    /** Static forms of the companion's dbName()/dbFileName() for Kotlin callers. */
    public static String dbName() {
        return companion.dbName();
    }

    public static String dbFileName(String suffix) {
        return companion.dbFileName(suffix);
    }

    /**
     * Null while db is unset; otherwise the file path SQLite reports.
     */
    public final String getDbPath() {
        SQLiteDatabase mDb = this.db;
        String path = mDb != null ? mDb.getPath() : null;
        return path;
    }

    /**
     * Counts new questions rated at or below allowedRating for the current language and country,
     * leaving out BAD and weekly rows; with repeatedIncorrect set, only attribute values 0 to 3
     * qualify. The values bind in order as language, country, rating and weekly pattern, so the
     * image fragment must add no placeholder.
     */
    public final int countHardQuestionsRemaining(int allowedRating, SpecFilter includeImages, boolean repeatedIncorrect) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String selectQuestionsClause = "localStatus= 'new' AND Language=? AND  (region = '' OR region = ?) AND flags != 'BAD' AND  rating <= ? AND  flags NOT LIKE ? " + this.includeImagesClause(includeImages) + (repeatedIncorrect ? " AND attribute IN (0,1,2,3) " : " ");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        String[] cols = new String[]{"_id"};
        String[] args = new String[]{AppSettings.instance.getLanguage(), AppSettings.instance.getCountryCode(), String.valueOf(allowedRating), "weekly%"};
        Cursor cursor = mDb.query("MC_Questions", cols, selectQuestionsClause, args, (String) null, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026        null, null, null)");

        int count = cursor.getCount();

        AppUtils.INSTANCE.logDebug("eee query checkOnlyHardQuestionsRemain // count: " + count);
        cursor.close();

        return count;
    }

    /**
     * Newest Log row for the question by _id; question_id has text affinity and the id is bound as
     * text to match. Returns null when the question was never logged.
     */
    public final QuestionAttempt lastAttemptForQuestion(long questionId) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", (String[]) null, "question_id = ?", new String[]{String.valueOf(questionId)}, (String) null, (String) null, "_id DESC");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG, n\u2026  \"$ROWID DESC\"\n        )");
        QuestionAttempt attempt = null;
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            attempt = QuestionAttempt.factory.fromCursor(cursor, this);
            cursor.close();
        } else {
            cursor.close();
        }

        return attempt;
    }

    /**
     * Newest rows first, up to limit, with every column; the cursor is left open on its first row
     * and the caller closes it.
     */
    public final Cursor recentLogs(int limit) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", (String[]) null, (String) null, new String[0], (String) null, (String) null, "_id DESC", String.valueOf(limit));
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG,\n \u2026imit.toString()\n        )");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Rows from id on, inclusive, oldest first; replayProgressScores walks this cursor. The caller
     * closes it.
     */
    public final Cursor logsFromId(long id) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", (String[]) null, "_id >= ?", new String[]{String.valueOf(id)}, (String) null, (String) null, "_id ASC", (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG,\n \u2026      \"$ROWID ASC\", null)");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Rows of one level, up to limit, in either _id direction; the caller closes the cursor.
     */
    public final Cursor logsForLevel(int limit, int level, boolean ascending) {
        String orderBy = ascending ? "_id ASC" : "_id DESC";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", (String[]) null, "level = ?", new String[]{String.valueOf(level)}, (String) null, (String) null, orderBy, String.valueOf(limit));
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG,\n \u2026imit.toString()\n        )");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Rows with sentToServer 0, newest first. limit goes straight into LIMIT as text, and null
     * means no limit.
     */
    public final Cursor unsentLogs(String limit) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", (String[]) null, "sentToServer = 0", new String[0], (String) null, (String) null, "_id DESC", limit);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG,\n \u2026ll, \"$ROWID DESC\", limit)");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Despite the name the row count is the limit argument; sanitizeProgScores passes 5. Returns
     * null while db is unset, else an open cursor on its first row that the caller closes.
     */
    public final Cursor lastFiveLogs(int limit) {
        Cursor mCursor = null;
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            // The inner query takes the limit newest rows by _id. The outer query re-sorts them
            // ascending, so the cursor runs from oldest to newest of those rows.
            mCursor = mDb.rawQuery("SELECT * FROM ( SELECT * FROM Log ORDER BY _id DESC LIMIT ?) AS last_five ORDER BY _id ASC;", new String[]{String.valueOf(limit)});
        }

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * newProgScore of the newest Log row; 0 on an empty table, and a NULL score also reads as 0
     * through getInt.
     */
    public final int lastProgScore() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", new String[]{"newProgScore"}, (String) null, new String[0], (String) null, (String) null, "_id DESC", "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG, a\u2026      \"$ROWID DESC\", \"1\")");
        cursor.moveToFirst();
        int lastProgScore = 0;
        if (cursor.getCount() > 0) {
            lastProgScore = cursor.getInt(0);
        }

        cursor.close();
        return lastProgScore;
    }

    /**
     * Returns newUserRating of the newest Log row, not an average, or 800.0 when Log is empty;
     * insertLog writes this value as both the old and the new rating.
     */
    public final double averageUserRatingLast() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", new String[]{"newUserRating"}, (String) null, new String[0], (String) null, (String) null, "_id DESC", "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG, a\u2026      \"$ROWID DESC\", \"1\")");
        cursor.moveToFirst();
        double lastRating = 800.0D;
        if (cursor.getCount() > 0) {
            lastRating = cursor.getDouble(0);
        }

        cursor.close();
        return lastRating;
    }

    public final int averageUserRating() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // _id > 0 covers the ids AUTOINCREMENT assigns, which start at 1.
        Cursor cursor = mDb.rawQuery("SELECT AVG(newUserRating) FROM Log WHERE _id > 0 ", (String[]) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, null)");
        cursor.moveToFirst();
        int avgRating = 800;
        // AVG always returns one row, even over an empty Log. That row then holds NULL, and the
        // 800 default is kept.
        if (cursor.getCount() > 0 && !cursor.isNull(0)) {
            // getInt truncates the average: 812.7 becomes 812.
            avgRating = cursor.getInt(0);
        }

        cursor.close();
        return avgRating;
    }

    /**
     * Averages newUserRating over one level, truncated to int; level is an int concatenated into
     * the SQL. For a level with no rows AVG yields NULL, which getInt reads as 0.
     */
    public final int averageRatingForLevel(int level) {
        String query = "SELECT AVG(newUserRating) FROM Log WHERE _id > 0 AND level = " + level;
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(query, (String[]) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, null)");
        cursor.moveToFirst();
        int avgRating = 800;
        if (cursor.getCount() > 0) {
            avgRating = cursor.getInt(0);
        }

        cursor.close();
        return avgRating;
    }

    /**
     * Reads the intra-level score of the newest row of that level, not the largest; 0 when the
     * level has no rows.
     */
    public final int maxIntraLevelForLevel(int level) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", new String[]{"newIntraLevelProgScore"}, "level = " + level, new String[0], (String) null, (String) null, "_id DESC", "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG, a\u2026      \"$ROWID DESC\", \"1\")");
        cursor.moveToFirst();
        int intraLevelMaxScore = 0;
        if (cursor.getCount() > 0) {
            intraLevelMaxScore = cursor.getInt(0);
        }

        cursor.close();
        return intraLevelMaxScore;
    }

    /**
     * True maximum of the intra-level score over the level, with a level without rows reading as
     * 0; levelStats uses it for the current level.
     */
    public final int maxIntraLevelForLevelLog(int level) {
        String query = "SELECT MAX(newIntraLevelProgScore) FROM Log WHERE _id > 0 AND level = " + level;
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(query, (String[]) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, null)");
        cursor.moveToFirst();
        int intraLevelMaxScore = 0;
        if (cursor.getCount() > 0) {
            intraLevelMaxScore = cursor.getInt(0);
        }

        cursor.close();
        return intraLevelMaxScore;
    }

    /**
     * Maximum over the whole Log; 0 when it is empty.
     */
    public final int maxIntraLevelProgScore() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery("SELECT MAX(newIntraLevelProgScore) FROM Log", (String[]) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, null)");
        cursor.moveToFirst();
        int score = 0;
        if (cursor.getCount() > 0) {
            score = cursor.getInt(0);
        }
        cursor.close();
        return score;
    }

    /**
     * Rewrites one row's progress score; computeProgScore calls it for each replayed row.
     */
    public final void updateLogProgScore(long id, int progScore) {
        ContentValues values = new ContentValues();
        values.put("newProgScore", progScore);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        mDb.update("Log", values, "_id =?", new String[]{String.valueOf(id)});
    }

    /**
     * Loads current-language questions in cloud id order, leaving out BAD and weekly rows and,
     * unless all is set, done ones. The count is checked after each add, so a maxCount of 0 or
     * less still returns one question when any row matches.
     */
    public final List<QuizQuestion> fetchQuestionsByCloudId(int maxCount, boolean ascending, boolean all) {
        List list = new ArrayList();
        String where;
        if (!all) {
            where = "Language = ? AND flags != 'BAD'  AND  flags NOT LIKE ?   AND flags != 'BAD' " + " AND localStatus != 'done'";
        } else {
            where = "Language = ? AND flags != 'BAD'  AND  flags NOT LIKE ?   AND flags != 'BAD' ";
        }

        String[] whereArgs = new String[]{AppSettings.instance.getLanguage(), "weekly%"};
        String order;
        if (ascending) {
            order = "cloud_id ASC";
        } else {
            order = "cloud_id DESC";
        }

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, where, whereArgs, (String) null, (String) null, order);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026           null, orderBy)");
        cursor.moveToFirst();
        int q = 0;

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            list.add(question);
            ++q;
            if (q >= maxCount) {
                break;
            }

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Grouping by cloud_id keeps one row per cloud id within the language, with SQLite taking the
     * other columns from one row of each group. cloudId is an inclusive lower bound; a maxCloudId
     * above 0 adds an exclusive upper bound; anyRegion false keeps rows with an empty region only;
     * includePro false drops 'pro' rows. Example: cloudId 100 and maxCloudId 200 select ids 100 to
     * 199.
     */
    public final List questionsForLang(String lang, long cloudId, boolean includePro, boolean randomOrder, boolean anyRegion, long maxCloudId) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        List list = new ArrayList();
        String proSQLClause = "";
        if (!includePro) {
            proSQLClause = " AND flags != 'pro'";
        }

        String regionSQLClause = " ";
        if (!anyRegion) {
            regionSQLClause = " AND length(region) = 0 ";
        }

        String belowCloudIdClause = "";
        // maxCloudId is a long, so it enters the SQL as a plain number.
        if (maxCloudId > 0L) {
            belowCloudIdClause = " AND cloud_id < " + maxCloudId + " ";
        }

        String order = "cloud_id DESC";
        if (randomOrder) {
            order = "RANDOM()";
        }

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "language = ? AND cloud_id >= ? " + belowCloudIdClause + " AND flags != 'BAD' " + regionSQLClause + proSQLClause, new String[]{lang, String.valueOf(cloudId)}, "cloud_id", (String) null, order);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(\n           \u2026       null, orderClause)");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            list.add(question);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Non-BAD questions of one language and exact region, newest cloud id first; weekly rows are
     * not excluded here.
     */
    public final List<QuizQuestion> questionsForRegion(String lang, String region) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        Intrinsics.checkNotNullParameter(region, "region");
        ArrayList questions = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "language = ? AND region = ?  AND flags != 'BAD' ", new String[]{lang, region}, (String) null, (String) null, "cloud_id" + " DESC");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026null, CLOUD_ID + \" DESC\")");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            questions.add(question);
            cursor.moveToNext();
        }

        cursor.close();
        return questions;
    }

    /**
     * Draws up to 1500 random non-BAD rows of the language and country, weekly ones included, and
     * walks them. count rises for every row considered after the first non-image one, rejected
     * same-category rows included, so fewer than numQuestions may return. Example, numQuestions 3,
     * rows image, Science A, Science B, History C: the image is skipped, A taken, B rejected, C
     * taken, giving A and C.
     */
    public final ArrayList<QuizQuestion> questionsForLanguage(String language, int numQuestions, boolean differentTopic, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String imgClause = this.includeImagesClause(includeImages);
        ArrayList questions = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        String[] args = new String[]{language, AppSettings.instance.getCountryCode()};
        Cursor cursor = mDb.query("MC_Questions", questionColumns, " flags != 'BAD' " + imgClause + " AND Language = ? AND  (region = '' OR region = ?)", args, (String) null, (String) null, "RANDOM()", " 1500 ");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026    \"RANDOM()\", \" 1500 \")");
        cursor.moveToFirst();
        int count = 0;
        // the first question taken must not be an image question
        boolean isFirst = true;

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            if (isFirst && question.hasImage()) {
                cursor.moveToNext();
            } else {
                if (differentTopic) {
                    if (!this.containsSameCategoryQuestion(question, questions)) {
                        questions.add(question);
                    }
                } else {
                    questions.add(question);
                }

                if (++count >= numQuestions) {
                    break;
                }

                cursor.moveToNext();
                isFirst = false;
            }
        }

        cursor.close();
        return questions;
    }

    /**
     * Weekly questions of one date and language in random order, keeping the first row met for
     * each cloud id.
     */
    public final ArrayList<QuizQuestion> questionsForWeekly(String weeklyChallDate, String language) {
        ArrayList allQuestions = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "flags LIKE ?  AND Language = ?  AND weeklyChallengeDate = ?", new String[]{"weekly%", language, weeklyChallDate}, (String) null, (String) null, "RANDOM()");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              \"RANDOM()\")");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizQuestion q = QuizQuestion.factory.fromCursor(cursor);
            if (!this.containsCloudIdInList(q, allQuestions)) {
                allQuestions.add(q);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return allQuestions;
    }

    /**
     * The empty-list check is needed because languageClause returns a blank for an empty list,
     * which would leave a WHERE beginning with AND. Each element must be a Number; the ids are
     * written into the SQL and only the language is bound.
     */
    public final ArrayList questionsForCloudIds(String lang, List cloudIDList) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        Intrinsics.checkNotNullParameter(cloudIDList, "cloudIDList");
        ArrayList allQuestions = new ArrayList();
        if (cloudIDList.isEmpty()) {
            return allQuestions;
        }
        String cloudIDQValue = this.languageClause(lang, cloudIDList);
        String where = cloudIDQValue + " AND Language = ? ";
        AppUtils appUtils = AppUtils.INSTANCE;
        appUtils.logDebug("SELECT CLAUSE " + where);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, where, new String[]{lang}, (String) null, (String) null, " RANDOM() ");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026      null, \" RANDOM() \")");
        cursor.moveToFirst();
        appUtils.logDebug("Q size: " + cursor.getCount());

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            allQuestions.add(question);
            cursor.moveToNext();
        }

        cursor.close();
        return allQuestions;
    }

    public final ArrayList<QuizQuestion> questionsForIds(String questionIDs) {
        Intrinsics.checkNotNullParameter(questionIDs, "questionIDs");
        // Splits on '-' as a literal string; an input such as 12-x-40 yields three parts.
        List ids = StringsKt.split(questionIDs, new String[]{"-"}, false, 0);
        String idClause = "";
        for (String id : (List<String>) ids) {
            // only plain numbers go into the query
            if (!AppUtils.INSTANCE.isNonEmpty(id) || !id.matches("\\d+")) {
                continue;
            }

            // English sessions match cloud_id; other languages match parent_lang_id.
            if (AppSettings.instance.isEnglish()) {
                idClause = idClause + "cloud_id = " + id + " OR ";
                continue;
            }

            idClause = idClause + "parent_lang_id = " + id + " OR ";
        }

        ArrayList allQuestions = new ArrayList();
        // No usable id means no query, and an empty list comes back.
        if (idClause.isEmpty()) {
            return allQuestions;
        }

        // Drops the trailing ' OR ', four characters. Example for 12-x-40 in English: cloud_id =
        // 12 OR cloud_id = 40.
        String idsClause = idClause.substring(0, idClause.length() - 4);
        String where = " language = ? AND ( " + idsClause + ")";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // The bound language comes from settings, whichever id column was chosen above.
        Cursor cursor = mDb.query("MC_Questions", questionColumns, where, new String[]{AppSettings.instance.getLanguage()}, (String) null, (String) null, " RANDOM() ");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026      null, \" RANDOM() \")");
        cursor.moveToFirst();
        AppUtils.INSTANCE.logDebug("Q size: " + cursor.getCount());

        while (!cursor.isAfterLast()) {
            allQuestions.add(QuizQuestion.factory.fromCursor(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return allQuestions;
    }

    /**
     * Same weekly filter as questionsForWeekly, without removing rows that share a cloud id.
     */
    public final List<QuizQuestion> questionsByWeeklyDate(String lang, String weeklyDate) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        Intrinsics.checkNotNullParameter(weeklyDate, "weeklyDate");
        List allQuestions = new ArrayList();
        String[] args = new String[]{lang, "weekly%", weeklyDate};
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, " language = ? AND flags LIKE ?  AND weeklyChallengeDate = ?", args, (String) null, (String) null, "RANDOM()");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026        null, \"RANDOM()\")");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            allQuestions.add(question);
            cursor.moveToNext();
        }

        cursor.close();
        return allQuestions;
    }

    /**
     * Builds per-category figures in three passes. The first creates one CategoryScore per
     * category of the language with its question total, leaving out BAD and weekly rows. The
     * second counts Log attempts with a non-empty result per category into the wrong field through
     * applyTotalCount; the third counts SUCCESS attempts into correct. The Log passes have no
     * language condition, and a category found only there is dropped, as it matches no entry from
     * the first pass.
     */
    public final ArrayList<CategoryScore> categoryCounts(String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        ArrayList list = new ArrayList();
        String sql = "SELECT category, count(*) as count FROM MC_Questions  WHERE language = ? AND flags != 'BAD' AND  flags NOT LIKE ?  GROUP BY category";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(sql, new String[]{language, "weekly%"});
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arrayOf(language, \"weekly%\"))");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String category = cursor.getString(0);
            int total = cursor.getInt(1);
            CategoryScore item = new CategoryScore();
            item.setCategory(category);
            item.setTotal(total);
            list.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        // Log.result != '' also leaves out rows whose result is NULL.
        sql = "SELECT MC_Questions.category, count(Log.question_id) FROM MC_Questions  INNER JOIN Log ON MC_Questions.cloud_id = Log.question_id  WHERE Log.result != '' GROUP BY MC_Questions.category";
        mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        cursor = mDb.rawQuery(sql, new String[0]);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arrayOf())");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String category = cursor.getString(0);
            int total = cursor.getInt(1);
            Intrinsics.checkNotNullExpressionValue(category, "category");
            this.applyTotalCount(list, category, total);
            cursor.moveToNext();
        }

        cursor.close();
        sql = "SELECT MC_Questions.category, count(Log.question_id) FROM MC_Questions  INNER JOIN Log ON MC_Questions.cloud_id = Log.question_id  WHERE Log.result = 'SUCCESS' GROUP BY MC_Questions.category";
        mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        cursor = mDb.rawQuery(sql, new String[0]);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arrayOf())");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String category = cursor.getString(0);
            int correct = cursor.getInt(1);
            Intrinsics.checkNotNullExpressionValue(category, "category");
            this.applyCorrectCount(list, category, correct);
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * Figures for the Region category: total questions of the language and region, then every
     * answered attempt into wrong and the successful ones into correct. An empty region or 'OO'
     * returns a score with only the category set.
     */
    public final CategoryScore regionStats(String language, String region) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(region, "region");
        CategoryScore score = new CategoryScore();
        score.setCategory(TopicCategory.BroadCategory.Region.toString());
        if (AppUtils.INSTANCE.isNonEmpty(region) && !Intrinsics.areEqual(region, "OO")) {
            String sql = "SELECT count(*) as count FROM MC_Questions  WHERE language = ? AND  region = ? AND flags != 'BAD' AND  flags NOT LIKE ? ";
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            Cursor cursor = mDb.rawQuery(sql, new String[]{language, region, "weekly%"});
            Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arra\u2026uage, region, \"weekly%\"))");
            cursor.moveToFirst();
            score.setTotal(cursor.getInt(0));
            cursor.close();
            // With no questions there is nothing to count in Log, so the attempt queries are
            // skipped.
            if (score.getTotal() == 0) {
                return score;
            }
            sql = "SELECT count(Log.question_id) FROM MC_Questions  INNER JOIN Log ON MC_Questions.cloud_id = Log.question_id  WHERE Log.result != '' AND MC_Questions.language = ? AND MC_Questions.region = ?";
            mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            cursor = mDb.rawQuery(sql, new String[]{language, region});
            Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arrayOf())");
            cursor.moveToFirst();
            score.setWrong(cursor.getInt(0));
            cursor.close();
            sql = "SELECT count(Log.question_id) FROM MC_Questions  INNER JOIN Log ON MC_Questions.cloud_id = Log.question_id  WHERE Log.result = 'SUCCESS' AND MC_Questions.language = ? AND MC_Questions.region = ?";
            mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            cursor = mDb.rawQuery(sql, new String[]{language, region});
            Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, arrayOf())");
            cursor.moveToFirst();
            score.setCorrect(cursor.getInt(0));
            cursor.close();
        }

        return score;
    }

    /**
     * Category names come from GROUP BY, so at most one entry matches.
     */
    private final void applyCorrectCount(List list, String category, int count) {
        for (CategoryScore s : (List<CategoryScore>) list) {
            if (s.getCategory() != null && Intrinsics.areEqual(s.getCategory(), category)) {
                s.setCorrect(count);
            }
        }

    }

    /**
     * Stores the attempt count for a category in the wrong field; categoryCounts fills that field
     * with every answered attempt, successful ones included.
     */
    private final void applyTotalCount(List list, String category, int count) {

        for (CategoryScore s : (List<CategoryScore>) list) {
            if (s.getCategory() != null && Intrinsics.areEqual(s.getCategory(), category)) {
                s.setWrong(count);
            }
        }

    }

    /**
     * Questions from the newest Log rows, leaving out weekly ones. LIMIT counts Log rows before
     * duplicates are removed, so a question answered three times uses three slots and fewer than
     * limit questions may come back.
     */
    public final List<QuizQuestion> recentQuestions(int limit) {
        List list = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery("SELECT MC_Questions.* FROM Log  INNER JOIN MC_Questions ON Log.question_id = MC_Questions.cloud_id  WHERE MC_Questions.flags NOT LIKE ?  ORDER BY Log.date DESC LIMIT ?", new String[]{"weekly%", String.valueOf(limit)});
        if (cursor == null) {
            return list;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            if (!this.containsCloudId(question, list)) {
                list.add(question);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * The Region filter goes to regionCursor with the player's country. Otherwise the cursor holds
     * up to count random questions of the language and country; the caller closes it.
     */
    public final Cursor cursorForFilter(TopicCategory.BroadCategory filterType, int count, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        if (filterType == TopicCategory.BroadCategory.Region) {
            return this.regionCursor(AppSettings.instance.getCountryCode(), count, includeImages);
        } else {
            // includeImagesClause ends with a space, which keeps the following AND separated.
            String selectQuestionsClause = "Language = ? AND  (region = '' OR region = ?) AND flags != 'BAD' " + includeImagesClause + "AND  flags NOT LIKE ? " + TopicCategory.helper.buildClause(filterType, true);
            String[] selectQuestionsArgs = new String[]{AppSettings.instance.getLanguage(), AppSettings.instance.getCountryCode(), "weekly%"};
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", String.valueOf(count)
            );
            Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026DOM()\", count.toString())");
            mCursor.moveToFirst();
            return mCursor;
        }
    }

    /**
     * NONE removes rows flagged img or imgrev, ONLY keeps just those two flags, and other values
     * add nothing. The fragment starts with AND, so it must follow a condition.
     */
    private final String includeImagesClause(SpecFilter includeImages) {
        String clause;
        if (includeImages == SpecFilter.NONE) {
            clause = " AND flags != 'img' AND flags != 'imgrev' ";
        } else if (includeImages == SpecFilter.ONLY) {
            clause = " AND (flags = 'img' OR flags = 'imgrev') ";
        } else {
            clause = " ";
        }

        return clause;
    }

    /**
     * New questions rated strictly between mmr and mmrHigh, least-seen first then random, up to
     * count. The five values bind in order as mmr, mmrHigh, language, country and weekly pattern,
     * so the repeat, country and QuestionFilter fragments must add no placeholder. Non-pro builds
     * add flags != 'pro'. The caller closes the cursor.
     */
    public final Cursor cursorForLevel(int mmr, int mmrHigh, int count, SpecFilter includeImages, QuestionFilter.ExclusionMode exclNonCore, RatingFilter includeRepeats) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        Intrinsics.checkNotNullParameter(exclNonCore, "exclNonCore");
        Intrinsics.checkNotNullParameter(includeRepeats, "includeRepeats");
        String includeImagesClause = this.includeImagesClause(includeImages);
        AppSettings settings = AppSettings.instance;
        String includePro;
        if (settings.isProVersion()) {
            includePro = " ";
        } else {
            includePro = " flags != 'pro' AND ";
        }

        String includeRepeatsAtRating = this.repeatsClause(includeRepeats);
        String selectQuestionsClause = "localStatus= 'new' AND rating > ? AND rating < ? AND Language = ? " + includeImagesClause + includeRepeatsAtRating + " AND  (region = '' OR region = ?) AND flags != 'BAD' AND " + includePro + " flags NOT LIKE ? " + AvatarSource.countryFilter.clause(settings.getCountryCode()) + QuestionFilter.helper.buildClause(exclNonCore, this);
        String[] selectQuestionsArgs = new String[]{String.valueOf(mmr), String.valueOf(mmrHigh), settings.getLanguage(), settings.getCountryCode(), "weekly%"};
        String orderBy = this.orderRandomClause();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, orderBy, String.valueOf(count));
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026rderBy, limit.toString())");
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Less-seen questions come first, with random order among equals: every row with wasSeen 0
     * precedes those with 1.
     */
    private final String orderRandomClause() {
        return " wasSeen ASC, RANDOM() ";
    }

    /**
     * Questions of the current language in exactly the given region, random, up to count; the
     * caller closes the cursor.
     */
    public final Cursor regionCursor(String region, int count, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        String selectQuestionsClause = "Language = ? AND region = ? AND flags != 'BAD' " + includeImagesClause + " AND  flags NOT LIKE ? ";
        String[] selectQuestionsArgs = new String[]{AppSettings.instance.getLanguage(), region, "weekly%"};
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", String.valueOf(
                count));
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026DOM()\", count.toString())");
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * As regionCursor, but only rows still at statusCatMode 0, which leaves out questions marked
     * done.
     */
    public final Cursor cursorForRegionLimited(String region, int count, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        String selectQuestionsClause = "statusCatMode = 0 AND flags != 'BAD' " + includeImagesClause + " AND Language = ? AND region = ? AND  flags NOT LIKE ? ";
        String[] selectQuestionsArgs = new String[]{AppSettings.instance.getLanguage(), region, "weekly%"};
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", String.valueOf(
                count));
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026DOM()\", limit.toString())");
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Returns null for the Region filter when the country code is empty, so callers must check.
     * Otherwise takes questions still at statusCatMode 0, least-seen first.
     */
    public final Cursor cursorForRandom(TopicCategory.BroadCategory filterType, int count, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        if (filterType == TopicCategory.BroadCategory.Region) {
            AppSettings settings = AppSettings.instance;
            if (AppUtils.INSTANCE.isNonEmpty(settings.getCountryCode())) {
                return this.cursorForRegionLimited(settings.getCountryCode(), count, includeImages);
            }

            return null;
        } else {
            String selectQuestionsClause = "statusCatMode = 0 AND flags != 'BAD' AND Language = ? AND  (region = '' OR region = ?) AND flags NOT LIKE ? " + TopicCategory.helper.buildClause(filterType, true);
            String[] selectQuestionsArgs = new String[]{AppSettings.instance.getLanguage(), AppSettings.instance.getCountryCode(), "weekly%"};
            String orderBy = this.orderRandomClause();

            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, orderBy, String.valueOf(
                    count));
            Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026rderBy, limit.toString())");
            mCursor.moveToFirst();
            return mCursor;
        }
    }

    /**
     * One random new question rated strictly between min and max, checked not -1, in the current
     * language. Without a filter the clause also requires cloud_id above 0; with one, buildClause
     * supplies the category condition. No BAD, weekly or region condition applies. Null when
     * nothing matches.
     */
    public final QuizQuestion randomQuestionNoStatus(int min, int max, TopicCategory.BroadCategory filterType) {
        String selectQuestionsClause = filterType == null ? "localStatus= 'new' AND rating > ? AND rating < ? AND  Language=? AND checked != -1 AND cloud_id> 0" : "localStatus= 'new' AND rating > ? AND rating < ? AND  checked != -1 AND Language=? " + TopicCategory.helper.buildClause(filterType, true);
        String[] selectQuestionsArgs = new String[]{String.valueOf(min), String.valueOf(max), AppSettings.instance.getLanguage()};

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * Accepts rows that are new or not yet checked, so done questions still unreviewed also
     * qualify; otherwise like randomQuestionNoStatus, without the cloud_id condition.
     */
    public final QuizQuestion randomQuestionLowRating(int min, int max, TopicCategory.BroadCategory filterType) {
        String selectQuestionsClause = filterType == null ? "(localStatus= 'new' OR checked != 1) AND rating > ? AND rating < ? AND checked != -1 AND Language=?" : "(localStatus= 'new' OR checked != 1) AND rating > ? AND rating < ? AND checked != -1 AND Language=? " + TopicCategory.helper.buildClause(filterType, true);
        String[] selectQuestionsArgs = new String[]{String.valueOf(min), String.valueOf(max), AppSettings.instance.getLanguage()};

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * Region goes to randomRegionQuestionLimited with the country code, min and max as rating
     * bounds. Otherwise one random question at statusCatMode 0 rated strictly between min and max;
     * null if none.
     */
    public final QuizQuestion randomQuestionInRating(TopicCategory.BroadCategory filterType, int min, int max, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        if (filterType == TopicCategory.BroadCategory.Region) {
            return this.randomRegionQuestionLimited(AppSettings.instance.getCountryCode(), min, max, includeImages);
        } else {
            String selectQuestionsClause = "statusCatMode = 0 AND rating > ? AND rating < ? AND flags != 'BAD' " + includeImagesClause + " AND Language = ? AND  (region = '' OR region = ?) AND  flags NOT LIKE ? " + TopicCategory.helper.buildClause(filterType, true);
            String[] selectQuestionsArgs = new String[]{String.valueOf(min), String.valueOf(max), AppSettings.instance.getLanguage(), AppSettings.instance.getCountryCode(), "weekly%"};

            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1"
            );
            Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
            QuizQuestion question = null;
            mCursor.moveToFirst();
            if (mCursor.getCount() > 0) {
                question = QuizQuestion.factory.fromCursor(mCursor);
                mCursor.close();
            } else {
                mCursor.close();
            }

            return question;
        }
    }

    /**
     * One random question at statusCatMode 0 in the exact region, rated strictly between the
     * bounds; null if none.
     */
    public final QuizQuestion randomRegionQuestionLimited(String region, int mmr, int mmrHigh, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        String selectQuestionsClause = "statusCatMode = 0 AND rating > ? AND rating < ? AND flags != 'BAD' " + includeImagesClause + " AND region = ? AND Language = ? AND  flags NOT LIKE ?  ";
        String[] selectQuestionsArgs = new String[]{String.valueOf(mmr), String.valueOf(mmrHigh), region, AppSettings.instance.getLanguage(), "weekly%"};
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * Region goes to randomRegionQuestionOnce; otherwise one random question of the language and
     * country with any status or rating; null if none.
     */
    public final QuizQuestion randomRegionQuestion(TopicCategory.BroadCategory filterType, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        if (filterType == TopicCategory.BroadCategory.Region) {
            return this.randomRegionQuestionOnce(AppSettings.instance.getCountryCode(), includeImages);
        } else {
            String selectQuestionsClause = "Language = ? AND  (region = '' OR region = ?) AND flags != 'BAD' " + includeImagesClause + " AND  flags NOT LIKE ? " + TopicCategory.helper.buildClause(filterType, true);
            String[] selectQuestionsArgs = new String[]{AppSettings.instance.getLanguage(), AppSettings.instance.getCountryCode(), "weekly%"};
            AppUtils.INSTANCE.logDebug("FETCH1");

            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1"
            );
            Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
            QuizQuestion question = null;
            mCursor.moveToFirst();
            AppUtils.INSTANCE.logDebug("FETCH1");
            if (mCursor.getCount() > 0) {
                question = QuizQuestion.factory.fromCursor(mCursor);
                mCursor.close();
            } else {
                mCursor.close();
            }

            return question;
        }
    }

    /**
     * One random question of the exact region with any status or rating; null if none.
     */
    public final QuizQuestion randomRegionQuestionOnce(String region, SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        String includeImagesClause = this.includeImagesClause(includeImages);
        String selectQuestionsClause = "Language = ? AND region = ? AND flags != 'BAD' " + includeImagesClause + "AND  flags NOT LIKE ? ";
        String[] selectQuestionsArgs = new String[]{AppSettings.instance.getLanguage(), region, "weekly%"};
        AppUtils.INSTANCE.logDebug("FETCH1");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        AppUtils.INSTANCE.logDebug("FETCH1");
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * One random question of the language and country with any status or rating. Three values are
     * bound, so the AvatarSource country fragment must add no placeholder.
     */
    public final QuizQuestion randomQuestionAny(SpecFilter includeImages) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        AppUtils.INSTANCE.logDebug("fetchRandomQuestion_anyStatusAnyRating");
        String includeImagesClause = this.includeImagesClause(includeImages);
        String[] selectQuestionsArgs = new String[3];
        AppSettings settings = AppSettings.instance;
        String selectQuestionsClause = "Language = ? AND  (region = '' OR region = ?) AND flags != 'BAD' " + includeImagesClause + "AND  flags NOT LIKE ? " + AvatarSource.countryFilter.clause(settings.getCountryCode());
        selectQuestionsArgs[0] = settings.getLanguage();
        selectQuestionsArgs[1] = settings.getCountryCode();
        selectQuestionsArgs[2] = "weekly%";

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026         \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        AppUtils.INSTANCE.logDebug("mCursor count: " + mCursor.getCount());
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * One new question rated strictly between min and max, least-seen first. With a non-empty
     * topic, Category != ? is appended last, so the topic binds as the sixth value after the
     * rating bounds, language, country and weekly pattern. Null when none qualifies.
     */
    public final QuizQuestion randomQuestion(int min, int max, String topic, SpecFilter includeImages, RatingFilter includeRepeats) {
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        Intrinsics.checkNotNullParameter(includeRepeats, "includeRepeats");
        String includeImagesClause = this.includeImagesClause(includeImages);
        String includeRepeatsAtRating = this.repeatsClause(includeRepeats);
        AppSettings settings = AppSettings.instance;
        String selectQuestionsClause = "localStatus= 'new' AND rating > ? AND rating < ? AND Language = ? " + includeImagesClause + includeRepeatsAtRating + " AND (region = '' OR region = ?) AND flags != 'BAD' AND  flags NOT LIKE ? " + AvatarSource.countryFilter.clause(settings.getCountryCode()) + QuestionFilter.helper.buildClause(QuestionFilter.ExclusionMode.Probability, this);
        String[] selectQuestionsArgs;
        if (AppUtils.INSTANCE.isNonEmpty(topic)) {
            selectQuestionsClause = selectQuestionsClause + " AND Category != ?";
            selectQuestionsArgs = new String[]{String.valueOf(min), String.valueOf(max), settings.getLanguage(), settings.getCountryCode(), "weekly%", topic};
        } else {
            selectQuestionsArgs = new String[]{String.valueOf(min), String.valueOf(max), settings.getLanguage(), settings.getCountryCode(), "weekly%"};
        }

        String orderBy = this.orderRandomClause();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, orderBy, "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026      null, orderBy, \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * Ends with AND, so the caller must follow it with another condition; pro builds get a blank.
     */
    private final String proFilterClause() {
        String proQClause;
        if (AppSettings.instance.isProVersion()) {
            proQClause = " ";
        } else {
            proQClause = " flags != 'pro' AND ";
        }

        return proQClause;
    }

    /**
     * Builds an OR list on cloud_id for 'eng' and on parent_lang_id otherwise. Example: ids [5, 9]
     * in English give ( cloud_id = 5 OR  cloud_id = 9 ). dropLast(3) removes the final 'OR ' and
     * keeps the space before it. The ids are written into the SQL as numbers.
     */
    private final String languageClause(String language, List cloudIDList) {
        String qcloud = "parent_lang_id";
        if (Intrinsics.areEqual(language, "eng")) {
            qcloud = "cloud_id";
        }

        String cloudIDQValue = " (";
        Iterator iterator = cloudIDList.iterator();

        while (iterator.hasNext()) {
            long id = ((Number) iterator.next()).longValue();
            cloudIDQValue = cloudIDQValue + " " + qcloud + " = " + id + " OR ";
        }

        return cloudIDList.size() > 0 ? StringsKt.dropLast(cloudIDQValue, 3) + ") " : " ";
    }

    /**
     * NONE keeps unseen rows, IncludeIncorrect rows with wasCorrect 0,
     * IncorrectOrCorrectAboveRating those plus correct rows rated above 1000, and ALL adds
     * nothing. The default branch throws if the enum gains a value not listed here.
     */
    private final String repeatsClause(RatingFilter includeRepeats) {
        switch (includeRepeats) {
            case NONE:
                return " AND wasSeen = 0 ";
            case IncludeIncorrect:
                return " AND wasCorrect = 0 ";
            case IncorrectOrCorrectAboveRating:
                return " AND ( wasCorrect = 0                OR ( wasCorrect = 1 AND rating > " + 1000 + "))";
            case ALL:
                return " ";
            default:
                throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * Picks one random question from a fixed id list chosen by the key, matched on cloud_id in
     * English and on parent_lang_id otherwise. The query has no Language condition, so a row of
     * any language carrying a listed id can come back. Null when none of the ids is stored.
     */
    public final QuizQuestion fetchSpecialQuestion(String what) {
        Intrinsics.checkNotNullParameter(what, "what");
        String idColumn;
        if (AppSettings.instance.isEnglish()) {
            idColumn = "cloud_id IN ";
        } else {
            idColumn = "parent_lang_id IN ";
        }

        String selectQuestionsClause;
        switch (what) {
            case "imgrev":
                selectQuestionsClause = idColumn + "(65834, 64675)";
                break;
            case "img":
                selectQuestionsClause = idColumn + "(66881,65909,63243,63135,63037,62989, 63135)";
                break;
            case "tough":
                selectQuestionsClause = idColumn + "(804,3532,6384,6997,1959,2718)";
                break;
            default:
                selectQuestionsClause = idColumn + "(86,117,150,159,191,210,230,262,302,375,638,653,655,666,733,796,804,808,918,1000,1011,2718,2777,2781,3159,3234,3506,3532,6384,2379,1959,3959,6997,7364,9985,17188)";
                break;
        }

        String[] selectQuestionsArgs = new String[0];

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * LIKE '%img%' matches flags containing img, weekly image flags included; no language
     * condition applies.
     */
    public final ArrayList<QuizQuestion> weeklyImageQuestions(String weeklyChallDate) {
        Intrinsics.checkNotNullParameter(weeklyChallDate, "weeklyChallDate");
        ArrayList allQuestions = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "weeklyChallengeDate = ? AND flags LIKE ?", new String[]{weeklyChallDate, "%img%"}, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026,\n            null, null)");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizQuestion question = QuizQuestion.factory.fromCursor(cursor);
            allQuestions.add(question);
            cursor.moveToNext();
        }

        cursor.close();
        return allQuestions;
    }

    /**
     * Walks the whole cursor and keeps the last row, so the result is the final row of the
     * caller's ordering within limit. Example: orderBy cloud_id DESC with limit 3 returns the
     * third-highest id. orderBy is inserted into the SQL as given.
     */
    public final QuizQuestion lastImageQuestion(String lang, String orderBy, int limit) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        Intrinsics.checkNotNullParameter(orderBy, "orderBy");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, "language = ?  AND flags IN ('imgrev', 'weeklyimgrev') ", new String[]{lang}, (String) null, (String) null, orderBy, String.valueOf(
                limit));
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026rderBy, limit.toString())");
        mCursor.moveToFirst();
        AppUtils.INSTANCE.logDebug("fetchImageQuestionsOnly count: " + mCursor.getCount());
        QuizQuestion fetchedQuestion = null;

        while (!mCursor.isAfterLast()) {
            fetchedQuestion = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.moveToNext();
        }

        mCursor.close();
        return fetchedQuestion;
    }

    /**
     * Logs the fields of one fixed question for debugging; nothing is written.
     */
    public final void debugDump() {
        AppUtils appUtils = AppUtils.INSTANCE;
        appUtils.logDebug("x DEBUG");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "localStatus = 'new'  AND flags != 'BAD'  AND cloud_id = 72981", new String[0], (String) null, (String) null, "cloud_id", "100");
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026   null, CLOUD_ID, \"100\")");
        cursor.moveToFirst();
        appUtils.logDebug("eee DEBUG COUNT " + cursor.getCount());

        while (!cursor.isAfterLast()) {
            QuizQuestion q = QuizQuestion.factory.fromCursor(cursor);
            AppUtils.INSTANCE.logDebug("eee debug cloudID: " + q.getCloudId() + " flags: " + q.getFlags());
            AppUtils.INSTANCE.logDebug("eee q: " + q.getQuestion());
            AppUtils.INSTANCE.logDebug("eee a: " + q.getCorrectAnswer());
            AppUtils.INSTANCE.logDebug("eee w: " + q.getWikiLink());
            AppUtils.INSTANCE.logDebug("eee w: " + q.getEncryptionType());
            AppUtils.INSTANCE.logDebug("eee wa1: " + q.getWrongAnswer1());
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Stores one weekly answer with cloud id, result, time and given answer, stamped now;
     * player_id is left NULL. Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public final long insertWeeklyResult(QuizAnswer result, String weeklyChallengeDate) {
        Intrinsics.checkNotNullParameter(result, "result");
        long ts = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        QuizQuestion question = result.getQuestion();
        // The answer's question must be set; a null throws here before anything is written.
        Intrinsics.checkNotNull(question);
        values.put("question_id", question.getCloudId());
        values.put("result", result.getResult().toString());
        values.put("solvedInMillis", result.getTimeTaken());
        values.put("answerGiven", result.getAnswerGiven().toString());
        values.put("weeklyChallengeDate", weeklyChallengeDate);
        values.put("date", ts);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.insert("WeeklyChallResults", (String) null, values);
    }

    /**
     * Joins one date's weekly results to their questions. DISTINCT applies to the whole selected
     * row, so two attempts with identical answer, time and result appear once. Ordered by cloud id
     * or by answer time; a null date returns an empty list.
     */
    public final List weeklyResults(String weeklyChallDate, boolean orderByCloudId) {
        List list = new ArrayList();
        if (weeklyChallDate == null) {
            return list;
        } else {
            String sql;
            if (orderByCloudId) {
                sql = "SELECT DISTINCT WeeklyChallResults.answerGiven, WeeklyChallResults.solvedInMillis, WeeklyChallResults.result, MC_Questions.cloud_id, MC_Questions.Category, MC_Questions.CorrectAnswer, MC_Questions.WA1, MC_Questions.WA2, MC_Questions.WA3, MC_Questions.percent, MC_Questions.question, MC_Questions.wikiLink, MC_Questions.flags, MC_Questions.isEncrypted, MC_Questions.imgTitleQ  FROM WeeklyChallResults INNER JOIN MC_Questions ON WeeklyChallResults.question_id = MC_Questions.cloud_id WHERE WeeklyChallResults.weeklyChallengeDate = ? " + "ORDER BY MC_Questions.cloud_id ASC ";
            } else {
                sql = "SELECT DISTINCT WeeklyChallResults.answerGiven, WeeklyChallResults.solvedInMillis, WeeklyChallResults.result, MC_Questions.cloud_id, MC_Questions.Category, MC_Questions.CorrectAnswer, MC_Questions.WA1, MC_Questions.WA2, MC_Questions.WA3, MC_Questions.percent, MC_Questions.question, MC_Questions.wikiLink, MC_Questions.flags, MC_Questions.isEncrypted, MC_Questions.imgTitleQ  FROM WeeklyChallResults INNER JOIN MC_Questions ON WeeklyChallResults.question_id = MC_Questions.cloud_id WHERE WeeklyChallResults.weeklyChallengeDate = ? " + "ORDER BY WeeklyChallResults.date ASC ";
            }

            AppUtils.INSTANCE.logDebug("SQL: " + sql);
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            Cursor mCursor = mDb.rawQuery(sql, new String[]{weeklyChallDate});
            Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.rawQuery(sql, arrayOf(weeklyChallDate))");
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {
                QuizAnswer result = QuizAnswer.Companion.fromCursor(mCursor);
                list.add(result);
                mCursor.moveToNext();
            }

            mCursor.close();
            return list;
        }
    }

    /**
     * Only in German sessions: if the stored Question of cloud id 13388 contains a fixed phrase,
     * matched case-sensitively, that row's isEncrypted marker is set to 0. Exceptions are printed
     * and swallowed.
     */
    public final void fixEncryptedGermanQuestion() {
        if (!Intrinsics.areEqual(AppSettings.instance.getLanguage(), "ger")) {
            return;
        } else {
            try {
                SQLiteDatabase mDb = this.db;
                Intrinsics.checkNotNull(mDb);
                Cursor cursor = mDb.query("MC_Questions", questionColumns, "cloud_id = ?", new String[]{"13388"}, (String) null, (String) null, (String) null);
                Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    String question = cursor.getString(cursor.getColumnIndexOrThrow("Question"));
                    if (AppUtils.INSTANCE.isNonEmpty(question)) {
                        Intrinsics.checkNotNullExpressionValue(question, "question");
                        if (StringsKt.contains(question, "Wie breiten", false)) {
                            ContentValues values = new ContentValues();
                            values.put("isEncrypted", 0);
                            mDb = this.db;
                            Intrinsics.checkNotNull(mDb);
                            mDb.update("MC_Questions", values, "cloud_id =? ", new String[]{"13388"});
                        }
                    }
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only in English sessions: clears the weekly flag of weekly rows dated before the argument.
     * date(?) normalizes the argument to YYYY-MM-DD text and yields NULL for an unparseable one,
     * in which case no row changes; the comparison with the stored text is a string comparison.
     */
    public final void resetOldWeeklyQuestions(String date) {
        if (!Intrinsics.areEqual(AppSettings.instance.getLanguage(), "eng")) {
            return;
        } else {
            AppUtils.INSTANCE.logDebug("resetOldWeeklyQuestions");
            ContentValues values = new ContentValues();
            values.put("flags", "");
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            mDb.update("MC_Questions", values, "weeklyChallengeDate < date(?) AND flags LIKE ?", new String[]{date, "weekly%"});
        }
    }

    /**
     * Marks every question new without touching wasSeen or statusCatMode, unlike
     * resetAllQuestions.
     */
    public final void resetLocalStatus() {
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL("UPDATE MC_Questions SET localStatus = 'new' ");
        }
    }

    /**
     * DifficultyFormatter derives the new score from the current one, the +1, -1 or 0 change and
     * the question rating; the result is written to the Log row and returned as the start for the
     * next row of a replay.
     */
    public final int computeProgScore(long logId, int questionRating, int progScore, int plusMinus) {
        DifficultyFormatter diff = new DifficultyFormatter();
        diff.setScore(progScore);
        diff.computeScore(plusMinus, questionRating, false, this);
        this.updateLogProgScore(logId, diff.getScore());
        return diff.getScore();
    }

    /**
     * Picks at random a question whose Log rows hold at least one FAIL and no SUCCESS, then loads
     * it by cloud id. questionByCloudId takes the first row with that id in any language; if that
     * row's language differs from the current one, null is returned rather than another pick.
     */
    public final QuizQuestion loadIncorrectQuestion() {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        String query = "SELECT  question_id,  sum(CASE WHEN result='SUCCESS' THEN 1 ELSE 0 END) as cnt_succ,  sum(CASE WHEN result='FAIL' THEN 1 ELSE 0 END)    as cnt_fail  FROM Log GROUP BY question_id  HAVING cnt_fail > 0 and cnt_succ = 0 ORDER BY RANDOM() LIMIT 1";
        Cursor mCursor = mDb.rawQuery(query, null);
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.rawQuery(query, null)");
        AppUtils.INSTANCE.logDebug("loadIncorrectQuestion");
        QuizQuestion fetchedQuestion = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            long qId = mCursor.getLong(mCursor.getColumnIndexOrThrow("question_id"));
            fetchedQuestion = this.questionByCloudId(qId);
            if (fetchedQuestion != null) {
                if (!Intrinsics.areEqual(fetchedQuestion.getLanguage(), AppSettings.instance.getLanguage())) {
                    fetchedQuestion = null;
                }
            }
        }

        mCursor.close();
        return fetchedQuestion;
    }

    /**
     * One random row not yet reviewed, in any language; rows with NULL checked fail the
     * comparisons and are excluded.
     */
    public final QuizQuestion randomUncheckedQuestion() {
        String selectQuestionsClause = "checked != 1 AND checked!= -1";
        String[] selectQuestionsArgs = new String[0];
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor mCursor = mDb.query("MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, "RANDOM()", "1");
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(TABLE_MCQUES\u2026   null, \"RANDOM()\", \"1\")");
        QuizQuestion question = null;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            question = QuizQuestion.factory.fromCursor(mCursor);
            mCursor.close();
        } else {
            mCursor.close();
        }

        return question;
    }

    /**
     * False while db is unset or after close().
     */
    public final boolean isOpen() {
        SQLiteDatabase mDb = this.db;
        return mDb != null && mDb.isOpen();
    }

    /**
     * Deletes every Log row; AUTOINCREMENT keeps later ids above the deleted ones.
     */
    public final void clearLog() {
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL("DELETE FROM Log");
        }
    }

    /**
     * Deletes every levels row.
     */
    public final void clearLevels() {
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL("DELETE FROM levels ");
        }
    }

    /**
     * Appends one level summary stamped now; returns the row id, or -1 on failure.
     */
    public final long insertLevel(LevelProgress level) {
        Intrinsics.checkNotNullParameter(level, "level");
        long ts = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("level", level.getLevel());
        values.put("averageElo", level.getAverageElo());
        values.put("intraLevelHighScore", level.getIntraLevelHighScore());
        values.put("endOfLevelScore", level.getEndOfLevelScore());
        values.put("totalEndScore", level.getTotalEndScore());
        values.put("numberPlayedIL", level.getNumberPlayedIL());
        values.put("date", ts);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.insert("levels", (String) null, values);
    }

    /**
     * Reads the stored levels in insert order or reversed. With addCurrent, an entry for the level
     * in progress is built from settings and Log aggregates and placed at the newest end: appended
     * for ascending order, inserted at index 0 for descending.
     */
    public final ArrayList levelStats(boolean sortBylevelASC, boolean addCurrent) {
        String orderBy;
        if (sortBylevelASC) {
            orderBy = "_id ASC";
        } else {
            orderBy = "_id DESC";
        }

        ArrayList list = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("levels", levelColumns, (String) null, new String[0], (String) null, (String) null, orderBy);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(\n           \u2026           null, orderBy)");
        cursor.moveToFirst();

        LevelProgress levelProgress;
        while (!cursor.isAfterLast()) {
            levelProgress = LevelProgress.factory.fromCursor(cursor);
            list.add(levelProgress);
            cursor.moveToNext();
        }

        cursor.close();
        if (addCurrent) {
            levelProgress = new LevelProgress();
            AppSettings settings = AppSettings.instance;
            levelProgress.setLevel(settings.getPlayerCount());
            levelProgress.setEndOfLevelScore(settings.getRemoteStats().getScore());
            levelProgress.setAverageElo(this.averageRatingForLevel(settings.getPlayerCount()));
            levelProgress.setIntraLevelHighScore(this.maxIntraLevelForLevelLog(settings.getPlayerCount()));
            levelProgress.setNumberPlayedIL(settings.getAnswerCount());
            if (sortBylevelASC) {
                list.add(levelProgress);
            } else {
                list.add(0, levelProgress);
            }
        }

        return list;
    }

    /**
     * Logs an answer without a rating change: the newest row's user rating fills both old and new
     * rating and its progress score is carried over, both read before the insert. solvedSeconds is
     * fixed at 10, isWeekly is 2 for a repeated incorrect answer and 1 otherwise, and sentToServer
     * 1 keeps the row out of unsentLogs.
     */
    public final long insertLog(QuizQuestion question, QuestionAttempt.AttemptResult result, boolean repeatedIncorrect) {
        long ts = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        Intrinsics.checkNotNull(question);
        values.put("question_id", question.getCloudId());
        values.put("result", String.valueOf(result));
        values.put("oldQuestionRating", question.getRating());
        double avgUserRating = this.averageUserRatingLast();
        values.put("oldUserRating", avgUserRating);
        values.put("qRatingChange", 0);
        values.put("newUserRating", avgUserRating);
        values.put("newProgScore", this.lastProgScore());
        values.put("solvedSeconds", 10);
        if (repeatedIncorrect) {
            values.put("isWeekly", 2);
        } else {
            values.put("isWeekly", 1);
        }

        values.put("sentToServer", 1);
        values.put("date", ts);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.insert("Log", (String) null, values);
    }

    /**
     * Writes the full record of one play. sentToServer takes the play's attempt count, so the row
     * shows in unsentLogs only when that count is 0. The check below runs before any value is read
     * from the play, so the row holds the values after computeSkillChanges.
     */
    public final long insertPlay(QuestionAttempt play) {
        Intrinsics.checkNotNullParameter(play, "play");
        long ts = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        AppUtils appUtils = AppUtils.INSTANCE;
        // Extra logging only in offline mode with rating debugging on.
        if (appUtils.isOfflineMode() && GameScheduler.isDebugRating()) {
            appUtils.logDebug("ppp createPlay newUserRating : " + kotlin.math.MathKt.roundToInt(play.getNewUserRating()));
        }

        // A new progress score of 4 or less triggers a check of recent scores. The local score is
        // then reset from the newest logged row, and the play's skill changes are recomputed in
        // Endless mode before anything is written; the level score, already counted, is kept.
        if (play.getNewProgScore() <= 4) {
            this.sanitizeProgScores();
            AppSettings.instance.getLocalStats().setScore(this.lastProgScore());
            int levelScore = AppSettings.instance.getRemoteStats().getScore();
            play.computeSkillChanges(GameLogic.GameMode.Endless);
            AppSettings.instance.getRemoteStats().setScore(levelScore);
        }

        QuizQuestion question = play.getGame();
        // The play's game must be set; a null throws here before anything is written.
        Intrinsics.checkNotNull(question);
        values.put("question_id", question.getCloudId());
        values.put("result", String.valueOf(play.getResult()));
        values.put("oldQuestionRating", play.getQuestionRating());
        values.put("oldUserRating", play.getUserRating());
        values.put("qRatingChange", play.getRatingChange());
        values.put("newUserRating", play.getNewUserRating());
        values.put("solvedSeconds", play.getSolvedSeconds());
        values.put("sentToServer", play.getAttemptCount());
        values.put("kfactor", play.getKFactor());
        values.put("repeatedIncorrectd", play.isRepeatedIncorrect());
        values.put("wasSeen", play.isWasSeen());
        values.put("newProgScore", play.getNewProgScore());
        values.put("newIntraLevelProgScore", play.getNewScore());
        values.put("level", play.getRoundNumber());
        values.put("date", ts);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.insert("Log", (String) null, values);
    }

    /**
     * Stores or refreshes a question keyed by cloud_id; empty text returns -1 unwritten. With
     * autosave on and neither debug nor editor mode the texts go through encryptEcb with marker 4;
     * with autosave on in debug mode, encryptCbc with 5; otherwise plain with 0. A known cloud id
     * is updated and the cloud id returned. A new one is inserted, counted in the category totals
     * and given its localStatus, returning the row id or -1; an update leaves localStatus as it
     * was.
     */
    public final long insertOrUpdateQuestion(QuizQuestion question) {
        AppUtils appUtils = AppUtils.INSTANCE;
        Intrinsics.checkNotNull(question);
        if (!appUtils.isNonEmpty(question.getQuestion())) {
            return -1L;
        }

        ContentValues values = new ContentValues();
        AppSettings settings = AppSettings.instance;
        if (settings.isAutoSave() && !appUtils.isDebugMode() && !appUtils.isEditorMode()) {
            AesCipher cipher = AesCipher.INSTANCE;
            String text = question.getQuestion();
            // In both encrypting branches a null answer, wrong answer or link throws at these
            // checks; the plain branch stores nulls as they are.
            Intrinsics.checkNotNull(text);
            values.put("Question", cipher.encryptEcb(text));
            String correctAnswer = question.getCorrectAnswer();
            Intrinsics.checkNotNull(correctAnswer);
            values.put("CorrectAnswer", cipher.encryptEcb(correctAnswer));
            String wrongAnswer1 = question.getWrongAnswer1();
            Intrinsics.checkNotNull(wrongAnswer1);
            values.put("WA1", cipher.encryptEcb(wrongAnswer1));
            String wrongAnswer2 = question.getWrongAnswer2();
            Intrinsics.checkNotNull(wrongAnswer2);
            values.put("WA2", cipher.encryptEcb(wrongAnswer2));
            String wrongAnswer3 = question.getWrongAnswer3();
            Intrinsics.checkNotNull(wrongAnswer3);
            values.put("WA3", cipher.encryptEcb(wrongAnswer3));
            String wikiLink = question.getWikiLink();
            Intrinsics.checkNotNull(wikiLink);
            values.put("wikiLink", cipher.encryptEcb(wikiLink));
            values.put("isEncrypted", 4);
        } else if (settings.isAutoSave() && !appUtils.isEditorMode()) {
            AesCipher cipher = AesCipher.INSTANCE;
            String text = question.getQuestion();
            Intrinsics.checkNotNull(text);
            values.put("Question", cipher.encryptCbc(text));
            String correctAnswer = question.getCorrectAnswer();
            Intrinsics.checkNotNull(correctAnswer);
            values.put("CorrectAnswer", cipher.encryptCbc(correctAnswer));
            String wrongAnswer1 = question.getWrongAnswer1();
            Intrinsics.checkNotNull(wrongAnswer1);
            values.put("WA1", cipher.encryptCbc(wrongAnswer1));
            String wrongAnswer2 = question.getWrongAnswer2();
            Intrinsics.checkNotNull(wrongAnswer2);
            values.put("WA2", cipher.encryptCbc(wrongAnswer2));
            String wrongAnswer3 = question.getWrongAnswer3();
            Intrinsics.checkNotNull(wrongAnswer3);
            values.put("WA3", cipher.encryptCbc(wrongAnswer3));
            String wikiLink = question.getWikiLink();
            Intrinsics.checkNotNull(wikiLink);
            values.put("wikiLink", cipher.encryptCbc(wikiLink));
            values.put("isEncrypted", 5);
        } else {
            values.put("Question", question.getQuestion());
            values.put("CorrectAnswer", question.getCorrectAnswer());
            values.put("wikiLink", question.getWikiLink());
            values.put("WA1", question.getWrongAnswer1());
            values.put("WA2", question.getWrongAnswer2());
            values.put("WA3", question.getWrongAnswer3());
            values.put("isEncrypted", 0);
        }

        values.put("Category", question.getCategory());
        values.put("rating", question.getRating());
        values.put("percent", question.getPercentCorrect());
        values.put("cloud_id", question.getCloudId());
        values.put("Language", question.getLanguage());
        values.put("region", question.getRegion());
        values.put("searchText", question.getSearchText());
        values.put("checked", question.getCheckState());
        values.put("dateGT", question.getDateGt());
        values.put("flags", question.getFlags());
        values.put("weeklyChallengeDate", question.getWeeklyChallengeDate());
        // The five alternate columns are written only in editor mode.
        if (appUtils.isEditorMode()) {
            values.put("q_alt1", question.getAltQuestion());
            values.put("a_alt1", question.getAltAnswer());
            values.put("WA1_alt1", question.getAltWrongAnswer1());
            values.put("WA2_alt1", question.getAltWrongAnswer2());
            values.put("WA3_alt1", question.getAltWrongAnswer3());
        }

        values.put("imgattribution", question.getImageAttribution());
        values.put("imgTitleQ", question.getImageTitleQuestion());
        values.put("attribute", question.getAttemptCount());
        values.put("parent_lang_id", question.getParentLangId());
        if (this.questionExists(question)) {
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            mDb.update("MC_Questions", values, "cloud_id =?", new String[]{String.valueOf(question.getCloudId())});
            return question.getCloudId();
        }

        // Runs only for a new row, so refreshing a question does not count it in the category
        // totals again.
        settings.updateListItem(question.getCategory(), CategoryStats.AnswerType.Total);
        values.put("localStatus", question.getLocalStatus());
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.insert("MC_Questions", (String) null, values);
    }

    /**
     * Only 'done' changes localStatus, and it also adds 1 to wasSeen and sets statusCatMode to 1;
     * other statuses update only wasCorrect, plus checked = 1 in editor mode. Example: ('done',
     * 42, true) outside editor mode gives UPDATE MC_Questions SET  wasSeen = wasSeen + 1,
     * statusCatMode = 1, localStatus = 'done', wasCorrect = 1 WHERE cloud_id = 42. Every row with
     * that cloud id changes.
     */
    public final void updateQuestionStatus(String status, long cloudId, boolean wasCorrect) {
        Intrinsics.checkNotNullParameter(status, "status");
        String sql = "UPDATE MC_Questions SET ";
        if (Intrinsics.areEqual(status, "done")) {
            // The status enters the SQL text, and inside this branch it can only be the literal
            // 'done'.
            sql = "UPDATE MC_Questions SET  wasSeen = wasSeen + 1, statusCatMode = 1, localStatus = '" + status + "',";
        }

        AppUtils appUtils = AppUtils.INSTANCE;
        if (appUtils.isEditorMode()) {
            sql = sql + " checked = 1,";
        }

        sql = (wasCorrect ? sql + " wasCorrect = 1" : sql + " wasCorrect = 0") + " WHERE cloud_id = " + cloudId;
        appUtils.logDebug("fff " + sql);
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        mDb.execSQL(sql);
    }

    /**
     * Highest _id in the table; an empty table gives NULL, read as 0.
     */
    public final long maxQuestionId() {
        String query = "select MAX(_id) from MC_Questions";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(query, new String[0]);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, arrayOf())");
        cursor.moveToFirst();
        long count = 0;
        if (cursor.getCount() > 0) {
            count = cursor.getLong(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Logs selected fields of every Log row for debugging; nothing is written.
     */
    public final void debugDumpLog() {
        AppUtils appUtils = AppUtils.INSTANCE;
        appUtils.logDebug("x DEBUG LOG:");
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Log", (String[]) null, (String) null, new String[0], (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_LOG, n\u2026              null, null)");
        appUtils.logDebug("TABLE LOG COUNT:  " + cursor.getCount());
        cursor.moveToFirst();
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        int questionIndex = cursor.getColumnIndexOrThrow("question_id");
        int newUserRatingIndex = cursor.getColumnIndexOrThrow("newUserRating");
        int oldUserRatingIndex = cursor.getColumnIndexOrThrow("oldUserRating");
        int newProgScoreIndex = cursor.getColumnIndexOrThrow("newProgScore");

        while (!cursor.isAfterLast()) {
            String rowID = cursor.getString(idIndex);
            String question = cursor.getString(questionIndex);
            String newUserRating = cursor.getString(newUserRatingIndex);
            double oldUserRating = cursor.getDouble(oldUserRatingIndex);
            cursor.getDouble(newProgScoreIndex);
            AppUtils.INSTANCE.logDebug("--------D_____rowID" + rowID);
            AppUtils.INSTANCE.logDebug("question" + question);
            AppUtils.INSTANCE.logDebug("S oldUserRating " + oldUserRating);
            AppUtils.INSTANCE.logDebug("S newUserRating " + newUserRating);
            AppUtils.INSTANCE.logDebug("S i_progsc " + newUserRating);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Highest parent_lang_id among the language's rows that are neither weekly nor image rows; 0
     * when none. The ORDER BY has no effect on a single aggregate row.
     */
    public final long maxParentLangId(String language) {
        String query = "select MAX(parent_lang_id) from MC_Questions WHERE  language = ? AND flags NOT LIKE ?  AND flags NOT LIKE ?  ORDER BY parent_lang_id ASC";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(query, new String[]{language, "weekly%", "%img%"});
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(query, arrayOf(\"weekly%\", \"%img%\"))");
        cursor.moveToFirst();
        long maxParentLangId = 0L;
        if (cursor.getCount() > 0) {
            maxParentLangId = cursor.getLong(0);
        }

        cursor.close();
        AppUtils.INSTANCE.logDebug("jhj fetchMaxCloudId_NonEnglish " + maxParentLangId);

        return maxParentLangId;
    }

    /**
     * Serializes each levels row as six comma-separated fields: level, average rating, intra-level
     * high score, end-of-level score, total and number played. Rows are joined by a fixed
     * separator character, and dropLast(1) removes the one after the last row. An empty table or
     * unset db gives an empty string.
     */
    public final String userDataForPro() {
        AppUtils.INSTANCE.logDebug("ppp getUserDataForSendToProVersion ");
        SQLiteDatabase mDb = this.db;
        Cursor mCursor = null;
        if (mDb != null) {
            mCursor = mDb.rawQuery("SELECT * FROM levels", null);
        }

        String data = "";
        if (mCursor != null) {
            mCursor.moveToFirst();
            int iLevel = mCursor.getColumnIndexOrThrow("level");
            int iAvgR = mCursor.getColumnIndexOrThrow("averageElo");
            int iIntraLevelMaxScore = mCursor.getColumnIndexOrThrow("intraLevelHighScore");
            int iEndOfLevel = mCursor.getColumnIndexOrThrow("endOfLevelScore");
            int iTotal = mCursor.getColumnIndexOrThrow("totalEndScore");
            int iNumberPlayed = mCursor.getColumnIndexOrThrow("numberPlayedIL");

            while (!mCursor.isAfterLast()) {
                String level = mCursor.getString(iLevel);
                data = data + level;
                data = data + ",";
                AppUtils.INSTANCE.logDebug("ppp getUserDataForSendToProVersion LOOOPING " + level);
                data = data + mCursor.getString(iAvgR);
                data = data + ",";
                data = data + mCursor.getString(iIntraLevelMaxScore);
                data = data + ",";
                data = data + mCursor.getString(iEndOfLevel);
                data = data + ",";
                data = data + mCursor.getString(iTotal);
                data = data + ",";
                data = data + mCursor.getString(iNumberPlayed);
                data = data + "\u00a7";
                mCursor.moveToNext();
            }

            mCursor.close();
        }

        AppUtils appUtils = AppUtils.INSTANCE;
        return appUtils.nullToEmpty(appUtils.isNonEmpty(data) ? StringsKt.dropLast(data, 1) : data);
    }

    /**
     * Rebuilds the seen state from history: resetAllQuestions clears every question, then each
     * logged question id above 0 is marked done with wasCorrect 0 through updateQuestionStatus.
     * The clear must come first, or it would wipe the done marks. Each question costs one UPDATE.
     */
    public final void markSeenQuestions() {
        resetAllQuestions();
        String sql = "SELECT question_id FROM Log  WHERE Log.result != '' GROUP BY question_id";
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.rawQuery(sql, null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.rawQuery(sql, null)");
        cursor.moveToFirst();
        AppUtils.INSTANCE.logDebug("updateOldQuestionsStatusWasSeenThatWereGoneThrough " + cursor.getCount());

        while (!cursor.isAfterLast()) {
            long questionId = cursor.getLong(0);
            if (questionId > 0L) {
                AppUtils.INSTANCE.logDebug("UPDATE QUESTION DONE " + questionId);
                this.updateQuestionStatus("done", questionId, false);
            }

            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Counts distinct questions with a given localStatus up to a rating cap. For 'done' the image,
     * country and QuestionFilter fragments become blanks. The five values bind as status,
     * language, country, weekly pattern and cap, so the fragments must add no placeholder.
     */
    public final int countForStatus(String status, SpecFilter includeImages, QuestionFilter.ExclusionMode exclNonCore, int max, RatingFilter includeRepeats) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(includeImages, "includeImages");
        Intrinsics.checkNotNullParameter(exclNonCore, "exclNonCore");
        Intrinsics.checkNotNullParameter(includeRepeats, "includeRepeats");
        String includeImagesClause = this.includeImagesClause(includeImages);
        if (Intrinsics.areEqual(status, "done")) {
            includeImagesClause = " ";
        }

        String includeRepeatsAtRating = this.repeatsClause(includeRepeats);
        String includePro = this.proFilterClause();
        AppSettings settings = AppSettings.instance;
        String includeFrWg = AvatarSource.countryFilter.clause(settings.getCountryCode());
        if (Intrinsics.areEqual(status, "done")) {
            includeFrWg = " ";
        }

        String includeProbability = QuestionFilter.helper.buildClause(exclNonCore, this);
        String selectQuestionsClause = "localStatus= ? AND Language = ? " + includeImagesClause + includeRepeatsAtRating + " AND  (region = '' OR region = ?) AND flags != 'BAD' AND " + includePro + " flags NOT LIKE ? " + includeFrWg + (!Intrinsics.areEqual(status, "done") ? includeProbability : " ") + " AND rating <= ? ";
        // Example: max 0 binds 10000 as the cap, max 1200 binds 1200.
        int maxR = max > 0 ? max : 10000;

        String[] selectQuestionsArgs = new String[]{status, settings.getLanguage(), settings.getCountryCode(), "weekly%", String.valueOf(maxR)};
        AppUtils appUtils = AppUtils.INSTANCE;
        if (appUtils.isOfflineMode() && Intrinsics.areEqual(status, "done")) {
            appUtils.logDebug("nlmd Consts.isProVersion " + settings.isProVersion());
            appUtils.logDebug("nlmd ==================================");
            appUtils.logDebug("nlmd select_clause " + selectQuestionsClause);

            for (int i = 0; i < 5; i++) {
                String arg = selectQuestionsArgs[i];
                AppUtils.INSTANCE.logDebug("nlmd arg: " + arg);
            }
        }

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        // DISTINCT over the full projection still counts every row, since _id differs per row.
        Cursor mCursor = mDb.query(true, "MC_Questions", questionColumns, selectQuestionsClause, selectQuestionsArgs, (String) null, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(mCursor, "mDb!!.query(true, TABLE_\u2026        null, null, null)");
        mCursor.moveToFirst();
        int count = mCursor.getCount();
        mCursor.close();

        return count;
    }

    /**
     * First row with the cloud id, in any language; null when none.
     */
    public final QuizQuestion questionByCloudId(long cloudId) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);

        Cursor cursor = mDb.query("MC_Questions", questionColumns, "cloud_id = ?", new String[]{String.valueOf(cloudId)}, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
        QuizQuestion fetchedQuestion = null;
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            fetchedQuestion = QuizQuestion.factory.fromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return fetchedQuestion;
    }

    /**
     * The row of a language whose parent_lang_id equals the given id; null when none.
     */
    public final QuizQuestion questionByParentLang(long parentLangId, String language) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        String[] selectionArgs = new String[]{String.valueOf(parentLangId), language};
        Cursor cursor = mDb.query("MC_Questions", questionColumns, "parent_lang_id = ? AND Language = ?", selectionArgs, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_MCQUES\u2026              null, null)");
        QuizQuestion fetchedQuestion = null;
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            fetchedQuestion = QuizQuestion.factory.fromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return fetchedQuestion;
    }

    /**
     * Adds four Log columns in turn; each failure is ignored, so a column already present does not
     * block the rest.
     */
    public final void addColumnsQuestionSheet() {
        AppUtils.INSTANCE.logDebug("ttt addColumnsQuestionSheet");
        this.addKFactorColumn();
        this.addRepeatedIncorrectColumn();
        this.addWasSeenLogColumn();
        this.addIsWeeklyColumn();
    }

    /**
     * Without includeWithoutUserId only rows with a user id above 0 qualify; with it the user id
     * is not required. excludeDeleted drops rows flagged DEL, and in the second form rows with
     * NULL flags are kept explicitly. SQLite column names ignore case, so user_Id matches user_id.
     * Rows sort by flags, NULL first in SQLite, then by name.
     */
    public final ArrayList friendsList(boolean excludeDeleted, boolean includeWithoutUserId, ArrayList activeFriends) {
        String where;
        if (!includeWithoutUserId) {
            where = excludeDeleted ? "flags != 'DEL' AND user_Id > 0" : " user_Id > 0";
        } else {
            where = excludeDeleted ? "flags IS NULL OR flags != 'DEL'" : " 1=1 ";
        }

        String orderClause = "flags ASC, name ASC ";
        ArrayList originalFriends = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor cursor = mDb.query("Friends", this.friendColumns, where, new String[0], (String) null, (String) null, orderClause);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_FRIEND\u2026       null, orderClause)");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Friend mFriend = Friend.companion.fromCursor(cursor, activeFriends);
            originalFriends.add(mFriend);
            cursor.moveToNext();
        }

        cursor.close();
        return originalFriends;
    }

    /**
     * Takes the shared helper, records it, and gets its writable database, which runs onCreate on
     * a new file. While that database stays open the helper hands the same object to every
     * instance that opens through it.
     */
    public final AppDatabase open() {
        OpenHelper helper = companion.getHelper(this.appContext);
        openedHelper = helper;
        Intrinsics.checkNotNull(helper);
        this.db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database object the shared helper handed out, so other instances holding it see
     * it closed as well; their next open() gets a fresh one from the helper.
     */
    public final AppDatabase close() {
        SQLiteClosable closable = this.db;
        if (closable != null) {
            closable.close();
        }
        return this;
    }

    /**
     * Same CREATE as the helper's, for files made before Friends existed.
     */
    public final void createFriendsTable() {
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL("CREATE TABLE IF NOT EXISTS Friends (_id integer primary key autoincrement, user_id integer, google_id text, name text, image_url text, isonline integer, flags text, date text);");
        }

    }

    /**
     * Returns the google_id of each friend without a user id, each followed by a fixed separator,
     * so the string ends with one. Empty when there are none or db is unset.
     */
    public final String pendingGoogleIds() {
        Cursor mCursor = null;
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mCursor = mDb.query("Friends", this.friendColumns, " google_id != '' AND user_id <= 0", new String[0], (String) null, (String) null, (String) null);
        }

        String friendData = "";
        if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getCount() == 0) {
                mCursor.close();
                return "";
            }

            while (!mCursor.isAfterLast()) {
                friendData = friendData + mCursor.getString(mCursor.getColumnIndexOrThrow("google_id"));
                friendData = friendData + "\u00a7^\u00a7?";
                mCursor.moveToNext();
            }

            mCursor.close();
        }

        return friendData;
    }

    /**
     * A friend without a name is only logged. Otherwise a null google id becomes empty before the
     * lookup, so friendRowId treats it as absent. A found row is updated, with flags only when
     * googleResyncThisFriend is set; otherwise a new row is inserted with flags. A friend with no
     * usable key gets -1 from friendRowId and so takes the insert path.
     */
    public final void insertOrUpdateFriend(Friend f, boolean googleResyncThisFriend) {
        Intrinsics.checkNotNullParameter(f, "f");
        if (!f.hasName()) {
            AppUtils.INSTANCE.logDebug("jjj insertOrUpdateFriend Friend is not ok");
        } else {
            AppUtils appUtils = AppUtils.INSTANCE;
            appUtils.logDebug("jjj insertOrUpdateFriend " + f.getName());
            f.setGoogleId(appUtils.nullToEmpty(f.getGoogleId()));
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("name", f.getName());
            values.put("user_id", f.getUserId());
            values.put("google_id", f.getGoogleId());
            values.put("image_url", f.getImageUrl());
            values.put("isonline", f.getIsOnline());
            values.put("date", now);
            long duplRowId = this.friendRowId(f);
            SQLiteDatabase mDb;
            if (duplRowId > 0L) {
                appUtils.logDebug("jjj insertOrUpdateFriend duplRowId: " + duplRowId);
                if (googleResyncThisFriend) {
                    values.put("flags", f.getFlags());
                }

                mDb = this.db;
                Intrinsics.checkNotNull(mDb);
                mDb.update("Friends", values, "_id = ? ", new String[]{String.valueOf(duplRowId)});
            } else {
                values.put("flags", f.getFlags());
                mDb = this.db;
                Intrinsics.checkNotNull(mDb);
                mDb.insert("Friends", (String) null, values);
            }

        }
    }

    /**
     * Soft delete that sets flags to DEL on the matched row; a friend with no row changes nothing.
     */
    public final void markFriendDeleted(Friend f) {
        Intrinsics.checkNotNullParameter(f, "f");
        ContentValues values = new ContentValues();
        long duplicateRowId = this.friendRowId(f);
        if (duplicateRowId > 0L) {
            values.put("flags", "DEL");
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            mDb.update("Friends", values, "_id = ? ", new String[]{String.valueOf(duplicateRowId)});
        }

    }

    /**
     * Finds a friend by user_id when it is above 0, else by google_id. Returns -1 when neither key
     * is usable, 0 when no row matches, and the first matching _id otherwise.
     */
    public final long friendRowId(Friend f) {
        Intrinsics.checkNotNullParameter(f, "f");
        long duplRowId = 0L;
        String idWhereClause;
        String[] idWhereArgs;
        if (f.getUserId() > 0L) {
            idWhereClause = " user_id = " + f.getUserId();
            idWhereArgs = new String[0];
        } else {
            if (!AppUtils.INSTANCE.isNonEmpty(f.getGoogleId())) {
                return -1L;
            }

            idWhereClause = " google_id = ?";
            idWhereArgs = new String[]{f.getGoogleId()};
        }

        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        Cursor checkCursor = mDb.query("Friends", this.friendColumns, idWhereClause, idWhereArgs, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(checkCursor, "mDb!!.query(TABLE_FRIEND\u2026              null, null)");
        checkCursor.moveToFirst();
        if (checkCursor.getCount() > 0) {
            duplRowId = checkCursor.getLong(checkCursor.getColumnIndexOrThrow("_id"));
        }

        checkCursor.close();
        return duplRowId;
    }

    /**
     * Same statements the helper runs on a new file, for files made before friendmatches existed.
     */
    public final void createFriendMatchesTable() {
        SQLiteDatabase mDb = this.db;
        if (mDb != null) {
            mDb.execSQL("CREATE TABLE IF NOT EXISTS friendmatches (_id integer primary key autoincrement, friend_user_id integer, name text, questionIDs text, answersStringMe text, answersStringFriend text, cloud_id long, status text, Category text, timeSpent integer, timeSpentFriend integer, date text);");
        }

        mDb = this.db;
        if (mDb != null) {
            // The unique index on cloud_id allows at most one match row per cloud id.
            // upsertDrareVik relies on this and looks the id up first.
            mDb.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS  igid ON friendmatches (cloud_id)");
        }

    }

    /**
     * The maxCount newest cloud ids, oldest of them first. An empty list is returned when the
     * database is not open.
     */
    public final ArrayList friendMatches(int maxCount) {
        ArrayList mList = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Cursor cursor = null;
        if (mDb != null) {
            // An empty selection string adds no WHERE clause, so the limit applies to the whole
            // table.
            cursor = mDb.query("friendmatches", this.drareVikColumns, "", new String[0], (String) null, (String) null, " cloud_id DESC ", String.valueOf(
                    maxCount));
        }

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                mList.add(DrareVik.FACTORY.fromCursor(cursor));
                cursor.moveToNext();
            }

            cursor.close();
        }

        java.util.Collections.reverse(mList);
        return mList;
    }

    /**
     * Rows still waiting to be sent, lowest cloud id first; an empty list while db is unset.
     */
    public final ArrayList<DrareVik> pendingFriendMatches() {
        ArrayList mList = new ArrayList();
        SQLiteDatabase mDb = this.db;
        Cursor cursor = null;
        if (mDb != null) {
            cursor = mDb.query("friendmatches", this.drareVikColumns, "status = 'pendingSend'", new String[0], (String) null, (String) null, " cloud_id ASC ");
        }

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                mList.add(DrareVik.FACTORY.fromCursor(cursor));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return mList;
    }

    /**
     * _id of the match row for a cloud id, taken from the first row found; 0 when there is none.
     */
    public final long drareVikRowId(long cloudId) {
        SQLiteDatabase mDb = this.db;
        Intrinsics.checkNotNull(mDb);

        Cursor cursor = mDb.query("friendmatches", this.drareVikColumns, "cloud_id =  ?", new String[]{String.valueOf(cloudId)}, (String) null, (String) null, (String) null);
        Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_OFFLIN\u2026              null, null)");
        cursor.moveToFirst();
        long duplRowId = 0L;
        if (cursor.getCount() > 0) {
            duplRowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }

        cursor.close();
        return duplRowId;
    }

    /**
     * Returns the existing _id after an update, or after an insert the new row id, -1 on failure.
     * The columns are filled from the getters as paired here, and DrareVik.FACTORY.fromCursor must
     * read them back in the same pairing.
     */
    public final long upsertDrareVik(DrareVik om) {
        Intrinsics.checkNotNullParameter(om, "om");
        ContentValues values = new ContentValues();
        values.put("cloud_id", om.getCloudId());
        values.put("friend_user_id", om.getFriend().getUserId());
        values.put("name", om.getFriend().getName());
        values.put("answersStringMe", om.getMyAnswers());
        values.put("answersStringFriend", om.getFriend().getFriendCode());
        values.put("timeSpent", om.getElapsedSeconds());
        values.put("timeSpentFriend", om.getFriend().getScore());
        values.put("status", om.getSyncState());
        values.put("date", om.getDate());
        values.put("questionIDs", om.getFriendAnswers());
        values.put("Category", String.valueOf(om.getCategory()));
        long duplicateRowId = this.drareVikRowId(om.getCloudId());
        SQLiteDatabase mDb;
        if (duplicateRowId > 0L) {
            mDb = this.db;
            Intrinsics.checkNotNull(mDb);
            mDb.update("friendmatches", values, "_id = ? ", new String[]{String.valueOf(duplicateRowId)});
            return duplicateRowId;
        }

        mDb = this.db;
        Intrinsics.checkNotNull(mDb);
        return mDb.insert("friendmatches", (String) null, values);
    }

    /**
     * Newest match with the friend by cloud id, or null; a friend without a user id above 0 gets
     * null without a query.
     */
    public final DrareVik drareVikFor(Friend f) {
        Intrinsics.checkNotNullParameter(f, "f");
        if (f.getUserId() <= 0L) {
            return null;
        } else {
            DrareVik mDrareVik = null;
            String orderClause = " cloud_id DESC ";
            SQLiteDatabase mDb = this.db;
            Intrinsics.checkNotNull(mDb);

            Cursor cursor = mDb.query("friendmatches", this.drareVikColumns, "friend_user_id = ? ", new String[]{String.valueOf(f.getUserId())}, (String) null, (String) null, orderClause, "1");
            Intrinsics.checkNotNullExpressionValue(cursor, "mDb!!.query(TABLE_OFFLIN\u2026  null, orderClause, \"1\")");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                mDrareVik = DrareVik.FACTORY.fromCursor(cursor);
                cursor.moveToNext();
            }

            cursor.close();
            return mDrareVik;
        }
    }

    /**
     * Uses whatever static database name is current; ctx must not be null, or checkNotNull throws.
     */
    public AppDatabase(Context ctx) {
        this.friendColumns = new String[]{"_id", "name", "user_id", "google_id", "image_url", "isonline", "flags"};
        this.drareVikColumns = new String[]{"_id", "friend_user_id", "name", "answersStringMe", "answersStringFriend", "cloud_id", "status", "Category", "timeSpent", "timeSpentFriend", "date", "questionIDs"};
        Intrinsics.checkNotNull(ctx);
        Context applicationContext = ctx.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "ctx!!.applicationContext");
        this.appContext = applicationContext;
    }

    /**
     * Chooses the file before anything opens: dbFileName maps 'x' to data_x and an empty or null
     * name to data, and Companion.open drops the shared helper when that differs from the current
     * name. The change is static, so other instances also open the new file on their next open().
     */
    public AppDatabase(Context ctx, String dbName) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.friendColumns = new String[]{"_id", "name", "user_id", "google_id", "image_url", "isonline", "flags"};
        this.drareVikColumns = new String[]{"_id", "friend_user_id", "name", "answersStringMe", "answersStringFriend", "cloud_id", "status", "Category", "timeSpent", "timeSpentFriend", "date", "questionIDs"};
        Companion databaseCompanion = companion;
        databaseCompanion.open(databaseCompanion.dbFileName(dbName));
        Context applicationContext = ctx.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "ctx.applicationContext");
        this.appContext = applicationContext;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced; it lets callers write throw
        // sneakyThrow(e) so the compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * Version 1 with an empty onUpgrade: the schema grows through the outer class's add...Column
     * and create...Table methods, not through version upgrades.
     */
    public static final class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {

            // The name is read when the helper is built, so a helper stays bound to that file; no
            // cursor factory is passed.
            super(context, AppDatabase.companion.dbName(), null, 1);
        }

        /**
         * Full question schema including every column the migrations add; isEncrypted defaults to
         * 1 here.
         */
        private final void createQuestionsTable(SQLiteDatabase db) {
            String CREATE_MCQUESTIONS_TABLE = "CREATE TABLE IF NOT EXISTS MC_Questions (_id integer primary key autoincrement, Question text, Category text, CorrectAnswer text,WA1 text, WA2 text, WA3 text, rating integer, percent integer, checked integer, timesUpdated integer, cloud_id integer, parent_lang_id integer, q_id integer, wasSeen integer default 0, statusCatMode integer default 0, localStatus text, wikiLink text, searchText text, Language text, region text DEFAULT '' NOT NULL, imgattribution text DEFAULT '', imgTitleQ text DEFAULT '', attribute integer DEFAULT 0, flags text, isEncrypted integer default 1, wasCorrect integer default 0, weeklyChallengeDate text, dateGT text not null);";
            db.execSQL(CREATE_MCQUESTIONS_TABLE);
        }

        /**
         * Log schema including the columns addColumnsQuestionSheet and the score migrations add to
         * older files.
         */
        private final void createLogTable(SQLiteDatabase db) {
            String CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS Log (_id integer primary key autoincrement, player_id integer, question_id text, qRatingChange integer, newUserRating integer, newProgScore integer, oldQuestionRating integer, oldUserRating integer, sentToServer integer, result text, solvedSeconds integer, kfactor integer default 20, repeatedIncorrectd integer default 0, wasSeen integer default 0, isWeekly integer default 0, rating text, level integer, newIntraLevelProgScore integer, date text not null);";
            db.execSQL(CREATE_LOG_TABLE);
        }

        private final void createFriendsTable(SQLiteDatabase db) {
            String CREATE_FRIENDS_TABLE = "CREATE TABLE IF NOT EXISTS Friends (_id integer primary key autoincrement, user_id integer, google_id text, name text, image_url text, isonline integer, flags text, date text);";
            db.execSQL(CREATE_FRIENDS_TABLE);
        }

        /**
         * Also creates the unique cloud_id index, as createFriendMatchesTable does for older
         * files.
         */
        private final void createFriendMatchesTable(SQLiteDatabase db) {
            String CREATE_DRAREVIK_TABLE = "CREATE TABLE IF NOT EXISTS friendmatches (_id integer primary key autoincrement, friend_user_id integer, name text, questionIDs text, answersStringMe text, answersStringFriend text, cloud_id long, status text, Category text, timeSpent integer, timeSpentFriend integer, date text);";
            db.execSQL(CREATE_DRAREVIK_TABLE);
            AppUtils.INSTANCE.logDebug("QUERY: " + CREATE_DRAREVIK_TABLE);
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS  igid ON friendmatches (cloud_id)");
        }

        private final void createAchievementsTable(SQLiteDatabase db) {
            String CREATE_ACHIEVEMENTS_TABLE = "CREATE TABLE IF NOT EXISTS Achievements (_id integer primary key autoincrement, player_id integer, Achievement integer, value integer, date text);";
            db.execSQL(CREATE_ACHIEVEMENTS_TABLE);
        }

        private final void createWeeklyResultsTable(SQLiteDatabase db) {
            String CREATE_WEEKLY_TABLE = "CREATE TABLE IF NOT EXISTS WeeklyChallResults (_id integer primary key autoincrement, player_id integer, answerGiven text,question_id text, weeklyChallengeDate text, result text, solvedInMillis integer, date text not null);";
            db.execSQL(CREATE_WEEKLY_TABLE);
        }

        private final void createLevelsTable(SQLiteDatabase db) {
            String CREATE_LEVELS_TABLE = "CREATE TABLE IF NOT EXISTS levels (_id integer primary key autoincrement, level integer, averageElo real, endOfLevelScore integer, intraLevelHighScore integer, totalEndScore integer, numberPlayedIL integer, date text not null);";
            db.execSQL(CREATE_LEVELS_TABLE);
        }

        /**
         * SQLiteOpenHelper calls this once, for a file with no schema version; IF NOT EXISTS keeps
         * the statements from failing on tables already present.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            this.createQuestionsTable(db);
            this.createLogTable(db);
            this.createAchievementsTable(db);
            this.createWeeklyResultsTable(db);
            this.createFriendsTable(db);
            this.createFriendMatchesTable(db);
            this.createLevelsTable(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
        }

        /**
         * With the version fixed at 1, SQLiteOpenHelper does not call this for files already at
         * version 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Intrinsics.checkNotNullParameter(db, "db");
        }
    }

    /**
     * Holds the database-name handling and the shared helper used by every AppDatabase.
     */
    public static final class Companion {

        private Companion() {
        }

        public final String dbName() {
            return AppDatabase.dbName;
        }

        /**
         * Synchronized on the companion, so two threads cannot build two helpers at once. The
         * helper keeps the first caller's context; later contexts are unused until clearHelper
         * drops it.
         */
        public final synchronized OpenHelper getHelper(Context context) {
            if (helperInstance == null) {
                AppUtils.INSTANCE.logDebug("getDB open");
                helperInstance = new OpenHelper(context);
            }
            return helperInstance;
        }

        /**
         * Example: 'quiz' gives data_quiz; null or empty gives data.
         */
        public final String dbFileName(String suffix) {
            return !AppUtils.INSTANCE.isNonEmpty(suffix) ? "data" : "data_" + suffix;
        }

        /**
         * Drops the reference only; a database the old helper opened stays open, and the next
         * getHelper builds a new helper.
         */
        public final void clearHelper() {
            helperInstance = null;
        }

        public final void setDbName(String name) {
            AppDatabase.dbName = name;
        }

        /**
         * Clears the helper before storing the new name, and getHelper builds the next helper
         * later, reading the new name in its constructor. Example: with the name data,
         * open('data_quiz') clears the helper and the next AppDatabase.open() uses data_quiz.
         * Passing the current name keeps the helper.
         */
        public final void open(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            if (this.dbName() == null || !Intrinsics.areEqual(this.dbName(), name)) {
                this.clearHelper();
            }

            this.setDbName(name);
        }
    }
}

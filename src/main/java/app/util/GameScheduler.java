/*
 * Provides offline-mode maintenance and simulation helpers around a GameLogic: trimming the
 * question table, clearing logs and levels, checking answer counts, driving the game-mode tracker,
 * and launching SimulationRunner or AnswerSimulator runs. The two entry points, runStartupChecks
 * and runSimulationsIfEnabled (via runFlaggedTasks), return at once unless AppUtils reports
 * offline mode. After that they run only the steps whose static flags are true, and with every
 * flag false as declared, nothing further happens. Database work goes through logic.getDatabase();
 * most steps skip it when it is null, but the id-trimming loops require it. The scheduler keeps
 * the tracker, the answer simulator and a one-shot simulation flag between calls.
 */
package app.util;

import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.MGame.QuestionPreparer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GameScheduler {
    /**
     * Reads the same constant flags as the static getters below, so both routes always agree.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Compile-time switches; because all are false, every branch they guard is skipped.
     */
    private static final boolean debugAnswers = false;
    private static final boolean debugPerfect = false;
    private static final boolean debugRating = false;
    private static final boolean debugSimulation = false;
    private static final boolean debugStartup = false;
    private static final boolean logEveryXQuestions = false;
    private static final boolean cleanupOnStart = false;
    private static final boolean clearCurrentQuestion = false;
    private static final boolean runPlaceholder = false;
    private static final boolean trimQuestions = false;
    private static final boolean setupTracker = false;
    private static final boolean runAnswerSimulation = false;
    private static final boolean runSimulation = false;
    private static final boolean logQuestionCount = false;
    private static final boolean logScores = false;
    /**
     * Divisor passed to handleEveryXQuestions when logEveryXQuestions is on.
     */
    private static final int everyXQuestions = 5;

    private final GameLogic logic;
    /**
     * Set by runSimulation and never cleared in this class, so at most one full simulation starts
     * per scheduler.
     */
    private boolean simulationStarted;
    /**
     * Null until setupTracker runs; updateTracker does nothing while it is null.
     */
    private GameModeController tracker;
    /**
     * Created lazily by runAnswerSimulation and reused on later calls.
     */
    private AnswerSimulator answerSimulator;

    public static final class Companion {
        private Companion() {
        }

        public final boolean isDebugStartup() {
            return GameScheduler.debugStartup;
        }

        public final boolean isDebugRating() {
            return GameScheduler.debugRating;
        }

        public final boolean isDebugAnswers() {
            return GameScheduler.debugAnswers;
        }

        public final boolean isDebugSimulation() {
            return GameScheduler.debugSimulation;
        }

        public final boolean isDebugPerfect() {
            return GameScheduler.debugPerfect;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public GameScheduler(GameLogic gameLogic) {
        Intrinsics.checkNotNullParameter(gameLogic, "logic");
        this.logic = gameLogic;
    }

    public static final boolean isDebugStartup() {
        return debugStartup;
    }

    public static final boolean isDebugRating() {
        return debugRating;
    }

    public static final boolean isDebugAnswers() {
        return debugAnswers;
    }

    public static final boolean isDebugSimulation() {
        return debugSimulation;
    }

    public static final boolean isDebugPerfect() {
        return debugPerfect;
    }

    private final void runPlaceholder(GameLogic gameLogic) {
    }


    /**
     * Clears the log and levels and resets local status, then dumps the database for debugging.
     * Each step fetches the database again and skips the work when it is null.
     */
    public final void clearLists() {
        AppDatabase database = this.logic.getDatabase();
        if (database != null) {
            database.clearLog();
            database.clearLevels();
            database.resetLocalStatus();
        }
        AppDatabase database2 = this.logic.getDatabase();
        if (database2 != null) {
            database2.debugDump();
        }
    }

    // Lowers the id threshold step by step until no more than targetCount questions remain
    public final void deleteAboveId(int targetCount) {
        // Starts 500 above targetCount and moves down by 10 for targets under 100, otherwise by
        // 50. For example, targetCount 300 deletes above 800, then 750, then 700. The body runs at
        // least once; the loop stops when the non-weekly count is within the target or the
        // threshold reaches 0. The logged id is the next threshold, not the one just used.
        int step = targetCount < 100 ? 10 : 50;
        long cloudId = 500 + ((long) targetCount);

        do {
            AppDatabase database = this.logic.getDatabase();
            if (database != null) {
                database.deleteAboveCloudId(cloudId);
            }
            long stepLong = (long) step;
            cloudId -= stepLong;
            AppUtils.INSTANCE.logDebug("ggg debug DELETE aboveId " + cloudId);
        } while (this.logic.getDatabase().countNonWeekly() > targetCount && cloudId > 0);
    }

    // Raises the id threshold step by step until no more than targetCount questions remain
    public final void deleteBelowId(int targetCount) {
        // Starts 500 below maxId minus targetCount and moves up by the same steps. For example,
        // maxId 5000 and targetCount 300 delete below 4200, then 4250, until at most 300
        // non-weekly questions remain or the threshold reaches maxId.
        int step = targetCount < 100 ? 10 : 50;
        AppDatabase database = this.logic.getDatabase();
        // Unlike deleteAboveId, a null database throws here, because maxQuestionId is needed to
        // place the starting threshold.
        Intrinsics.checkNotNull(database);
        long maxId = database.maxQuestionId();
        long cloudId = (maxId - ((long) targetCount)) - 500;

        AppDatabase database3;
        do {
            AppDatabase database2 = this.logic.getDatabase();
            if (database2 != null) {
                database2.deleteBelowCloudId(cloudId);
            }
            long stepLong = (long) step;
            cloudId += stepLong;

            AppUtils.INSTANCE.logDebug("ggg debug DELETE belowId " + cloudId);

            database3 = this.logic.getDatabase();
            Intrinsics.checkNotNull(database3);
        } while (database3.countNonWeekly() > targetCount && cloudId < maxId);
    }

    public final GameModeController getTracker() {
        return this.tracker;
    }

    public final AnswerSimulator getAnswerSimulator() {
        return this.answerSimulator;
    }

    /**
     * The enabled steps run in the listed order, so trimming happens before clearing and before
     * the every-X check.
     */
    public final void runStartupChecks() {
        if (!AppUtils.INSTANCE.isOfflineMode()) {
            return;
        }
        if (trimQuestions) {
            // maxRating 2600 skips the rating pass in trimQuestions, which needs a value below
            // 2600, so only deleteBelowId(300) runs.
            trimQuestions(300, 2600, true);
        }
        if (cleanupOnStart) {
            clearLists();
        }
        if (logEveryXQuestions) {
            handleEveryXQuestions(everyXQuestions);
        }
        if (clearCurrentQuestion) {
            this.logic.showRatingPrompt(null);
        }
        if (runPlaceholder) {
            runPlaceholder(this.logic);
        }
        if (logQuestionCount) {
            AppDatabase database = this.logic.getDatabase();
            Intrinsics.checkNotNull(database);
            AppUtils.INSTANCE.logDebug("jjj count questions: " + database.countCloudIds("eng"));
        }
        if (logScores) {
            AppSettings instance = AppSettings.instance;

            AppUtils.INSTANCE.logDebug("jjj PROG SCORE: " + instance.getLocalStats().getScore());
            AppUtils.INSTANCE.logDebug("jjj INTRA LEVEL SCORE: " + instance.getRemoteStats().getScore());
        }
    }

    public final void runSimulationsIfEnabled() {
        if (!AppUtils.INSTANCE.isOfflineMode()) {
            return;
        }
        runFlaggedTasks();
    }

    /**
     * A maxRating outside 1 to 2599 skips the rating pass. For example, 2000 is first passed to
     * deleteAboveRating, and then deleteBelow decides which end of the id range is cut to reach
     * targetCount.
     */
    public final void trimQuestions(int targetCount, int maxRating, boolean deleteBelow) {
        if (maxRating > 0 && maxRating < 2600) {
            AppDatabase database = this.logic.getDatabase();
            if (database != null) {
                database.deleteAboveRating(maxRating);
            }
        }
        if (deleteBelow) {
            deleteBelowId(targetCount);
        } else {
            deleteAboveId(targetCount);
        }
    }

    /**
     * The answer simulation uses 25 questions in Strong mode; the full simulation runs 1000
     * Perfect answers.
     */
    public final void runFlaggedTasks() {
        if (setupTracker) {
            setupTracker();
        }
        if (runAnswerSimulation) {
            NoOpCallback callback = NoOpCallback.INSTANCE;
            runAnswerSimulation(25, AnswerSimulator.AnswerMode.Strong, callback);
        }
        if (runSimulation) {
            SimulDoneCallback callback = SimulDoneCallback.INSTANCE;
            runSimulation(1000, SimulationRunner.Strength.Perfect, callback);
        }
    }

    public final void setupTracker() {
        // Replaces any existing tracker; updateTracker(false, true) then takes the scheduleInit
        // branch.
        this.tracker = new GameModeController(this.logic);
        updateTracker(false, true);
    }

    public final void runSimulation(int count, SimulationRunner.Strength strength, Function0 callback) {
        Intrinsics.checkNotNullParameter(strength, "playerStrength");
        // Later calls do nothing, even after the first run has finished, because the flag is never
        // cleared.
        if (!this.simulationStarted) {
            this.simulationStarted = true;
            AppUtils.INSTANCE.logDebug("ooo START SIMUL");
            SimulationRunner simulationRunner = new SimulationRunner(this.logic);
            // debugMode 1 turns on the periodic dumps and the early stop when the preparer pauses.
            simulationRunner.runSimulation(count, strength, 1, callback);
        }
    }

    public final void runAnswerSimulation(int n, AnswerSimulator.AnswerMode answerWhat, Function0 callback) {
        Intrinsics.checkNotNullParameter(answerWhat, "answerWhat");
        if (this.answerSimulator == null) {
            this.answerSimulator = new AnswerSimulator(this.logic);
        }
        // The three width settings are overwritten with 100 on every call, even when a test is
        // already running and no new one starts.
        AppSettings app = AppSettings.instance;
        app.setMediumWidthPx(100);
        app.setSmallWidthPx(100);
        app.setLargeWidthPx(100);
        AnswerSimulator answerSimulator = this.answerSimulator;
        // A new test starts only when none is running; otherwise the call has no effect apart from
        // the widths.
        if (answerSimulator != null && !answerSimulator.isRunning()) {
            AnswerSimulator answerSimulator2 = this.answerSimulator;
            if (answerSimulator2 != null) {
                answerSimulator2.startTest(n, answerWhat, callback, 500);
            }
        }

    }

    public final void checkAvailable() {
        // The result is discarded, so this call has no visible effect here.
        AppUtils.INSTANCE.isOfflineMode();
    }

    public final void handleEveryXQuestions(int everyX) {
        AppUtils.INSTANCE.logDebug("Consts.everyXQuestions: " + everyX);
        AppSettings instance = AppSettings.instance;
        AppUtils.INSTANCE.logDebug("Consts.number_played_bystatus: " + instance.getAnswerCount());
        AppUtils.INSTANCE.logDebug("Consts.number_played_bystatus % everyX: " + (instance.getAnswerCount() % everyX));
        // Fires only when the answer count is a positive multiple of everyX; for example, everyX 5
        // fires at 5, 10 and 15 but not at 0 or 7. everyX must not be 0, since the log line above
        // already divides by it.
        if (instance.getAnswerCount() > 0 && (instance.getAnswerCount() % everyX) == 0) {
            AppUtils.INSTANCE.logDebug("Consts.handleAllQuestionsGoneThrough");
            QuestionPreparer questionController = this.logic.getQuestionController();
            if (questionController != null) {
                questionController.handleAllQuestionsGone();
            }
        }
    }

    /**
     * multi takes priority over scheduled; with both false the tracker's init runs at once. Each
     * branch is skipped while no tracker exists.
     */
    public final void updateTracker(boolean multi, boolean scheduled) {
        if (multi) {
            GameModeController tracker = this.tracker;
            if (tracker != null) {
                tracker.scheduleMultiInit();
            }
        } else if (scheduled) {
            GameModeController tracker2 = this.tracker;
            if (tracker2 != null) {
                tracker2.scheduleInit();
            }
        } else {
            GameModeController tracker3 = this.tracker;
            if (tracker3 != null) {
                tracker3.init();
            }
        }
    }
}

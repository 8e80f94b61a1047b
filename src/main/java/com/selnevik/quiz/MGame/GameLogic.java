package com.selnevik.quiz.MGame;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.work.Data;

import app.achievement.AchievementBanner;
import app.achievement.QuestionListView;
import app.dialog.GameMenu;
import app.dialog.LicenceDialog;
import app.friends.FriendsScreen;
import app.quiz.CategoryStats;
import app.quiz.Friend;
import app.quiz.GameState;
import app.quiz.MatchSession;
import app.quiz.MultiplayerMatch;
import app.quiz.QuestionAttempt;
import app.quiz.QuizQuestion;
import app.quiz.Submission;
import app.quiz.TopicCategory.BroadCategory;
import app.quiz.ui.ResultsPanel;
import app.quiz.ui2.BlobBackground;
import app.quiz.ui2.BlobController;
import app.quiz.ui2.BlobOverlay;
import app.quiz.ui2.ResultTextViews;
import app.util.AdManager;
import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ConsentManager;
import app.util.GameScheduler;
import app.util.GamesHelper;
import app.util.QuestionPreloader;
import app.util.QuizServerClient;
import app.util.ReviewFlow;
import app.util.SettingsStore;
import app.util.SoundPlayer;
import com.selnevik.quiz.Game;
import com.selnevik.quiz.Helpers.SyncWorker;
import com.selnevik.quiz.R;
import drarevik.DrareVik;
import drarevik.EndlessQuizController;
import drarevik.WeeklyChallenge;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * The hub of the game screen. It holds the game's state and builds the parts that run it: the view
 * half (GameViewController), start-up (StartupController), question choice (QuestionPreparer),
 * level end (LevelProgressDialog), mode switches (GameActions), the modes' controllers, the
 * services, and the receivers for pushed friend challenges and match updates. Game forwards its
 * lifecycle here; the views forward the player's taps.
 */
public final class GameLogic {

    public enum GameMode {Endless, Category, GameShow, TwentyQuestions, OfflineMatch, Multiplayer, WeeklyChallenge}

    public enum Difficulty {Easy, Medium, Hard}

    public enum FriendsStatus {MatchCanBeStarted, WaitingForFriends, WaitingForUser}

    /** FG loads what is on screen now; BG prepares a question in the background. */
    public enum RefreshMode {FG, BG}

    /** How long right or wrong stays on screen before the next question. */
    private static final long ANSWER_SHOWN_MS = 1500;
    /** An open seek is sent again after this many ms times the seeks sent so far. */
    private static final int SEEK_WAIT_MS = 1000;
    /** At an online round's end, the opponent's answers are checked once a second this often before the opponent counts as gone. */
    private static final int OPPONENT_CHECKS = 30;

    private final Game activity;
    private final CoroutineScope ioScope;
    private final CoroutineScope defaultScope;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StartupController startup = new StartupController();
    private final GameTimer timer = new GameTimer();
    private final GameStatus gameStatus = new GameStatus();
    private final SeekController quizController = new SeekController();
    private final ScoreBar scoreBar;
    private final QuestionPreloader endGameDialog;
    private final ActivityResultLauncher<Intent> achievementLauncher;
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPushReceived(intent);
        }
    };
    private boolean receiversRegistered;

    private AppDatabase database;
    private SettingsStore settings;
    private QuizServerClient syncManager;
    private GameViewController gameViewController;
    private QuestionPreparer questionController;
    private LevelProgressDialog levelProgress;
    private GameActions gameShowHelper;
    private BlobController backgroundRenderer;
    private GameState questionTimer = new GameState();
    private QuestionListView helpDialog;
    private GameScheduler matchFlow;
    private GamesHelper gamesClient;
    private AdManager adsManager;
    private ConsentManager consentManager;
    private SoundPlayer soundPlayer;
    private AchievementBanner achievementBanner;
    private DrareVik offlineMatch;
    private WeeklyChallenge weeklyChallenge;
    private FriendsScreen friendsCheck;
    private Job questionLoader;
    /** The online match: this player's answers, the opponent's (once the seek is matched), the seek and its questions. */
    private MultiplayerMatch onlineMatch;
    private MatchSession onlineSession;
    private long onlineSeekId;
    private int seekCounter;
    private List<QuizQuestion> onlineQuestions;
    private int onlinePosition;

    private View bannerView;
    private RelativeLayout bannerContainer;
    private LinearLayout bannerLayout;
    private LinearLayout secondaryBanner;

    private ResultTextViews answerViews = new ResultTextViews();
    private int answerSlot;
    private QuizQuestion currentQuestion;
    private GameMode gameMode = GameMode.Endless;
    private BroadCategory answerListener;
    private boolean newQuestionNeeded = true;
    private boolean answered;
    private int streak;
    private boolean proEnabled;
    private String language = "";
    private boolean introShown;
    private boolean returnedFromMatch;
    private int regionIndex;
    private int helpMode;

    /**
     * Kept light: Game may send the admin user to SuperUser right after this, before restoreState.
     * The intent extras are applied here because they decide that redirect.
     */
    public GameLogic(Game activity) {
        this.activity = activity;
        ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(new ErrorHandler(CoroutineExceptionHandler.Key)));
        defaultScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(new ErrorHandler(CoroutineExceptionHandler.Key)));
        scoreBar = new ScoreBar(this);
        endGameDialog = new QuestionPreloader(this);
        // The weekly results screen returns nothing to act on.
        achievementLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });
        startup.applyIntentExtras(this, activity.getIntent());
    }

    /**
     * The heavy start: settings and database, the start-up steps (the first start copies the seed
     * database), then the game screen, its parts and the first question.
     */
    public void restoreState(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (settings == null) settings = new SettingsStore(activity);
        AppSettings.instance.setProVersion(AppUtils.INSTANCE.isLightTheme(activity));
        database = new AppDatabase(activity).open();
        startup.setUpConfig(this, settings, intent);
        startup.handleLaunchIntent(this, settings, intent);
        if (syncManager == null) syncManager = new QuizServerClient(activity, database, settings);
        questionController = new QuestionPreparer(this, database);
        levelProgress = new LevelProgressDialog(this);
        helpDialog = new QuestionListView(this, database, settings);
        matchFlow = new GameScheduler(this);
        gamesClient = new GamesHelper(activity);
        adsManager = new AdManager(this, activity, settings);
        consentManager = new ConsentManager(this);
        soundPlayer = new SoundPlayer(activity, settings);
        achievementBanner = new AchievementBanner(this);
        weeklyChallenge = new WeeklyChallenge(this);
        friendsCheck = new FriendsScreen(this);
        buildScreen();
        // After the layout: its answer simulator looks the answer views up when built.
        gameShowHelper = new GameActions(this);
        consentManager.showConsentDialog();
        matchFlow.runStartupChecks();
        matchFlow.runSimulationsIfEnabled();
        showQuestion(0, true);
    }

    /** Sets the game layout and builds its view half and background; the start and a theme change use it. */
    private void buildScreen() {
        activity.setContentView(R.layout.activity_game);
        bannerView = activity.findViewById(R.id.bannerView);
        bannerContainer = activity.findViewById(R.id.bannerContainer);
        bannerLayout = activity.findViewById(R.id.bannerLayout);
        secondaryBanner = activity.findViewById(R.id.secondaryBanner);
        AppSettings app = AppSettings.instance;
        if (backgroundRenderer != null) backgroundRenderer.onStart();
        backgroundRenderer = app.isLightTheme() ? new BlobOverlay(activity, app.isTabletSize()) : new BlobBackground(activity, app.isTabletSize());
        backgroundRenderer.applyBackground();
        // Starts the background animation; pauseBackground and resumeOrReset stop and resume it.
        backgroundRenderer.onPause();
        gameViewController = new GameViewController(this);
    }

    public void onConfigChanged(Configuration newConfig) {
        if (gameViewController == null) return;
        gameViewController.updateGameRowLayout(timer.isPaused());
        gameViewController.updateGuideline();
        if (currentQuestion != null) new ApplyResultAction(this).invoke(null);
    }

    public void onNewIntent(Intent intent) {
        activity.setIntent(intent);
        startup.applyIntentExtras(this, intent);
        if (settings != null) startup.handleLaunchIntent(this, settings, intent);
    }

    /** An app link such as https://www.quizbackend.example/invite/CODE accepts the friend code CODE. */
    public void handleAppLinkIntent(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        String code = data != null ? data.getLastPathSegment() : null;
        if (AppUtils.INSTANCE.isNonEmpty(code)) {
            // Posted, so the game is set up before the code is accepted.
            handler.post(() -> Friend.companion.acceptFriendCode(this, code));
        }
    }

    public void clearCachedQuestions() {
        if (questionController != null) questionController.reset();
        CleanupJobKt.runCleanupJob(this);
        CoroutineScopeKt.cancel(ioScope, null);
        CoroutineScopeKt.cancel(defaultScope, null);
    }

    /** Stops the background animation and sends the ratings played so far. */
    public void pauseBackground() {
        if (backgroundRenderer != null) backgroundRenderer.onStart();
        if (settings == null) return;
        Data.Builder input = new Data.Builder();
        input.putBoolean("UPDATE_RATINGS", true);
        input.putInt("USER_RATING", AppSettings.instance.getRoundedUserRating());
        SyncWorker.Companion.enqueue(activity, input, "updateRatings");
    }

    /** Resumes the background animation, or shows a question when none is on screen. */
    public void resumeOrReset() {
        if (backgroundRenderer != null) backgroundRenderer.onStop();
        scoreBar.update();
        if (gameViewController != null && currentQuestion == null) showQuestion(0, true);
    }

    /** Listens for pushed friend challenges and match updates, and for a rating taken over from the free app. */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getPackageName() + "FRIEND_CHALLENGE_RECEIVED");
        filter.addAction(activity.getPackageName() + "OFFLINE_MATCH_UPDATE");
        filter.addAction("com.selnevik.quiz.updateRatingPro");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // 4: RECEIVER_NOT_EXPORTED, the broadcasts come from the app itself
        ContextCompat.registerReceiver(activity, pushReceiver, filter, 4);
        receiversRegistered = true;
    }

    public void unregisterReceivers() {
        if (!receiversRegistered) return;
        activity.unregisterReceiver(pushReceiver);
        receiversRegistered = false;
    }

    private void onPushReceived(Intent intent) {
        String action = intent.getAction() != null ? intent.getAction() : "";
        if (action.endsWith("FRIEND_CHALLENGE_RECEIVED")) {
            quizController.resetState();
            quizController.setSeekId(intent.getLongExtra("seekID", 0));
            quizController.setFriendGoogleId(AppUtils.INSTANCE.nullToEmpty(intent.getStringExtra("friendGoogleID")));
            quizController.setFriendUserId(intent.getLongExtra("friendUserId", 0));
            quizController.setFriendName(AppUtils.INSTANCE.nullToEmpty(intent.getStringExtra("friendName")));
            quizController.setReplyToFriendRequest(true);
            quizController.setFriendPending(true);
            showFriendsStatus(FriendsStatus.MatchCanBeStarted);
        } else if (action.endsWith("OFFLINE_MATCH_UPDATE")) {
            // A friend who accepted our challenge starts the match; any other update is synced.
            if (!quizController.accept() && syncManager != null) {
                syncManager.sendAllOfflineResults(result -> {
                    friendsCheck.requestRefresh();
                    return Unit.INSTANCE;
                });
            }
        } else {
            scoreBar.update();
        }
    }

    private void showFriendsStatus(FriendsStatus status) {
        if (gameViewController != null) {
            gameViewController.getBtnBar().showEndState(status);
        }
    }

    /** Back ends the running round or mode first; false when there is nothing to end, so Game finishes. */
    public boolean handleBackKey() {
        if (gameViewController != null && gameViewController.isHelpPanelShown()) {
            gameViewController.hideHelpPanel();
        } else if (gameMode == GameMode.TwentyQuestions && getTwentyQuestions().getActive()) {
            getTwentyQuestions().cancelRound();
        } else if (gameMode == GameMode.WeeklyChallenge && weeklyChallenge.isActive()) {
            weeklyChallenge.endEarly();
        } else if (gameMode == GameMode.OfflineMatch && offlineMatch != null && offlineMatch.getPlaying()) {
            offlineMatch.forfeit();
        } else if (gameMode != GameMode.Endless && gameShowHelper != null) {
            gameShowHelper.startEndless();
        } else {
            return false;
        }
        return true;
    }

    private EndlessQuizController getTwentyQuestions() {
        return gameShowHelper.getEndlessQuizController();
    }

    // ---- questions ----

    /**
     * Shows the question of the current mode (every caller passes no delay). A new question is
     * taken when forceNew is set or the last one was answered; otherwise the current one is shown
     * again.
     */
    public void showQuestion(int delayMs, boolean forceNew) {
        if (gameViewController == null) return;
        if (forceNew || newQuestionNeeded || currentQuestion == null) {
            QuizQuestion q = pickQuestion();
            if (q == null) return;
            currentQuestion = q;
            newQuestionNeeded = false;
        }
        displayQuestion(currentQuestion);
    }

    private QuizQuestion pickQuestion() {
        switch (gameMode) {
            case TwentyQuestions:
                return getTwentyQuestions().nextQuestion();
            case OfflineMatch:
                return offlineMatch != null ? offlineMatch.nextQuestion() : null;
            case WeeklyChallenge:
                return weeklyChallenge.nextQuestion();
            case Multiplayer:
                if (onlineSession != null) {
                    if (onlinePosition >= onlineQuestions.size()) return null;
                    // the panel counts the round's own questions, as the other rounds do
                    gameViewController.setHeaderText((onlinePosition + 1) + "/" + onlineQuestions.size());
                    return onlineQuestions.get(onlinePosition++);
                }
                // while the seek waits for an opponent, endless play goes on
            default:
                return questionController.nextQuestion();
        }
    }

    private void displayQuestion(QuizQuestion q) {
        GameViewController v = gameViewController;
        answered = false;
        gameStatus.setEnded(false);
        timer.restart();
        timer.setPaused(false);
        v.resetAnswers();
        if (q.isImageRevision()) {
            v.showImageText();
            v.setQuestionText(q);
            v.loadAnswerImages(q, RefreshMode.FG);
            answerSlot = v.getImageAnswerController().getIndex();
        } else {
            if (q.isImageQuestion()) {
                v.showImageMode();
                v.loadQuestionImage(q, RefreshMode.FG);
                if (q.hasImageQuestion()) v.showImageTitle(q.getImageTitleQuestion());
            } else {
                v.showTextMode();
                v.setQuestionText(q);
            }
            placeTextAnswers(q);
        }
        v.setupAnswerListeners();
        v.setupImageAnswerListeners();
    }

    /** Puts the four answers on the rows in random order; answerSlot is the correct answer's row. */
    private void placeTextAnswers(QuizQuestion q) {
        String[] answers = {q.getCorrectAnswer(), q.getWrongAnswer1(), q.getWrongAnswer2(), q.getWrongAnswer3()};
        GameViewController v = gameViewController;
        TextView[] rows = {v.getAnswerTextA(), v.getAnswerTextB(), v.getAnswerTextC(), v.getAnswerTextD()};
        List<Integer> slots = Arrays.asList(0, 1, 2, 3);
        Collections.shuffle(slots);
        answerViews = new ResultTextViews();
        for (int position = 1; position <= 4; position++) {
            int slot = slots.get(position - 1);
            rows[position - 1].setText(answers[slot]);
            answerViews.setViewAt(rows[position - 1], slot, position);
            if (slot == 0) answerSlot = position;
        }
    }

    /** Reloads the current question's images through the view half in the given mode. */
    public void loadQuestionWithMode(RefreshMode mode) {
        QuizQuestion q = currentQuestion;
        if (q == null || gameViewController == null) return;
        if (q.isImageQuestion()) gameViewController.loadQuestionImage(q, mode);
        else if (q.isImageRevision()) gameViewController.loadAnswerImages(q, mode);
    }

    public void scheduleNextQuestion() {
        scheduleNextQuestion(0);
    }

    /** The next question comes after delayMs through questionLoader, which clearing the screen can cancel. */
    private void scheduleNextQuestion(long delayMs) {
        if (questionLoader != null) questionLoader.cancel((CancellationException) null);
        Job loader = BuildersKt.launch(defaultScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY, (s, c) -> {
            showQuestion(0, false);
            return Unit.INSTANCE;
        });
        questionLoader = loader;
        handler.postDelayed(loader::start, delayMs);
    }

    public void nextRound() {
        newQuestionNeeded = true;
        showQuestion(0, true);
    }

    public boolean isQuestionActive() {
        return currentQuestion != null && !answered;
    }

    // ---- answers ----

    public void onAnswerSelected(int position, LinearLayout row, TextView text, View highlight) {
        onAnswerClick(position, row, text, highlight);
    }

    /**
     * A tap on answer 1 to 4; any other position is a timed-out question. Right and wrong are shown,
     * then the round's controller takes the answer, or, in endless play, it is recorded with the
     * ratings and the game moves on.
     */
    public void onAnswerClick(int position, LinearLayout row, TextView text, View highlight) {
        QuizQuestion q = currentQuestion;
        if (answered || q == null || gameViewController == null || !isPressAllowed()) return;
        boolean timedOut = position < 1 || position > 4;
        boolean correct = position == answerSlot;
        Submission.Verdict verdict = timedOut ? Submission.Verdict.TimeOut
                : q.isImageRevision() ? gameViewController.getImageAnswerController().getButtons().getResultAt(position)
                : answerViews.getResultAt(position);
        if (timedOut) q.setSkipped(true);
        answered = true;
        newQuestionNeeded = true;
        timer.setPaused(true);
        gameViewController.disableAnswerButtons();
        gameViewController.disableImageAnswerButtons();
        if (!timedOut) gameViewController.markAnswer(position, correct);
        if (!correct) gameViewController.markAnswer(answerSlot, true);
        streak = correct ? streak + 1 : 0;
        if (correct) soundPlayer.playResult(streak);
        else soundPlayer.playAsync(SoundPlayer.Sound.FAIL);
        switch (gameMode) {
            case TwentyQuestions:
                getTwentyQuestions().setTimerDone(true);
                handler.postDelayed(() -> getTwentyQuestions().recordAnswer(q, verdict), ANSWER_SHOWN_MS);
                break;
            case WeeklyChallenge:
                weeklyChallenge.setTimerPaused(true);
                handler.postDelayed(() -> weeklyChallenge.recordAnswer(q, verdict), ANSWER_SHOWN_MS);
                break;
            case OfflineMatch:
                offlineMatch.markTimeUp();
                handler.postDelayed(() -> offlineMatch.submitAnswer(q, verdict), ANSWER_SHOWN_MS);
                break;
            case GameShow:
                handler.postDelayed(() -> gameShowHelper.getGameShowController().onAnswer(correct), ANSWER_SHOWN_MS);
                break;
            case Multiplayer:
                if (onlineSession != null) {
                    onlineMatch.recordAnswer(q, verdict);
                    syncManager.checkOpponentAnswersAsync(onlineMatch, onlineSeekId, true, this::onOpponentAnswers);
                    handler.postDelayed(() -> {
                        if (onlinePosition < onlineQuestions.size()) showQuestion(0, true);
                        else finishOnlineRound(0);
                    }, ANSWER_SHOWN_MS);
                    break;
                }
                // an endless question answered while the seek waits
            default:
                recordAnswer(q, correct);
        }
    }

    /** The rounds refuse a tap that comes right after a time-out. */
    private boolean isPressAllowed() {
        switch (gameMode) {
            case TwentyQuestions:
                return getTwentyQuestions().isPressAllowed();
            case WeeklyChallenge:
                return weeklyChallenge.isButtonPressAllowed();
            case OfflineMatch:
                return offlineMatch == null || offlineMatch.isTapAllowed();
            default:
                return true;
        }
    }

    /** Records the answer (ratings, log, statistics), then checks the level end and moves on. */
    private void recordAnswer(QuizQuestion q, boolean correct) {
        AppSettings app = AppSettings.instance;
        QuestionAttempt attempt = new QuestionAttempt(q, app.getUserRating(), database, settings, null);
        attempt.setSolvedSeconds(timer.getElapsedSeconds());
        app.setUserRatingDouble(correct ? attempt.recordSuccess(this) : attempt.recordFailure(this));
        app.updateListItem(q.getCategory(), correct ? CategoryStats.AnswerType.Correct : CategoryStats.AnswerType.Wrong);
        app.setQuestionCount(app.getQuestionCount() + 1);
        settings.setTimesPlayed(app.getQuestionCount());
        database.updateQuestionStatus("done", q.getCloudId(), correct);
        app.setAnswerCount(database.countDoneQuestions());
        if (correct) backgroundRenderer.addBlobByDifficulty(difficultyOf(q), 1);
        else backgroundRenderer.removeLastBlob();
        scoreBar.update();

        LevelProgressDialog.Companion.checkAllQuestionsGoneThrough(this);
        if (settings.getPendingQuestionsResetDialog()) {
            gameStatus.setEnded(true);
            levelProgress.startLevel(correct);
            showRatingPrompt(null);
            return;
        }
        if (gameMode == GameMode.Endless) weeklyChallenge.maybeStartWeekly();
        // The banner brings the next question itself; "stop after each" waits for the next button.
        if (!achievementBanner.show() && !app.isVibrationOn()) scheduleNextQuestion(ANSWER_SHOWN_MS);
    }

    /** Easy well below the user's rating, hard well above it. */
    private static Difficulty difficultyOf(QuizQuestion q) {
        int gap = q.getRating() - AppSettings.instance.getRoundedUserRating();
        return gap < -200 ? Difficulty.Easy : gap > 200 ? Difficulty.Hard : Difficulty.Medium;
    }

    // ---- modes ----

    public void startTwentyQuestions() {
        startRound(GameMode.TwentyQuestions);
    }

    public void startWeeklyChallenge() {
        startRound(GameMode.WeeklyChallenge);
    }

    public void startOfflineMatchMode() {
        startRound(GameMode.OfflineMatch);
    }

    /** A timed round: its layout and its first question. */
    private void startRound(GameMode mode) {
        // An endless answer's next question may still be pending: it must not take the round's first.
        if (questionLoader != null) questionLoader.cancel((CancellationException) null);
        gameMode = mode;
        gameViewController.setLayoutForChallenge();
        nextRound();
    }

    /** Starts a match with the friend, resuming the stored one when given. */
    public void startOfflineMatchWith(Friend friend, DrareVik stored) {
        offlineMatch = new DrareVik(this, friend);
        offlineMatch.startOfflineMatch(stored);
    }

    /** Lists the friends to start a match with. */
    public void openMatchDialog() {
        List<Friend> friends = database.friendsList(true, false, null);
        String[] names = new String[friends.size()];
        for (int i = 0; i < names.length; i++) names[i] = friends.get(i).getName();
        new AlertDialog.Builder(activity).setTitle(R.string.OfflineMatch)
                .setItems(names, (dialog, which) -> startOfflineMatchWith(friends.get(which), database.drareVikFor(friends.get(which))))
                .show();
    }

    public void openGameDialog() {
        new GameMenu(this, IgnoredCallback.Companion.getNO_OP()).show();
    }

    public void onFriendsClicked() {
        if (quizController.isFriendChallengeActive()) syncGamesProgress();
        else openMatchDialog();
    }

    public void connectToGames() {
        gamesClient.ensureSignedIn(this::syncGamesProgress, null);
    }

    /**
     * Answers a friend's pending challenge by accepting it and starting the match; otherwise sends
     * the progress to Play Games (scores and weekly badges) and syncs the friends.
     */
    public void syncGamesProgress() {
        if (quizController.isFriendChallengeActive()) {
            // the friend's seek is played as an online round
            gameMode = GameMode.Multiplayer;
            onlineMatch = new MultiplayerMatch(activity);
            onlineSession = null;
            syncManager.acceptFriendChallengeAsync(quizController.getSeekId(), this::onSeekAnswer);
            quizController.resetState();
            showFriendsStatus(FriendsStatus.WaitingForFriends);
            return;
        }
        gamesClient.submitScore(AppSettings.instance.getRoundedUserRating(), settings.getMatchPoints());
        weeklyChallenge.updateBadges();
        syncManager.syncUserDataAsync(true, SilentCallback.Companion.getNO_OP());
        if (gameMode == GameMode.Multiplayer) seekOnlineMatch();
    }

    // ---- online match ----

    /** Sends a seek for an opponent, after the name prompt for a user who has no name yet. */
    private void seekOnlineMatch() {
        MultiplayerMatch match = new MultiplayerMatch(activity);
        if (!match.isNameSet()) {
            match.promptPlayerName(name -> {
                activity.runOnUiThread(this::seekOnlineMatch);
                return Unit.INSTANCE;
            });
            return;
        }
        onlineMatch = match;
        onlineSession = null;
        seekCounter = 0;
        syncManager.sendSendSeekAsync(match, 0, this::onSeekAnswer, seekCounter, false, false, false);
    }

    /** The server's answer to a seek: an open one is sent again after a wait; a matched or accepted one starts the round. */
    private Unit onSeekAnswer(String result) {
        activity.runOnUiThread(() -> {
            // the user may have left the mode while the seek waited
            if (gameMode != GameMode.Multiplayer || onlineSession != null) return;
            JSONObject seek;
            try {
                seek = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            long seekId = seek.optLong("seekID");
            if (seek.optString("status").equals("open")) {
                seekCounter++;
                syncManager.scheduleSeekRetry(seekId, seekCounter * SEEK_WAIT_MS, retry -> {
                    syncManager.sendSendSeekAsync(onlineMatch, seekId, this::onSeekAnswer, seekCounter, false, false, false);
                    return Unit.INSTANCE;
                });
                return;
            }
            onlineSeekId = seekId;
            onlineSession = new MatchSession();
            onlineSession.setOpponentName(seek.optString("opponentName"));
            onlineQuestions = database.questionsForIds(seek.optString("selected_questions"));
            onlinePosition = 0;
            startRound(GameMode.Multiplayer);
            gameViewController.setFriendTitle(onlineSession.getOpponentName());
        });
        return Unit.INSTANCE;
    }

    /** Feeds the opponent's answers so far, as the seek holds them, to the match session. */
    private Unit onOpponentAnswers(String result) {
        activity.runOnUiThread(() -> {
            try {
                if (onlineSession != null) onlineSession.addAnswer(new JSONObject(result).getString("opponentAnswers"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return Unit.INSTANCE;
    }

    /**
     * Ends the online round once the opponent has answered every question, checking once a second;
     * after OPPONENT_CHECKS checks the opponent counts as gone. The match points are settled and
     * the outcome shown in the results panel.
     */
    private void finishOnlineRound(int checks) {
        if (gameMode != GameMode.Multiplayer || onlineSession == null) return;
        boolean waiting = onlineSession.getAnswerCount() < onlineQuestions.size();
        if (waiting && checks < OPPONENT_CHECKS) {
            syncManager.checkOpponentAnswersAsync(onlineMatch, onlineSeekId, false, result -> {
                onOpponentAnswers(result);
                handler.postDelayed(() -> finishOnlineRound(checks + 1), 1000);
                return Unit.INSTANCE;
            });
            return;
        }
        onlineSession.setFinished(waiting);
        MultiplayerMatch.Outcome outcome = onlineMatch.settleRound(onlineSession);
        ResultsPanel.ResultSummary summary = new ResultsPanel.ResultSummary();
        summary.setCorrectCount(onlineMatch.getCorrectCount());
        summary.setTotalCount(onlineSession.getCorrectCount());
        summary.setDetail(onlineSession.getOpponentName());
        summary.setFooter(onlineMatch.getResultTextFor(outcome, onlineSession.getOpponentName()));
        onlineSession = null;
        gameMode = GameMode.Endless;
        gameViewController.hideChallengeHolder();
        showQuestion(0, true);
        ResultsPanel panel = new ResultsPanel(this);
        panel.show();
        panel.updateFmr(summary, false);
    }

    // ---- other taps ----

    /** Opens the help panel on the given help; the question's time stops while it is open. */
    public void openHelp(int help, boolean pauseTimer) {
        if (gameViewController == null) return;
        if (pauseTimer) timer.setPaused(true);
        gameViewController.showHelpPanel();
        gameViewController.selectHelp(help);
    }

    /** Shows who made the question's image and under which licence. */
    public void onQuestionImageClick() {
        QuizQuestion q = currentQuestion;
        if (q == null) return;
        LicenceDialog dialog = new LicenceDialog();
        dialog.setLicence(q.getImageAuthor(), q.getImageCredit(), q.getImageLicenseUrl());
        dialog.show(activity.getSupportFragmentManager(), LicenceDialog.getDialogTag());
    }

    /** Applies what the settings dialog changed; a new theme rebuilds the screen. */
    public void updateAfterSettings() {
        if (gameViewController == null) return;
        // The settings dialog sets practice mode when the theme is changed.
        if (AppSettings.instance.isPracticeMode()) {
            AppSettings.instance.setPracticeMode(false);
            buildScreen();
            showQuestion(0, false);
        }
        gameViewController.applyTextSizes();
        scoreBar.update();
    }

    // ---- services ----

    public void initAds() {
        if (adsManager != null) adsManager.initAds(true);
    }

    public void showRatingPrompt(Function1 callback) {
        new ReviewFlow(activity).launchReview(callback);
    }

    /** On the first start, asks the server for the question download. */
    public boolean loadQuestionsFirstTime() {
        if (settings.getStartCount() != 0) return false;
        Data.Builder input = new Data.Builder();
        input.putBoolean("SET_UP_DATABASE", true);
        SyncWorker.Companion.enqueue(activity, input, "setUpDatabase");
        return true;
    }

    public void fetchRatingsIfNeeded(boolean fetchAll) {
        Data.Builder input = new Data.Builder();
        input.putBoolean("FETCH_FRESH_RATINGS", true);
        input.putBoolean("FETCH_ALL", fetchAll);
        SyncWorker.Companion.enqueue(activity, input, "fetchFreshRatings");
    }

    /** Asks for the questions added on the server since the last download, unless a download is queued. */
    public void fetchUpdatedQuestionsIfDue() {
        SyncWorker.Companion.enqueue(activity, new Data.Builder(), "fetchQuestions");
    }

    // ---- accessors ----

    public Game getActivity() {
        return activity;
    }

    public Game getAct() {
        return activity;
    }

    public CoroutineScope getIoScope() {
        return ioScope;
    }

    public CoroutineScope getDefaultScope() {
        return defaultScope;
    }

    /** The view half's name for defaultScope. */
    public CoroutineScope getScope() {
        return defaultScope;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public void setDatabase(AppDatabase database) {
        this.database = database;
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public void setSettings(SettingsStore settings) {
        this.settings = settings;
    }

    public QuizServerClient getSyncManager() {
        return syncManager;
    }

    public void setSyncManager(QuizServerClient syncManager) {
        this.syncManager = syncManager;
    }

    public GameViewController getGameScreen() {
        return gameViewController;
    }

    public QuestionPreparer getQuestionController() {
        return questionController;
    }

    public GameActions getGameShowHelper() {
        return gameShowHelper;
    }

    public SeekController getQuizController() {
        return quizController;
    }

    public BlobController getBackgroundRenderer() {
        return backgroundRenderer;
    }

    public GameState getQuestionTimer() {
        return questionTimer;
    }

    public void setQuestionTimer(GameState questionTimer) {
        this.questionTimer = questionTimer;
    }

    public GameTimer getTimer() {
        return timer;
    }

    public GameStatus getGameStatus() {
        return gameStatus;
    }

    public QuestionListView getHelpDialog() {
        return helpDialog;
    }

    public void setHelpDialog(QuestionListView helpDialog) {
        this.helpDialog = helpDialog;
    }

    public GameScheduler getMatchFlow() {
        return matchFlow;
    }

    public QuestionPreloader getEndGameDialog() {
        return endGameDialog;
    }

    public QuestionPreloader getQuestionPreparer() {
        return endGameDialog;
    }

    public Job getQuestionLoader() {
        return questionLoader;
    }

    public ScoreBar getScoreBar() {
        return scoreBar;
    }

    public GamesHelper getGamesClient() {
        return gamesClient;
    }

    public AdManager getAdsManager() {
        return adsManager;
    }

    public DrareVik getOfflineMatch() {
        return offlineMatch;
    }

    public WeeklyChallenge getWeeklyChallenge() {
        return weeklyChallenge;
    }

    public void setWeeklyChallenge(WeeklyChallenge weeklyChallenge) {
        this.weeklyChallenge = weeklyChallenge;
    }

    public ActivityResultLauncher<Intent> getAchievementLauncher() {
        return achievementLauncher;
    }

    public FriendsScreen getFriendsCheck() {
        return friendsCheck;
    }

    public View getBannerView() {
        return bannerView;
    }

    public RelativeLayout getBannerContainer() {
        return bannerContainer;
    }

    public LinearLayout getBannerLayout() {
        return bannerLayout;
    }

    public LinearLayout getSecondaryBanner() {
        return secondaryBanner;
    }

    public ResultTextViews getAnswerViews() {
        return answerViews;
    }

    public int getAnswerSlot() {
        return answerSlot;
    }

    public QuizQuestion getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(QuizQuestion currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public BroadCategory getAnswerListener() {
        return answerListener;
    }

    public void setAnswerListener(BroadCategory answerListener) {
        this.answerListener = answerListener;
    }

    public boolean isNewQuestionNeeded() {
        return newQuestionNeeded;
    }

    public void setNewQuestionNeeded(boolean newQuestionNeeded) {
        this.newQuestionNeeded = newQuestionNeeded;
    }

    public boolean isProEnabled() {
        return proEnabled;
    }

    public void setProEnabled(boolean proEnabled) {
        this.proEnabled = proEnabled;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setIntroShown(boolean introShown) {
        this.introShown = introShown;
    }

    public void setRegionIndex(int regionIndex) {
        this.regionIndex = regionIndex;
    }

    public void setReturnedFromMatch(boolean returnedFromMatch) {
        this.returnedFromMatch = returnedFromMatch;
    }

    public void setHelpMode(int helpMode) {
        this.helpMode = helpMode;
    }
}

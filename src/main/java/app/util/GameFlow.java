/*
 * Applies one-time database schema upgrades, each guarded by a flag stored in SettingsStore so
 * that a completed step is skipped on later runs. startSession fixes the order: prepareGame (which
 * may run setupGame), then showIntro, then startLevel(true). setupGame runs only when prepareGame
 * finds the was-correct upgrade pending, and everything inside it sits under the levels-table
 * flag. Most flags are written after their database call succeeds, some only when that call
 * returns true, and startLevel and the level block write theirs first. One step, marking seen
 * questions for a bonus round, is handed to AppUtils.runInBackground instead of running inline.
 */
package app.util;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GameFlow {

    /**
     * Provides the database on which every upgrade call runs; each access is checked for null
     * first.
     */
    private final GameLogic gameLogic;
    private final SettingsStore config;

    public GameFlow(GameLogic gameLogic, SettingsStore config) {
        Intrinsics.checkNotNullParameter(gameLogic, "logic");
        Intrinsics.checkNotNullParameter(config, "cfg");
        this.gameLogic = gameLogic;
        this.config = config;
    }

    public final GameLogic getGameLogic() {
        return this.gameLogic;
    }

    public final SettingsStore getConfig() {
        return this.config;
    }

    /**
     * Does nothing while AppSettings' loaded flag is set. The encrypted flag is written before the
     * column is added, so if addEncryptedColumn throws, the flag stays set and the step won't
     * repeat.
     */
    public final void startLevel(boolean secondPart) {
        if (AppSettings.instance.isLoaded()) {
            return;
        }

        Intrinsics.checkNotNull(this.config);
        if (!this.config.isEncryptedUpgraded()) {
            Intrinsics.checkNotNull(this.config);
            this.config.setEncryptedUpgraded(true);

            Intrinsics.checkNotNull(this.gameLogic.getDatabase());
            this.gameLogic.getDatabase().addEncryptedColumn();

            // Only the secondPart path marks all rows encrypted and applies the German question
            // fix; startSession always passes true.
            if (secondPart) {
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().markAllEncrypted();

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().fixEncryptedGermanQuestion();
            }
        }
    }

    /**
     * prepareGame comes first because it is the only caller here of setupGame, which creates the
     * levels table and the other columns.
     */
    public final void startSession() {
        prepareGame();
        showIntro();
        startLevel(true);
    }

    /**
     * The flag is set after the column is added, so an exception from the database leaves it unset
     * and the step runs on the next call.
     */
    public final void showIntro() {
        Intrinsics.checkNotNull(this.config);
        if (!this.config.isIntraLvlScoreEndUpgraded()) {
            Intrinsics.checkNotNull(this.gameLogic.getDatabase());
            this.gameLogic.getDatabase().addEndOfLevelScoreColumn();
            this.config.setIntraLvlScoreEndUpgraded();
        }
    }

    /**
     * setupGame is reached only when this upgrade is still pending, so on an install that already
     * has it, setupGame's steps don't run through this path.
     */
    public final void prepareGame() {
        Intrinsics.checkNotNull(this.config);
        if (!this.config.isWasQuestionCorrectUpgraded()) {
            Intrinsics.checkNotNull(this.gameLogic.getDatabase());
            this.gameLogic.getDatabase().addWasCorrectColumn();
            this.config.setWasQuestionCorrectUpgraded();
            setupGame();
        }
    }

    /**
     * Every step below depends on the levels-table flag being unset on entry. Since that flag is
     * set at the start, none of these steps are reached again through this method once it has run.
     */
    public final void setupGame() {
        if (!this.config.isLevelsTableUpgraded()) {
            Intrinsics.checkNotNull(this.gameLogic.getDatabase());
            this.gameLogic.getDatabase().createLevelsTable();
            this.config.setTableLevelsUpgraded(true);

            // addWeeklyChallengeColumns in this group also sets the percent flag.
            if (!this.config.isFriendsTableUpgraded()) {
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addWeeklyChallengeColumns();
                this.config.setPercentUpgraded(true);

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addWasSeenColumn();
                this.config.setWasSeenUpgraded(true);

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addStatusCatModeColumn();
                this.config.setStatusCatModeUpgraded(true);

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addColumnsQuestionSheet();
                this.config.setQuestionsSheetUpgraded(true);

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().createFriendsTable();

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().createFriendMatchesTable();

                // The friends flag is written only after both the friends and friend-matches
                // tables are created.
                this.config.setTableFriendsUpgraded(true);

                if (!this.config.isColumnCheckedUpgraded()) {
                    Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                    this.gameLogic.getDatabase().addCheckedColumn();
                    this.config.setColumnCheckedUpgraded(true);
                }

                if (!this.config.isParentLangUpgraded()) {
                    Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                    this.gameLogic.getDatabase().addParentLangColumn();
                    this.config.setParentLangUpgraded(true);
                }

                if (!this.config.isPercentUpgraded()) {
                    Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                    this.gameLogic.getDatabase().addWeeklyChallengeColumns();
                    this.config.setPercentUpgraded(true);
                }

                // Needs both a bonus round and the fixed-pro-seen flag still unset; the work goes
                // to the background, so it may finish after setupGame returns.
                if (AppSettings.instance.isBonusRound() && !this.config.getFixedProVersionSeen()) {
                    // Wraps the marking work as a Function0 whose invoke returns Unit, the form
                    // AppUtils.runInBackground accepts.
                    final class GameStartTask extends Lambda implements Function0 {
                        GameStartTask() {
                            super(0);
                        }

                        /**
                         * Marks the questions seen before setting the flag, so if marking throws,
                         * the flag is not set.
                         */
                        public final void execute() {
                            Intrinsics.checkNotNull(GameFlow.this.getGameLogic().getDatabase());
                            GameFlow.this.getGameLogic().getDatabase().markSeenQuestions();
                            GameFlow.this.getConfig().setFixedProVersionSeen();
                        }

                        @Override
                        public Object invoke() {
                            execute();
                            return Unit.INSTANCE;
                        }
                    }

                    AppUtils.INSTANCE.runInBackground(new GameStartTask());
                }
            }

            // Runs when either region flag is missing and sets both together, but only when
            // addRegionColumn returns true.
            if (!this.config.isRegionColumnUpgraded() || !this.config.isRegion2Upgraded()) {
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                if (this.gameLogic.getDatabase().addRegionColumn()) {
                    this.config.setRegionUpgraded(true);
                    this.config.setRegion2Upgraded(true);
                }
            }

            // The image attribution and image title flags are set only on a true return from their
            // column calls.
            if (!this.config.isImgAttribUpgraded()) {
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                if (this.gameLogic.getDatabase().addImgAttributionColumn()) {
                    this.config.setImgAttribUpgraded(true);
                }
            }

            if (!this.config.isImgTitleQUpgraded()) {
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                if (this.gameLogic.getDatabase().addImgTitleColumn()) {
                    this.config.setImgTitleQUpgraded(true);
                }
            }

            // addNewProgScoreColumn runs whenever this flag was unset, even if addAttributeColumn
            // returned false and the flag stays unset.
            if (!this.config.isColumnAttributeUpgraded()) {
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                if (this.gameLogic.getDatabase().addAttributeColumn()) {
                    this.config.setColumnAttributeUpgraded(true);
                }

                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addNewProgScoreColumn();
            }

            // The level flag is set before the two column additions, so a throw from either still
            // leaves it set.
            if (!this.config.isLevelUpgraded()) {
                this.config.setLevelUpgraded(true);
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addLevelColumnLog();
                Intrinsics.checkNotNull(this.gameLogic.getDatabase());
                this.gameLogic.getDatabase().addIntraLevelProgColumn();
            }
        }
    }
}

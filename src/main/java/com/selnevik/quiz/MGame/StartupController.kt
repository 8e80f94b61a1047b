/*
 * Sets up the app's state at launch by copying values from a SettingsStore and from launch Intent
 * extras into the shared AppSettings singleton, using the activity and database held by GameLogic.
 * setUpConfig is the main path: it runs the first-start setup when the stored start count is zero,
 * starts a GameFlow session and raises the start count. It also hands the category loading in
 * finishSetUp to logic.ioScope. The first-start setup replaces the database file with a bundled
 * asset, reopens it and marks one-time flags in the SettingsStore as done. handleLaunchIntent and
 * applyIntentExtras turn Intent extras into AppSettings flags; most of them only apply while
 * AppSettings.isLoaded is true.
 */
package com.selnevik.quiz.MGame

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.sqlite.SQLiteDatabase
import app.achievement.CategoryPanel
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.GameFlow
import app.util.SettingsStore
import com.selnevik.quiz.Game
import com.selnevik.quiz.R
import drarevik.WeeklyChallenge
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.launch

class StartupController {
    // Overwrites the existing database file with the copy bundled in the assets.
    private fun copyDatabase(logic: GameLogic, context: Context) {
        // The `!!` requires logic.database to be set; a null database throws here before any file
        // is touched.
        val filePath = logic.database!!.dbPath
        // An empty or missing path, or a file that does not exist yet, disallows launch and
        // returns without creating or copying anything.
        if (!AppUtils.isNonEmpty(filePath)) {
            AppUtils.logDebug("DB filePath IS NULL")
            Game.setLaunchAllowed(false)
            return
        }
        AppUtils.logDebug("DB PATH: " + filePath)
        val myDbFile = File(filePath)
        val db = myDbFile.exists()
        if (!db) {
            AppUtils.logDebug("myDbFile does not exist ")
            Game.setLaunchAllowed(false)
            return
        }
        // The database is closed before its file is overwritten, so no open connection is using
        // the bytes being replaced.
        logic.database!!.close()
        var i: InputStream? = null
        var o: OutputStream? = null
        try {
            // When settings.isLoaded is true, the asset is always "databases/data"; otherwise it
            // is "databases/" followed by AppDatabase.dbFileName for the current language.
            i = context.assets.open(
                AppSettings.instance.let { settings ->
                    val dbName = AppDatabase.dbFileName(settings.language)
                    (if (settings.isLoaded) {
                        "data"
                    } else {
                        dbName
                    }).let { splitDbName ->
                        AppUtils.logDebug("COPY splitDBName $splitDbName")
                        "databases/$splitDbName"
                    }
                },
            )
            o = FileOutputStream(myDbFile)
            val buffer = ByteArray(1024)
            var length: Int
            // `also` stores each read count in length before the comparison, so bytes are copied
            // in chunks of up to 1024 until read returns -1 at end of stream.
            while (i.read(buffer).also { length = it } > 0) {
                o.write(buffer, 0, length)
            }
            o.flush()
            val db2: SQLiteDatabase = context.openOrCreateDatabase(AppDatabase.dbName(), SQLiteDatabase.OPEN_READWRITE, null)
            db2.execSQL("PRAGMA user_version = 1")
            db2.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Game.setLaunchAllowed(false)
        } finally {
            try {
                o?.close()
                i?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }

    private fun setCountryOnStart(logic: GameLogic) {
        // The default locale's country can be empty, for example for a locale with only a
        // language; both stores are then left unchanged. A locale of en_US gives "US".
        var iso2 = Locale.getDefault().country
        AppUtils.logDebug("setIso2CountryOnStart $iso2")
        if (AppUtils.isNonEmpty(iso2)) {
            // logic.settings is optional, while AppSettings gets the country in every non-empty
            // case.
            if (logic.settings != null) {
                logic.settings!!.setCountryIso2(iso2)
            }
            AppSettings.instance.setCountryCode(iso2)
        }
    }

    private fun setUpFirstStart(logic: GameLogic, cfg: SettingsStore) {
        AppUtils.logDebug("qqq setUP STARTS IS ZERO")
        AppSettings.instance.let { settings ->
            settings.setLanguage(AppUtils.languageCode3)
            if (logic.isProEnabled && AppUtils.isNonEmpty(logic.language)) {
                settings.setLanguage(logic.language)
            }
            setCountryOnStart(logic)
            cfg.setLanguage(settings.language)
            if (Game.getLaunchAllowed()) {
                logic.activity.setContentView(R.layout.start_screen_noad)
                AppUtils.logDebug("COPY DATABASE")
                // copyDatabase may turn launch off, but this block still runs to the end, because
                // getLaunchAllowed is checked only once above.
                copyDatabase(logic, logic.activity)
                AppUtils.logDebug("FINISHED COPY DATABASE")
                // Closing again covers copyDatabase's early returns, which leave the database
                // open; an exception from closing is caught and printed.
                try {
                    logic.database!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A new AppDatabase replaces the old instance and is opened before the
                // SettingsStore flags and GameFlow below use it.
                logic.database = AppDatabase(logic.activity)
                logic.database!!.open()
                // These flags mark the one-time steps as done. handleLaunchIntent therefore skips
                // the ratings fetch and index creation, and finishSetUp skips its useAttributes
                // and game-end-cap checks.
                cfg.setIsdbParentLanguageAdded(true)
                cfg.setEncrypt(true)
                cfg.setIndicesCreated()
                cfg.setAllFreshRatingsFetched(true)
                cfg.setAllFittedRatingsFetched(true)
                cfg.setRatingsFetchedAfterRegionUpdate(true)
                cfg.setImagesFetchedOnce(true)
                cfg.setAttributesFetchedOnce(true)
                cfg.setPercentUpgraded(true)
                cfg.setWasSeenUpgraded(true)
                cfg.setStatusCatModeUpgraded(true)
                cfg.setWasQuestionCorrectUpgraded()
                cfg.setIntraLvlScoreEndUpgraded()
                cfg.setUseReviewApi(true)
                cfg.enableGameEndCap()
                cfg.setGameEndCapUpdated()
                cfg.setFirstStartTime()
                cfg.setUseAttributes(true)
                cfg.setUseAttributesUpdated(true)
                cfg.setUseProgScore(false)
                cfg.setUseNewEloLeaderBoard2024(true)
                cfg.setResetScoreAfterEachLevel(false)
                cfg.setOldVersionProgScore(false)
                cfg.setIntraLvlScoreEndUpgraded()
                cfg.loadRatingDistributionDefaults()
                cfg.loadProgScoreDefaults()
                cfg.setRegionUpgraded(true)
                // setUpConfig sets isBonusRound only after this method returns, so on a first
                // start this branch sees whatever value AppSettings held before.
                if (settings.isBonusRound) {
                    cfg.setFixedProVersionSeen()
                    cfg.setWeeklyRetroactiveFixLogged(true)
                    cfg.setProgScoreDropSanitized()
                }
                // startLevel(false) runs here once, and setUpConfig later also calls startSession
                // on a new GameFlow.
                val trackingStart = GameFlow(logic, cfg)
                trackingStart.startLevel(false)
                if (AppUtils.isLightTheme(logic.activity)) {
                    AppUtils.sendProUserDataBroadcast(logic.activity)
                }
                if (AppUtils.isOfflineMode && settings.isLoaded) {
                    WeeklyChallenge.loadWeeklyData(logic.activity, false)
                }
            } else if (!Game.getLaunchAllowed()) {
                cfg.setEncrypt(true)
            }
        }
    }

    fun handleLaunchIntent(
        logic: GameLogic,
        cfg: SettingsStore,
        intent: Intent,
    ): Boolean {
        // enoughInstalled is never reassigned, so this method always returns true.
        var enoughInstalled = true

        if (AppUtils.isOfflineMode) {
            logic.activity.reportFullyDrawn()
        }

        // Both branches make the same call, so ratings are fetched when either flag is still
        // false.
        if (!cfg.areAllFittedRatingsFetched()) {
            logic.fetchRatingsIfNeeded(true)
        } else if (!cfg.areRatingsFetchedAfterRegionUpdate()) {
            logic.fetchRatingsIfNeeded(true)
        }

        val settings = AppSettings.instance
        if (settings.isBonusRound && !cfg.isIndicesCreated) {
            // The index flag is set only after createIndexes returns in the IO coroutine, so if
            // createIndexes throws, the flag stays unset.
            logic.ioScope.launch {
                logic.database!!.createIndexes()
                cfg.setIndicesCreated()
            }
        }

        if (settings.isLoaded) {
            // Competitive mode is true exactly when the "playImgRev" extra is present.
            settings.setCompetitive(intent.hasExtra("playImgRev"))
            if (intent.hasExtra("forceStartWeekly")) {
                AppUtils.logDebug("forceStartWeekly")
                settings.setLoaded(true)
                settings.setAutoAdvance(true)
                settings.setAnimationOn(true)
                logic.setIntroShown(true)
                val firstRun = intent.hasExtra("playWeeklyOnly")
                settings.setFirstRun(firstRun)
            } else {
                settings.setAutoAdvance(false)
                settings.setAnimationOn(false)
            }
        }

        // The reset-all button is only ever turned on here, never off, for example at 5001 played
        // questions.
        if (settings.questionCount > 5000) {
            cfg.setShowResetAllButton(true)
        }

        return enoughInstalled
    }

    fun applyIntentExtras(
        logic: GameLogic,
        intent: Intent,
    ) {
        // "noSuperUser" takes precedence; "SuperUser" is honoured only in offline mode.
        if (intent.hasExtra("noSuperUser")) {
            AppSettings.instance.setLoaded(false)
        } else if (intent.hasExtra("SuperUser") && AppUtils.isOfflineMode) {
            AppSettings.instance.setLoaded(true)
        }

        if (intent.hasExtra("resetAll")) {
            logic.setProEnabled(true)
            // The "resetAll" extra carries the language; a missing string becomes "".
            logic.setLanguage(intent.getStringExtra("resetAll") ?: "")
        }

        AppSettings.instance.let { settings ->
            if (settings.isLoaded) {
                if (intent.hasExtra("playFirstOrLastXQuestions")) {
                    settings.setKidsMode(true)
                    settings.setRecentlyPlayed(intent.getBooleanExtra("firstNotLast", false))
                    settings.setSpecialOffer(intent.getBooleanExtra("includeGoneThrough", false))
                    // getIntExtra falls back to 100 when the extra holds no int.
                    settings.setFontSize(
                        intent.getIntExtra(
                            "playFirstOrLastXQuestions",
                            100,
                        ),
                    )
                } else {
                    settings.setKidsMode(false)
                }

                if (intent.hasExtra("playWeeklyOnlySpecial")) {
                    settings.setHelpShown(true)
                    settings.setStatusText(intent.getStringExtra("playWeeklyOnlySpecial") ?: "")
                } else {
                    settings.setHelpShown(false)
                }

                if (intent.hasExtra("playRegionalSU")) {
                    settings.setLandscapeLocked(true)
                    val su = intent.getStringExtra("playRegionalSU")
                    settings.setUserName(su ?: "")
                } else {
                    settings.setLandscapeLocked(false)
                }
            }

            // Outside offline mode isLoaded is always forced false at the end, so later calls such
            // as setUpConfig see it as false.
            if (!AppUtils.isOfflineMode) {
                settings.setLoaded(false)
            }
        }

        // App-link handling runs last, after all AppSettings flags from the extras are applied.
        logic.handleAppLinkIntent(intent)
    }

    fun setUpConfig(
        logic: GameLogic,
        cfg: SettingsStore,
        intent: Intent,
    ): Boolean {
        // errorOccurred is never set, so setUpConfig always returns true.
        var errorOccurred = false
        val settings = AppSettings.instance
        val countryCode = cfg.countryIso2
        settings.setCountryCode(countryCode)
        logic.setRegionIndex(AppUtils.dpToPixels(logic.activity, 2))
        val showGdpr = cfg.showGdpr
        settings.setHintsEnabled(showGdpr)
        settings.updateScreenDensity(logic.activity)

        // This check runs before incrementStartCount below, so the first-start setup happens only
        // while the stored count is still zero.
        if (cfg.startCount == 0) {
            setUpFirstStart(logic, cfg)
        }

        LevelProgressDialog.answerCeiling = cfg.endGameLevelCeiling
        settings.setQuestionCount(cfg.timesPlayed)
        settings.setPlayerCount(cfg.level)
        // The database must already be open, either from before or as reopened by setUpFirstStart.
        settings.setAnswerCount(logic.database!!.countDoneQuestions())
        AppUtils.logDebug("nlmd ONCREATE number_played_bystatus ${settings.answerCount}")
        // The rating is kept only in the Log; a new process starts at 800 until it is read back.
        settings.setUserRating(logic.database!!.averageUserRatingLast())

        // Bonus round is enabled by a light theme or the loaded flag; otherwise privacy acceptance
        // is also cleared.
        if (AppUtils.isLightTheme(logic.activity) || settings.isLoaded) {
            settings.setBonusRound(true)
            val privacyAccepted = cfg.repeatIncorrectQuestions
            settings.setPrivacyAccepted(privacyAccepted)
            val stopAfterEach = cfg.stopAfterEach
            settings.setVibrationOnFlag(stopAfterEach)
        } else {
            settings.setPrivacyAccepted(false)
            settings.setBonusRound(false)
        }

        // finishSetUp runs on the IO scope alongside the rest of this method; answerCount and
        // isBonusRound, which it reads, are both set before the launch.
        logic.ioScope.launch {
            finishSetUp(cfg, logic)
        }

        val slopY = AppUtils.dpToPixels(logic.activity, 15)
        TouchFeedbackListener.companion.setDefaultSlop(slopY)

        val language = cfg.language
        settings.setLanguage(language)
        // The stored value "local" is shown as "eng".
        if (settings.language == "local") {
            settings.setLanguage("eng")
        }

        val showMatchPointsButton = cfg.showMatchPointsButton
        if (showMatchPointsButton) {
            // Night mode is on only when the match-points button is shown and matchPoints is
            // positive.
            val nightMode = cfg.matchPoints > 0
            settings.setNightMode(nightMode)
        } else {
            settings.setNightMode(false)
        }

        val startFlow = GameFlow(logic, cfg)
        startFlow.startSession()

        if (settings.isLoaded) {
            // A "lang" extra overrides the stored language after the session has started and is
            // also written back to the SettingsStore.
            if (intent.hasExtra("lang")) {
                val lang = intent.getStringExtra("lang")
                settings.setLanguage(lang ?: "")
                cfg.setLanguage(settings.language)
            }
        }

        val autoSave = cfg.encrypt
        settings.setAutoSave(autoSave)

        // The result of loadQuestionsFirstTime is only logged.
        if (logic.loadQuestionsFirstTime()) {
            AppUtils.logDebug("LOAD QUESTIONS FIRST TIME")
        }

        settings.setTheme(cfg.theme)
        settings.setTabletSize(AppUtils.isLargeScreen(logic.activity))
        settings.setBigTablet(AppUtils.isTenInchTablet(logic.activity))
        settings.setTinyPhone(AppUtils.isTinyPhone(logic.activity))
        settings.setSmallPhone(AppUtils.isSmallScreen(logic.activity))
        settings.setTrainingModeFlag(cfg.isRatingButtonPressed)
        // Only tiny phones are locked to portrait; other sizes keep their orientation.
        if (settings.isTinyPhone) {
            logic.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        cfg.incrementStartCount()
        // The hint count reads the start count after incrementStartCount has run.
        settings.setHintCount(cfg.startCount)
        settings.setTimerEnabled(cfg.useImages)
        settings.setSyncEnabled(cfg.useAttributes)
        settings.setMultiplayer(cfg.useProgScore)
        settings.setUseRemoteStats(cfg.resetScoreAfterEachLevel)
        settings.setPremium(cfg.useFriends)
        if (settings.isBonusRound) {
            settings.setReviewMode(cfg.showNumberPlayedScreen)
        }

        AppUtils.logDebug("bbb end of setUpConfig")
        return !errorOccurred
    }

    fun finishSetUp(
        cfg: SettingsStore,
        logic: GameLogic,
    ) {
        AppSettings.instance.let { settings ->
            settings.setOnline(cfg.allQuestionsGoneThroughOnce)
            // This one-time step sets useAttributes to the opposite of isBonusRound and then marks
            // it as updated.
            if (!cfg.isUseAttributesUpdated) {
                if (settings.isBonusRound) {
                    cfg.setUseAttributes(false)
                } else {
                    cfg.setUseAttributes(true)
                }
                cfg.setUseAttributesUpdated(true)
            }
            settings.setExitConfirm(cfg.isLearnHintShown)
            cfg.saveRatingsUpdateTime()
            // The category list is read from the database on the IO scope, not on the caller's
            // thread.
            val loadRows = CategoryPanel.loadCategoryList(logic.database!!)
            settings.setQuizItems(loadRows)

            // The cap is enabled only when fewer than 7000 questions are done: 6999 enables it and
            // 7000 leaves it unchanged. Because the updated flag is not set here, this check runs
            // again on every start until it is set elsewhere.
            if (!cfg.isGameEndCapUpdated) {
                if (settings.answerCount < 7000) {
                    cfg.enableGameEndCap()
                }
            }
            settings.setVisualHintsOn(cfg.useGameEndCap)
        }
    }
}

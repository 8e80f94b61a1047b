/*
 * Builds and drives a settings panel whose rows each toggle a stored option. initialize creates
 * the SettingsStore, captures its theme, looks up the views, wires every row, then applies colors,
 * tablet text size, a top margin and quiz-row visibility. Each companion click handler flips one
 * stored value, often copies it into a different flag on the AppSettings singleton, and redraws
 * the row icon through setToggleIcon. The left footer opens a region list that can chain into a
 * province picker, and the chosen pair is formatted back into the region label. initialize must
 * run before any binding or click, because those paths dereference settings and the icon fields
 * with !!.
 */
package app.achievement

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.dialog.RegionDialog
import app.dialog.RegionListDialog
import app.quiz.AvatarSource
import app.quiz.RegionProvinces
import app.quiz.ThemeStyle
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.GamesHelper
import app.util.SettingsStore
import com.selnevik.quiz.MGame.LevelProgressDialog
import com.selnevik.quiz.R

/**
 * Stateful holder for the settings dialog UI.
 */
class SettingsDialog(private val act: FragmentActivity) {

    companion object {

        private var TAG = "SettingsDialog"

        /**
         * Starts from the AvatarSource display name of the region code and shortens two long
         * country names. It appends " - province" only when a province id is given and
         * RegionProvinces resolves it to a non-empty name. Example: a code whose display name is
         * "United Kingdom", with an empty province, yields "UK".
         */
        fun formatRegionLabel(
            ctx: Context,
            myRegion: String,
            provinceName: String?,
        ): String {
            val src = AvatarSource(ctx)
            var country = src.getDisplayName(myRegion)
            if (country == "United States of America") {
                country = "USA"
            } else if (country == "United Kingdom") {
                country = "UK"
            }
            if (AppUtils.isNonEmpty(provinceName)) {
                val provinces = RegionProvinces.instance
                // The province name is looked up twice, once to test and once to append, so an
                // unknown province adds no dangling " - ".
                if (AppUtils.isNonEmpty(provinces.getProvinceName(myRegion, provinceName!!, false))) {
                    country += " - " + provinces.getProvinceName(myRegion, provinceName, false)
                }
            }
            return country
        }

        /**
         * The previous country is read before it is overwritten, so both AvatarSource change
         * checks can compare the old code with the new one. Each check can only switch its
         * AppSettings flag on; neither ever turns it off here.
         */
        fun saveRegion(cfg: SettingsStore, regionCode: String) {
            val previousCountryIso2 = cfg.getCountryIso2()
            cfg.setCountryIso2(regionCode)
            cfg.setCountryDialogOpened()
            if (AvatarSource.isEuroZoneChange(previousCountryIso2, regionCode)) {
                AppSettings.getInstance().setOfflineMode(true)
            }
            if (AvatarSource.isUkChange(previousCountryIso2, regionCode)) {
                AppSettings.getInstance().setFullscreen(true)
            }
        }

        /**
         * Shows the province picker for a region that is already saved. A null pick becomes an
         * empty string, which is still written with setRegion before the callback receives the
         * (region, province) pair.
         */
        fun showRegionDialog(
            region: String,
            act: FragmentActivity,
            onDoneSelectRegion: (String, String) -> Unit,
        ) {
            val dialog = RegionDialog()
            dialog.setRegion(region)
            dialog.setOnDone { provinceId ->
                val province = provinceId as String? ?: ""
                SettingsStore(act).setRegion(province)
                onDoneSelectRegion(region, province)
            }
            dialog.setCancelable(true)
            dialog.show(
                act.supportFragmentManager,
                (RegionListDialog.Companion as RegionListDialog.Companion).provinceTag,
            )
        }

        /**
         * The result depends only on whether RegionProvinces lists provinces for the code.
         */
        fun isValidRegion(region: String, act: FragmentActivity): Boolean {
            return RegionProvinces.instance.hasProvinces(region)
        }

        /**
         * Opens the region list. The chosen code goes through saveRegion first, so the country
         * stays stored even if the follow-up province dialog is then dismissed. The province
         * picker appears only when showProvince is set and the region has provinces; otherwise the
         * callback gets an empty province.
         */
        fun showProvinceDialog(
            act: FragmentActivity,
            showProvince: Boolean,
            onDoneSelectRegion: (String, String) -> Unit,
        ) {
            val dialog = RegionListDialog()
            dialog.setOnDone { regionCode ->
                val region = regionCode as String? ?: ""
                saveRegion(SettingsStore(act), region)
                if (showProvince && isValidRegion(region, act)) {
                    showRegionDialog(region, act, onDoneSelectRegion)
                } else {
                    onDoneSelectRegion(region, "")
                }
            }
            dialog.setCancelable(true)
            dialog.show(
                act.supportFragmentManager,
                (RegionListDialog.Companion as RegionListDialog.Companion).tag,
            )
        }

        /**
         * Flips the AppSettings privacy-accepted flag and copies the new value into the store's
         * repeat-incorrect setting, which bindRowsVisibility reads to draw gpsIcon. It also clears
         * the gone-through-once flag whenever the row is clicked.
         */
        private fun onAutoClick(s: SettingsDialog, v: View) {
            val appSettings = AppSettings.getInstance()
            val checked = !appSettings.isPrivacyAccepted()
            appSettings.setPrivacyAccepted(checked)
            s.settings!!.setRepeatIncorrectQuestions(appSettings.isPrivacyAccepted())
            s.settings!!.setAllQuestionsGoneThroughOnceRepeated(false)
            s.setToggleIcon(appSettings.isPrivacyAccepted(), s.gpsIcon!!)
        }

        /**
         * Flips the AppSettings vibration flag and copies it into the store's stop-after-each
         * setting, the value that bindRowsVisibility uses to draw autoIcon.
         */
        private fun onVibrateClick(s: SettingsDialog, v: View) {
            val appSettings = AppSettings.getInstance()
            val checked = !appSettings.isVibrationOn()
            appSettings.setVibrationOnFlag(checked)
            s.settings!!.setStopAfterEach(appSettings.isVibrationOn())
            s.setToggleIcon(appSettings.isVibrationOn(), s.autoIcon!!)
        }

        /**
         * Flips reset-score-after-each-level, zeroes the prog-score fetch date and mirrors the
         * value into remote-stats use. The training-mode flag is set true in both directions.
         */
        private fun onAlarmClick(s: SettingsDialog, v: View) {
            val value = !s.settings!!.getResetScoreAfterEachLevel()
            s.settings!!.setResetScoreAfterEachLevel(value)
            s.settings!!.setProgScoreFetchDate(0L)
            val appSettings = AppSettings.getInstance()
            appSettings.setUseRemoteStats(value)
            appSettings.setTrainingModeFlag(true)
            s.setToggleIcon(value, s.alarmIcon!!)
        }

        /**
         * Flips the number-played-screen setting and mirrors it into the AppSettings review mode.
         */
        private fun onNotifyClick(s: SettingsDialog, v: View) {
            val value = !s.settings!!.getShowNumberPlayedScreen()
            s.settings!!.setShowNumberPlayedScreen(value)
            AppSettings.getInstance().setReviewMode(value)
            s.setToggleIcon(value, s.notifyIcon!!)
        }

        /**
         * Sound lives only in the store; no AppSettings flag is touched.
         */
        private fun onSoundClick(s: SettingsDialog, v: View) {
            val checked = !s.settings!!.getUseSound()
            s.settings!!.setUseSound(checked)
            s.setToggleIcon(checked, s.soundIcon!!)
        }

        /**
         * The vibrate icon shows the inverse of getUseProgScore. When prog score is off,
         * startRegionSelection turns it on and draws the icon off. When it is on, it is turned off
         * here and the icon is drawn on, so the icon and the stored flag stay opposite after each
         * click.
         */
        private fun onVibrateRowClick(s: SettingsDialog, act: FragmentActivity, v: View) {
            if (!s.settings!!.getUseProgScore()) {
                s.startRegionSelection(act)
            } else {
                s.storeRegionSetting(false, act)
                s.setToggleIcon(true, s.vibrateIcon!!)
            }
        }

        /**
         * regionChanged is set only when friends are turned on, and nothing in this class sets it
         * back to false. The settings?. call differs from the !! used on the line above but has
         * the same receiver.
         */
        private fun onStatsClick(s: SettingsDialog, v: View) {
            val checked = !s.settings!!.getUseFriends()
            AppUtils.logDebug("]]] IS CHECKED $checked")
            s.settings?.setUseFriends(checked)
            s.setToggleIcon(checked, s.checkIcon!!)
            if (checked) {
                s.regionChanged = true
            }
        }

        /**
         * Any stored ceiling other than exactly 1000 switches to 1000 and draws the icon on;
         * exactly 1000 switches to 10000 and draws it off. Example: stored 10000 gives value true,
         * so the new ceiling is 1000. The new ceiling is also written to the static
         * LevelProgressDialog.answerCeiling.
         */
        private fun onQuizClick(s: SettingsDialog, v: View) {
            val value = s.settings!!.getEndGameLevelCeiling() != 1000
            if (value) {
                s.settings!!.setEndGameLevelCeiling(1000)
                LevelProgressDialog.answerCeiling = 1000
            } else {
                s.settings!!.setEndGameLevelCeiling(10000)
                LevelProgressDialog.answerCeiling = 10000
            }
            s.setToggleIcon(value, s.quizIcon!!)
        }

        /**
         * Flips use-images in the store and mirrors it into the AppSettings timer flag.
         */
        private fun onLocationClick(s: SettingsDialog, v: View) {
            val checked = !s.settings!!.getUseImages()
            s.settings!!.setUseImages(checked)
            AppSettings.getInstance().setTimerEnabled(checked)
            s.setToggleIcon(checked, s.mapIcon!!)
        }

        /**
         * Requests the opposite of the current AppSettings theme and writes it to both AppSettings
         * and the store. setToggleIcon still draws with the theme field captured in initialize, so
         * the icon style follows the new theme only after the panel is initialized again. Practice
         * mode is also set true on every click.
         */
        private fun onThemeClick(s: SettingsDialog, v: View) {
            val requested = if (AppSettings.getInstance().isLightTheme()) {
                ThemeStyle.Original
            } else {
                ThemeStyle.Light
            }
            val isChecked = requested == ThemeStyle.Light
            s.setToggleIcon(isChecked, s.darkModeIcon!!)
            AppSettings.getInstance().setTheme(requested)
            s.settings!!.setTheme(requested)
            AppSettings.getInstance().setPracticeMode(true)
        }
    }

    /**
     * Two bonus-round-only rows; bindRowsVisibility hides them and leaves them without listeners
     * outside the bonus round.
     */
    private var firstRow: View? = null
    private var secondRow: View? = null

    private var headerText: TextView? = null
    private var nameText: TextView? = null
    private var gpsIcon: ImageView? = null
    private var autoIcon: ImageView? = null
    private var mapRow: View? = null
    private var mapIcon: ImageView? = null
    private var mapLabel: TextView? = null
    private var vibrateRow: View? = null
    /**
     * Readable from outside but assigned only by findViews.
     */
    var vibrateIcon: ImageView? = null
        private set
    private var vibrateLabel: TextView? = null
    private var notifyRow: View? = null
    private var notifyIcon: ImageView? = null
    private var notifyLabel: TextView? = null
    private var alarmRow: View? = null
    private var alarmIcon: ImageView? = null
    private var alarmLabel: TextView? = null
    private var quizRow: View? = null
    private var quizIcon: ImageView? = null
    private var quizLabel: TextView? = null
    private var statsRow: View? = null

    private var soundRow: View? = null
    private var infoBlock: LinearLayout? = null
    private var primaryLabel: TextView? = null
    private var secondaryLabel: TextView? = null
    private var checkLabel: TextView? = null
    private var checkIcon: ImageView? = null
    private var soundIcon: ImageView? = null
    private var darkModeIcon: ImageView? = null
    private var regionText: TextView? = null
    private var versionText: TextView? = null
    private var footerLeft: TextView? = null
    private var footerRight: TextView? = null
    private var backgroundView: View? = null

    private var regionChanged = false

    /**
     * Created in initialize. Every binder and click handler dereferences it with !!, so touching
     * the panel before initialize throws a NullPointerException.
     */
    private var settings: SettingsStore? = null
    /**
     * Captured once in initialize; setToggleIcon picks its drawable set from this value, not from
     * the live AppSettings theme.
     */
    private var theme: ThemeStyle = ThemeStyle.Original

    /** Bindings for all action and toggle rows. */
    fun setupView(view: View) {
        // The binders rely on findViews having filled the icon fields, which they dereference with
        // !!.
        bindSoundToggle()
        bindThemeToggle()
        bindRowsVisibility()
        // Unlike the other binders, this one looks up its own views from the given root.
        bindStatsRow(view)
        bindLocationToggle()
        bindVibrateToggle(act)
        bindNotifyToggle()
        bindAlarmToggle()

        // The region label is restored from the stored country code and province.
        val savedRegion = settings!!.getCountryIso2()
        val savedProvince = settings!!.getRegion()
        showRegionText(savedRegion, savedProvince, act)
        bindVersion()
        applyRowBackgrounds(act)
        bindQuizToggle()
    }

    /**
     * Draws the stored state first, then attaches the click handler. The row is null-safe, but the
     * icon must exist.
     */
    private fun bindAlarmToggle() {
        val enabled = settings!!.getResetScoreAfterEachLevel()
        setToggleIcon(enabled, alarmIcon!!)
        alarmRow?.setOnClickListener { v -> onAlarmClick(this, v) }
    }

    private fun bindNotifyToggle() {
        // Outside the bonus round the row is hidden, yet its icon is still drawn and its listener
        // still attached.
        if (!AppSettings.getInstance().isBonusRound()) {
            notifyRow?.visibility = View.GONE
            notifyIcon?.visibility = View.GONE
        }
        val enabled = settings!!.getShowNumberPlayedScreen()
        setToggleIcon(enabled, notifyIcon!!)
        notifyRow?.setOnClickListener { v -> onNotifyClick(this, v) }
    }

    private fun bindSoundToggle() {
        val enabled = settings!!.getUseSound()
        setToggleIcon(enabled, soundIcon!!)
        soundRow?.setOnClickListener { v -> onSoundClick(this, v) }
    }

    private fun bindVibrateToggle(activity: FragmentActivity) {
        // Inverted: the icon shows on while prog score is off.
        val achievementCoach = !settings!!.getUseProgScore()
        setToggleIcon(achievementCoach, vibrateIcon!!)
        vibrateRow?.setOnClickListener { v -> onVibrateRowClick(this, activity, v) }
    }

    /**
     * Only tablet-sized screens get 18sp labels; other sizes keep the layout's text sizes.
     */
    private fun applyLargeText() {
        if (AppSettings.getInstance().isTabletSize()) {
            nameText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            headerText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            primaryLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            secondaryLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            checkLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            mapLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            vibrateLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            notifyLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            alarmLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            quizLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
    }

    private fun bindQuizToggle() {
        // The icon is on exactly when the ceiling is 1000, which matches the test in onQuizClick.
        val showTenThousand = settings!!.getEndGameLevelCeiling() == 1000
        setToggleIcon(showTenThousand, quizIcon!!)
        quizRow?.setOnClickListener { v -> onQuizClick(this, v) }
    }

    /**
     * Nothing is stored until GamesHelper invokes the sign-in callback. Inside that callback the
     * icon is guarded by a null check rather than !!.
     */
    private fun signInThenStoreRegion(activity: FragmentActivity) {
        GamesHelper().ensureSignedIn(activity) {
            if (vibrateIcon != null) {
                setToggleIcon(false, vibrateIcon!!)
            }
            storeRegionSetting(true, activity)
        }
    }

    /**
     * Stored data marked as the old prog-score version takes the sign-in path first; otherwise
     * prog score is enabled and the icon is drawn off at once.
     */
    private fun startRegionSelection(activity: FragmentActivity) {
        if (settings?.isOldVersionProgScore() == true) {
            signInThenStoreRegion(activity)
        } else {
            storeRegionSetting(true, activity)
            setToggleIcon(false, vibrateIcon!!)
        }
    }

    /**
     * Opens AppDatabase to seed AppSettings. Enabling prog score copies the last prog score into
     * the local stats and turns multiplayer on. Disabling it turns multiplayer off and copies the
     * latest average user rating. Both branches set the training-mode flag.
     */
    private fun storeRegionSetting(
        multiplayer: Boolean,
        ctx: Context,
    ) {
        val db = AppDatabase(ctx)
        db.open()
        if (multiplayer) {
            settings!!.setUseProgScore(true)
            AppSettings.getInstance().getLocalStats().setScore(db.lastProgScore())
            val appSettings = AppSettings.getInstance()
            appSettings.setMultiplayer(true)
            appSettings.setTrainingModeFlag(true)
        } else {
            settings!!.setUseProgScore(false)
            val appSettings = AppSettings.getInstance()
            appSettings.setMultiplayer(false)
            appSettings.setTrainingModeFlag(true)
            appSettings.setUserRatingDouble(db.averageUserRatingLast())
        }
    }

    /**
     * Applies only in the bonus round; 5dp is converted to pixels for this activity. infoBlock's
     * layout params must be LinearLayout params or the cast throws, and they are assigned back so
     * the new margin takes effect.
     */
    private fun applyTopMargin() {
        if (AppSettings.getInstance().isBonusRound()) {
            val lp = infoBlock!!.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = AppUtils.dpToPixels(act, 5)
            infoBlock!!.layoutParams = lp
        }
    }

    private fun setQuizRowsVisibility() {
        // The quiz row and its parts are hidden above 995 questions: 996 hides them, while 995
        // shows them.
        if (AppSettings.getInstance().getQuestionCount() > 995) {
            quizRow?.visibility = View.GONE
            quizIcon?.visibility = View.GONE
            quizLabel?.visibility = View.GONE
        } else {
            quizRow?.visibility = View.VISIBLE
            quizIcon?.visibility = View.VISIBLE
            quizLabel?.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses one of four drawables from two inputs: the theme captured at initialize and the
     * on/off state.
     */
    private fun setToggleIcon(on: Boolean, iconView: ImageView) {
        if (theme == ThemeStyle.Light) {
            if (on) {
                iconView.setImageResource(2131165744)
            } else {
                iconView.setImageResource(2131165745)
            }
        } else if (on) {
            iconView.setImageResource(2131165746)
        } else {
            iconView.setImageResource(2131165748)
        }
    }

    private fun bindLocationToggle() {
        val enabled = settings!!.getUseImages()
        setToggleIcon(enabled, mapIcon!!)
        mapRow?.setOnClickListener { v -> onLocationClick(this, v) }
    }

    private fun bindThemeToggle() {
        // The icon is drawn on when AppSettings reports the light theme. The click target is the
        // info block, not a dedicated row.
        val isDarkMode = AppSettings.getInstance().isLightTheme()
        setToggleIcon(isDarkMode, darkModeIcon!!)
        infoBlock?.setOnClickListener { v -> onThemeClick(this, v) }
    }

    private fun bindRowsVisibility() {
        if (!AppSettings.getInstance().isBonusRound()) {
            firstRow?.visibility = View.GONE
            secondRow?.visibility = View.GONE
        } else {
            firstRow?.visibility = View.VISIBLE
            secondRow?.visibility = View.VISIBLE

            // The icons follow stored store values, while the click handlers toggle AppSettings
            // flags and copy the result back into these store values.
            val resetIncorrect = settings!!.getRepeatIncorrectQuestions()
            setToggleIcon(resetIncorrect, gpsIcon!!)
            val stopAfter = settings!!.getStopAfterEach()
            setToggleIcon(stopAfter, autoIcon!!)

            firstRow?.setOnClickListener { v -> onAutoClick(this, v) }
            secondRow?.setOnClickListener { v -> onVibrateClick(this, v) }
        }
    }

    /** Applies the background and text colors for the current theme. */
    fun applyTextColors() {
        val fg: Int
        // The light theme takes its text color from a color resource; any other theme uses white.
        if (AppSettings.getInstance().isLightTheme()) {
            backgroundView?.setBackgroundResource(2131165809)
            fg = ContextCompat.getColor(act, 2131034274)
        } else {
            backgroundView?.setBackgroundResource(2131165777)
            fg = Color.WHITE
        }

        headerText?.setTextColor(fg)
        nameText?.setTextColor(fg)
        primaryLabel?.setTextColor(fg)
        secondaryLabel?.setTextColor(fg)
        checkLabel?.setTextColor(fg)
        regionText?.setTextColor(fg)
        versionText?.setTextColor(fg)
        mapLabel?.setTextColor(fg)
        vibrateLabel?.setTextColor(fg)
        notifyLabel?.setTextColor(fg)
        alarmLabel?.setTextColor(fg)
        quizLabel?.setTextColor(fg)
        // The footers keep white text in both themes because they sit on their own theme
        // backgrounds, set in applyRowBackgrounds.
        footerRight?.setTextColor(Color.WHITE)
        footerLeft?.setTextColor(Color.WHITE)
    }

    /**
     * checkLabel and checkIcon are assigned only in the bonus round. Outside it they stay null,
     * and the safe calls in applyTextColors and applyLargeText skip them.
     */
    fun bindStatsRow(view: View) {
        statsRow = view.findViewById(R.id.rgStats)
        val appSettings = AppSettings.getInstance()
        if (appSettings.isBonusRound()) {
            statsRow?.visibility = View.VISIBLE
            checkLabel = view.findViewById(R.id.number_played_label)
            checkIcon = view.findViewById(R.id.mapButton)
            if (appSettings.isTabletSize()) {
                checkLabel?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
            val on = settings!!.getUseFriends()
            setToggleIcon(on, checkIcon!!)
            statsRow?.setOnClickListener { clicked -> onStatsClick(this, clicked) }
        } else {
            statsRow?.visibility = View.GONE
        }
    }

    /**
     * Order matters: settings and theme must be set before findViews and setupView run. The color,
     * size, margin and visibility passes come last because they act on the views bound earlier.
     */
    fun initialize(view: View) {
        settings = SettingsStore(act)
        theme = settings!!.getTheme()
        findViews(view)
        setupView(view)
        applyTextColors()
        applyLargeText()
        applyTopMargin()
        setQuizRowsVisibility()
    }

    /**
     * Lookups written with an explicit cast require the view to exist in the layout, or the cast
     * throws. The others may come back null and are handled later through safe calls.
     */
    fun findViews(view: View) {
        firstRow = view.findViewById(R.id.rlFirstRow)
        secondRow = view.findViewById(R.id.rgSecondRow)
        headerText = view.findViewById<View>(R.id.versionNo) as TextView
        nameText = view.findViewById<View>(R.id.quiz_game_text) as TextView
        gpsIcon = view.findViewById<View>(R.id.gpsButton) as ImageView
        autoIcon = view.findViewById<View>(R.id.AutoHideNavButton) as ImageView
        mapRow = view.findViewById(R.id.rgLocation)
        mapIcon = view.findViewById(R.id.mapButton_)
        mapLabel = view.findViewById(R.id.map_label)
        vibrateRow = view.findViewById(R.id.rgVibrate)
        vibrateIcon = view.findViewById(R.id.VibrateIcon_)
        vibrateLabel = view.findViewById(R.id.vibrate_label)
        notifyRow = view.findViewById(R.id.rgNotify)
        notifyIcon = view.findViewById(R.id.normal_button)
        notifyLabel = view.findViewById(R.id.normal_button_label)
        alarmRow = view.findViewById(R.id.rgAlarm)
        alarmIcon = view.findViewById(R.id.alam_button)
        alarmLabel = view.findViewById(R.id.alam_button_label)
        quizRow = view.findViewById(R.id.rgQuiz)
        quizIcon = view.findViewById(R.id.quizButton_)
        quizLabel = view.findViewById(R.id.quiz_label)
        soundRow = view.findViewById(R.id.rgSound)
        infoBlock = view.findViewById(R.id.llInfo)
        primaryLabel = view.findViewById<View>(R.id.VibrateOnButtonLabel) as TextView
        secondaryLabel = view.findViewById<View>(R.id.AutoHideNavButtonLabel) as TextView
        soundIcon = view.findViewById<View>(R.id.SoundButton) as ImageView
        darkModeIcon = view.findViewById<View>(R.id.darkModeButton) as ImageView
        backgroundView = view.findViewById(R.id.settings_bg)
        footerLeft = view.findViewById<View>(R.id.footerBar) as TextView
        footerRight = view.findViewById<View>(R.id.footerBar_) as TextView
        regionText = view.findViewById<View>(R.id.quiz_location_name) as TextView
        versionText = view.findViewById<View>(R.id.versionKey) as TextView
    }

    /**
     * Each theme has a pair of background resources, default and pressed, which
     * TouchFeedbackListener gets along with the footer's action. The left footer runs the
     * region-then-province flow and refreshes the label; the right one opens the games screen.
     */
    fun applyRowBackgrounds(act: FragmentActivity) {
        val defaultBg: Int
        val pressedBg: Int
        if (AppSettings.getInstance().isLightTheme()) {
            defaultBg = 2131034271
            pressedBg = 2131034265
        } else {
            defaultBg = 2131034168
            pressedBg = 2131034963
        }
        footerLeft?.setBackgroundResource(defaultBg)
        footerRight?.setBackgroundResource(defaultBg)
        footerLeft?.setOnTouchListener(
            TouchFeedbackListener(
                { showProvinceDialog(act, true) { region, province ->
                        showRegionText(region, province, act)
                    }
                },
                defaultBg,
                pressedBg,
            ),
        )
        footerRight?.setOnTouchListener(
            TouchFeedbackListener(
                { GamesHelper().openGames(act) },
                defaultBg,
                pressedBg,
            ),
        )
    }

    fun bindVersion() {
        // The language name from AppSettings is what fills the field named versionText.
        val name = AppSettings.getInstance().getLanguageName()
        versionText?.text = name
    }

    fun showRegionText(myRegion: String, province: String, ctx: Context) {
        // A null or empty province leaves the label as the country alone.
        val formatted = formatRegionLabel(ctx, myRegion, province)
        regionText?.text = formatted
    }
}

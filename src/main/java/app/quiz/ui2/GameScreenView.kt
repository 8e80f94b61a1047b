/*
 * Drives the result row, game-show panel and category panel of the quiz screen on top of views
 * owned by the Game activity. The result-row views are looked up once at construction, while the
 * game-show and category views stay null until bindGameShowViews or bindCategoryViews runs, so
 * most code reaches them through safe calls and silently skips them before then. Colour and
 * drawable ids live in fields that applyTheme rewrites, and they are only read when a background
 * or touch listener is applied, so a theme change shows up after hideResult, reset or
 * setupOptionTouches runs again. Taps are forwarded to gameLogic or gameScreen, and settings are
 * read from and written to the shared AppSettings.instance object. Work that depends on measured
 * sizes or positions, such as the overlap check, friend indicators and icon height sync, is posted
 * to a view or delayed on the main looper so it runs after the current UI work.
 */
package app.quiz.ui2

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.achievement.CategoryPanel
import app.quiz.Submission
import app.quiz.TopicCategory
import app.util.AppSettings
import app.util.AppUtils
import app.util.TypefaceCache
import com.selnevik.quiz.Game
import com.selnevik.quiz.R
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.MGame.GameViewController

/**
 * Implements GameScreen. gameLogic supplies settings, layout containers and game actions, and
 * gameScreen holds the shared flags (isAnswering, isInteractive, isDatabaseLoaded), the typeface,
 * the dp sizes and the answer bar.
 */
class GameScreenView(
        val gameLogic: GameLogic,
        private val activity: Game,
        val gameScreen: GameViewController) : GameScreen {

    /**
     * Stays null until bindGameShowViews runs; isShowing reports whether it has been bound, not
     * whether it is visible.
     */
    private var gameShowHolder: RelativeLayout? = null

    /**
     * These lateinit views are assigned in bindViews from init, so every method can use them
     * without a null check.
     */
    private lateinit var buttonsLayout: LinearLayout
    private lateinit var topLabel: TextView
    private var gameShowScore: TextView? = null
    /**
     * Eight rating dots that setScale treats as two mirrored groups, 1–4 and 5–8.
     */
    private var dotView1: View? = null
    private var dotView2: View? = null
    private var dotView3: View? = null
    private var dotView4: View? = null
    private var dotView5: View? = null
    private var dotView6: View? = null
    private var dotView7: View? = null
    private var dotView8: View? = null
    private lateinit var actionButton: TextView
    private lateinit var primaryButton: TextView
    private lateinit var secondaryButton: TextView
    private lateinit var friendsIcon: ImageView
    /**
     * Stays null until bindCategoryViews runs, which showCategories triggers; showTips passes it
     * on even while it is null.
     */
    private var categoriesHolder: RelativeLayout? = null
    private var categoryButton: TextView? = null
    var optionA: TextView? = null
        private set
    private var optionB: TextView? = null
    var optionC: TextView? = null
        private set
    private var optionD: TextView? = null
    private var optionE: TextView? = null
    /**
     * Two accent views that reset recolours according to the theme.
     */
    private var highlightA: View? = null
    private var highlightB: View? = null
    private var answerButton: TextView? = null

    /**
     * Every colour slot starts as R.color.background and is replaced by applyTheme. Each value is
     * read at the moment a background or listener is set, so listeners built before applyTheme
     * keep the old ids.
     */
    private var backgroundRes = R.color.background
    private var highlightRes = R.color.background
    private var dimRes = R.color.background
    private var bottomRes = R.color.background
    private var pressedRes = R.color.background
    private var iconRes = R.color.background
    private var optionBgRes1 = R.color.background
    private var optionBgRes2 = R.color.background
    private var optionBgRes3 = R.color.background
    /**
     * Read only by setTopLabelHighlighted, as the top label's highlighted background.
     */
    private var touchBgRes = R.drawable.background_friend2
    /**
     * Passed as the second resource to every TouchFeedbackListener here, and set as the background
     * of option A or C once their lifeline is used.
     */
    var touchDrawableRes = R.drawable.background_friend2
        private set

    init {

        // Binds the lateinit views before anything else can read them, so the activity's layout
        // must already contain those ids when this object is built.
        bindViews()
    }

    /**
     * Marks the learn hint as shown, sets the answering flag, and copies isNewQuestionNeeded into
     * isDatabaseLoaded before scheduleNextQuestion runs. It also sets exit-confirm to true, which
     * stops showActionHint from flashing the action button afterwards. Throws if getSettings
     * returns null.
     */
    private fun startNextQuestion() {
        val settings = gameLogic.getSettings()!!
        settings.setLearnHintShown()

        gameScreen.isAnswering = true
        gameScreen.isDatabaseLoaded = gameLogic.isNewQuestionNeeded
        gameLogic.scheduleNextQuestion()
        AppSettings.instance.setExitConfirm(true)
    }

    /**
     * Returns quietly when the game screen, its containers or the sidebar layout is missing;
     * clearFriendIndicators runs it on the UI thread.
     */
    private fun clearIndicatorViews() {
        val layout = gameLogic.getGameScreen()?.layoutContainers?.getSidebarLayout() ?: return
        layout.removeAllViews()
    }

    /**
     * The resting background is backgroundRes. A tap starts the endless run through the game-show
     * helper and does nothing if there is no helper.
     */
    private fun setupCategoryTouch() {
        categoryButton?.setBackgroundResource(backgroundRes)
        categoryButton?.setOnTouchListener(TouchFeedbackListener(
                {
                    gameLogic.getGameShowHelper()?.startEndless()
                },
                backgroundRes,
                touchDrawableRes
        ))
    }

    /**
     * Adds a new icon whose margins are the coordinates from getFriendPosition, taken as they are.
     */
    private fun addFriendIndicator(view: View, layout: RelativeLayout) {
        val pt = getFriendPosition(view)
        val icon = createFriendIcon()
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = pt[0]
        params.topMargin = pt[1]
        layout.addView(icon, params)
    }

    /**
     * Wrapper used as the body of scheduleRefresh's delayed task.
     */
    private fun refreshFriendButtons() {
        resolveFriendButtonHeights()
    }

    /**
     * In a bonus round the primary label follows matchPoints: true gives hint_agree_3 and false
     * gives cancel, the reverse of setupPrimaryButton's default for that round. Outside a bonus
     * round the text stays as it is. The indicators are redrawn in both cases.
     */
    private fun updateFriendAnswer(matchPoints: Boolean, label: String) {
        if (AppSettings.instance.isBonusRound) {
            if (matchPoints) {
                primaryButton.text = activity.getString(R.string.hint_agree_3)
            } else {
                primaryButton.text = activity.getString(R.string.cancel)
            }
        }
        showFriendIndicators(label, matchPoints)
    }

    /**
     * Compares window x-coordinates of three neighbouring pairs and needs a gap of at least 16dp
     * between each. For example, with the primary left edge at 300px, the secondary right edge at
     * 290px and 16dp equal to 32px, 300 < 322, so the buttons count as overlapping.
     */
    private fun doButtonsOverlap(): Boolean {
        val leftEdge = getViewLeft(primaryButton)
        val rightEdge = getViewRight(secondaryButton)

        AppUtils.logDebug("tttt LEFT Match: $leftEdge")
        AppUtils.logDebug("tttt RIGHT Matchpoints: $rightEdge")

        if (leftEdge < rightEdge + AppUtils.dpToPixels(gameLogic.getActivity(), 16)) {
            AppUtils.logDebug("tttt doButtonsOverlap == true")
            return true
        }
        if (getViewLeft(buttonsLayout) < getViewRight(actionButton) + AppUtils.dpToPixels(gameLogic.getActivity(), 16)) {
            AppUtils.logDebug("tttt doButtonsOverlap == true")
            return true
        }
        if (getViewLeft(actionButton) < getViewRight(secondaryButton) + AppUtils.dpToPixels(gameLogic.getActivity(), 16)) {
            AppUtils.logDebug("tttt doButtonsOverlap == true")
            return true
        }
        return false
    }

    /**
     * Runs from the post in setEnabled, so the buttons have had a chance to be laid out. Settings
     * changed here persist, so the overlap outcome carries into later rounds.
     */
    private fun checkButtonOverlap(showFriendsIcon: Boolean) {
        // Not laid out yet: check again a little later.
        if (primaryButton.width == 0 && showFriendsIcon) {
            // The retry goes through refreshIndicatorsLater, which passes false, so the retry
            // cannot schedule another one: each call with true leads to at most one follow-up 500
            // ms later.
            Handler(Looper.getMainLooper()).postDelayed({ refreshIndicatorsLater() }, 500)
        }
        // On overlap, the secondary button is hidden and night mode and the match-points setting
        // are both switched off. hideResult, showProgress and showResultsLayout show that button
        // only while night mode is on, so it stays hidden in later rounds too.
        if (doButtonsOverlap()) {
            AppUtils.logDebug("BUTTONS OVERLAP")
            secondaryButton.visibility = View.GONE
            AppSettings.instance.setNightMode(false)
            // If getSettings returns null, only the night-mode flag is switched off.
            val settings = gameLogic.getSettings()
            settings?.setShowMatchPointsButton(false)
        } else {
            AppUtils.logDebug("BUTTONS DO NOT OVERLAP")
        }
    }

    /**
     * Repeats the overlap check without permission to schedule a further delayed retry.
     */
    private fun refreshIndicatorsLater() {
        setEnabled(false)
    }

    /**
     * The callback is invoked only once the friends icon has a positive height; at 0 it is dropped
     * and not retried.
     */
    private fun notifyHeight(callback: (Int) -> Unit) {
        val height = friendsIcon.height
        if (height > 0) {
            callback(height)
        }
    }

    /**
     * Appends the rating label as a 10dp subscript. For example, with i = 1450 and a
     * three-character label, the text is eight characters long, start is 8 − 3 = 5, and the spans
     * cover indices 5 to 8, which is the label only.
     */
    private fun buildScoreText(i: Int): SpannableString {
        val suffix = AppUtils.getRatingLabel()
        val text = "$i $suffix"
        val spannable = SpannableString(text)
        val start = text.length - AppUtils.getRatingLabel().length
        spannable.setSpan(AbsoluteSizeSpan(10, true), start, text.length, 0)
        spannable.setSpan(SubscriptSpan(), start, text.length, 0)
        return spannable
    }

    /**
     * When remote stats are on and there is more than one player, the player count is prefixed as
     * a 10dp superscript. For example, a count of 12 and i = 850 give "12 850" with spans over
     * indices 0 to 2. Otherwise the result is the plain number with no spans.
     */
    private fun buildPointsText(i: Int): SpannableString {
        val prefs = AppSettings.instance
        val useRemote = prefs.isUseRemoteStats && prefs.getPlayerCount() > 1
        val source = if (useRemote) "${prefs.getPlayerCount()} $i" else "$i"
        val spannable = SpannableString(source)
        if (useRemote) {
            val end = prefs.getPlayerCount().toString().length
            spannable.setSpan(AbsoluteSizeSpan(10, true), 0, end, 0)
            spannable.setSpan(SuperscriptSpan(), 0, end, 0)
        }
        return spannable
    }

    /**
     * Posted to the primary button so the work runs on the UI thread after messages already
     * queued, before showFriendIndicators reads the button's position.
     */
    override fun showText(label: String, matchPoints: Boolean) {
        primaryButton.post {
            updateFriendAnswer(matchPoints, label)
        }
    }

    /**
     * Clears the holder and adds a freshly inflated list. It is inflated with no parent, so its
     * layout params are set when it is added. categoriesHolder is not assigned here;
     * showCategories binds it afterwards, which is why this runs only on the first showCategories.
     */
    fun inflateCategories() {
        val holder = activity.findViewById<RelativeLayout>(R.id.rlCategoriesHolder)
        holder.removeAllViews()
        holder.visibility = View.VISIBLE
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_categories_listview, null)
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        holder.addView(view, params)
    }

    /**
     * Rewires the RelativeLayout rules of the action and primary buttons. In multiplayer the row
     * reads secondary, then primary, then action from left to right. Otherwise the action button
     * sits left of the buttons layout and the primary button sits left of the action button. The
     * opposite rule is removed first so the two rules are never both set, and the params are
     * reassigned so the change is laid out.
     */
    override fun hideOverlay() {
        val detailParams = actionButton.layoutParams as RelativeLayout.LayoutParams
        val infoParams = primaryButton.layoutParams as RelativeLayout.LayoutParams
        if (AppSettings.instance.isMultiplayer) {
            detailParams.removeRule(RelativeLayout.LEFT_OF)
            detailParams.addRule(RelativeLayout.RIGHT_OF, R.id.seeRankingsButton)

            infoParams.removeRule(RelativeLayout.LEFT_OF)
            infoParams.addRule(RelativeLayout.RIGHT_OF, R.id.seeDetailsButton)
        } else {
            detailParams.removeRule(RelativeLayout.RIGHT_OF)
            detailParams.addRule(RelativeLayout.LEFT_OF, R.id.llButtons)

            infoParams.removeRule(RelativeLayout.RIGHT_OF)
            infoParams.addRule(RelativeLayout.LEFT_OF, R.id.showCategoryScores)
        }
        actionButton.layoutParams = detailParams
        primaryButton.layoutParams = infoParams
    }

    override fun showResult() {
        primaryButton.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the result row: typeface (Roboto regular in light theme), theme backgrounds, tablet
     * padding, label text, every touch listener and the layout rules, then posts the overlap
     * check. The secondary button is hidden outside night mode after that check is posted, so the
     * check measures it as hidden.
     */
    override fun hideResult() {
        var typeface = gameScreen.typeface

        if (AppSettings.instance.isLightTheme) {
            typeface = TypefaceCache.INSTANCE.getRobotoRegular(activity)
        }

        topLabel.typeface = typeface
        primaryButton.typeface = typeface
        secondaryButton.typeface = typeface
        actionButton.typeface = typeface

        topLabel.setBackgroundResource(backgroundRes)
        primaryButton.setBackgroundResource(highlightRes)
        secondaryButton.setBackgroundResource(dimRes)
        friendsIcon.setBackgroundResource(bottomRes)
        actionButton.setBackgroundResource(pressedRes)

        applyPadding()

        setVisible(true)
        setupTopLabelTouch()
        setupActionTouch()
        setupPrimaryButton()
        setupSecondaryTouch()
        setupOptionButtons()
        hideOverlay()
        setEnabled(true)

        if (!AppSettings.instance.isNightMode) {
            secondaryButton.visibility = View.GONE
        }
    }

    /**
     * Shows the answer bar and hides whichever of the category and game-show holders have been
     * bound.
     */
    override fun hideLoading() {
        val main = gameScreen.answerBar
        if (main != null) {
            main.visibility = View.VISIBLE
        }

        if (categoriesHolder != null) {
            categoriesHolder!!.visibility = View.GONE
        }

        if (gameShowHolder != null) {
            gameShowHolder!!.visibility = View.GONE
        }
    }

    /**
     * Resets the friends icon to the WaitingForFriends look. For premium users it schedules two
     * height syncs, at 100 ms and 1000 ms, so the friend buttons can match the primary button once
     * it has a measured height.
     */
    fun setupOptionButtons() {
        showEndState(GameLogic.FriendsStatus.WaitingForFriends)
        if (AppSettings.instance.isPremium) {
            scheduleRefresh(100)
            scheduleRefresh(1000)
        }
    }

    /**
     * Has no effect until bindGameShowViews has bound the score view.
     */
    override fun setGameShowPrize(prize: Long) {
        AppUtils.logDebug("bbb updateGameShowScore " + prize)
        val score = GameViewController.formatPrice(prize)

        if (gameShowScore != null) {
            gameShowScore!!.text = score
        }
    }

    /**
     * A tap calls connectToGames; the resting background is dimRes.
     */
    fun setupSecondaryTouch() {
        secondaryButton.setOnTouchListener(TouchFeedbackListener(
                {
                    gameLogic.connectToGames()
                },
                dimRes,
                touchDrawableRes
        ))
    }

    /**
     * Option A's text turns grey, while options B and C only get their theme backgrounds
     * re-applied; resetOptionColors undoes all three.
     */
    override fun greyOutLifelines() {
        if (optionA != null) {
            optionA!!.setTextColor(Color.GRAY)
        }

        if (optionB != null) {
            optionB!!.setBackgroundResource(optionBgRes2)
        }

        if (optionC != null) {
            optionC!!.setBackgroundResource(optionBgRes3)
        }
    }

    /**
     * Used by hideBlobs to show the match-point count.
     */
    fun setSecondaryText(text: String) {
        secondaryButton.text = text
    }

    /**
     * Uses a fixed drawable regardless of theme; startAnimation later restores the theme's
     * bottomRes.
     */
    override fun startTimer() {
        friendsIcon.visibility = View.VISIBLE
        friendsIcon.setBackgroundResource(R.drawable.background_friend2)
    }

    /**
     * The label and the tap action both depend on the bonus-round flag. In a bonus round the label
     * is cancel, and a tap syncs progress when the quiz controller has an active friend challenge,
     * otherwise it opens the game dialog. In every other round the label is hint_agree_3 and a tap
     * syncs progress.
     */
    fun setupPrimaryButton() {
        val button = primaryButton
        if (AppSettings.instance.isBonusRound) {
            button.text = activity.getString(R.string.cancel)
        } else {
            button.text = activity.getString(R.string.hint_agree_3)
        }
        button.setOnTouchListener(TouchFeedbackListener(
                {
                    if (AppSettings.instance.isBonusRound) {
                        val controller = gameLogic.getQuizController()
                        if (controller != null && controller.isFriendChallengeActive()) {
                            gameLogic.syncGamesProgress()
                        } else {
                            gameLogic.openGameDialog()
                        }
                    } else {
                        gameLogic.syncGamesProgress()
                    }
                },
                highlightRes,
                touchDrawableRes
        ))
    }

    /**
     * Same as hideLoading except that the game-show holder is left as it is.
     */
    override fun showLoading() {
        val main = gameScreen.answerBar
        if (main != null) {
            main.visibility = View.VISIBLE
        }

        if (categoriesHolder != null) {
            categoriesHolder!!.visibility = View.GONE
        }
    }

    /**
     * A tap opens help through gameScreen; the explicit Unit makes that the lambda's result.
     */
    fun setupTopLabelTouch() {
        topLabel.setOnTouchListener(TouchFeedbackListener(
                {
                    gameScreen.onHelpButtonClick()
                    Unit
                },
                backgroundRes,
                touchDrawableRes
        ))
    }

    /**
     * Re-installs the primary button's listener, which resumeGame removes, and dims its text to
     * light grey.
     */
    override fun resetPrimaryButton() {
        setupPrimaryButton()
        primaryButton.setTextColor(ContextCompat.getColor(activity, R.color.colorLightGray2))
    }

    /**
     * Runs only on tablets: big tablets get dpTwenty padding, and tablets that are not big get
     * dpTen. The top margin is always dpTwenty. It finishes with applyGameShowPadding, which makes
     * its own bonus-round check.
     */
    fun applyPadding() {
        val prefs = AppSettings.instance
        if (!prefs.isBigTablet && !prefs.isTabletSize) {
            return
        }
        var padding = gameScreen.dpTen
        if (prefs.isBigTablet) {
            padding = gameScreen.dpTwenty
        }
        topLabel.setPadding(padding, padding, padding, padding)
        actionButton.setPadding(padding, padding, padding, padding)
        secondaryButton.setPadding(padding, padding, padding, padding)
        primaryButton.setPadding(padding, padding, padding, padding)
        friendsIcon.setPadding(padding, padding, padding, padding)

        val margin = gameScreen.dpTwenty
        // Each params object is assigned back so the new margin is laid out.
        val layoutParams = buttonsLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = margin
        buttonsLayout.layoutParams = layoutParams

        val primaryParams = primaryButton.layoutParams as RelativeLayout.LayoutParams
        primaryParams.topMargin = margin
        primaryButton.layoutParams = primaryParams

        val actionParams = actionButton.layoutParams as RelativeLayout.LayoutParams
        actionParams.topMargin = margin
        actionButton.layoutParams = actionParams

        val secondaryParams = secondaryButton.layoutParams as RelativeLayout.LayoutParams
        secondaryParams.topMargin = margin
        secondaryButton.layoutParams = secondaryParams

        val iconParams = friendsIcon.layoutParams as RelativeLayout.LayoutParams
        iconParams.topMargin = margin
        friendsIcon.layoutParams = iconParams

        applyGameShowPadding()
    }

    /**
     * Sets isInteractive to true and colours the action text with the link colour in light theme
     * or grey otherwise; refreshActionButton calls this while the flag is set.
     */
    override fun enableButtons() {
        actionButton.let { button ->
            gameScreen.isInteractive = true

            if (AppSettings.instance.isLightTheme) {
                val color = ContextCompat.getColor(activity, R.color.learn_ui_fact_link)
                button.setTextColor(color)
            } else {
                button.setTextColor(Color.GRAY)
            }
        }
    }

    /**
     * A tap on the action button goes through startNextQuestion; the resting background is
     * pressedRes.
     */
    fun setupActionTouch() {
        actionButton.setOnTouchListener(TouchFeedbackListener(
                {
                    startNextQuestion()
                },
                pressedRes,
                touchDrawableRes
        ))
    }

    /**
     * Binding has to come first, because the padding and listener steps use safe calls and would
     * do nothing while the fields are still null.
     */
    override fun setupGameShow() {
        bindGameShowViews()
        applyGameShowPadding()
        setupOptionTouches()
    }

    /**
     * Flashes the action button once the player has answered more than 15 questions, for example
     * 16 but not 15, and only while exit-confirm is off. Setting exit-confirm before the flash
     * stops it from repeating.
     */
    override fun showActionHint() {
        val prefs = AppSettings.instance
        if (!prefs.isExitConfirm && prefs.getQuestionCount() > 15) {
            prefs.setExitConfirm(true)
            ViewFader.INSTANCE.flashHighlight(actionButton)
        }
    }

    /**
     * Applies only in a bonus round on a tablet, with the same dpTen/dpTwenty choice as
     * applyPadding and a dpTwenty top margin on each bound game-show view.
     */
    fun applyGameShowPadding() {
        val prefs = AppSettings.instance
        if (!prefs.isBonusRound) {
            return
        }
        if (!prefs.isBigTablet && !prefs.isTabletSize) {
            return
        }
        var padding = gameScreen.dpTen
        if (prefs.isBigTablet) {
            padding = gameScreen.dpTwenty
        }
        categoryButton?.setPadding(padding, padding, padding, padding)
        gameShowScore?.setPadding(padding, padding, padding, padding)
        optionA?.setPadding(padding, padding, padding, padding)
        optionB?.setPadding(padding, padding, padding, padding)
        optionC?.setPadding(padding, padding, padding, padding)
        optionD?.setPadding(padding, padding, padding, padding)

        val margin = gameScreen.dpTwenty
        categoryButton?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = margin
            it.layoutParams = params
        }
        gameShowScore?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = margin
            it.layoutParams = params
        }
        optionA?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = margin
            it.layoutParams = params
        }
        optionB?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = margin
            it.layoutParams = params
        }
        optionC?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = margin
            it.layoutParams = params
        }
        optionD?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = margin
            it.layoutParams = params
        }
    }

    override fun getPrimaryButton(): TextView {
        return primaryButton
    }

    /**
     * Keeps isInteractive as it is: interactive gets the enabled colour again, and anything else
     * stays light grey, as pause left it.
     */
    override fun refreshActionButton() {
        if (gameScreen.isInteractive) {
            enableButtons()
        } else {
            actionButton.setTextColor(ContextCompat.getColor(activity, R.color.colorLightGray2))
        }
    }

    /**
     * Inflates only while the holder has never been bound, then binds the category views, hides
     * the answer bar, shows the holder and wires its buttons through reset.
     */
    override fun showCategories(category: TopicCategory.BroadCategory?) {
        if (categoriesHolder == null) {
            inflateCategories()
        }
        bindCategoryViews()
        gameScreen.answerBar?.visibility = View.GONE
        categoriesHolder?.visibility = View.VISIBLE
        reset()
    }

    /**
     * Changes only the resource fields and touches no view; hideResult, reset or
     * setupOptionTouches must run afterwards for the new colours to appear. In dark theme every
     * colour slot falls back to R.color.background.
     */
    override fun applyTheme() {
        if (AppSettings.instance.isLightTheme) {
            backgroundRes = R.color.light_button_primary
            highlightRes = R.color.light_button_secondary
            dimRes = R.color.light_button_secondary
            bottomRes = R.color.light_button_secondary
            pressedRes = R.color.light_button_tertiary
            optionBgRes1 = R.color.light_button_primary
            optionBgRes2 = R.color.light_button_secondary
            optionBgRes3 = R.color.light_button_tertiary
            touchBgRes = R.drawable.background_button_light_pressed
            touchDrawableRes = R.drawable.background_friend2
        } else {
            backgroundRes = R.color.background
            highlightRes = R.color.background
            dimRes = R.color.background
            bottomRes = R.color.background
            pressedRes = R.color.background
            optionBgRes1 = R.color.background
            optionBgRes2 = R.color.background
            optionBgRes3 = R.color.background
            touchDrawableRes = R.drawable.background_friend2
            touchBgRes = R.drawable.background_friend2
        }
    }

    /**
     * Uses a fixed dpFive padding on all five result views, and sets the text size in dip on the
     * four text views; the friends icon gets padding only.
     */
    override fun setButtonSize(size: Int) {
        val padding = gameScreen.dpFive
        secondaryButton.setPadding(padding, padding, padding, padding)
        topLabel.setPadding(padding, padding, padding, padding)
        primaryButton.setPadding(padding, padding, padding, padding)
        actionButton.setPadding(padding, padding, padding, padding)
        friendsIcon.setPadding(padding, padding, padding, padding)

        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }

    /**
     * Only in night mode, shows the secondary button and re-runs the overlap check, which may hide
     * it again and switch night mode off.
     */
    override fun showProgress() {
        if (AppSettings.instance.isNightMode) {
            secondaryButton.visibility = View.VISIBLE
            setEnabled(true)
        }
    }

    /**
     * Posted so the icon's height is read after queued layout work; notifyHeight drops the
     * callback if the height is still 0.
     */
    override fun setListener(callback: (Int) -> Unit) {
        friendsIcon.post {
            notifyHeight(callback)
        }
    }

    /**
     * Premium users keep the friends icon visible.
     */
    override fun hideProgress() {
        if (AppSettings.instance.isPremium) {
            return
        }
        friendsIcon.visibility = View.GONE
    }

    /**
     * In multiplayer the score comes from the remote stats when isUseRemoteStats is on and from
     * the local stats otherwise. showPoints chooses between buildPointsText and the stat text, and
     * the dots follow getUserRating. Outside multiplayer the label shows the rounded rating, with
     * or without the subscript label, and the dots are left as they are.
     */
    override fun setVisible(showPoints: Boolean) {
        val prefs = AppSettings.instance

        if (prefs.isMultiplayer) {
            var points = prefs.getLocalStats().getScore()
            if (prefs.isUseRemoteStats) {
                points = prefs.getRemoteStats().getScore()
            }

            if (showPoints) {
                topLabel.setText(buildPointsText(points))
            } else {
                topLabel.setText(prefs.getStatText())
            }
            setScale(prefs.getUserRating())
        } else {
            if (showPoints) {
                topLabel.setText(buildScoreText(AppSettings.instance.getRoundedUserRating()))
            } else {
                topLabel.setText(AppSettings.instance.getRoundedUserRating().toString())
            }
        }
    }

    /**
     * Wires the category panel: the answer button starts the next round, option E schedules the
     * next question the same way option D does, and the category button starts the endless run.
     * Text and accent colours are then set for the current theme.
     */
    fun reset() {

        if (answerButton != null) {
            answerButton!!.setBackgroundResource(this.highlightRes)
        }
        if (answerButton != null) {
            answerButton!!.setOnTouchListener(TouchFeedbackListener(
                    {
                        gameLogic.nextRound()
                        Unit
                    },
                    highlightRes,
                    touchDrawableRes
            ))
        }

        // Loads the category row before the listeners and colours below are applied.
        showTips()

        optionE?.setBackgroundResource(pressedRes)
        optionE?.setOnTouchListener(TouchFeedbackListener(
                {
                    gameScreen.isAnswering = true
                    gameLogic.scheduleNextQuestion()
                },
                pressedRes,
                touchDrawableRes
        ))

        setupCategoryTouch()

        if (AppSettings.instance.isLightTheme) {
            answerButton?.setTextColor(Color.WHITE)
            optionE?.setTextColor(Color.WHITE)
            categoryButton?.setTextColor(Color.WHITE)

            highlightB?.setBackgroundResource(R.color.background_learn_topic)
            highlightA?.setBackgroundResource(R.color.background_stats2)
            optionD?.setTextColor(Color.WHITE)
        } else {
            answerButton?.setTextColor(Color.WHITE)
            optionE?.setTextColor(Color.WHITE)
            categoryButton?.setTextColor(Color.WHITE)

            highlightB?.setBackgroundResource(R.color.background_temperatures)
            highlightA?.setBackgroundResource(R.color.background)
            optionD?.setTextColor(Color.WHITE)
        }
    }

    /**
     * Both helpers use window coordinates, and the right edge is the left x plus the current
     * width, so the result is 0-based until the view is laid out.
     */
    fun getViewLeft(view: View): Int {
        val coords = intArrayOf(0, 0)
        view.getLocationInWindow(coords)
        return coords[0]
    }

    fun getViewRight(view: View): Int {
        val coords = intArrayOf(0, 0)
        view.getLocationInWindow(coords)
        return coords[0] + view.width
    }

    /**
     * x is the view's absolute left and y is the absolute top of its parent, so the icon lines up
     * with the row rather than with the view's own top. Throws if the overlay layout cannot be
     * reached or if the parent is not a View.
     */
    fun getFriendPosition(v: View): Array<Int> {
        val holder = gameLogic
                .getGameScreen()
                ?.layoutContainers
                ?.getOverlayLayout()
        val x = AppUtils.getAbsoluteLeft(v)
        val y = AppUtils.getAbsoluteTop(v.parent as View)

        val containerY = IntArray(2)
        holder!!.getLocationInWindow(containerY)

        val loc = IntArray(2)
        v.getLocationInWindow(loc)

        return arrayOf(x, y)
    }

    /**
     * false clears the overlay. true with a verdict marks the answer view for that verdict with a
     * friend icon, posted so the view's position is known. Returns quietly if the overlay or the
     * answer view is missing; throws if getAnswerViews returns null.
     */
    override fun showDialog(b: Boolean, result: Submission.Verdict?) {
        val holder = gameLogic
                .getGameScreen()
                ?.layoutContainers
                ?.getOverlayLayout() ?: return

        if (!b) {
            holder.removeAllViews()
            return
        }
        if (result == null) {
            return
        }

        val target = gameLogic.getAnswerViews()!!.getViewFor(result) ?: return
        target.post {
            addFriendIndicator(target, holder)
        }
    }

    override fun dismissDialog() {
        buttonsLayout.visibility = View.VISIBLE
    }

    /**
     * Stays true once bindGameShowViews has run, even after finish hides the panel.
     */
    override fun isShowing(): Boolean {
        return gameShowHolder != null
    }

    /**
     * Hides both panels but keeps their bindings, so isShowing and later calls still see the
     * views.
     */
    override fun finish() {
        if (categoriesHolder != null) {
            categoriesHolder!!.visibility = View.GONE
        }

        if (gameShowHolder != null) {
            gameShowHolder!!.visibility = View.GONE
        }
    }

    /**
     * The first argument is the left and right padding and the second the top and bottom padding;
     * for example, (8, 4) gives 8 on the sides and 4 above and below. The friends icon, answer
     * button and option E are not changed.
     */
    override fun setButtonPadding(padding: Int, padding2: Int) {
        topLabel.setPadding(padding, padding2, padding, padding2)
        primaryButton.setPadding(padding, padding2, padding, padding2)
        actionButton.setPadding(padding, padding2, padding, padding2)
        secondaryButton.setPadding(padding, padding2, padding, padding2)
        categoryButton?.setPadding(padding, padding2, padding, padding2)


        optionD?.setPadding(padding, padding2, padding, padding2)
        optionC?.setPadding(padding, padding2, padding, padding2)
        optionA?.setPadding(padding, padding2, padding, padding2)
        optionB?.setPadding(padding, padding2, padding, padding2)
        categoryButton?.setPadding(padding, padding2, padding, padding2)

    }

    /**
     * true uses the theme's pressed drawable; false restores the resting colour.
     */
    override fun setTopLabelHighlighted(b: Boolean) {
        if (b) {
            topLabel.setBackgroundResource(touchBgRes)
        } else {
            topLabel.setBackgroundResource(backgroundRes)
        }
    }

    /**
     * Only in Category mode, and only with an answer listener, loads the category row into the
     * categories holder.
     */
    override fun showTips() {
        if (gameLogic.getGameMode() == GameLogic.GameMode.Category && gameLogic.getAnswerListener() != null) {
            CategoryPanel.loadRowAsync(gameLogic.getAnswerListener(), activity,
                    gameLogic.getDatabase(), categoriesHolder, true, false)
        }
    }

    /**
     * All dots are hidden first. Outside multiplayer the method stops there, and no
     * colours are applied. Each tier shows the same number of dots from 1–4 and from 5–8. Above
     * 2000 all eight are shown, above 1600 three per group, above 1200 two, and otherwise one.
     * Bounds are exclusive, so exactly 1600.0 shows dots 1, 2, 5 and 6.
     */
    override fun setScale(points: Double) {
        dotView1?.visibility = View.GONE
        dotView2?.visibility = View.GONE
        dotView3?.visibility = View.GONE
        dotView4?.visibility = View.GONE
        dotView5?.visibility = View.GONE
        dotView6?.visibility = View.GONE
        dotView7?.visibility = View.GONE
        dotView8?.visibility = View.GONE

        val featureFlags = AppSettings.instance
        if (!featureFlags.isMultiplayer) {
            return
        }

        if (points > 2000.0) {
            dotView1?.visibility = View.VISIBLE
            dotView2?.visibility = View.VISIBLE
            dotView3?.visibility = View.VISIBLE
            dotView4?.visibility = View.VISIBLE

            dotView5?.visibility = View.VISIBLE
            dotView6?.visibility = View.VISIBLE
            dotView7?.visibility = View.VISIBLE
            dotView8?.visibility = View.VISIBLE
        } else if (points > 1600.0) {
            dotView1?.visibility = View.VISIBLE
            dotView2?.visibility = View.VISIBLE
            dotView3?.visibility = View.VISIBLE

            dotView5?.visibility = View.VISIBLE
            dotView6?.visibility = View.VISIBLE
            dotView7?.visibility = View.VISIBLE
        } else if (points > 1200.0) {
            dotView1?.visibility = View.VISIBLE
            dotView2?.visibility = View.VISIBLE

            dotView5?.visibility = View.VISIBLE
            dotView6?.visibility = View.VISIBLE

        } else {
            dotView1?.visibility = View.VISIBLE

            dotView5?.visibility = View.VISIBLE
        }

        // The theme colour is applied to all eight dots, including those hidden above.
        val dotBackgroundRes = if (featureFlags.isLightTheme) R.color.background_dot2 else R.color.round_dot
        dotView1?.setBackgroundResource(dotBackgroundRes)
        dotView2?.setBackgroundResource(dotBackgroundRes)
        dotView3?.setBackgroundResource(dotBackgroundRes)
        dotView4?.setBackgroundResource(dotBackgroundRes)
        dotView5?.setBackgroundResource(dotBackgroundRes)
        dotView6?.setBackgroundResource(dotBackgroundRes)
        dotView7?.setBackgroundResource(dotBackgroundRes)
        dotView8?.setBackgroundResource(dotBackgroundRes)
    }

    /**
     * Greys only option B's text; resetOptionColors restores it.
     */
    override fun updateView() {
        if (optionB != null) {
            optionB!!.setTextColor(Color.GRAY)
        }
    }

    /**
     * Copies the primary button's height to three friend buttons, one of which is the same
     * btnFriends view as friendsIcon. Does nothing until that height is positive, which is why it
     * runs through delayed scheduleRefresh calls. Assigning the params back triggers a new layout.
     */
    fun resolveFriendButtonHeights() {
        val target = activity.findViewById<ImageView>(R.id.btnFriends)
        val details = activity.findViewById<ImageView>(R.id.btnRefreshFriends)
        val icon = activity.findViewById<ImageView>(R.id.btnAdjustFriends)
        val buttonHeight = primaryButton.height
        if (buttonHeight <= 0) {
            return
        }
        val targetParams = target.layoutParams
        if (targetParams != null) targetParams.height = buttonHeight
        target.layoutParams = targetParams

        val iconParams = icon.layoutParams
        if (iconParams != null) iconParams.height = buttonHeight
        icon.layoutParams = iconParams

        val detailsParams = details.layoutParams
        if (detailsParams != null) detailsParams.height = buttonHeight
        details.layoutParams = detailsParams
    }

    /**
     * A positive fade time is handed to the fade-in. Zero shows everything at once, with the secondary
     * button only in night mode and the friends icon only for premium.
     */
    override fun showResultsLayout(fadeMs: Int) {
        // The container is looked up on each call. The fade path leaves the children's own
        // visibility untouched, so buttons hidden earlier stay hidden inside it.
        val container = gameLogic.getActivity().findViewById<View>(R.id.layoutResults)
        if (fadeMs > 0) {
            ViewFader.INSTANCE.showWithFadeIn(container, fadeMs)
        } else {
            container.visibility = View.VISIBLE
            primaryButton.visibility = View.VISIBLE
            buttonsLayout.visibility = View.VISIBLE
            topLabel.visibility = View.VISIBLE
            actionButton.visibility = View.VISIBLE

            val prefs = AppSettings.instance
            if (prefs.isNightMode) {
                secondaryButton.visibility = View.VISIBLE
            }
            if (prefs.isPremium) {
                friendsIcon.visibility = View.VISIBLE
                // Syncs the friend button heights 200 ms after the icon becomes visible.
                scheduleRefresh(200)
            } else {
                friendsIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Each call posts its own delayed task on the main looper, and earlier tasks are not
     * cancelled, so both of setupOptionButtons' calls run.
     */
    fun scheduleRefresh(delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            refreshFriendButtons()
        }, delayMs)
    }

    /**
     * A positive fade time fades the results out. Zero hides the buttons at once.
     */
    override fun hideResultsLayout(fadeMs: Int) {
        // The immediate path hides the five buttons but leaves the container and the top label
        // visible.
        val container = gameLogic.getActivity().findViewById<View>(R.id.layoutResults)
        if (fadeMs > 0) {
            ViewFader.INSTANCE.hideWithFadeOut(container, fadeMs)
        } else {
            primaryButton.visibility = View.GONE
            buttonsLayout.visibility = View.GONE
            friendsIcon.visibility = View.GONE
            actionButton.visibility = View.GONE
            secondaryButton.visibility = View.GONE
        }
    }

    /**
     * In a bonus round the same dip size also applies to the bound game-show and category views.
     */
    override fun setButtonTextSize(size: Int) {
        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())

        if (AppSettings.instance.isBonusRound) {
            categoryButton?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            gameShowScore?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())

            optionA?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            optionB?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            optionC?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            optionD?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            answerButton?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            optionE?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        }
    }

    /**
     * Called once from init. Every lateinit view must be assigned here, and the primary button is
     * made visible from the start.
     */
    fun bindViews() {
        buttonsLayout = activity.findViewById(R.id.llButtons)
        topLabel = activity.findViewById(R.id.textLabelTop)
        dotView1 = activity.findViewById(R.id.viewDot1)
        dotView2 = activity.findViewById(R.id.viewDot2)
        dotView3 = activity.findViewById(R.id.viewDot3)
        dotView4 = activity.findViewById(R.id.viewDot4)
        dotView5 = activity.findViewById(R.id.viewDot5)
        dotView6 = activity.findViewById(R.id.viewDot6)
        dotView7 = activity.findViewById(R.id.viewDot7)
        dotView8 = activity.findViewById(R.id.viewDot8)
        primaryButton = activity.findViewById(R.id.seeRankingsButton)
        secondaryButton = activity.findViewById(R.id.seeDetailsButton)
        friendsIcon = activity.findViewById(R.id.btnFriends)
        actionButton = activity.findViewById(R.id.showCategoryScores)
        primaryButton.visibility = View.VISIBLE
    }

    /**
     * Each lookup is cast with as, so a missing id throws instead of leaving the field null.
     */
    fun bindGameShowViews() {
        gameShowHolder = activity.findViewById<View>(R.id.layoutGameShow) as RelativeLayout
        gameShowScore = activity.findViewById<View>(R.id.textGameShowScore) as TextView
        optionA = activity.findViewById<View>(R.id.textTitle) as TextView
        optionB = activity.findViewById<View>(R.id.text1) as TextView
        optionC = activity.findViewById<View>(R.id.text2) as TextView
        optionD = activity.findViewById<View>(R.id.endTextView) as TextView
    }

    /**
     * The four views cast with as throw if their id is missing; the two highlight views are
     * assigned without a cast.
     */
    fun bindCategoryViews() {
        categoriesHolder = activity.findViewById<View>(R.id.rlCategoriesHolder) as RelativeLayout
        categoryButton = activity.findViewById<View>(R.id.textGameShowHint) as TextView
        answerButton = activity.findViewById<View>(R.id.button1) as TextView
        optionE = activity.findViewById<View>(R.id.button2) as TextView
        highlightA = activity.findViewById(R.id.viewHighlightA)
        highlightB = activity.findViewById(R.id.viewHighlightB)
    }

    /**
     * Restores what greyOutLifelines, greyOutOptionC and updateView change on options A to C.
     */
    override fun resetOptionColors() {
        optionA?.setTextColor(Color.WHITE)
        optionB?.setTextColor(Color.WHITE)
        optionC?.setTextColor(Color.WHITE)
        optionA?.setBackgroundResource(optionBgRes1)
        optionB?.setBackgroundResource(optionBgRes2)
        optionC?.setBackgroundResource(optionBgRes3)
    }

    /**
     * Options A and C switch to touchDrawableRes only when the helper's use call returns true;
     * option B's result is ignored, so its background never changes. Option D schedules the next
     * question. The resting backgrounds are set at the end, after the listeners are installed.
     */
    fun setupOptionTouches() {
        optionA?.setOnTouchListener(TouchFeedbackListener(
                {
                    val seek = gameLogic.getGameShowHelper()

                    if (seek != null) {
                        val helper = seek.optionHelper
                        if (helper != null && helper.useOptionA()) {
                            optionA?.setBackgroundResource(touchDrawableRes)
                        }
                    }
                },
                optionBgRes1,
                touchDrawableRes
        ))

        optionB?.setOnTouchListener(TouchFeedbackListener(
                {
                    val seek = gameLogic.getGameShowHelper()
                    if (seek != null) {
                        val helper = seek.optionHelper
                        helper?.useOptionB()
                    }
                },
                optionBgRes2,
                touchDrawableRes
        ))

        optionC?.setOnTouchListener(TouchFeedbackListener(
                {
                    val seek = gameLogic.getGameShowHelper()
                    if (seek != null) {
                        val helper = seek.optionHelper
                        if (helper != null && helper.useOptionC()) {
                            optionC?.setBackgroundResource(touchDrawableRes)
                        }
                    }
                },
                optionBgRes3,
                touchDrawableRes
        ))

        optionD?.setOnTouchListener(TouchFeedbackListener(
                {
                    gameScreen.isAnswering = true
                    gameLogic.scheduleNextQuestion()
                    Unit
                },
                pressedRes,
                touchDrawableRes
        ))

        optionA?.setBackgroundResource(optionBgRes1)
        optionB?.setBackgroundResource(optionBgRes2)
        optionC?.setBackgroundResource(optionBgRes3)
        optionD?.setBackgroundResource(highlightRes)
        gameShowScore?.setBackgroundResource(dimRes)
        gameShowScore?.setTextColor(Color.WHITE)
    }

    /**
     * Clears isInteractive and keeps the action button visible but light grey; refreshActionButton
     * leaves it grey until enableButtons runs.
     */
    override fun pause() {
        gameScreen.isInteractive = false
        actionButton.visibility = View.VISIBLE
        actionButton.setTextColor(ContextCompat.getColor(activity, R.color.colorLightGray2))
    }

    /**
     * Greys the primary button and removes its listener, so taps do nothing until
     * resetPrimaryButton runs.
     */
    override fun resumeGame() {
        primaryButton.let { view ->
            if (AppSettings.instance.isLightTheme) {
                view.setTextColor(Color.LTGRAY)
            } else {
                view.setTextColor(Color.GRAY)
            }
            view.setOnTouchListener(null)
        }
    }

    /**
     * Exhaustive over the three statuses; only MatchCanBeStarted maps to a different drawable in
     * the two themes.
     */
    fun iconResFor(type: GameLogic.FriendsStatus): Int {
        if (AppSettings.instance.isLightTheme) {
            return when (type) {
                GameLogic.FriendsStatus.MatchCanBeStarted -> R.drawable.ic_plusminus_grey_300_24dp
                GameLogic.FriendsStatus.WaitingForFriends -> R.drawable.ic_plusminus_grey_500_24dp
                GameLogic.FriendsStatus.WaitingForUser -> R.drawable.ic_plusminus_grey_300_24dp
            }
        }
        return when (type) {
            GameLogic.FriendsStatus.MatchCanBeStarted -> R.drawable.ic_plusminus_grey_100_24dp
            GameLogic.FriendsStatus.WaitingForFriends -> R.drawable.ic_plusminus_grey_500_24dp
            GameLogic.FriendsStatus.WaitingForUser -> R.drawable.ic_plusminus_grey_300_24dp
        }
    }

    /**
     * Returns the same drawable id for every status within a theme; it becomes the third argument
     * of ImageTouchFeedback.
     */
    fun iconSizeFor(type: GameLogic.FriendsStatus): Int {
        if (AppSettings.instance.isLightTheme) {
            return when (type) {
                GameLogic.FriendsStatus.MatchCanBeStarted, GameLogic.FriendsStatus.WaitingForFriends -> R.drawable.ic_plusminus_grey_100_24dp
                GameLogic.FriendsStatus.WaitingForUser -> R.drawable.ic_plusminus_grey_100_24dp
            }
        }
        return when (type) {
            GameLogic.FriendsStatus.MatchCanBeStarted, GameLogic.FriendsStatus.WaitingForFriends -> R.drawable.ic_plusminus_grey_500_24dp
            GameLogic.FriendsStatus.WaitingForUser -> R.drawable.ic_plusminus_grey_500_24dp
        }
    }

    /**
     * Each call replaces both the image and the touch listener; a tap calls onFriendsClicked.
     */
    override fun showEndState(status: GameLogic.FriendsStatus) {
        val iconRes = iconResFor(status)
        val size = iconSizeFor(status)

        friendsIcon.setImageResource(iconRes)
        friendsIcon.setOnTouchListener(ImageTouchFeedback(
                {
                    AppUtils.logDebug("xxx onclickFriends")
                    gameLogic.onFriendsClicked()
                },
                iconRes,
                size
        ))
    }

    override fun startAnimation() {
        friendsIcon.setBackgroundResource(bottomRes)
    }

    override fun greyOutOptionC() {
        if (optionC != null) {
            optionC!!.setTextColor(Color.GRAY)
        }
    }

    /**
     * In landscape no overlap check runs at all. Otherwise the check is posted to run after
     * layout, and the argument decides whether a not-yet-measured row may schedule one delayed
     * retry: hideResult passes true, and the retry passes false.
     */
    override fun setEnabled(matchPoints: Boolean) {
        if (AppUtils.isLandscape(gameLogic.getActivity())) {
            return
        }
        primaryButton.post {
            checkButtonOverlap(matchPoints)
        }
    }

    /**
     * Runs through runOnUiThread, so it can be called from any thread.
     */
    override fun clearFriendIndicators() {
        activity.runOnUiThread {
            clearIndicatorViews()
        }
    }

    /**
     * Creates a new view on each call, so each placement owns its own icon.
     */
    fun createFriendIcon(): ImageView {
        val icon = ImageView(activity)
        icon.setImageResource(R.drawable.ic_plusminus_grey_100_24dp)
        return icon
    }

    /**
     * Name labels are 12dp, dark grey in light theme and white otherwise.
     */
    fun createFriendNameView(name: String): TextView {
        val textView = TextView(activity)
        textView.text = name
        if (AppSettings.instance.isLightTheme) {
            textView.setTextColor(Color.DKGRAY)
        } else {
            textView.setTextColor(Color.WHITE)
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        return textView
    }

    /**
     * Throws if the main content is missing. The score starts at the formatted zero amount.
     */
    override fun startGameShowMode() {
        // The controller's game-show setup runs first, then this class binds and wires its own
        // views before the visibility switch. Option D is hidden here even though
        // setupOptionTouches has just given it a listener.
        gameScreen.setupGameShow()
        setupGameShow()
        gameScreen.answerBar!!.visibility = View.GONE
        categoriesHolder?.visibility = View.GONE
        optionD?.visibility = View.GONE
        gameShowHolder?.visibility = View.VISIBLE
        gameShowScore?.text = GameViewController.formatPrice(0L)
        AppUtils.logDebug("bbb startGameShowMode " + gameShowScore?.text.toString())
    }

    /**
     * The sidebar is always cleared, and the indicators are drawn only when showLeft is true.
     * Positions use the primary button's parent-relative left and top, not the window coordinates
     * that are logged. For example, with left 400, width 200, top 100, height 60 and 1dp = 2px,
     * the name goes at (300, 150) and the icon at (380, 120). A missing sidebar means nothing is
     * drawn.
     */
    fun showFriendIndicators(label: String, showLeft: Boolean) {
        val holder = gameLogic.getGameScreen()?.layoutContainers?.getSidebarLayout()

        val coords = intArrayOf(0, 0)
        primaryButton.getLocationInWindow(coords)
        AppUtils.logDebug("aaa point x: " + coords[0])
        AppUtils.logDebug("aaa point y: " + coords[1])

        val x = (primaryButton.left.toDouble() - primaryButton.width.toDouble() / 2.0).toInt()
        val y = primaryButton.top + primaryButton.height - AppUtils.dpToPixels(activity, 5)

        val x2 = primaryButton.left - AppUtils.dpToPixels(activity, 10)
        val y2 = (primaryButton.top.toDouble() + primaryButton.height.toDouble() / 2.0 - AppUtils.dpToPixels(activity, 5)).toInt()

        holder?.removeAllViews()

        if (showLeft) {

            var view: View = createFriendNameView(label)
            var params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.leftMargin = x
            params.topMargin = y
            holder?.addView(view, params)

            view = createFriendIcon()
            params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.leftMargin = x2
            params.topMargin = y2
            holder?.addView(view, params)
        }
    }

    /**
     * Shows the match-point count on the secondary button, visible only for a positive count, so 0
     * hides it. Throws if getSettings returns null.
     */
    override fun hideBlobs() {
        val settings = gameLogic.getSettings()!!
        val points = settings.getMatchPoints()
        setSecondaryText(points.toString())
        if (points > 0) {
            secondaryButton.visibility = View.VISIBLE
        } else {
            secondaryButton.visibility = View.GONE
        }
    }
}

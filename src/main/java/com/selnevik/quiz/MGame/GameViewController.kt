/*
 * Drives the on-screen side of one quiz game: it finds the views of the activity layout, applies
 * theme colours, typefaces, text sizes, paddings and window insets, and switches between text,
 * image-question and image-answer layouts. Construction calls setup, which fixes the order of
 * work: dp sizes, then the button bar, then theme colours, then view lookup, the inset listener,
 * layout and touch listeners. Answer touches go through feedback listeners to
 * GameLogic.onAnswerClick with a 1-based position, and markAnswer, resetAnswers and the show*Mode
 * methods then restyle the same views. Images are loaded with Glide into the question and answer
 * views, and a posted setImageOverlay places the credit caption over the visible part of the
 * question image. State is shared with GameLogic through logic.currentQuestion, timer, settings
 * and helpDialog, and many view fields are public with private setters so other classes can read
 * them.
 */
package com.selnevik.quiz.MGame

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.selnevik.quiz.Game
import com.selnevik.quiz.R
import com.selnevik.quiz.UI.UIHelpers.TimerView
import app.achievement.QuestionListView
import app.util.AppSettings
import app.util.AppUtils
import app.util.TypefaceCache
import kotlinx.coroutines.launch
import app.scores.ButtonViews
import app.scores.LayoutContainers
import app.quiz.Submission
import app.quiz.QuizQuestion
import app.quiz.ui2.ViewFader
import app.quiz.ui2.TouchFeedbackListener
import app.quiz.ui2.GameScreen
import app.quiz.ui2.GameScreenView
import app.quiz.ui2.QuestionButtons
import app.quiz.ui2.ViewTouchFeedback

/**
 * Built once per GameLogic. Every view field is looked up in findViews, except the answer text and
 * row fields, which switchAnswerLayout can re-point to a second view set in landscape.
 */
class GameViewController(val logic: GameLogic) {
    private var headerText: TextView? = null
    var answerBar: RelativeLayout? = null
        private set
    private var challengeHolder: RelativeLayout? = null
    var gameBannerRow: LinearLayout? = null
        private set
    var typeface: Typeface? = null
        private set
    var inflater: LayoutInflater? = null
    var isHelpPanelShown = false
        private set
    private var helpPanel: View? = null
    private var gameTopBar: View? = null
    private var gameBottomBar: View? = null
    /**
     * Kept as a field so that clearParticles can cancel every delayed post that showParticles
     * queued. It uses the main looper because the posted work adds views.
     */
    private val particleHandler = Handler(Looper.getMainLooper())

    /**
     * Pixel sizes that initDimensions computes from dp values. They stay 0 until then, which is
     * why setup calls initDimensions before any padding or margin is applied.
     */
    private var dpOne = 0
    var dpTwo = 0
        private set
    var dpFive = 0
        private set
    private var dpEight = 0
    var dpTen = 0
        private set
    private var dpFourteen = 0
    private var dpFifteen = 0
    private var dpSixteen = 0
    var dpTwenty = 0
        private set
    private var dpTwentyFour = 0
    private var dpTwelve = 0
    private var dpThirty = 0
    private var dpForty = 0

    /**
     * Records whether the current interceptor gesture was claimed on ACTION_DOWN. dismissTouch
     * returns it for the rest of that gesture and clears it on ACTION_UP.
     */
    private var touchActive = false
    var questionImage: ImageView? = null
        private set
    var questionTitleText: AppCompatTextView? = null
        private set
    private var overlayText: TextView? = null
    private var statusLabelA: TextView? = null
    private var statusLabelB: TextView? = null
    private var statusLabelC: TextView? = null
    private var statusLabelD: TextView? = null

    /**
     * Assigned in setup straight after initDimensions. Any access before that throws
     * UninitializedPropertyAccessException, and applyThemeColors and setLayout both use it.
     */
    lateinit var btnBar: GameScreen

    var isDatabaseLoaded = false
    var isAnswering = false
    var isInteractive = false

    var answerImageA: ImageView? = null
        private set
    var answerImageB: ImageView? = null
        private set
    var answerImageC: ImageView? = null
        private set
    var answerImageD: ImageView? = null
        private set
    var layoutContainers: LayoutContainers? = null
        private set
    var buttonViews: ButtonViews? = null
        private set
    var highlightA: View? = null
        private set
    var highlightB: View? = null
        private set
    var highlightC: View? = null
        private set
    var highlightD: View? = null
        private set
    /**
     * Holds insets that arrived before gameBannerRow and gameRow were found.
     * applySavedWindowInsets replays them, and adjustMarginsToWindowInsets sets the field back to
     * null.
     */
    private var pendingInsets: WindowInsetsCompat? = null
    /**
     * The largest of the four side insets below. Each side is the larger of the system bar inset
     * and the display cutout inset on that side.
     */
    var insetPadding = 0
        private set
    var leftInset = 0
        private set
    var bottomInset = 0
        private set
    var topInset = 0
        private set
    var rightInset = 0
        private set
    var questionText: AppCompatTextView? = null
        private set
    var answerTextA: AppCompatTextView? = null
        private set
    var answerTextB: AppCompatTextView? = null
        private set
    var answerTextC: AppCompatTextView? = null
        private set
    var answerTextD: AppCompatTextView? = null
        private set
    var statusRowA: LinearLayout? = null
        private set
    var statusRowB: LinearLayout? = null
        private set
    var statusRowC: LinearLayout? = null
        private set
    var statusRowD: LinearLayout? = null
        private set
    private var helpBackground: ImageView? = null
    var gameLayout: ConstraintLayout? = null
        private set
    var gameRow: LinearLayout? = null
        private set
    var helpHolder: RelativeLayout? = null
        private set
    private var answerImageGuide: Guideline? = null
    var imageAnswerController: QuestionButtons? = null
        private set

    /**
     * These are defaults until applyThemeColors replaces them, and setup calls it before setLayout
     * reads any of them. After that, colorAnswer and answerTextColor hold resolved colour ints,
     * while the *Res fields hold drawable resource ids.
     */
    private var colorAnswer = 2131034113
    private var answerTextColor = 2131034113
    private var backgroundResAnswer = 0
    private var pressedTextColor = Color.WHITE
    var markTextColor = Color.WHITE
        private set
    var markTextColorAlt = Color.WHITE
        private set
    private var answerBgRes = 2131165893
    var answerBgResAlt = 2131165893
        private set
    var answerImageRes = 2131165768
        private set
    var answerImageResAlt = 2131165901
        private set
    var answerImageResFinal = 2131165902
        private set

    /**
     * Taken from logic once at construction, so the controller stays bound to that activity.
     */
    private val act: Game = logic.activity
    /**
     * Set by showImageTitle and applied again by applyTextSizes, so a size refresh keeps the
     * title's line limit.
     */
    private var titleMaxLines = 2
    /**
     * Fractions of the parent for answerImageGuide. updateGuideline picks the portrait or
     * landscape value, and showImageTitle uses the tall value for a tall image in portrait.
     */
    private val guidePercentPortrait = 0.4f
    private val guidePercentLandscape = 0.5f
    private val guidePercentTallImage = 0.5f

    /**
     * All view setup happens during construction, so the activity's content view must already be
     * set when the controller is created.
     */
    init {
        setup()
    }

    /**
     * Chooses side, top and bottom padding from the device type and orientation. topCandidate is
     * applied only when the screen is not paused in portrait. Example: a phone in landscape, not
     * paused, gets sides dpTwenty, top dpThirty and bottom 0. The same phone in portrait while
     * paused gets sides dpTwenty, top 0 and bottom 0.
     */
    private fun setQuestionTextPadding(paused: Boolean) {
        var bottomPadding = dpTwenty
        var sidePadding = dpThirty
        var topPadding = 0
        val topCandidate: Int
        when (AppSettings.instance.deviceType) {
            // All three values end up as dpFive.
            AppSettings.DeviceType.TinyPhone -> {
                bottomPadding = dpFive
                topCandidate = bottomPadding
                sidePadding = topCandidate
            }
            AppSettings.DeviceType.SmallPhone -> {
                bottomPadding = dpTen
                sidePadding = dpFifteen
                topCandidate = bottomPadding
            }
            AppSettings.DeviceType.Phone -> {
                bottomPadding = dpTwenty
                if (AppUtils.isLandscape(logic.activity)) {
                    // When paused, bottomPadding is zeroed before it is copied into topCandidate,
                    // so the top is 0 as well. When not paused, the top gets dpThirty.
                    if (paused) {
                        sidePadding = bottomPadding
                        bottomPadding = 0
                        topCandidate = bottomPadding
                    } else {
                        topCandidate = dpThirty
                        sidePadding = bottomPadding
                        bottomPadding = 0
                    }
                } else {
                    topCandidate = bottomPadding
                    sidePadding = topCandidate
                }
            }
            // Tablets in landscape use a smaller top (dpTen) and no bottom padding. The sides stay
            // dpThirty.
            AppSettings.DeviceType.Tablet, AppSettings.DeviceType.BigTablet -> {
                bottomPadding = dpTwenty
                var top = dpFifteen
                sidePadding = dpThirty
                if (AppUtils.isLandscape(logic.activity)) {
                    top = dpTen
                    bottomPadding = 0
                }
                topCandidate = top
            }
            else -> topCandidate = bottomPadding
        }
        // In portrait while paused, the top stays 0 and the bottom is cleared, which leaves only
        // side padding. In every other case the device-specific top is applied.
        if (paused && !AppUtils.isLandscape(logic.activity)) {
            bottomPadding = 0
        } else {
            topPadding = topCandidate
        }
        questionText?.setPadding(sidePadding, topPadding, sidePadding, bottomPadding)
    }

    /**
     * Installed only when the setting allows it. The listener goes on the touch holder container,
     * and dismissTouch's return value decides whether that holder consumes the gesture.
     */
    private fun setTouchInterceptor() {
        if (!AppSettings.instance.useTouchInterceptor()) {
            return
        }
        val root = layoutContainers?.getTouchHolder()
        root?.setOnTouchListener { view, motionEvent -> dismissTouch(view, motionEvent) }
    }

    /**
     * Must run before any method that reads the view fields; fields used with !! throw later if
     * the layout lacks the view. gameLayout is looked up first because LayoutContainers and
     * ButtonViews are built on it, and helpHolder comes from those containers.
     */
    private fun findViews() {
        gameLayout = act.findViewById(2131231283)
        layoutContainers = LayoutContainers(logic.activity, gameLayout)
        buttonViews = ButtonViews(logic.activity, gameLayout)
        questionImage = act.findViewById(2131231034)
        questionTitleText = act.findViewById(2131231472)
        overlayText = act.findViewById(2131231471)
        statusLabelA = act.findViewById(2131231467)
        statusLabelB = act.findViewById(2131231468)
        statusLabelC = act.findViewById(2131231469)
        statusLabelD = act.findViewById(2131231470)
        answerImageA = act.findViewById(2131231016)
        answerImageB = act.findViewById(2131231017)
        answerImageC = act.findViewById(2131231018)
        answerImageD = act.findViewById(2131231019)
        highlightA = act.findViewById(2131230980)
        highlightB = act.findViewById(2131230981)
        highlightC = act.findViewById(2131230982)
        highlightD = act.findViewById(2131230983)
        questionText = act.findViewById(2131231501)
        answerTextA = act.findViewById(2131230828)
        answerTextB = act.findViewById(2131230830)
        answerTextC = act.findViewById(2131230832)
        answerTextD = act.findViewById(2131230834)
        // These casts are non-null, so a missing view fails here with an exception instead of
        // leaving the field null.
        statusRowA = act.findViewById<View>(2131231067) as LinearLayout
        statusRowB = act.findViewById<View>(2131231069) as LinearLayout
        statusRowC = act.findViewById<View>(2131231071) as LinearLayout
        statusRowD = act.findViewById<View>(2131231073) as LinearLayout
        helpBackground = act.findViewById<View>(2131230865) as ImageView
        answerBar = act.findViewById<View>(2131231129) as RelativeLayout
        gameBannerRow = act.findViewById<View>(2131231127) as LinearLayout
        gameRow = act.findViewById<View>(2131231095) as LinearLayout
        helpHolder = layoutContainers?.getHelpHolder()
        gameTopBar = act.findViewById(2131231491)
        gameBottomBar = act.findViewById(2131231495)
        answerImageGuide = logic.activity.findViewById(2131230998)
    }

    /**
     * ACTION_DOWN decides through onHolderClick whether this gesture is consumed. Returning true
     * there makes the holder receive the rest of the gesture. ACTION_UP resets the flag, so the UP
     * event itself returns false.
     */
    private fun dismissTouch(view: View?, motionEvent: MotionEvent): Boolean {
        AppUtils.logDebug("xxx TOUCH INTERCEPTOR CLICK")

        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            touchActive = onHolderClick()
        }
        if (motionEvent.action == MotionEvent.ACTION_UP && touchActive) {
            touchActive = false
        }

        return touchActive
    }

    /**
     * Both rows must exist, because adjustMarginsToWindowInsets edits gameRow's layout params.
     * Returning CONSUMED stops the insets from being passed on to child views.
     */
    private fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        if (gameBannerRow != null && gameRow != null) {
            AppUtils.logDebug("xxx setOnApplyWindowInsetsListener")
            adjustMarginsToWindowInsets(windowInsets)
            restoreWindowInsets(windowInsets)
        } else {
            // views not ready yet, applied later by applySavedWindowInsets
            pendingInsets = windowInsets
        }
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Opens help with argument 0 only when three things hold: the setting is on, a question is
     * active and the timer is running. It returns true in that case so dismissTouch consumes the
     * touch. logic.timer is dereferenced with !!, so it must exist whenever a question is active.
     */
    private fun onHolderClick(): Boolean {
        AppUtils.logDebug("xxx onHolderClick")
        if (AppSettings.instance.isHolderClickEnabled() && logic.isQuestionActive()) {
            val timer = logic.timer!!
            if (!timer.isPaused()) {
                logic.openHelp(0, true)
                return true
            }
        }
        return false
    }

    /**
     * Undoes hideAnswerText for all four positions; resetAnswers uses it.
     */
    private fun showAnswerTexts() {
        answerTextA!!.visibility = View.VISIBLE
        answerTextB!!.visibility = View.VISIBLE
        answerTextC!!.visibility = View.VISIBLE
        answerTextD!!.visibility = View.VISIBLE
    }

    /**
     * Resets each answer row to the theme's idle background, which also clears a background that
     * markAnswer set.
     */
    private fun applyTouchBackgrounds() {
        statusRowA?.setBackgroundResource(backgroundResAnswer)
        statusRowB?.setBackgroundResource(backgroundResAnswer)
        statusRowC?.setBackgroundResource(backgroundResAnswer)
        statusRowD?.setBackgroundResource(backgroundResAnswer)
    }

    /**
     * Layout for a question shown as an image with text answers. The question image replaces the
     * question text and the answer rows are shown, while the image answers, their labels and the
     * highlights are hidden.
     */
    fun showImageMode() {
        questionImage?.visibility = View.VISIBLE
        questionText?.visibility = View.INVISIBLE
        statusRowA?.visibility = View.VISIBLE
        statusRowB?.visibility = View.VISIBLE
        statusRowC?.visibility = View.VISIBLE
        statusRowD?.visibility = View.VISIBLE

        answerImageA?.visibility = View.INVISIBLE
        answerImageB?.visibility = View.INVISIBLE
        answerImageC?.visibility = View.INVISIBLE
        answerImageD?.visibility = View.INVISIBLE
        statusLabelA?.visibility = View.GONE
        statusLabelB?.visibility = View.GONE
        statusLabelC?.visibility = View.GONE
        statusLabelD?.visibility = View.GONE
        highlightA?.visibility = View.INVISIBLE
        highlightB?.visibility = View.INVISIBLE
        highlightC?.visibility = View.INVISIBLE
        highlightD?.visibility = View.INVISIBLE

        // clearImageTitle also restores the guideline. switchAnswerLayout(true) moves to the
        // image-question answer set in landscape.
        clearImageTitle()
        switchAnswerLayout(true)
        overlayText?.visibility = View.GONE
        // The caption is placed inside a post so the image view has been laid out; setImageOverlay
        // reads its measured size and retries while that size is still zero. Both questionImage
        // and logic.currentQuestion must be non-null when the post runs.
        questionImage?.post {
            setImageOverlay(questionImage!!.drawable, logic.currentQuestion!!, 0)
        }
    }

    /**
     * Applies colours, typefaces, text sizes and paddings to the current views and prepares the
     * score bar and button bar. updateTypeface runs before the typeface is assigned, because it is
     * the method that fills the typeface field.
     */
    fun setLayout() {
        applyTextColors()
        updateTypeface()
        questionText!!.typeface = typeface
        questionTitleText?.typeface = typeface
        setupHyphenation()
        updateAnswerTypefaces()
        // The image credit caption always uses Georgia in white, whatever the theme. Tapping it
        // does the same as tapping the question image.
        overlayText!!.typeface = TypefaceCache.INSTANCE.getGeorgia(act)
        overlayText!!.setTextColor(Color.WHITE)
        overlayText!!.setOnClickListener { logic.onQuestionImageClick() }
        AppUtils.logDebug("xxx setLayout lpSetter.setLayoutParams(false)")
        applyTextSizes()
        setQuestionTextPadding(false)
        setTitlePadding()
        // logic.scoreBar must already exist when this runs, because it is dereferenced with !!.
        logic.scoreBar!!.setup()
        logic.scoreBar!!.update()
        btnBar.hideResult()
        setButtonIconSize()
        checkLayoutMode()
        // The question image is fitted whole so that setImageOverlay can measure the letterbox
        // gaps. Answer images are cropped to fill their tiles.
        questionImage?.scaleType = ImageView.ScaleType.FIT_CENTER
        answerImageA?.scaleType = ImageView.ScaleType.CENTER_CROP
        answerImageB?.scaleType = ImageView.ScaleType.CENTER_CROP
        answerImageC?.scaleType = ImageView.ScaleType.CENTER_CROP
        answerImageD?.scaleType = ImageView.ScaleType.CENTER_CROP
        updateGuideline()
    }

    /**
     * Layout for a text question with image answers. The question text and the four answer images
     * are shown, and the text answer rows are hidden.
     */
    fun showImageText() {
        questionImage?.visibility = View.INVISIBLE
        questionText?.visibility = View.VISIBLE

        answerImageA?.visibility = View.VISIBLE
        answerImageB?.visibility = View.VISIBLE
        answerImageC?.visibility = View.VISIBLE
        answerImageD?.visibility = View.VISIBLE

        clearImageTitle()
        overlayText?.visibility = View.GONE

        highlightA?.visibility = View.INVISIBLE
        highlightB?.visibility = View.INVISIBLE
        highlightC?.visibility = View.INVISIBLE
        highlightD?.visibility = View.INVISIBLE

        switchAnswerLayout(false)
        statusRowA?.visibility = View.INVISIBLE
        statusRowB?.visibility = View.INVISIBLE
        statusRowC?.visibility = View.INVISIBLE
        statusRowD?.visibility = View.INVISIBLE

        // Each credit label is hidden now and filled by showAnswerLabel once its image view has
        // been laid out. Every post needs logic.currentQuestion and imageAnswerController to be
        // set by the time it runs.
        statusLabelA?.visibility = View.GONE
        answerImageA?.post { showAnswerLabel(1, logic.currentQuestion!!, true) }
        statusLabelB?.visibility = View.GONE
        answerImageB?.post { showAnswerLabel(2, logic.currentQuestion!!, true) }
        statusLabelC?.visibility = View.GONE
        answerImageC?.post { showAnswerLabel(3, logic.currentQuestion!!, true) }
        statusLabelD?.visibility = View.GONE
        answerImageD?.post { showAnswerLabel(4, logic.currentQuestion!!, true) }
    }

    /**
     * Switches the screen from the answer bar to the challenge view. It closes the help panel,
     * hides the answer bar, finishes the button bar and inflates or reuses the challenge holder.
     * headerText is looked up after showChallengeHolder has run.
     */
    fun setLayoutForChallenge() {
        AppUtils.logDebug("xxx setLayoutForChallenge logic.gameMode: " + logic.gameMode)
        hideHelpPanelIfShown()
        answerBar!!.visibility = View.GONE

        btnBar.finish()

        showChallengeHolder()

        val txtGameCounter = act.findViewById<TextView>(R.id.txtGameCounter)

        // TwentyQuestions and OfflineMatch each get their own counter string; every other mode
        // shares the third one.
        if (logic.gameMode == GameLogic.GameMode.TwentyQuestions) {
            txtGameCounter?.text = act.getString(2131755219)
        } else if (logic.gameMode == GameLogic.GameMode.OfflineMatch) {
            txtGameCounter?.text = act.getString(2131755088)
        } else {
            txtGameCounter?.text = act.getString(2131755228)
        }

        val timer = act.findViewById<TimerView>(R.id.timerView)
        headerText = act.findViewById(R.id.headerText)
        // In the light theme the timer gets its light background, and the counter and header use
        // colorAnswer. In the dark theme both texts are white.
        if (AppSettings.instance.isLightTheme) {
            timer?.setBackgroundResource(2131165810)
            txtGameCounter?.setTextColor(colorAnswer)
            headerText?.setTextColor(colorAnswer)
        } else {
            timer?.setBackgroundResource(2131165892)
            txtGameCounter?.setTextColor(Color.WHITE)
            headerText?.setTextColor(Color.WHITE)
        }
    }

    fun checkLayoutMode() {
        if (!AppSettings.instance.isCompactMode) {
            AppSettings.instance.isSmallPhone
        }
    }

    /**
     * Replays insets that onApplyWindowInsets kept while the rows were missing; setup calls it
     * last, after findViews. It does nothing if no insets were kept or if they were already
     * applied, because applying them resets pendingInsets.
     */
    fun applySavedWindowInsets() {
        if (pendingInsets != null) {
            AppUtils.logDebug("xxx setSavedWindowInsets")
            adjustMarginsToWindowInsets(pendingInsets!!)
            restoreWindowInsets(pendingInsets!!)
        }
    }

    /**
     * Large text mode always allows three lines with an 80dp minimum height. Otherwise a current
     * question title longer than 100 characters allows three lines, and two in all other cases.
     * The length is taken from currentQuestion.imageTitleQuestion, not from imgTitleQ.
     */
    fun showImageTitle(imgTitleQ: String) {
        questionTitleText?.visibility = View.VISIBLE
        // The branch is chosen by isTabletSize. Off tablets the limit follows the title length:
        // for example, 101 characters give 3 lines and 100 give 2.
        if (AppSettings.instance.isTabletSize) {
            titleMaxLines = 3
            questionTitleText?.minHeight = AppUtils.dpToPixels(logic.activity, 80)
        } else if (logic.currentQuestion != null) {
            // imageTitleQuestion is dereferenced with !!, so the current question must carry a
            // title whenever this runs on a non-tablet.
            val title = logic.currentQuestion!!.imageTitleQuestion!!
            titleMaxLines = if (title.length > 100) 3 else 2
        } else {
            titleMaxLines = 2
        }
        questionTitleText?.maxLines = titleMaxLines
        questionTitleText?.text = imgTitleQ

        // In portrait, a tall image (height at least width) moves the guideline to
        // guidePercentTallImage. Otherwise updateGuideline restores the default for the
        // orientation.
        if (!AppUtils.isLandscape(logic.activity) && isImageTall()) {
            answerImageGuide?.setGuidelinePercent(guidePercentTallImage)
        } else {
            updateGuideline()
        }
    }

    /**
     * Stored sizes of 10 or below are replaced by getTextSizes defaults and written back to
     * settings, so the fallback is computed only once. Each text then auto-sizes uniformly from 10
     * up to its chosen size in steps of 1, with unit 1, which is TypedValue.COMPLEX_UNIT_DIP.
     * Example: on a screen 800 dp tall, the question ranges from 10 to 34 and the answers from 10
     * to 26.
     */
    fun applyTextSizes() {
        // Compact mode removes the question padding, leaves only a small bottom gap under the
        // title and uses 14 for the button text.
        if (AppSettings.instance.isCompactMode) {
            questionText!!.setPadding(0, 0, 0, 0)
            questionTitleText!!.setPadding(0, 0, 0, 5)
            btnBar.setButtonTextSize(14)
        }
        answerTextA!!.maxLines = 1
        answerTextB!!.maxLines = 1
        answerTextC!!.maxLines = 1
        answerTextD!!.maxLines = 1

        var questionSize = logic.settings!!.questionTextSize
        if (questionSize <= 10) {
            questionSize = getTextSizes()[0]
            logic.settings?.questionTextSize = questionSize
        }
        AppUtils.logDebug(" text_size_question $questionSize")
        var answerSize = logic.settings!!.answerTextSize
        if (answerSize <= 10) {
            answerSize = getTextSizes()[1]
            logic.settings?.answerTextSize = answerSize
        }
        // The title maximum is 32 on large screens and 20 elsewhere.
        val titleSize = if (AppUtils.isLargeScreen(logic.activity)) 32 else 20

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionText!!, 10, questionSize, 1, 1)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answerTextA!!, 10, answerSize, 1, 1)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answerTextB!!, 10, answerSize, 1, 1)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answerTextC!!, 10, answerSize, 1, 1)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answerTextD!!, 10, answerSize, 1, 1)
        // Applies the line limit last chosen by showImageTitle, or 2 by default.
        questionTitleText?.maxLines = titleMaxLines
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTitleText!!, 10, titleSize, 1, 1)
    }

    /**
     * Plain text question with text answers: only the question text and the four answer rows stay
     * visible. switchAnswerLayout(false) returns to the text answer set in landscape.
     */
    fun showTextMode() {
        questionImage?.visibility = View.INVISIBLE
        questionText?.visibility = View.VISIBLE
        answerImageA?.visibility = View.INVISIBLE
        answerImageB?.visibility = View.INVISIBLE
        answerImageC?.visibility = View.INVISIBLE
        answerImageD?.visibility = View.INVISIBLE
        statusRowA?.visibility = View.VISIBLE
        statusRowB?.visibility = View.VISIBLE
        statusRowC?.visibility = View.VISIBLE
        statusRowD?.visibility = View.VISIBLE
        overlayText?.visibility = View.GONE
        statusLabelA?.visibility = View.GONE
        statusLabelB?.visibility = View.GONE
        statusLabelC?.visibility = View.GONE
        statusLabelD?.visibility = View.GONE
        highlightA?.visibility = View.INVISIBLE
        highlightB?.visibility = View.INVISIBLE
        highlightC?.visibility = View.INVISIBLE
        highlightD?.visibility = View.INVISIBLE
        clearImageTitle()
        switchAnswerLayout(false)
    }

    /**
     * Landscape allows two lines and portrait five. A null question sets the text to null, which a
     * TextView shows as empty.
     */
    fun setQuestionText(q: QuizQuestion?) {
        if (AppUtils.isLandscape(act)) {
            questionText?.maxLines = 2
        } else {
            questionText?.maxLines = 5
        }
        questionText!!.text = q?.question
    }

    /**
     * Fills the colour and resource fields for the light or dark theme. It must run before
     * setLayout, setupAnswerListeners and setupImageAnswerListeners, which copy these values into
     * views and listeners. After a theme change those methods have to run again.
     */
    fun applyThemeColors() {
        btnBar.applyTheme()
        if (AppSettings.instance.isLightTheme) {
            backgroundResAnswer = 2131165806
            colorAnswer = ContextCompat.getColor(act, 2131034274)
            answerTextColor = ContextCompat.getColor(act, 2131034273)
            pressedTextColor = Color.BLACK
            markTextColor = Color.WHITE
            markTextColorAlt = Color.WHITE
            // In the light theme answerBgRes equals backgroundResAnswer, so the two backgrounds
            // given to the touch listeners are the same there.
            answerBgRes = backgroundResAnswer
            answerBgResAlt = 2131165893
            answerImageRes = 2131165808
            answerImageResAlt = 2131165812
            answerImageResFinal = 2131165813
        } else {
            backgroundResAnswer = 2131165742
            colorAnswer = ContextCompat.getColor(act, 2131034113)
            answerTextColor = ContextCompat.getColor(act, 2131034113)
            pressedTextColor = Color.WHITE
            markTextColor = Color.WHITE
            markTextColorAlt = Color.WHITE
            answerBgRes = 2131165893
            answerBgResAlt = 2131165893
            answerImageRes = 2131165768
            answerImageResAlt = 2131165901
            answerImageResFinal = 2131165902
        }
    }

    /**
     * Positions are 1-based, matching onAnswerClick. Any other value is ignored.
     */
    fun hideAnswerText(position: Int) {
        when (position) {
            1 -> answerTextA!!.visibility = View.INVISIBLE
            2 -> answerTextB!!.visibility = View.INVISIBLE
            3 -> answerTextC!!.visibility = View.INVISIBLE
            4 -> answerTextD!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Chooses the help backdrop by theme. showHelpPanel calls it on every open, so a theme change
     * is picked up.
     */
    fun setHelpBackground() {
        if (AppSettings.instance.isLightTheme) {
            helpBackground?.setBackgroundResource(2131034262)
        } else {
            helpBackground?.setBackgroundResource(2131034168)
        }
    }

    /**
     * Empties and removes the title, then restores the default guideline, which showImageTitle may
     * have moved for a tall image.
     */
    fun clearImageTitle() {
        questionTitleText?.text = ""
        questionTitleText?.visibility = View.GONE
        updateGuideline()
    }

    /**
     * The light theme uses Georgia and the dark theme Roboto Medium. The result is only stored
     * here; callers assign it to views afterwards.
     */
    fun updateTypeface() {
        typeface = if (AppSettings.instance.isLightTheme) {
            TypefaceCache.INSTANCE.getGeorgia(act)
        } else {
            TypefaceCache.INSTANCE.getRobotoMedium(act)
        }
    }

    fun selectHelp(help: Int) {
        logic.setHelpMode(help)
    }

    /**
     * The layout draws edge to edge and relies on the inset listener; gameLayout must already be
     * found.
     */
    fun setupWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(act.window, false)
        // The listener stays attached to gameLayout and runs again on every new inset dispatch.
        // gameLayout must already have been found, because it is dereferenced with !!.
        ViewCompat.setOnApplyWindowInsetsListener(gameLayout!!) { view, windowInsets ->
            onApplyWindowInsets(view, windowInsets)
        }
    }

    /**
     * Shows the game row again at once (delay 0) and removes the top label highlight that
     * showHelpPanel set. isHelpPanelShown is what toggleHelpPanel checks.
     */
    fun hideHelpPanel() {
        helpPanel?.visibility = View.GONE
        isHelpPanelShown = false
        btnBar.setTopLabelHighlighted(false)
        showGameRow(0)
        helpBackground?.visibility = View.GONE
    }

    fun hideHelpPanelIfShown() {
        if (isHelpPanelShown) {
            hideHelpPanel()
        }
    }

    /**
     * Maps the verdict stored at a screen position back to the question's answer index: Correct is
     * 1, WA1 is 2, WA2 is 3, WA3 is 4 and anything else is 0. It then shows that answer's
     * attribution, so if getResultAt(3) returns WA1, the third label shows attribution 2. With
     * show false, the label still gets its text and margins, but its visibility is left unchanged.
     */
    fun showAnswerLabel(position: Int, q: QuizQuestion, show: Boolean) {
        val label: TextView? = when (position) {
            1 -> statusLabelA
            2 -> statusLabelB
            3 -> statusLabelC
            4 -> statusLabelD
            else -> null
        }
        val type = imageAnswerController!!.buttons.getResultAt(position)
        val answerIndex = when (type) {
            Submission.Verdict.Correct -> 1
            Submission.Verdict.WA1 -> 2
            Submission.Verdict.WA2 -> 3
            Submission.Verdict.WA3 -> 4
            else -> 0
        }
        label?.text = q.getAttributionForPosition(answerIndex)
        val params = label!!.layoutParams as ConstraintLayout.LayoutParams
        params.bottomMargin = dpFive
        params.marginStart = dpFive
        label.layoutParams = params
        if (show) {
            label.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing until findViews has set answerBar.
     */
    fun hideAnswerBar() {
        val view = answerBar ?: return
        view.visibility = View.GONE
    }

    /**
     * Places the credit text at the bottom-start corner of the visible image, not of the view.
     * Example: a 1000x800 view showing 1000x500 content gives heightWobble 150 and widthWobble 0.
     * The caption then sits 150 plus dpFive above the bottom edge and dpFive from the start edge.
     */
    fun setImageOverlay(drawable: Drawable?, q: QuizQuestion, retryCount: Int) {
        // The credit text and click listener are set on every attempt, retries included.
        overlayText?.text = q.imageCredit
        questionImage?.setOnClickListener { logic.onQuestionImageClick() }
        val imgViewHeight = questionImage!!.height
        val imgViewWidth = questionImage!!.width
        AppUtils.logDebug("mmm imgViewHeight $imgViewHeight")
        AppUtils.logDebug("mmm imgViewWidth $imgViewWidth")
        val bounds = AppUtils.getImageContentBounds(questionImage!!)
        val shownWidth = bounds[2]
        val shownHeight = bounds[3]
        AppUtils.logDebug("mmm ret w: $shownWidth")
        AppUtils.logDebug("mmm ret h: $shownHeight")
        // Zero sizes mean the view or image is not laid out yet. Such a pass is retried through
        // scheduleImageLoad (after 50 ms, then 100 ms) while retryCount is below 3, so there are
        // at most four attempts in total.
        if (shownHeight > 0 && shownWidth > 0 && imgViewHeight > 0 && imgViewWidth > 0) {
            // align the caption with the visible part of the scaled image
            var heightWobble = (imgViewHeight - shownHeight) / 2
            var widthWobble = (imgViewWidth - shownWidth) / 2
            // A negative half-gap is clamped, so the margin never drops below dpFive. For example,
            // view height 400 with content 420 gives -10, which becomes 0.
            if (heightWobble < 0) {
                heightWobble = 0
            }
            if (widthWobble < 0) {
                widthWobble = 0
            }
            val params = overlayText?.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = heightWobble + dpFive
            params.marginStart = dpFive + widthWobble
            overlayText?.layoutParams = params
            AppUtils.logDebug("mmm SET LP h_wobble: $heightWobble")
            AppUtils.logDebug("mmm SET LP w_wobble: $widthWobble")
            // The caption is shown only if this question is still the current one and the activity
            // is alive, because a delayed retry can finish after the game has moved on.
            if (q.cloudId == logic.currentQuestion!!.cloudId && !act.isDestroyed) {
                overlayText?.visibility = View.VISIBLE
            }
            return
        }
        // Once retryCount reaches 3, no further attempt is made and the caption keeps the
        // visibility it already had.
        if (retryCount < 3) {
            AppUtils.logDebug("mmm RELOAD ON FAIL")
            // The retry runs in logic.scope, so cancelling that scope also cancels pending
            // retries.
            logic.scope.launch {
                scheduleImageLoad(retryCount, this@GameViewController, drawable, q)
            }
        }
    }

    /**
     * Uses the drawable's intrinsic size, not the view size. A square image counts as tall, and a
     * view without a drawable gives false.
     */
    fun isImageTall(): Boolean {
        val width = questionImage?.drawable?.intrinsicWidth
        val height = questionImage?.drawable?.intrinsicHeight
        return height != null && width != null && height >= width
    }

    /**
     * Does nothing when the button bar is already showing. Otherwise the holder is cleared and the
     * game show layout is inflated into it at full width. Inflating with a null parent ignores the
     * layout root's own params, so the ones given here apply.
     */
    fun setupGameShow() {
        if (btnBar.isShowing()) {
            return
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(act)
        }
        val holder: RelativeLayout = act.findViewById(R.id.rlGameShowHolder)
        holder.removeAllViews()
        holder.visibility = View.VISIBLE
        holder.addView(
            inflater!!.inflate(2131427409, null),
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        )
        btnBar.setupGameShow()
    }

    /**
     * A positive delay fades the row in over that time; 0 or less shows it at once. The results
     * layout gets the same delay in both cases.
     */
    fun showGameRow(delay: Int) {
        if (delay > 0) {
            ViewFader.INSTANCE.showWithFadeIn(gameRow, delay)
            btnBar.showResultsLayout(delay)
        } else {
            gameRow!!.visibility = View.VISIBLE
            btnBar.showResultsLayout(delay)
        }
    }

    /**
     * The counterpart of showGameRow: a delay of 0 hides the row immediately, without an
     * animation.
     */
    fun hideGameRow(delay: Int) {
        if (delay > 0) {
            ViewFader.INSTANCE.hideWithFadeOut(gameRow, delay)
        } else {
            gameRow!!.visibility = View.GONE
        }
        // The results layout is hidden with the same delay, whichever branch ran.
        btnBar.hideResultsLayout(delay)
    }

    /**
     * The challenge view is inflated only once. Later calls just make the cached holder visible
     * again, so its contents survive hideChallengeHolder.
     */
    fun showChallengeHolder() {
        val holder = challengeHolder
        if (holder != null) {
            holder.visibility = View.VISIBLE
            return
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(act)
        }
        val layout: RelativeLayout = act.findViewById(R.id.rlChallengeHolder)
        layout.removeAllViews()
        layout.visibility = View.VISIBLE
        layout.addView(
            inflater!!.inflate(2131427410, null),
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        )
        challengeHolder = layout
    }

    /**
     * Does nothing once the game has ended. The help view (QuestionListView) is created on first
     * use and refreshed on every open, and help 0 is selected each time.
     */
    fun showHelpPanel() {
        if (logic.gameStatus.isEnded()) {
            return
        }
        // inflateHelpPanel builds the view only the first time, while setHelpBackground picks the
        // themed backdrop on every open.
        inflateHelpPanel()
        setHelpBackground()
        helpPanel!!.visibility = View.VISIBLE
        isHelpPanelShown = true
        // The help view is kept on logic, and creating it needs logic.database and logic.settings
        // to be loaded.
        if (logic.helpDialog == null) {
            logic.helpDialog = QuestionListView(logic, logic.database!!, logic.settings!!)
        }
        logic.helpDialog?.refreshDialog()
        selectHelp(0)
        btnBar.setTopLabelHighlighted(true)
        // The game row is hidden at once so the panel takes its place; hideHelpPanel shows the row
        // again.
        hideGameRow(0)
        helpBackground!!.visibility = View.VISIBLE
        logic.helpDialog!!.start()
    }

    /**
     * The order matters. Dp sizes come before anything that pads, and btnBar before
     * applyThemeColors, which calls btnBar.applyTheme. Colours come before findViews and
     * setLayout, and findViews before the inset listener and the touch listeners. Saved insets are
     * replayed last, once the rows exist.
     */
    fun setup() {
        initDimensions()
        btnBar = GameScreenView(logic, logic.activity, this)
        applyThemeColors()
        findViews()
        setupWindowInsets()
        setLayout()
        val timer = logic.timer
        // A missing timer counts as not paused.
        updateGameRowLayout(timer != null && timer.isPaused())
        setupAnswerListeners()
        setupImageAnswerListeners()
        resetAnswers()
        setTouchInterceptor()
        applySavedWindowInsets()
    }

    /**
     * A positive delay fades the bar in; otherwise it is shown at once. Does nothing until
     * findViews has run.
     */
    fun showAnswerBar(delay: Int) {
        val view = answerBar ?: return
        if (delay > 0) {
            ViewFader.INSTANCE.showWithFadeIn(view, delay)
        } else {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Converts dp to pixels for the current display; for example, 20 dp at density 3.0 is about 60
     * px, with rounding done by AppUtils.dpToPixels.
     */
    fun initDimensions() {
        dpOne = AppUtils.dpToPixels(act, 1)
        dpTwo = AppUtils.dpToPixels(act, 2)
        dpFive = AppUtils.dpToPixels(act, 5)
        dpEight = AppUtils.dpToPixels(act, 8)
        dpTen = AppUtils.dpToPixels(act, 10)
        dpTwelve = AppUtils.dpToPixels(act, 12)
        dpFourteen = AppUtils.dpToPixels(act, 14)
        dpFifteen = AppUtils.dpToPixels(act, 15)
        dpSixteen = AppUtils.dpToPixels(act, 16)
        dpTwenty = AppUtils.dpToPixels(act, 20)
        dpTwentyFour = AppUtils.dpToPixels(act, 24)
        dpThirty = AppUtils.dpToPixels(act, 30)
        dpForty = AppUtils.dpToPixels(act, 40)
    }

    /**
     * In portrait this returns false and changes nothing. In landscape the current set is hidden
     * and the answer text and row fields are re-pointed to the other set, which is then shown and
     * gets the touch listeners through setupAnswerListeners.
     */
    fun switchAnswerLayout(isImageQuestion: Boolean): Boolean {
        if (!AppUtils.isLandscape(logic.activity)) {
            return false
        }
        // The outgoing set is hidden before the fields are re-pointed, because afterwards only the
        // new set can be reached through them.
        answerTextA?.visibility = View.GONE
        answerTextB?.visibility = View.GONE
        answerTextC?.visibility = View.GONE
        answerTextD?.visibility = View.GONE
        statusRowA?.visibility = View.GONE
        statusRowB?.visibility = View.GONE
        statusRowC?.visibility = View.GONE
        statusRowD?.visibility = View.GONE
        if (isImageQuestion) {
            AppUtils.logDebug("aaa IS IMG QPE")
            answerTextA = act.findViewById(2131230829)
            answerTextB = act.findViewById(2131230831)
            answerTextC = act.findViewById(2131230833)
            answerTextD = act.findViewById(2131230835)
            statusRowA = act.findViewById(2131231068)
            statusRowB = act.findViewById(2131231070)
            statusRowC = act.findViewById(2131231072)
            statusRowD = act.findViewById(2131231074)
        } else {
            answerTextA = act.findViewById(2131230828)
            answerTextB = act.findViewById(2131230830)
            answerTextC = act.findViewById(2131230832)
            answerTextD = act.findViewById(2131230834)
            statusRowA = act.findViewById(2131231067)
            statusRowB = act.findViewById(2131231069)
            statusRowC = act.findViewById(2131231071)
            statusRowD = act.findViewById(2131231073)
        }
        answerTextA?.visibility = View.VISIBLE
        answerTextB?.visibility = View.VISIBLE
        answerTextC?.visibility = View.VISIBLE
        answerTextD?.visibility = View.VISIBLE
        statusRowA?.visibility = View.VISIBLE
        statusRowB?.visibility = View.VISIBLE
        statusRowC?.visibility = View.VISIBLE
        statusRowD?.visibility = View.VISIBLE
        // The new views carry none of the old views' colours, backgrounds, typeface, sizes or
        // listeners, so all of these are applied again here.
        applyAnswerTextColor()
        applyTouchBackgrounds()
        updateAnswerTypefaces()
        applyTextSizes()
        applyTouchBackgrounds()
        // Without this step the newly shown rows would not react to touches.
        setupAnswerListeners()
        return true
    }

    /**
     * In landscape while not paused, the row is pinned to the parent's top with a small margin:
     * dpFive on tablets and dpFifteen elsewhere. Otherwise it sits below the view whose id
     * findViews also uses for gameBannerRow, with no margin. The two top constraints are always
     * set as a pair, so only one of them is active.
     */
    fun updateGameRowLayout(paused: Boolean) {
        val landscape = AppUtils.isLandscape(act)
        setQuestionTextPadding(paused)
        val params = gameRow!!.layoutParams as ConstraintLayout.LayoutParams
        if (landscape && !paused) {
            if (AppSettings.instance.isTabletSize) {
                params.topMargin = dpFive
            } else {
                params.topMargin = dpFifteen
            }
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
        } else {
            params.topToTop = ConstraintLayout.LayoutParams.UNSET
            params.topToBottom = 2131231127
            params.topMargin = 0
        }
        // Setting the params again makes the view lay out with the changed constraints.
        gameRow!!.layoutParams = params
    }

    fun toggleHelpPanel() {
        if (isHelpPanelShown) {
            hideHelpPanel()
        } else {
            showHelpPanel()
        }
    }

    /**
     * Glide is skipped once the activity is destroyed or finishing, because Glide.with rejects a
     * destroyed activity. Images are cropped to the tile and cached on disk both as downloaded and
     * as transformed. AnswerImageListener receives the position, load mode and question to handle
     * the result.
     */
    fun loadAnswerImage(q: QuizQuestion, url: String, img: ImageView, loadType: GameLogic.RefreshMode, position: Int) {
        if (!act.isDestroyed && !act.isFinishing) {
            Glide.with(act).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(AnswerImageListener(position, loadType, this, q)).into(img)
        }
    }

    /**
     * headerText is looked up here if setLayoutForChallenge has not done so yet. The cast fails if
     * the view is missing.
     */
    fun setHeaderText(s: String?) {
        if (headerText == null) {
            headerText = act.findViewById<View>(R.id.headerText) as TextView
        }
        headerText!!.text = s
    }

    /**
     * Screen height in dp picks the default sizes: above 850 gives 38 and 28, above 700 gives 34
     * and 26, and anything else 32 and 24. Example: 2400 px at density 3.0 is 800 dp, which gives
     * 34 for the question and 26 for answers. Index 0 is the question size and index 1 the answer
     * size.
     */
    fun getTextSizes(): Array<Int> {
        val density = AppUtils.getDensity(act)
        val xFactor = AppUtils.getScreenHeight(act) / density
        AppUtils.logDebug("xFactor $xFactor")

        val questionSize: Int
        val answerSize: Int
        if (xFactor > 850f) {
            questionSize = 38
            answerSize = 28
        } else if (xFactor > 700f) {
            questionSize = 34
            answerSize = 26
        } else {
            questionSize = 32
            answerSize = 24
        }
        return arrayOf(questionSize, answerSize)
    }

    /**
     * A null question is ignored. The image is fitted whole, in line with the FIT_CENTER scale
     * type set in setLayout, and BackgroundImageListener handles the result.
     */
    fun loadQuestionImage(q: QuizQuestion?, loadType: GameLogic.RefreshMode) {
        if (q == null) {
            return
        }
        val url = q.questionImageUrl
        if (!act.isDestroyed && !act.isFinishing) {
            val request = Glide.with(act).load(url).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(BackgroundImageListener(loadType, this, q))
            request.into(questionImage!!)
        }
    }

    /**
     * Can be called from any thread, because the button change is posted to the UI thread.
     */
    fun enableButtonsOnUiThread() {
        act.runOnUiThread { btnBar.enableButtons() }
    }

    /**
     * A new QuestionButtons is bound per question. Positions 1 to 4 are loaded as Correct,
     * WA1, WA2 and WA3, matching the mapping used by showAnswerLabel.
     */
    fun loadAnswerImages(q: QuizQuestion, loadType: GameLogic.RefreshMode) {
        imageAnswerController = QuestionButtons(this)
        imageAnswerController!!.setQuestion(q)
        val imgCorrect = imageAnswerController!!.buttons.getImageFor(Submission.Verdict.Correct)
        val urlCorrect = q.correctAnswerImageUrl
        // The position handed to each listener is fixed by verdict (Correct 1, WA1 2, WA2 3, WA3
        // 4), while the ImageView comes from getImageFor. Each image is dereferenced with !!, so
        // every verdict must have a view.
        loadAnswerImage(q, urlCorrect, imgCorrect!!, loadType, 1)
        val imgWrong1 = imageAnswerController!!.buttons.getImageFor(Submission.Verdict.WA1)
        val urlWrong1 = q.wrongAnswer1ImageUrl
        loadAnswerImage(q, urlWrong1, imgWrong1!!, loadType, 2)
        val imgWrong2 = imageAnswerController!!.buttons.getImageFor(Submission.Verdict.WA2)
        val urlWrong2 = q.wrongAnswer2ImageUrl
        loadAnswerImage(q, urlWrong2, imgWrong2!!, loadType, 3)
        val imgWrong3 = imageAnswerController!!.buttons.getImageFor(Submission.Verdict.WA3)
        val urlWrong3 = q.wrongAnswer3ImageUrl
        loadAnswerImage(q, urlWrong3, imgWrong3!!, loadType, 4)
    }

    /**
     * A paused timer is restarted before help is toggled, so afterwards any existing timer is
     * running. Help use is counted only outside the pro version.
     */
    fun onHelpButtonClick() {
        if (logic.timer != null) {
            if (logic.timer!!.isPaused()) {
                logic.timer!!.restart()
                logic.timer!!.setPaused(false)
            }
        }
        toggleHelpPanel()
        if (!AppSettings.instance.isProVersion) {
            logic.settings?.countHelpUse()
        }
    }

    /**
     * Loads the answer images with RefreshMode.BG, the same mode that preloadQuestionImage uses.
     */
    fun prepareImageAnswers(q: QuizQuestion) {
        imageAnswerController = QuestionButtons(this)
        imageAnswerController!!.setQuestion(q)
        loadAnswerImages(q, GameLogic.RefreshMode.BG)
    }

    /**
     * Starts the question image load in BG mode. A null question is ignored.
     */
    fun preloadQuestionImage(q: QuizQuestion?) {
        if (q == null) {
            return
        }
        loadQuestionImage(q, GameLogic.RefreshMode.BG)
    }

    /**
     * Restores theme colours and idle backgrounds, shows every answer text again and hides the
     * button bar's dialog. This undoes what markAnswer and hideAnswerText changed on text answers.
     */
    fun resetAnswers() {
        applyTextColors()
        showAnswerTexts()
        btnBar.showDialog(false, null)
    }

    /**
     * Portrait places the guideline at 40% of the parent and landscape at 50%.
     */
    fun updateGuideline() {
        if (AppUtils.isLandscape(logic.activity)) {
            answerImageGuide?.setGuidelinePercent(guidePercentLandscape)
        } else {
            answerImageGuide?.setGuidelinePercent(guidePercentPortrait)
        }
    }

    /**
     * Removes both pending particle posts and views already added. With a null token,
     * removeCallbacksAndMessages clears everything queued on this handler.
     */
    fun clearParticles() {
        particleHandler.removeCallbacksAndMessages(null)
        val holder = layoutContainers?.getParticleHolder()
        holder?.removeAllViews()
        holder?.visibility = View.GONE
    }

    /**
     * Assigns the stored typeface, so updateTypeface must have run first. A null typeface makes
     * the TextView use its default.
     */
    fun updateAnswerTypefaces() {
        answerTextA!!.typeface = typeface
        answerTextB!!.typeface = typeface
        answerTextC!!.typeface = typeface
        answerTextD!!.typeface = typeface
    }

    /**
     * The row and text passed to onAnswerClick are read when the touch fires. The text view,
     * colours and backgrounds given to the constructor are fixed now, so this must run again after
     * switchAnswerLayout or a theme change.
     */
    fun setupAnswerListeners() {
        val listenerA = TouchFeedbackListener(
            { logic.onAnswerClick(1, statusRowA, answerTextA, null) },
            backgroundResAnswer, answerBgRes, answerTextA, answerTextColor, pressedTextColor
        )
        val listenerB = TouchFeedbackListener(
            { logic.onAnswerClick(2, statusRowB, answerTextB, null) },
            backgroundResAnswer, answerBgRes, answerTextB, answerTextColor, pressedTextColor
        )
        val listenerC = TouchFeedbackListener(
            { logic.onAnswerClick(3, statusRowC, answerTextC, null) },
            backgroundResAnswer, answerBgRes, answerTextC, answerTextColor, pressedTextColor
        )
        val listenerD = TouchFeedbackListener(
            { logic.onAnswerClick(4, statusRowD, answerTextD, null) },
            backgroundResAnswer, answerBgRes, answerTextD, answerTextColor, pressedTextColor
        )
        statusRowA!!.setOnTouchListener(listenerA)
        statusRowB!!.setOnTouchListener(listenerB)
        statusRowC!!.setOnTouchListener(listenerC)
        statusRowD!!.setOnTouchListener(listenerD)
    }

    fun applyAnswerTextColor() {
        answerTextA?.setTextColor(answerTextColor)
        answerTextB?.setTextColor(answerTextColor)
        answerTextC?.setTextColor(answerTextColor)
        answerTextD?.setTextColor(answerTextColor)
    }

    /**
     * Schedules 1000 images, or 2000 on tablets, at random times within duration on the main
     * looper. Each fades in over a multiple of 50 between 50 and 500. The handler is kept, so
     * clearParticles removes the shown views and also drops any pending posts.
     */
    fun showParticles(duration: Long) {
        val holder = layoutContainers?.getParticleHolder()
        holder?.removeAllViews()
        holder?.visibility = View.VISIBLE
        val width = AppUtils.getScreenWidth(act)
        val height = AppUtils.getScreenHeight(act)
        val count = if (AppUtils.isLargeScreen(act)) 2000 else 1000
        // Each iteration posts one delayed runnable on particleHandler, so clearParticles can
        // cancel any that have not run. Delays come from randomInRange(1, duration); for example,
        // a duration of 3000 spreads the images over about three seconds.
        for (i in 1..count) {
            particleHandler.postDelayed(
                { addRandomTimerImage(holder, AppUtils.randomInRange(1, 10) * 50, width, height) },
                AppUtils.randomInRange(1, duration.toInt()).toLong()
            )
        }
    }

    /**
     * helpHolder is read again on every call, but the panel is inflated only while helpPanel is
     * null. It starts as GONE and fills the holder, which is cleared first.
     */
    fun inflateHelpPanel() {
        if (inflater == null) {
            inflater = LayoutInflater.from(act)
        }
        helpHolder = layoutContainers?.getHelpHolder()
        if (helpPanel == null) {
            helpHolder?.removeAllViews()
            val view = inflater!!.inflate(2131427487, null)
            helpPanel = view
            view?.visibility = View.GONE
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            helpHolder?.addView(helpPanel, params)
        }
    }

    /**
     * Places one image at a random left and top margin from -100 up to x and y, so some images
     * start partly off screen. showParticles passes the screen width and height as x and y.
     * clickedAtTime is used as the fade-in time, 50 to 500 when called from showParticles.
     */
    fun addRandomTimerImage(rl: RelativeLayout?, clickedAtTime: Int, x: Int, y: Int): ImageView {
        val img = ImageView(act)
        img.setImageResource(2131165896)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val marginLeft = AppUtils.randomInRange(-100, x)
        val marginTop = AppUtils.randomInRange(-100, y)
        params.leftMargin = marginLeft
        params.topMargin = marginTop
        img.layoutParams = params
        rl?.addView(img)
        ViewFader.INSTANCE.showWithFadeIn(img, clickedAtTime)
        return img
    }

    /**
     * Takes the larger of the system bar and cutout inset on each side; for example, a 24 px top
     * bar with an 80 px cutout gives topInset 80. Only gameRow's left, right and bottom margins
     * change, while the top inset is just stored for readers. pendingInsets is cleared so that
     * applySavedWindowInsets does not apply the same insets twice.
     */
    fun adjustMarginsToWindowInsets(windowInsets: WindowInsetsCompat) {
        AppUtils.logDebug("xxx adjustMarginsToWindowInsets")

        val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

        AppUtils.logDebug("INSET top: " + systemInsets.top)
        AppUtils.logDebug("INSET bottom: " + systemInsets.bottom)
        AppUtils.logDebug("INSET left: " + systemInsets.left)
        AppUtils.logDebug("INSET right: " + systemInsets.right)

        AppUtils.logDebug("INSET CUTOUT top: " + cutoutInsets.top)
        AppUtils.logDebug("INSET CUTOUT bottom: " + cutoutInsets.bottom)
        AppUtils.logDebug("INSET CUTOUT left: " + cutoutInsets.left)
        AppUtils.logDebug("INSET CUTOUT right: " + cutoutInsets.right)

        topInset = maxOf(systemInsets.top, cutoutInsets.top)
        bottomInset = maxOf(systemInsets.bottom, cutoutInsets.bottom)
        leftInset = maxOf(systemInsets.left, cutoutInsets.left)
        rightInset = maxOf(systemInsets.right, cutoutInsets.right)
        insetPadding = maxOf(topInset, bottomInset, leftInset, rightInset)

        // The cast is non-null, so gameRow must exist here; onApplyWindowInsets checks for this
        // before calling.
        val layoutParams = gameRow?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = leftInset
        layoutParams.rightMargin = rightInset
        layoutParams.bottomMargin = bottomInset
        gameRow?.layoutParams = layoutParams

        pendingInsets = null
    }

    fun restoreWindowInsets(windowInsets: WindowInsetsCompat) {
    }

    /**
     * Compact mode is checked first: compact 12, small phone 13, big tablet 22, other tablets 18
     * and everything else 14.
     */
    fun setButtonIconSize() {
        val size = if (AppSettings.instance.isCompactMode) {
            12
        } else if (AppSettings.instance.isSmallPhone) {
            13
        } else if (AppSettings.instance.isTabletSize) {
            if (AppSettings.instance.isBigTablet) 22 else 18
        } else {
            14
        }
        btnBar.setButtonSize(size)
    }

    /**
     * Cancels the question loader first, then clears the five Glide targets on the UI thread,
     * which ends their requests and removes the images. Skipped once the activity is finishing or
     * destroyed.
     */
    fun clearImages() {
        logic.questionLoader?.cancel()
        if (!act.isDestroyed && !act.isFinishing) {
            act.runOnUiThread {
                Glide.with(act).clear(answerImageA!!)
                Glide.with(act).clear(answerImageB!!)
                Glide.with(act).clear(answerImageC!!)
                Glide.with(act).clear(answerImageD!!)
                Glide.with(act).clear(questionImage!!)
            }
        }
    }

    /**
     * The question and title use colorAnswer, the answers use answerTextColor, and the rows get
     * the idle background.
     */
    fun applyTextColors() {
        questionText?.setTextColor(colorAnswer)
        questionTitleText?.setTextColor(colorAnswer)
        applyAnswerTextColor()
        applyTouchBackgrounds()
    }

    /**
     * The counter text is a localized prefix, a space and the friend name.
     */
    fun setFriendTitle(friendName: String) {
        val txtGameCounter = act.findViewById<TextView>(R.id.txtGameCounter)
        val s = act.getString(2131755127) + " " + friendName
        txtGameCounter?.text = s
    }

    /**
     * Reverses the view switch made by setLayoutForChallenge. The challenge view stays inflated
     * for the next showChallengeHolder.
     */
    fun hideChallengeHolder() {
        answerBar?.visibility = View.VISIBLE
        challengeHolder?.visibility = View.GONE
    }

    /**
     * 1 is Layout.HYPHENATION_FREQUENCY_NORMAL for the hyphenation setting and
     * Layout.BREAK_STRATEGY_HIGH_QUALITY for the break strategy.
     */
    fun setupHyphenation() {
        questionTitleText?.hyphenationFrequency = 1
        questionTitleText?.breakStrategy = 1
        questionText?.hyphenationFrequency = 1
        questionText?.breakStrategy = 1
    }

    /**
     * Only the rows the fields point to now are affected. setupAnswerListeners makes them respond
     * to touches again.
     */
    fun disableAnswerButtons() {
        AppUtils.logDebug("hhh1 disableAnswerButtons")
        statusRowA?.setOnTouchListener(null)
        statusRowB?.setOnTouchListener(null)
        statusRowC?.setOnTouchListener(null)
        statusRowD?.setOnTouchListener(null)
    }

    /**
     * Image answers pass only a highlight view to onAnswerClick. setTarget tells each feedback
     * listener which highlight to change, and bringToFront keeps the highlights drawn above the
     * images.
     */
    fun setupImageAnswerListeners() {
        val listenerA = ViewTouchFeedback(
            { logic.onAnswerClick(1, null, null, highlightA) }, backgroundResAnswer, answerBgRes
        )
        val listenerB = ViewTouchFeedback(
            { logic.onAnswerClick(2, null, null, highlightB) }, backgroundResAnswer, answerBgRes
        )
        val listenerC = ViewTouchFeedback(
            { logic.onAnswerClick(3, null, null, highlightC) }, backgroundResAnswer, answerBgRes
        )
        val listenerD = ViewTouchFeedback(
            { logic.onAnswerClick(4, null, null, highlightD) }, backgroundResAnswer, answerBgRes
        )
        listenerA.setTarget(highlightA)
        listenerB.setTarget(highlightB)
        listenerC.setTarget(highlightC)
        listenerD.setTarget(highlightD)
        answerImageA?.setOnTouchListener(listenerA)
        answerImageB?.setOnTouchListener(listenerB)
        answerImageC?.setOnTouchListener(listenerC)
        answerImageD?.setOnTouchListener(listenerD)
        highlightA?.bringToFront()
        highlightB?.bringToFront()
        highlightC?.bringToFront()
        highlightD?.bringToFront()
    }

    /**
     * Also hides any highlight left behind by a touch or by markAnswer.
     */
    fun disableImageAnswerButtons() {
        answerImageA?.setOnTouchListener(null)
        answerImageB?.setOnTouchListener(null)
        answerImageC?.setOnTouchListener(null)
        answerImageD?.setOnTouchListener(null)
        highlightA?.visibility = View.INVISIBLE
        highlightB?.visibility = View.INVISIBLE
        highlightC?.visibility = View.INVISIBLE
        highlightD?.visibility = View.INVISIBLE
    }

    /**
     * Shows an answer as right or wrong with the theme's alt (right) and final (wrong) answer
     * resources: a text row gets the background and the mark text colour, an image answer its
     * highlight. resetAnswers and the show*Mode methods clear it again. Positions outside 1 to 4
     * are ignored.
     */
    fun markAnswer(position: Int, correct: Boolean) {
        val res = if (correct) answerImageResAlt else answerImageResFinal
        // The question's isImageRevision flag, not the current layout mode, decides whether a
        // highlight or a text row is marked.
        if (logic.currentQuestion?.isImageRevision == true) {
            val highlight = when (position) { 1 -> highlightA; 2 -> highlightB; 3 -> highlightC; 4 -> highlightD; else -> null }
            highlight?.setBackgroundResource(res)
            highlight?.visibility = View.VISIBLE
            return
        }
        val row = when (position) { 1 -> statusRowA; 2 -> statusRowB; 3 -> statusRowC; 4 -> statusRowD; else -> null }
        val text = when (position) { 1 -> answerTextA; 2 -> answerTextB; 3 -> answerTextC; 4 -> answerTextD; else -> null }
        row?.setBackgroundResource(res)
        // In both themes markTextColor and markTextColorAlt are white, so right and wrong text
        // answers differ only by background.
        text?.setTextColor(if (correct) markTextColor else markTextColorAlt)
    }

    /**
     * Small phones get a narrower start padding and a bottom gap. All other devices get dpTwenty
     * on both sides and nothing at top or bottom.
     */
    fun setTitlePadding() {
        if (AppSettings.instance.isSmallPhone) {
            questionTitleText?.setPadding(dpFive, 0, dpTwenty, dpFive)
            return
        }
        questionTitleText?.setPadding(dpTwenty, 0, dpTwenty, 0)
    }

    companion object {
        /**
         * The EU check comes before the country code. GB gets pounds and every other case dollars,
         * each placed before the output of AppUtils.formatCompactNumber.
         */
        fun formatPrice(amount: Long): String {
            return if (AppSettings.instance.isEuZone) {
                "€" + AppUtils.formatCompactNumber(amount)
            } else if (AppSettings.instance.countryCode == "GB") {
                "£" + AppUtils.formatCompactNumber(amount)
            } else {
                "\$" + AppUtils.formatCompactNumber(amount)
            }
        }
    }
}

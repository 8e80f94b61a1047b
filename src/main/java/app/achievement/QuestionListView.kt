/*
 * Builds the game's statistics screen and fills it with rows for recent questions. initialize
 * fixes the order: it inflates an orientation-specific layout into content_layout, reads device
 * and theme settings, lets RatingChartController set up its views, binds the header views, and
 * then loads questions. Loading runs on logic.ioScope and posts one row per question to the UI
 * thread. Each row shows text or a Glide-loaded image; tapping the answer opens a web link, and
 * tapping the row opens the question sheet or the feedback dialog. Leaderboards and the SideMenu
 * go through logic.gamesClient, and nothing happens when that client is null.
 */
package app.achievement

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.dialog.FeedbackDialog
import app.dialog.QuestionSheetDialog
import app.dialog.SideMenu
import app.quiz.QuestionAttempt
import app.quiz.QuizQuestion
import app.quiz.ui2.ImageTouchFeedback
import app.quiz.ui2.TouchFeedbackListener
import app.ratings.RatingChartController
import app.util.AppDatabase
import app.util.AppSettings
import app.util.QuizServerClient
import app.util.AppUtils
import app.util.SettingsStore
import app.util.TypefaceCache
import com.bumptech.glide.Glide
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.R
import drarevik.WeeklyChallenge
import kotlinx.coroutines.launch

class QuestionListView(val logic: GameLogic, private var mDbHelper: AppDatabase, private var cfg: SettingsStore) {
    private var timestamp: Long = 1
    /**
     * Set from isTabletSize in loadSettings; when true, the container gets no padding and row text
     * keeps the layout size, except 18dp on big tablets.
     */
    private var padded = false
    private var typeface: Typeface? = null
    /**
     * Created lazily by createRow from logic.act and reused for every later row.
     */
    private var inflater: LayoutInflater? = null
    /**
     * The questions_container view, assigned in bindViews; reloadAsync and addRows dereference it
     * with !!, so bindViews must run before them.
     */
    private var container: LinearLayout? = null
    /**
     * Assigned in bindViews; bindInfoIcon does nothing if it runs before bindViews has set this.
     */
    var infoIcon: ImageView? = null
        private set
    /**
     * Chooses 12dp instead of 14dp row text on devices that are not tablet-sized.
     */
    private var smallText = false
    /**
     * Built once by showDialog with the sign-in state known at that moment; later calls reuse it
     * unchanged.
     */
    var dialog: SideMenu? = null
        private set
    var statsPanel: StatsPanel? = null
    /**
     * Pressed-state resource given to the answer-cell and hint touch listeners; loadSettings
     * switches it to the light gradient in the light theme.
     */
    private var backgroundRes: Int = R.drawable.stats_gradient_dark
    private val questionLoader: RatingChartController
    /**
     * Holds 5 until loadSettings replaces it with 5dp converted to pixels.
     */
    private var padding = 5

    fun start() {
        initialize()
    }


    /**
     * Reapplies colours, row listeners and background to an existing side menu; does nothing if
     * showDialog has not yet created one.
     */
    fun refreshDialog() {
        dialog?.applyTextColors()
        dialog?.setRowTouchListeners()
        dialog?.applyBackground()
    }


    /**
     * Opens the achievements screen through the games client; the !! throws if logic.gamesClient
     * is null.
     */
    fun closeOverlay() {
        val client = logic.gamesClient!!
        client.showAchievements()
    }

    /**
     * Multiplayer opens the score leaderboard, single player the leaderboard for score. A false
     * result triggers sign-in, and the same choice is retried on success; a null failure callback
     * means nothing happens if sign-in fails.
     */
    fun advance() {
        if (logic.gamesClient != null) {
            var ok = if (AppSettings.instance.isMultiplayer()) logic.gamesClient!!.showScoreLeaderboard()
            else logic.gamesClient!!.showLeaderboardForScore()
            if (!ok) {
                logic.gamesClient!!.ensureSignedIn({
                    if (AppSettings.instance.isMultiplayer()) logic.gamesClient!!.showScoreLeaderboard()
                    else logic.gamesClient!!.showLeaderboardForScore()
                }, null)
            }
        }
    }


    /**
     * Inflates one list row and styles it for the theme and screen size. It then fills it in one
     * of three layouts: image question, image revision or plain text.
     */
    private fun createRow(question: QuizQuestion): ConstraintLayout {
        if (inflater == null) inflater = LayoutInflater.from(logic.act)
        val row = inflater!!.inflate(R.layout.questionlist_item_2, null) as ConstraintLayout
        val questionView = row.findViewById(R.id.lblQuestion) as TextView
        val answerView = row.findViewById(R.id.lblAnswer) as TextView
        // Normal-state background of the answer cell, also given to its touch listener so the cell
        // returns to this colour after a press.
        val bgResId: Int
        if (AppSettings.instance.isLightTheme()) {
            questionView.setTextColor(Color.BLACK)
            answerView.setTextColor(Color.BLACK)
            bgResId = R.color.list_item_question_light
            answerView.setBackgroundResource(bgResId)
        } else {
            questionView.setTextColor(Color.WHITE)
            answerView.setTextColor(Color.WHITE)
            bgResId = R.color.list_item_question
            answerView.setBackgroundResource(bgResId)
        }
        questionView.text = question.getQuestion()
        answerView.text = question.getCorrectAnswer()
        // Text size cases: not tablet-sized gives 12dp on tiny phones and 14dp otherwise; a big
        // tablet gives 18dp; any other tablet keeps the layout's size.
        if (!padded) {
            if (smallText) {
                questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
                answerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
            } else {
                questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                answerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            }
        } else if (AppSettings.instance.isBigTablet()) {
            questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
            answerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
        }
        questionView.typeface = typeface
        answerView.typeface = typeface
        // Tapping only the answer cell opens the question's wiki or search link through the
        // companion object.
        answerView.setOnTouchListener(
            TouchFeedbackListener(
                { linkOpener.openWikiLink(logic.act, question) },
                bgResId, backgroundRes
            )
        )
        val imageAnswer = row.findViewById(R.id.imgAnswer) as ImageView
        val imageTitle = row.findViewById(R.id.imgTitle) as ImageView
        // Here the question text is an image path: the image fills the answer slot, and the title
        // image is collapsed to zero height.
        if (question.isImageQuestion()) {
            questionView.visibility = View.INVISIBLE
            answerView.visibility = View.VISIBLE
            imageAnswer.visibility = View.VISIBLE
            imageTitle.visibility = View.INVISIBLE
            (imageTitle.layoutParams as ConstraintLayout.LayoutParams).height = 0
            // The image URL is the media base followed by the question text, passed through
            // QuizServerClient.served.
            val url = QuizServerClient.served("https://media.example/" + question.getQuestion())
            // The activity is going away: the row is returned without loading the image or a touch handler
            if (logic.act.isDestroyed || logic.act.isFinishing) {
                return row
            }
            Glide.with(logic.act).load(url)
                .fitCenter()
                .placeholder(R.drawable.imageview_placeholder)
                .into(imageAnswer)
        } else if (question.isImageRevision()) {
            questionView.visibility = View.VISIBLE
            answerView.visibility = View.INVISIBLE
            imageAnswer.visibility = View.INVISIBLE
            imageTitle.visibility = View.VISIBLE
            (imageAnswer.layoutParams as ConstraintLayout.LayoutParams).height = 0
            val url = QuizServerClient.served("https://media.example/" + question.getCorrectAnswer())
            // Same early return as for image questions, checked before starting the title image
            // load.
            if (logic.act.isDestroyed || logic.act.isFinishing) {
                return row
            }
            Glide.with(logic.act).load(url)
                .centerCrop()
                .placeholder(R.drawable.imageview_placeholder)
                .into(imageTitle)
        } else {
            questionView.visibility = View.VISIBLE
            answerView.visibility = View.VISIBLE
            imageAnswer.visibility = View.INVISIBLE
            imageTitle.visibility = View.INVISIBLE
            (imageTitle.layoutParams as ConstraintLayout.LayoutParams).height = 0
            (imageAnswer.layoutParams as ConstraintLayout.LayoutParams).height = 0
        }
        // A tap elsewhere on the row goes to openItem, with the dark gradient as the row's touch
        // feedback resource.
        row.setOnTouchListener(
            TouchFeedbackListener(
                { openItem(question) },
                R.drawable.stats_gradient_dark, 0
            )
        )
        return row
    }

    /**
     * Replaces everything in content_layout with the landscape or portrait screen, sized
     * MATCH_PARENT (-1) both ways; bindViews later finds its views by id.
     */
    private fun inflateLayout() {
        val container = logic.act.findViewById<LinearLayout>(R.id.content_layout)
        container.removeAllViews()
        val inflater = LayoutInflater.from(logic.act)
        val view: View
        view = if (AppUtils.isLandscape(logic.act)) {
            inflater.inflate(R.layout.game_screen_2_landscape, null)
        } else {
            inflater.inflate(R.layout.game_screen_2_portrait, null)
        }
        container.addView(view, LinearLayout.LayoutParams(-1, -1))
    }

    /**
     * The signedIn value only matters on the first call, because an existing menu is kept. With
     * openAch false, the menu is created but not shown.
     */
    private fun showDialog(signedIn: Boolean, openAch: Boolean) {
        if (dialog == null) dialog = SideMenu(logic, signedIn, NoOpCallback)
        if (openAch) dialog?.show()
    }

    /**
     * Reads the recent questions on the calling coroutine's thread, then adds the rows on the UI
     * thread, since views may only be changed there.
     */
    private fun fetchQuestions() {
        val items = mDbHelper.recentQuestions(25)
        logic.act.runOnUiThread {
            addRows(items)
        }
    }

    /**
     * Old rows are removed at once on the caller's thread, before the new ones are loaded in the
     * background.
     */
    private fun reloadAsync() {
        container!!.removeAllViews()
        logic.ioScope.launch {
            fetchQuestions()
        }
    }

    /**
     * Net result: visible in offline mode, or when a daily challenge date is set and the weekly
     * challenge is active, and only when isEnglishOrGerman holds. Example: online, date set,
     * weekly challenge inactive gives GONE.
     */
    private fun updateHintVisibility() {
        val hint = logic.act.findViewById(R.id.game_prompt) as TextView
        var want = AppUtils.isNonEmpty(cfg.getDailyChallengeDate())
        want = if (logic.weeklyChallenge.isActive()) want else false
        want = if (AppUtils.isOfflineMode() && AppSettings.instance.isAnimationOn()) true else want
        want = if (AppUtils.isOfflineMode() && AppSettings.instance.isAutoAdvance()) true else want
        if (AppUtils.isOfflineMode()) want = true
        hint.visibility = if (AppSettings.instance.isEnglishOrGerman() && want) View.VISIBLE else View.GONE
    }

    /**
     * Until all fitted ratings are fetched, a tap opens the feedback dialog instead of the
     * sheet.
     */
    private fun openItem(question: QuizQuestion) {
        if (!cfg.areAllFittedRatingsFetched()) {
            FeedbackDialog.showFeedbackDialog(logic.act, question)
            return
        }
        // Taps within 300 ms of AppSettings.instance.startTimeMillis are ignored.
        if (System.currentTimeMillis() - AppSettings.instance.startTimeMillis < 300) return
        // The sheet receives only the question's cloud id under the key q_cloudID, the same key
        // showQuestion uses.
        val sheet = QuestionSheetDialog()
        val args = Bundle()
        args.putLong("q_cloudID", question.getCloudId())
        sheet.arguments = args
        sheet.show(
            logic.act.supportFragmentManager,
            QuestionSheetDialog.TAG,
        )
    }


    /**
     * Touching the info icon opens the side menu through showConfirm(true), with the two drawables
     * used as touch feedback states.
     */
    private fun bindInfoIcon() {
        infoIcon?.setOnTouchListener(
            ImageTouchFeedback(
                { showConfirm(true) },
                R.drawable.achievements_v,
                R.drawable.achievements_v_d
            )
        )
    }

    /**
     * On a Kindle Fire sign-in is skipped and the menu is built as signed out. Elsewhere the
     * sign-in result decides the signedIn flag. If gamesClient is null, the ?. call skips
     * everything and no menu appears.
     */
    fun showConfirm(openAch: Boolean) {
        if (AppUtils.isAmazonKindleFire()) {
            showDialog(false, openAch)
        } else {
            logic.gamesClient?.ensureSignedIn(
                { showDialog(true, openAch) },
                { showDialog(false, openAch) })
        }
    }

    /**
     * Hint visibility is recomputed after each added row; with an empty list it is never
     * recomputed, so the hint keeps the GONE that bindHint gave it.
     */
    private fun addRows(list: List<QuizQuestion>) {
        for (i in list.indices) {
            val row = createRow(list[i])
            container!!.addView(row)
            updateHintVisibility()
        }
    }

    /**
     * The hint uses prompt_dark in the light theme and list_item_question otherwise. Tapping it
     * shows the weekly challenge results. It starts GONE until updateHintVisibility runs.
     */
    fun bindHint() {
        val hint = logic.act.findViewById<TextView>(R.id.game_prompt)
        val bgRes = if (AppSettings.instance.isLightTheme()) R.color.prompt_dark else R.color.list_item_question
        if (AppSettings.instance.isLightTheme()) {
            hint.setBackgroundResource(bgRes)
        } else {
            hint.setBackgroundResource(bgRes)
        }
        hint.setOnTouchListener(
            TouchFeedbackListener(
                { WeeklyChallenge.showResults(logic) },
                bgRes,
                backgroundRes
            )
        )
        hint.visibility = View.GONE
    }

    /**
     * The order matters: the layout must exist before anything looks views up. loadSettings must
     * set padded, padding and typeface before bindViews and createRow read them. bindViews must
     * set container before reloadAsync uses it.
     */
    fun initialize() {
        inflateLayout()
        loadSettings()
        questionLoader.bindViews()
        questionLoader.resizeViews()
        questionLoader.checkDistributionEmpty()
        questionLoader.initTabs()
        questionLoader.reselectMode()
        bindViews()
        bindInfoIcon()
        questionLoader.showInfoLabels()
        questionLoader.initRatingLabels()
        reloadAsync()
        bindHint()
        questionLoader.updateRatingState()
    }

    /**
     * Caches device, theme and font values that later row creation reads on every row.
     */
    private fun loadSettings() {
        padding = AppUtils.dpToPixels(logic.act, 5)
        padded = AppSettings.instance.isTabletSize()
        smallText = AppSettings.instance.isTinyPhone()
        backgroundRes = if (AppSettings.instance.isLightTheme()) R.drawable.stats_gradient_light else R.drawable.stats_gradient_dark
        typeface = TypefaceCache.INSTANCE.getRobotoRegular(logic.act)
    }

    /**
     * Requires logic.gameScreen to be set, for bottomInset.
     */
    private fun bindViews() {
        val ratingPctView = logic.act.findViewById<TextView>(R.id.lblPercent)
        val modeLabel = logic.act.findViewById<TextView>(R.id.lblMode)
        val tipText = logic.act.findViewById<TextView>(R.id.lblTips)
        val prevBtn = logic.act.findViewById<View>(R.id.btnPrevious)
        val ratingBar = logic.act.findViewById<View>(R.id.rating_bar)
        infoIcon = logic.act.findViewById(R.id.btnInfo) as ImageView
        container = logic.act.findViewById(R.id.questions_container) as LinearLayout
        if (!padded) container!!.setPadding(padding, padding, padding, padding)
        val barParams = prevBtn.layoutParams as LinearLayout.LayoutParams
        // The previous button sits below the game screen's bottom inset; the !! throws if
        // logic.gameScreen is unset.
        barParams.topMargin = logic.gameScreen!!.bottomInset
        prevBtn.layoutParams = barParams
        val isLight = AppSettings.instance.isLightTheme()
        if (isLight) prevBtn.setBackgroundResource(R.color.game_header_banner_hidden_answer_b_)
        else prevBtn.setBackgroundResource(R.color.list_item_question)
        if (AppSettings.instance.isMultiplayer()) {
            modeLabel.text = logic.act.getString(R.string.winpercentage_)
            ratingPctView.text = AppSettings.instance.getStatText()
        } else {
            modeLabel.text = logic.act.getString(R.string.yourELo)
            ratingPctView.text = AppSettings.instance.formatRating(AppSettings.instance.getUserRating())
            // Ratings above QuestionAttempt.getHighRatingLimit() are shown at 26sp instead of
            // 32sp.
            if (AppSettings.instance.getUserRating() > QuestionAttempt.getHighRatingLimit()) ratingPctView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                26F
            )
            else ratingPctView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32F)
        }
        tipText.visibility = View.GONE
        infoIcon!!.visibility = View.VISIBLE
        val closeBg = if (isLight) R.color.game_header_banner_hidden_answer_b_ else R.color.list_item_question
        val dimmed = if (isLight) R.drawable.stats_gradient_light else R.color.stats_header_pressed
        // Tapping the previous button opens a leaderboard through advance.
        prevBtn.setOnTouchListener(
            TouchFeedbackListener(
                { advance() },
                closeBg,
                dimmed
            )
        )
        val tipParams = ratingBar.layoutParams as LinearLayout.LayoutParams
        // Landscape hides the previous button and pushes the rating bar down by 60dp plus
        // bottomInset instead.
        if (AppUtils.isLandscape(logic.act)) {
            prevBtn.visibility = View.GONE
            val h = AppUtils.dpToPixels(logic.act, 60)
            tipParams.topMargin = h + logic.gameScreen!!.bottomInset
        } else {
            prevBtn.visibility = View.VISIBLE
            tipParams.topMargin = AppUtils.dpToPixels(logic.act, 10)
        }
    }


    /**
     * Static helpers usable without an instance; createRow calls openWikiLink through this name.
     */
    companion object linkOpener {
        private var scale = 0.0
        /**
         * Does nothing when the link is empty. Any exception from starting the viewer, including
         * the null check on activity, is caught and printed, so a failed open never reaches the
         * caller.
         */
        fun openWikiLink(activity: Activity?, q: QuizQuestion) {
            val link = q.getWikiOrSearchUrl()
            AppUtils.logDebug("WIKI LINK $link")
            if (AppUtils.isNonEmpty(link)) {
                try {
                    activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        fun applyScale(value: Double) {
            scale = value
        }

        /**
         * Opens the question sheet for q, as openItem does for a row of the stats screen.
         */
        fun showQuestion(activity: Activity?, q: QuizQuestion) {
            if (System.currentTimeMillis() - AppSettings.instance.startTimeMillis < 300) return
            val sheet = QuestionSheetDialog()
            val args = Bundle()
            args.putLong("q_cloudID", q.getCloudId())
            sheet.arguments = args
            // Unlike openItem, this skips the fitted-ratings check. activity must be a non-null
            // FragmentActivity, otherwise the cast throws.
            sheet.show((activity as FragmentActivity).supportFragmentManager, QuestionSheetDialog.TAG)
        }

    }

    /**
     * Runs after the property initializers and is where the val questionLoader gets its only
     * value.
     */
    init {
        timestamp = cfg.getUserId()
        backgroundRes = R.drawable.stats_gradient_dark
        padding = 5
        questionLoader = RatingChartController(logic)
    }


}

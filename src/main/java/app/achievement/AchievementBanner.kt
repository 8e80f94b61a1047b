/*
 * Decides when to show an achievement banner between quiz questions, builds its text, and animates
 * it over the game layout. show() asks pickAchievement() for a type, which passes only after the
 * bonus-round, answers-since-creation, question-count and answer-interval gates. If a type is
 * chosen, show() hides the game row, reloads the question, borrows views from a ScoreViews built
 * once, and fills them in. It then fades the views in, and scheduleAnimation() later fades them
 * out, restores the row, clears achievementShowing and requests an interstitial. The companion
 * computes the progress percentage from database counts, which becomes part of the subtitle.
 */
package app.achievement

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog.UpgradeDialog
import app.quiz.QuestionFilter
import app.quiz.ui2.TouchFeedbackListener
import app.quiz.ui2.ViewFader
import app.scores.ScoreViews
import app.util.AdManager
import app.util.AppSettings
import app.util.AppUtils
import app.util.GameScheduler
import app.util.TypefaceCache
import com.selnevik.quiz.MGame.GameLogic
import com.selnevik.quiz.MGame.LevelProgressDialog
import com.selnevik.quiz.MGame.QuestionPreparer
import com.selnevik.quiz.R
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Relies on GameLogic for the activity, coroutine scopes, settings, database, game screen and ads
 * manager; most settings accesses use !! and throw when settings is null.
 */
class AchievementBanner(val logic: GameLogic) {

    var titleView: TextView? = null
        private set
    var subtitleView: TextView? = null
        private set
    var footerView: TextView? = null
        private set
    private var upgradeView: TextView? = null
    private var promoVisible = false
    /**
     * Captured once at construction, so playedSinceStart() counts answers given during this
     * object's life; e.g. created at 120 and now at 124 gives 4, below threshold 5, so no banner.
     */
    private val startPlayed = AppSettings.instance.answerCount
    private val threshold = 5
    var enabled: Boolean = false

    /**
     * Used both as every fade duration and as the postDelayed delay, so fades and scheduled steps
     * line up.
     */
    private val delayMs = 700
    /**
     * Time from show() until fade-out starts; scheduleAnimation() adds 1000 when the promo button
     * is visible.
     */
    private val longDelayMs = 2800L
    private var viewFactory: ScoreViews? = null

    /**
     * Sets the upgrade view to GONE first, so it only becomes visible through show()'s fade-in
     * when promoVisible is true; a touch opens the upgrade dialog.
     */
    fun attachTouchListener() {
        upgradeView?.visibility = View.GONE
        upgradeView?.setOnTouchListener(TouchFeedbackListener({ showInfoDialog() }, R.color.color_middlegrey, R.color.color_grey246))
    }

    fun showInfoDialog() {
        val dialog = UpgradeDialog()
        dialog.setOnDone { }
        dialog.isCancelable = true
        val fm = logic.activity.supportFragmentManager
        dialog.show(fm, UpgradeDialog.getDialogTag())
    }

    /**
     * Texts are built on ioScope because the subtitle reaches computePercent's database counts,
     * then assigned through defaultScope; the button label is set right away and can land before
     * the texts.
     */
    fun showAchievement(achievementType: AchievementType) {
        logic.ioScope.launch {
            val titleText = achievementTitle(achievementType)
            val subtitleText = achievementSubtitle(achievementType)
            val footerText = achievementFooter(achievementType)
            logic.defaultScope.launch {
                titleView?.text = titleText
                subtitleView?.text = subtitleText
                footerView?.text = footerText
            }
        }
        upgradeView?.text = getButtonLabel()
    }

    fun onHide() {
    }

    fun applyTypeface() {
        titleView?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
        subtitleView?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
        footerView?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
        upgradeView?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(logic.activity)
    }

    fun applyTextColors() {
        if (AppSettings.instance.isLightTheme) {
            titleView?.setTextColor(Color.BLACK)
            subtitleView?.setTextColor(Color.BLACK)
            footerView?.setTextColor(Color.BLACK)
        } else {
            titleView?.setTextColor(Color.WHITE)
            subtitleView?.setTextColor(Color.WHITE)
            footerView?.setTextColor(Color.WHITE)
        }
    }

    /**
     * AchievementType has one constant, so every call takes the played-count branch.
     */
    fun achievementTitle(type: AchievementType): String {
        return when (type) {
            AchievementType.xQuestionsPlayed -> this.getPlayedText()
            else -> ""
        }
    }

    fun achievementSubtitle(type: AchievementType): String {
        return when {
            type != AchievementType.xQuestionsPlayed -> ""
            // The percentage line is left empty whenever LevelProgressDialog.answerCeiling is 1000.
            LevelProgressDialog.answerCeiling != 1000 -> this.getPercentText()
            else -> ""
        }
    }

    fun achievementFooter(type: AchievementType): String {
        return if (type == AchievementType.xQuestionsPlayed) this.getFooterText() else ""
    }

    fun playedSinceStart(): Int {
        return AppSettings.instance.answerCount - this.startPlayed
    }

    /**
     * Needs at least 75 answers and no bonus round, then shows the promo only when
     * AppUtils.randomInRange(0, 5) returns 1.
     */
    fun shouldShowPromo(): Boolean {
        return when {
            AppSettings.instance.isBonusRound -> false
            AppSettings.instance.answerCount < 75 -> false
            AppUtils.randomInRange(0, 5) == 1 -> true
            else -> false
        }
    }

    /**
     * Checks whether the count nrPlayed answers from now hits the interval; e.g. answerCount 48,
     * interval 25, nrPlayed 2 gives 50 % 25 == 0, true.
     */
    fun isDueAfter(nrPlayed: Int): Boolean {
        return (AppSettings.instance.answerCount + nrPlayed) % getInterval() == 0
    }

    /**
     * Interval is 25 answers until questionCount reaches 60, then 50; the threshold uses
     * questionCount while the modulo callers use answerCount.
     */
    fun getInterval(): Int {
        var interval = 25
        if (AppSettings.instance.questionCount >= 60) {
            interval = 50
        }
        return interval
    }

    // Answer count at which the last achievement was offered, so it is not offered twice
    private var lastPlayedMark = 0

    /**
     * Records the mark as a side effect, so a second call at the same count returns false; e.g. at
     * 50 answers with interval 25 the first call is true and a repeat is false.
     */
    private fun isQuestionDue(): Boolean {
        AppUtils.logDebug("hahhah Consts.number_played_bystatus " + AppSettings.instance.answerCount)

        if (AppSettings.instance.answerCount == lastPlayedMark) {
            return false
        }

        if ((AppSettings.instance.answerCount) % getInterval() == 0) {
            lastPlayedMark = AppSettings.instance.answerCount
            return true
        }
        return false
    }

    /**
     * The debug offline path fires on every third answer and skips all later gates, including
     * lastPlayedMark. Otherwise the gates run in order, and isQuestionDue() is reached, and can
     * update its mark, only when the earlier ones pass.
     */
    fun pickAchievement(): AchievementType? {
        if (AppUtils.isOfflineMode && GameScheduler.isDebugPerfect()) {
            if (AppSettings.instance.answerCount > 0 && AppSettings.instance.answerCount % 3 == 0) {
                return AchievementType.xQuestionsPlayed
            }
        }
        if (AppSettings.instance.isBonusRound && !AppSettings.instance.isReviewMode) {
            return null
        }
        if (this.playedSinceStart() < this.threshold) {
            return null
        }
        if (AppSettings.instance.questionCount < AdManager.getClickThreshold()) {
            return null
        }
        val candidates = ArrayList<AchievementType>()
        if (this.isQuestionDue()) {
            candidates.add(AchievementType.xQuestionsPlayed)
        }
        if (candidates.size == 0) {
            return null
        }
        if (candidates.size == 1) {
            return candidates[0]
        }
        // A random entry is picked only when more than one candidate was collected.
        val idx = AppUtils.randomInRange(0, candidates.size - 1)
        return candidates[idx]
    }

    /**
     * Empty when the ceiling is not 1000 and there is at most one player; otherwise German puts
     * the number first ("2. " plus label) and other languages put it after the label.
     */
    fun getFooterText(): String {
        return if (LevelProgressDialog.answerCeiling != 1000 && AppSettings.instance.playerCount <= 1) {
            ""
        } else {
            if (AppSettings.instance.isGerman) {
                "" + AppSettings.instance.playerCount + ". " + logic.activity.getString(R.string.msg_player)
            } else {
                logic.activity.getString(R.string.msg_player) + " " + AppSettings.instance.playerCount
            }
        }
    }

    /**
     * Defaults to the remove-ads label and switches to Upgrade when adCounter is 0 or more than 30
     * minutes have passed since the last ad.
     */
    fun getButtonLabel(): String {
        var label = logic.activity.getString(R.string.RemoveAds)
        if (logic.settings!!.adCounter == 0) {
            label = logic.activity.getString(R.string.Upgrade)
        }
        if (logic.settings!!.minutesSinceAd > 30) {
            label = logic.activity.getString(R.string.Upgrade)
        }
        return label
    }

    /**
     * formatPercent returns either an empty string or one with a leading space, so at zero
     * progress this text ends in the single space added here.
     */
    fun getPercentText(): String {
        return logic.activity.getString(R.string.ad_achievement_questions_answered) + " " + formatPercent(logic, 1)
    }

    fun getPlayedText(): String {
        return AppSettings.instance.answerCount.toString() + " " + logic.activity.getString(R.string.ad_achievement_xxxquestions)
    }

    /**
     * Returns false with no side effects when nothing is picked. Otherwise it sets
     * achievementShowing before posting work on the main looper.
     */
    fun show(): Boolean {
        val achievementType = pickAchievement() ?: return false

        achievementShowing = true

        logic.gameScreen?.hideGameRow(delayMs)

        val dataShowDelay = delayMs.toLong()
        val handler = android.os.Handler(Looper.getMainLooper())
        // The question reload and the banner fade-in are both posted delayMs after this point,
        // once the game row has faded out.
        handler.postDelayed({ logic.showQuestion(0, false) }, dataShowDelay)

        // ScoreViews is created once and reused, and its views are re-read on every show.
        if (viewFactory == null) {
            viewFactory = ScoreViews(logic.activity, logic.gameScreen?.gameLayout)
        }
        titleView = viewFactory!!.largeNumberView
        subtitleView = viewFactory!!.mediumNumberView
        footerView = viewFactory!!.smallNumberView
        upgradeView = viewFactory!!.titleView

        // Order matters: the touch listener hides the upgrade view, and promoVisible must be
        // decided before the posted fade-in reads it.
        applyTextColors()
        showAchievement(achievementType)
        applyTypeface()
        attachTouchListener()
        promoVisible = this.shouldShowPromo()
        handler.postDelayed({
            ViewFader.INSTANCE.showWithFadeIn(titleView, delayMs)
            ViewFader.INSTANCE.showWithFadeIn(subtitleView, delayMs)
            ViewFader.INSTANCE.showWithFadeIn(footerView, delayMs)
            if (promoVisible) {
                ViewFader.INSTANCE.showWithFadeIn(upgradeView, delayMs)
            }
        }, delayMs.toLong())

        scheduleAnimation(handler)
        return true
    }

    /**
     * Fade-out starts 2800 ms after show(), or 3800 ms with the promo. The row returns and
     * achievementShowing clears delayMs later, at 3500 or 4500 ms. The interstitial request runs
     * when the fade-out starts.
     */
    fun scheduleAnimation(handler: Handler) {
        var total = longDelayMs
        if (promoVisible) {
            total += 1000
        }

        handler.postDelayed({
            ViewFader.INSTANCE.hideWithFadeOut(titleView, delayMs)
            ViewFader.INSTANCE.hideWithFadeOut(subtitleView, delayMs)
            ViewFader.INSTANCE.hideWithFadeOut(footerView, delayMs)
            // A hidden upgrade view is only forced to GONE, with no fade.
            if (upgradeView?.visibility == View.VISIBLE) {
                ViewFader.INSTANCE.hideWithFadeOut(upgradeView, delayMs)
            } else {
                upgradeView?.visibility = View.GONE
            }
            handler.postDelayed({
                logic.gameScreen?.showGameRow(delayMs)
                achievementShowing = false
            }, delayMs.toLong())

            logic.activity.runOnUiThread { refreshHost() }
        }, total)
    }

    fun refreshHost() {
        logic.adsManager?.showInterstitial()
    }

    fun isShowing(): Boolean {
        return this.achievementShowing
    }

    private var achievementShowing = false

    enum class AchievementType {
        xQuestionsPlayed
    }

    companion object {
        private var overridePercent = 0
        private var overrideCount = 0

        /**
         * In the fixed-level branch, endpoint 100, questionCount 80 and answerCount 60 give
         * remaining 20, goal 80 and 75.0. That branch returns unrounded and ignores precision.
         */
        fun computePercent(logic: GameLogic, precision: Int): Double {

            // If fixed level is set, and target is not yet reached return progress towards target
            if (logic.settings!!.fixedLevelEndpointSetNew && logic.settings!!.fixedLevelEndpoint > AppSettings.instance.questionCount) {
                val remaining = logic.settings!!.fixedLevelEndpoint - AppSettings.instance.questionCount
                val totalGoal = remaining + AppSettings.instance.answerCount
                return AppSettings.instance.answerCount / totalGoal.toDouble() * 100.0
            }

            val exclude: QuestionPreparer.SpecFilter
            val maxLevel = logic.questionController!!.computeCeiling()
            val ratingFilter = logic.questionController!!.chooseRatingFilter()
            // Timer mode passes SOME as the exclusion filter when counting "new" questions;
            // otherwise NONE.
            exclude = if (AppSettings.instance.isTimerEnabled) {
                QuestionPreparer.SpecFilter.SOME
            } else {
                QuestionPreparer.SpecFilter.NONE
            }

            val nrRemainingQuestions =
                logic.database!!.countForStatus("new", exclude, QuestionFilter.ExclusionMode.ForCountQuery, maxLevel, ratingFilter)

            val nrPlayedQuestions = logic.database!!.countDoneQuestions()
            // A total of zero or less returns 0.0, which also avoids dividing by zero.
            val total = nrRemainingQuestions + nrPlayedQuestions
            if (total <= 0) {
                return 0.0
            }
            // The goal is capped at LevelProgressDialog.answerCeiling, so progress counts towards
            // whichever is smaller.
            val goal = if (total > LevelProgressDialog.answerCeiling) {
                LevelProgressDialog.answerCeiling
            } else {
                total
            }

            // For example, 1500 remaining plus 300 played caps the goal at the ceiling; with a
            // ceiling of 1000 that gives 30.0.
            val diff = nrPlayedQuestions * 1.0
            val result = diff / goal * 100.0

            // Never report more than 99.9 %
            if (nrPlayedQuestions > goal) {
                return 99.9
            }
            AppUtils.logDebug("nlmd nrRemainingQuestions $nrRemainingQuestions")
            AppUtils.logDebug("nlmd nrPlayedQuestions $nrPlayedQuestions")
            AppUtils.logDebug("nlmd number_played_bystatus " + AppSettings.instance.answerCount)
            AppUtils.logDebug("nlmd total $goal")
            AppUtils.logDebug("nlmd percent $result")

            // Both overrides are reset to 0 on every computation.
            applyPercentOverride(0)
            applyCountOverride(0)
            if (result < 0) {
                return AppUtils.roundToPlaces(0.0, precision)
            } else {
                return AppUtils.roundToPlaces(result, precision)
            }
        }

        /**
         * Always computes with one decimal place, whatever precision is passed. Zero gives "",
         * below 0.1 gives two decimals, below 5 gives one decimal, and otherwise either a rounded
         * integer or a locale-formatted number is returned.
         */
        fun formatPercent(logic: GameLogic, precision: Int): String {
            var percent = computePercent(logic, 1)
            if (percent == 0.0) {
                return ""
            }
            if (percent < 0.1) {
                val roundedPercent = AppUtils.roundToPlaces(percent, 2)
                AppUtils.logDebug("jjj percent < 0.5: $roundedPercent")
                return " " + String.format(Locale.getDefault(), "%.2f", roundedPercent) + " %"
            }

            if (percent < 5.0) {
                return " " + String.format(Locale.getDefault(), "%.1f", AppUtils.roundToPlaces(percent, 1)) + " %"
            }

            if (percent > 99.9) {
                percent = 99.9
            }

            return if (precision == 0) {
                " " + percent.roundToInt() + " %"
            } else {
                val rounded = AppUtils.roundToPlaces(percent, precision)
                " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(rounded) + " %"
            }
        }

        /**
         * Stores the value in companion state shared by all instances; computePercent resets it to
         * 0.
         */
        fun applyPercentOverride(percent: Int) {
            overridePercent = percent
        }

        fun applyCountOverride(count: Int) {
            overrideCount = count
        }
    }
}

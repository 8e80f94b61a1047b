/*
 * Displays a player's preliminary weekly challenge score over a transparent window: correct count,
 * elapsed time and, once available, rank among all players. onCreate binds the views, reads the
 * score from intent extras, colours the views for the current theme and fills in the summary
 * before the rank lookup starts. Rank and player count come from AppConfig for the last challenge
 * date. While the rank is below 1, the lookup is reposted every 500 ms on a main-thread Handler,
 * and onDestroy clears that Handler so polling stops with the activity.
 */
package com.selnevik.quiz.UI

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selnevik.quiz.Helpers.Logger
import com.selnevik.quiz.R

import storage.AppConfig
import storage.AppSettings

import compat.ColorUtils

import java.util.concurrent.TimeUnit

class WeeklyChallengePrelimResults : Activity() {

    private var store: AppConfig? = null

    private var headerText: TextView? = null

    private var rankHeader: TextView? = null

    /**
     * True whenever the twentyQuestions extra is present, whatever its value; showSummary then
     * hides the rank section.
     */
    private var twentyQuestions = false

    private var totalMillis = 0L
    private var countSuccess = 0
    private var totalQuestions = 0
    private var percentCorrect = 0
    /**
     * Stays -1 until loadRank reads the store; rank and player count are then replaced on every
     * poll.
     */
    private var playersCount = -1
    private var rank = -1

    /**
     * Bound to the main looper, so retried loadRank calls touch the views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var mainLayout: View? = null
    private var timeHeader: TextView? = null
    private var correctHeader: TextView? = null
    private var correctOutOf: TextView? = null
    private var timeText: TextView? = null
    private var rankText: TextView? = null
    private var finalResultsInfo: TextView? = null


    /**
     * Only called from loadRank, after the rank is at least 1.
     */
    private fun showRankText() {
        var t = "" + rank
        // Teens take th: rank 11 has 11 % 10 == 1 but 11 % 100 == 11, so it falls through to th,
        // while 21 gets st and 112 gets th.
        if (rank % 10 == 1 && rank % 100 != 11) {
            if (Logger.isEnglish()) t += "st"
        } else if (rank % 10 == 2 && rank % 100 != 12) {
            if (Logger.isEnglish()) t += "nd"
        } else if (rank % 10 == 3 && rank % 100 != 13) {
            if (Logger.isEnglish()) t += "rd"
        } else if (Logger.isEnglish()) {
            t += "th"
        }

        // Other locales get no suffix but a trailing period, so rank 3 reads "3.".
        if (!Logger.isEnglish()) {
            t += "."
        }
        t += " " + getString(R.string.OutOf) + " " + playersCount + " " + getString(R.string.OutOfPlayers)

        // Rank as a share of players, truncated: rank 3 of 40 gives 100 * 0.075 = 7.5, shown as 7.
        // A player count of 0 makes the double division infinite, which toInt turns into
        // Int.MAX_VALUE, so the line is skipped.
        val percentTop =
            (100.toDouble() * (rank.toDouble() * 1.toDouble() / playersCount.toDouble())).toInt()
        // Only the upper half gets the extra line; rank 20 of 40 gives 50 and shows none.
        if (percentTop < 50) {
            t += "\n(" + getString(R.string.TopPercent) + " " + percentTop + "%)"
        }

        rankText!!.text = t

        if (rank == 0) {
            rankText!!.visibility = View.GONE
        }
    }

    private fun readIntentExtras() {
        val i = intent
        if (i.hasExtra("rTotalMillis")) {
            totalMillis = i.getLongExtra("rTotalMillis", 0)

            Logger.logDebug("hasExtra r.rTotalMillis $totalMillis")
        }
        if (i.hasExtra("rCountSuccess")) {

            Logger.logDebug("HAS EXTRA rCountSuccess")

            countSuccess = i.getIntExtra("rCountSuccess", 0)
        }
        if (i.hasExtra("rPercentCorrect")) {
            percentCorrect = i.getIntExtra("rPercentCorrect", 0)
        }
        if (i.hasExtra("rTotalQuestions")) {
            totalQuestions = i.getIntExtra("rTotalQuestions", 0)
        }
        if (i.hasExtra("forfeited")) {
            i.getBooleanExtra("forfeited", false)
        }

        if (i.hasExtra("twentyQuestions")) {
            twentyQuestions = true

        }

    }

    /**
     * Builds minutes, whole seconds and a tenths digit. For example, 83456 ms gives 1 minute, 23
     * seconds and 456 ms left over, shown as 1, 23 and tenths digit 4. Parts equal to 0 are left
     * out, and the fraction only appears when the whole seconds are nonzero. So 60050 ms shows
     * only the minutes, and anything under one second gives an empty string.
     */
    private fun formatDuration(totalMillis: Long): String {
        var s = ""

        val min = TimeUnit.MILLISECONDS.toMinutes(totalMillis)

        if (min != 0L) s += min.toString() + " " + getString(R.string.MinutesShort) + " "
        val seconds = TimeUnit.MILLISECONDS.toSeconds(totalMillis) - TimeUnit.MINUTES.toSeconds(min)

        if (seconds != 0L) {
            s += seconds

            // Remaining milliseconds below the full second
            val secs = totalMillis - TimeUnit.MINUTES.toMillis(min) - TimeUnit.SECONDS.toMillis(seconds)
            if (secs > 0) {
                var first = "0"
                // Padding to three digits makes the first character the tenths digit: a remainder
                // of 45 ms becomes "045", so 5045 ms shows as 5.0 rather than 5.4.
                val secs2 = secs.toString().padStart(3, '0')
                if (secs2.isNotEmpty()) {
                    first = secs2.substring(0, 1)
                }
                // German and French get a decimal comma; every other locale gets a point.
                s += (if (Logger.isGerman() || Logger.isFrench()) {
                    ","
                } else {
                    "."
                }) + first + " " + getString(R.string.SecondsShort)
            }

        }
        return s
    }

    private fun loadRank() {
        var d = store!!.getLastChallengeDate()

        // An invalid stored date is replaced by a fixed fallback string before both lookups.
        if (!Logger.isValidDate(d)) d = "2017-04-30"

        rank = store!!.getRank(d)
        playersCount = store!!.getPlayersCount(d)

        // Rank not available yet: try again shortly
        if (rank < 1) {
            // There is no retry limit; polling continues until the store reports a rank of 1 or
            // more, or until onDestroy clears the handler.
            scheduleRetry()
        } else {
            showRankText()
        }
    }

    private fun scheduleRetry() {
        handler.postDelayed({ loadRank() }, 500)
    }

    private fun showSummary() {
        // With extras 7, 10 and 70 this reads "7 <OutOf> 10 (70%)"; the percentage comes from its
        // own extra, not from the two counts.
        val correct = countSuccess.toString() + " " + getString(R.string.OutOf) + " " + totalQuestions + " (" + percentCorrect + "%)"
        correctOutOf!!.text = correct

        val time = formatDuration(totalMillis)
        timeText!!.text = time
        if (twentyQuestions) {
            headerText!!.text = getString(R.string.TwentyQuestions)
            // When twentyQuestions is set, the rank text, its header and the final-results note
            // are all hidden.
            rankText!!.visibility = View.GONE
            finalResultsInfo!!.visibility = View.GONE
            rankHeader!!.visibility = View.GONE

            val params = finalResultsInfo!!.layoutParams as LinearLayout.LayoutParams
            // The layout params object is changed in place, so requestLayout is needed for the new
            // margin to take effect.
            params.bottomMargin = 0

            finalResultsInfo!!.requestLayout()

        }


    }

    private fun applyTextSizes() {


        if (Logger.isLargeScreen(this)) {

            headerText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)


            correctOutOf!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            timeText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            rankText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            finalResultsInfo!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

        }


    }


    fun bindViews() {
        headerText = findViewById<View>(R.id.txtHeader) as TextView

        correctOutOf = findViewById<View>(R.id.txtCorrectOutOf) as TextView
        timeText = findViewById<View>(R.id.txtTime) as TextView
        rankText = findViewById<View>(R.id.txtRank) as TextView
        rankHeader = findViewById<View>(R.id.txtRankHeader) as TextView
        finalResultsInfo = findViewById<View>(R.id.txtFinalResultsInfo) as TextView

        timeHeader = findViewById<View>(R.id.txtTimeHeader) as TextView
        correctHeader = findViewById<View>(R.id.txtCorrectHeader) as TextView
        mainLayout = findViewById<View>(R.id.mainll1) as View

        // Cleared so that nothing shows until loadRank produces a rank.
        rankText!!.text = ""

        rankHeader?.text = getString(R.string.PreliminaryRank)

    }

    fun applyThemeColors() {
        var color = ColorUtils.getColor(this, R.color.GhostWhite)
        // The dark-theme colour is the default and the light theme overrides it; the background
        // below follows the same pattern.
        if (AppSettings.isLightTheme()) {
            color = ColorUtils.getColor(this, R.color.lt_text_question)
        }
        headerText?.setTextColor(color)
        correctOutOf?.setTextColor(color)
        timeText?.setTextColor(color)
        rankText?.setTextColor(color)
        rankHeader?.setTextColor(color)
        finalResultsInfo?.setTextColor(color)
        correctHeader?.setTextColor(color)
        timeHeader?.setTextColor(color)

        mainLayout?.setBackgroundResource(R.drawable.gradient_weekly_challenge)
        if (AppSettings.isLightTheme()) {
            mainLayout?.setBackgroundResource(R.drawable.lt_gradient_weekly_challenge)
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.setBackgroundDrawableResource(android.R.color.transparent)

        store = AppConfig(this)

        setContentView(R.layout.weekly_challenge_prelim_results)
        // Views are bound before the extras are read. applyThemeColors and showSummary both need
        // the bound views, and showSummary also needs the extras.
        bindViews()
        readIntentExtras()
        applyThemeColors()
        showSummary()

        resetState()

        // The rank lookup starts after the summary, so score and time are visible while the rank
        // may still be polling.
        loadRank()

        applyTextSizes()


    }

    fun resetState() {
    }

    public override fun onPause() {
        super.onPause()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onResume() {
        super.onResume()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onDestroy() {
        // Drops pending retry posts so that loadRank does not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Replaces the view that applyThemeColors gives a background; the current background does not
     * change until that method runs again.
     */
    fun setMainll1(mainLayout: View?) {
        this.mainLayout = mainLayout
    }


}

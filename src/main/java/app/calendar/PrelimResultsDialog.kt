/*
 * Shows a weekly challenge results popup at most once per calendar day, with the score, the
 * elapsed time and a rank read from SettingsStore. onCreate checks and records the per-day shown
 * flag. onCreateView binds the views, reads the argument bundle, applies colors, fills in the
 * stats and starts loading the rank. While the rank is not yet available, loadRank retries every
 * 500 ms on the main thread for as long as isAlive holds. AppSettings.isPendingSync is set to true
 * when the view is built and cleared in onDismiss, which then runs the optional dismiss callback.
 */
package app.calendar

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.util.AppSettings
import app.util.AppUtils
import app.util.SettingsStore
import com.selnevik.quiz.R
import drarevik.WeeklyChallenge
import java.util.Calendar
import java.util.concurrent.TimeUnit

class PrelimResultsDialog : DialogFragment() {

    companion object {
        private var TAG = "WeeklyChallPrelimResults"

        fun tag(): String = TAG
    }

    /**
     * Created in onCreate. loadRank dereferences it with !!, so it must be set before onCreateView
     * runs.
     */
    private var repository: SettingsStore? = null
    private var titleText: TextView? = null
    private var scoreText: TextView? = null
    private var timeText: TextView? = null
    private var rankText: TextView? = null
    private var footerText: TextView? = null
    private var detailsText: TextView? = null
    private var rootView: View? = null
    private var subtitleText: TextView? = null
    private var hintText: TextView? = null

    /**
     * These fields are filled by readArguments. A key that is missing leaves the zero or false
     * default in place.
     */
    private var totalMillis: Long = 0
    private var countSuccess: Int = 0
    private var totalQuestions: Int = 0
    private var percentCorrect: Int = 0
    private var forfeited: Boolean = false
    private var twentyQuestions = false

    private var dismissCallback: (() -> Unit)? = null

    /**
     * Stays at -1 until loadRank reads the store. Any value below 1 is treated as not yet
     * available and schedules another try.
     */
    private var rank = -1
    private var totalPlayers = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = context?.let { SettingsStore(it) }
        val dateStr = WeeklyChallenge.formatDate(Calendar.getInstance())
        AppUtils.logDebug("ssss weeklyChallengeDate $dateStr")
        // The check only runs on a fresh creation. A recreated dialog has savedInstanceState set
        // and stays open even though the flag is already stored. Otherwise today's date is marked,
        // so a later instance on the same day dismisses itself.
        if (savedInstanceState == null && repository?.isResultsPopupShown(dateStr) == true) {
            dismiss()
            return
        }
        repository?.setResultsPopupShown(dateStr)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.dialog_prelim_results, container, false)
        // bindViews must run first, because every later step dereferences the view fields, most of
        // them with !!.
        bindViews(v)
        readArguments()

        applyColors()
        bindStats()
        loadRank()

        applyTextSizes()

        // Stays true until onDismiss sets it back to false.
        AppSettings.instance.isPendingSync = true

        return v
    }

    private fun loadRank() {
        var date = repository!!.getDailyChallengeDate()
        // Fall back to a fixed date when the stored challenge date is not valid
        if (!AppUtils.isValidDate(date)) {
            date = "2017-04-30"
        }
        rank = repository!!.getRank(date)
        totalPlayers = repository!!.getNrPlayers(date)

        // A rank below 1 re-runs loadRank after 500 ms. This repeats until the store returns a
        // positive rank or the fragment stops being alive.
        if (rank < 1) {
            scheduleRetry()
        } else {
            showRank()
        }
    }

    private fun retryIfAttached() {
        // The delayed post can fire after the dialog is dismissed or its view is gone. This check
        // ends the retry chain in that case.
        if (this.isAlive()) {
            loadRank()
        }
    }

    private fun scheduleRetry() {
        Handler(Looper.getMainLooper()).postDelayed({ retryIfAttached() }, 500)
    }

    private fun showRank() {
        val rankStr = StringBuilder(rank.toString())
        // 11 to 13 modulo 100 force the "th" branch. For example, 112 gives "112th", 21 gives
        // "21st" and 102 gives "102nd". Suffixes are added only for English locales.
        when (if (rank % 100 in 11..13) 0 else rank % 10) {
            1 -> {
                if (AppUtils.isEnglishLocale()) {
                    rankStr.append("st")
                }
            }

            2 -> {
                if (AppUtils.isEnglishLocale()) {
                    rankStr.append("nd")
                }
            }

            3 -> {
                if (AppUtils.isEnglishLocale()) {
                    rankStr.append("rd")
                }
            }

            else -> {
                if (AppUtils.isEnglishLocale()) {
                    rankStr.append("th")
                }
            }
        }
        // Other locales mark the ordinal with a trailing dot
        if (!AppUtils.isEnglishLocale()) {
            rankStr.append(".")
        }
        rankStr.append(" ")
        rankStr.append(getString(R.string.string_out_of))
        rankStr.append(" ")
        rankStr.append(totalPlayers)
        rankStr.append(" ")
        rankStr.append(getString(R.string.string_places))

        // The value is truncated toward zero. For example, rank 3 of 40 gives 7.5, shown as "(top
        // 7%)" on a second line. Rank 30 of 40 gives 75, so no line is added.
        val percentile = (100 * (1.0 * rank / totalPlayers)).toInt()
        if (percentile < 50) {
            rankStr.append("\n")
            rankStr.append("(")
            rankStr.append(getString(R.string.string_top))
            rankStr.append(" ")
            rankStr.append(percentile)
            rankStr.append("%)")
        }

        rankText!!.text = rankStr.toString()
        if (rank == 0) {
            rankText!!.visibility = View.GONE
        }
    }

    private fun readArguments() {
        // Without a bundle, all stats keep their defaults.
        if (arguments == null) {
            return
        }
        val args = requireArguments()

        if (args.containsKey("rTotalMillis")) {
            totalMillis = args.getLong("rTotalMillis")
        }
        if (args.containsKey("rCountSuccess")) {
            countSuccess = args.getInt("rCountSuccess")
        }
        if (args.containsKey("rPercentCorrect")) {
            percentCorrect = args.getInt("rPercentCorrect")
        }
        if (args.containsKey("rTotalQuestions")) {
            totalQuestions = args.getInt("rTotalQuestions")
        }
        if (args.containsKey("forfeited")) {
            forfeited = args.getBoolean("forfeited")
        }
        // Only the presence of the key is checked; its value is never read.
        if (args.containsKey("twentyQuestions")) {
            twentyQuestions = true
        }
    }

    private fun bindStats() {
        // For example, 7 correct of 10 at 70 gives "7 out of 10 (70%)" with the localized "out of"
        // string.
        var s = "$countSuccess "
        s += "${getString(R.string.string_out_of)} ${totalQuestions}"
        s += " ($percentCorrect%)"
        scoreText!!.text = s
        val timeStr = formatDuration(totalMillis)
        timeText!!.text = timeStr

        // This mode replaces the title and hides the rank, the details and the footer. A later
        // showRank still sets the rank text, but the view stays GONE.
        if (twentyQuestions) {
            titleText!!.text = getString(R.string.string_well)
            rankText!!.visibility = View.GONE
            detailsText!!.visibility = View.GONE
            footerText!!.visibility = View.GONE
            // The cast requires the details view's parent to be a LinearLayout.
            val params = detailsText!!.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = 0
            detailsText!!.requestLayout()
        }
    }

    /**
     * Example: 83456 ms gives minutes 1, seconds 23 and a remainder of 456. The remainder's first
     * digit is kept, so the result is "1 minutes 23.4 seconds" with localized words. A 5000 ms
     * input gives "5 seconds", while 60000 ms gives "1 minutes " with no seconds part. Anything
     * under one second returns an empty string.
     */
    private fun formatDuration(millis: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val toSeconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        var fullDuration = ""
        if (minutes != 0L) {
            fullDuration += "$minutes "
            fullDuration += "${getString(R.string.string_minutes)} "
        }
        val seconds = toSeconds - TimeUnit.MINUTES.toSeconds(minutes)
        if (seconds != 0L) {
            fullDuration += "$seconds"

            val seconds2 = millis - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds)
            if (seconds2 > 0) {
                // Pad the millisecond remainder so its first digit is the tenths
                var secondsStr = seconds2.toString().padStart(3, '0')
                if (secondsStr.isNotEmpty()) {
                    secondsStr = secondsStr.substring(0, 1)
                } else {
                    secondsStr = "0"
                }
                // A comma is used for decimal-comma locales and Spanish, otherwise a dot.
                fullDuration += if (AppUtils.isDecimalCommaLocale() || AppUtils.isSpanishLocale())
                    ","
                else
                    "."
                fullDuration += "$secondsStr "
                fullDuration += getString(R.string.string_seconds)
            } else {
                fullDuration += " ${getString(R.string.string_seconds)}"
            }
        }
        return fullDuration
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing after state is saved would commit a fragment transaction too late. In that case
        // the dialog is silently not shown.
        if (!manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        AppSettings.instance.isPendingSync = false
        // The sync flag is cleared and the callback runs before the base class finishes dismissal.
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    fun isAlive(): Boolean {
        // All five conditions must hold, so a dialog that is detached, being removed or has no
        // view counts as not alive.
        return !isRemoving && activity != null && !isDetached && isAdded && view != null
    }

    fun bindViews(view: View) {
        titleText = view.findViewById<View>(R.id.title) as TextView
        scoreText = view.findViewById<View>(R.id.score) as TextView
        timeText = view.findViewById<View>(R.id.time) as TextView
        rankText = view.findViewById<View>(R.id.rank) as TextView
        footerText = view.findViewById<View>(R.id.footer) as TextView
        detailsText = view.findViewById<View>(R.id.details) as TextView
        hintText = view.findViewById<View>(R.id.hint) as TextView
        subtitleText = view.findViewById<View>(R.id.subtitle) as TextView
        rootView = view.findViewById<View>(R.id.root) as View
        // The rank starts blank and is filled only once showRank runs.
        rankText!!.text = ""
        footerText?.text = getString(R.string.string_tap_to_close)
    }

    fun setDismissCallback(callback: (() -> Unit)) {
        dismissCallback = callback
    }

    fun applyColors() {
        // The dark-theme text color and background are set first. The light theme then overrides
        // both.
        var textColor = ContextCompat.getColor(requireContext(), R.color.text_color_white)

        val s = AppSettings.instance
        if (s.isLightTheme()) {
            textColor = ContextCompat.getColor(requireContext(), R.color.text_color)
        }
        titleText?.setTextColor(textColor)
        scoreText?.setTextColor(textColor)
        timeText?.setTextColor(textColor)
        rankText?.setTextColor(textColor)
        footerText?.setTextColor(textColor)
        detailsText?.setTextColor(textColor)
        subtitleText?.setTextColor(textColor)
        hintText?.setTextColor(textColor)
        rootView?.setBackgroundResource(R.drawable.bg_rounded_corners_dialog)

        if (s.isLightTheme()) {
            rootView?.setBackgroundResource(R.drawable.bg_rounded_dialog_black)
        }
    }

    private fun applyTextSizes() {
        // Only tablets get these larger sizes. The subtitle, hint and footer keep their layout
        // sizes everywhere.
        if (AppSettings.instance.isTabletSize()) {
            titleText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            scoreText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            timeText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            rankText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            detailsText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
    }

}

/*
 * Shows the player's stored weekly challenge results as a list, newest first, grouped under year
 * and month headers. On view creation it starts background fetches for completed dates whose
 * results are not stored yet. It then builds the list right away, or, if any fetch started,
 * through a main-thread loop that rebuilds every two seconds until no fetch is pending. Each build
 * walks back one Sunday at a time and adds a row only where loadDayRecord finds a stored result.
 */
package app.calendar

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.R
import app.quiz.PlayerStats2
import app.util.AppUtils
import app.util.QuizServerClient
import app.util.SettingsStore
import java.util.Calendar

class CalendarFragment : Fragment() {
    /**
     * Vertical holder that every build clears and refills; buildCalendar returns without doing
     * anything while it is null.
     */
    private var container: LinearLayout? = null
    private var context: Context? = null
    private var database: SettingsStore? = null
    private var paddingSmall = 0
    private var paddingTop = 0
    private var challengeDate = ""
    private var startLabel: String = ""
    private var endLabel: String = ""
    /**
     * Header bookkeeping keyed by monthKey and by year; buildCalendar replaces both maps at the
     * start of each pass, so a rebuild adds every header again.
     */
    private var seenMonths = HashMap<String, Boolean>()
    private var seenYears = HashMap<Int, Boolean>()
    private var inflater: LayoutInflater? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.frag_calendar_players, container, false) as ViewGroup
        context = activity?.applicationContext
        this.container = view.findViewById(R.id.recordings_holder)
        challengeDate = arguments?.getString("WEEKLY_CHALLENGE_DATE") ?: ""
        paddingSmall = AppUtils.dpToPixels(activity, 10)
        paddingTop = AppUtils.dpToPixels(activity, 20)
        database = SettingsStore(requireActivity())
        startLabel = database!!.getUserName()
        endLabel = database!!.getUserIdForWeekly()
        ensureChallengesSaved()
        return view
    }

    /**
     * Keys a month by its year and zero-based month, so March 2020 gives "2020 2"; a null calendar
     * maps to a single space.
     */
    private fun monthKey(calendar: Calendar?): String {
        return if (calendar != null) {
            calendar[Calendar.YEAR].toString() + " " + calendar[Calendar.MONTH].toString()
        } else {
            " "
        }
    }

    /**
     * Starts one asynchronous fetch for each non-empty completed date that the store does not mark
     * as fetched. When at least one fetch starts, the first build waits for the two-second delay
     * in postRebuild instead of running now.
     */
    private fun ensureChallengesSaved() {
        var anyDownloads = false
        val challengeClient: QuizServerClient = QuizServerClient(requireActivity())
        val dates: List<String> = database!!.getCompletedWeeklyDates()
        for (day in dates) {
            if (!AppUtils.isNonEmpty(day)) continue
            if (!database!!.isWeeklyResultFetched(day)) {
                anyDownloads = true
                challengeClient.fetchWeeklyChallengeResultsAsync(day, true, null)
            }
        }

        // Nothing here waits for the fetches. The calendar is rebuilt every 2000 ms while the view
        // exists and any completed date still lacks a fetched result.
        if (anyDownloads) {
            activity?.runOnUiThread(Runnable { this.postRebuild() })
        } else {
            buildCalendar()
        }
    }

    private fun postRebuild() {
        val delayMs = 2000L
        // Posts to the main looper, so buildCalendar always touches views on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            { rebuildDelayed() },
            delayMs
        )
    }

    private fun rebuildDelayed() {
        buildCalendar()
        // Stops rescheduling once the fragment's view is gone or hasPendingFetch finds no
        // outstanding date.
        if (view != null && hasPendingFetch()) {
            postRebuild()
        }
    }

    /**
     * Applies the same test as the loop in ensureChallengesSaved: a non-empty completed date whose
     * result is not marked as fetched.
     */
    private fun hasPendingFetch(): Boolean {
        return database!!.getCompletedWeeklyDates().any {
            AppUtils.isNonEmpty(it) && !database!!.isWeeklyResultFetched(it)
        }
    }

    private fun yearOf(calendar: Calendar): Int {
        return calendar[Calendar.YEAR]
    }

    /**
     * Moves the given calendar in place, one day per step, until it lands on a Sunday, for at most
     * 8 steps, and returns the same instance; from a Wednesday it steps back three days.
     */
    private fun rewindToSunday(calendar: Calendar): Calendar {
        val maxBackSteps = 8
        var steps = 0
        while (steps < maxBackSteps && calendar[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1)
            steps++
        }
        return calendar
    }

    private fun isMonthShown(calendar: Calendar): Boolean {
        val existing = seenMonths.get(monthKey(calendar))
        return existing != null && existing
    }

    private fun isYearShown(calendar: Calendar): Boolean {
        val existing = seenYears.get(yearOf(calendar))
        return existing != null && existing
    }

    private fun markMonthShown(calendar: Calendar) {
        seenMonths.put(monthKey(calendar), true)
    }

    private fun markYearShown(calendar: Calendar) {
        seenYears.put(yearOf(calendar), true)
    }

    /**
     * Each pass snaps the date back to Sunday, renders that date if it has a record, then steps
     * one day into Saturday so the next rewind reaches the previous Sunday. Because dates run
     * newest to oldest, a year header comes before the first month header of that year.
     */
    private fun buildCalendar() {
        var day = Calendar.getInstance()
        // When today is a Sunday, the walk starts from Saturday, so the first date rendered is the
        // previous Sunday rather than today.
        if (day[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
            day.add(Calendar.DATE, -1)
        }
        val holder = container
        if (holder == null) {
            return
        }
        holder.removeAllViews()
        seenMonths = HashMap<String, Boolean>()
        seenYears = HashMap<Int, Boolean>()
        while (!isBeforeCutoff(day)) {
            day = rewindToSunday(day)
            val dateKey: String = AppUtils.formatCalendar(day, "yyyy-MM-dd")
            val record: PlayerStats2? = loadDayRecord(database, dateKey)
            if (record != null) {
                if (!isYearShown(day)) {
                    holder.addView(createYearHeader(day))
                    markYearShown(day)
                }
                if (!isMonthShown(day)) {
                    holder.addView(createMonthHeader(day))
                    markMonthShown(day)
                }
                holder.addView(createDayRow(day, record))
            }
            day.add(Calendar.DATE, -1)
        }
    }

    /**
     * Returns true only when the year is at most 2017, the month at most April and the day of
     * month below 30. Since the checked dates move backwards, the walk ends at the first checked
     * date on or before 2017-04-29; 2017-04-30 still fails the day test, so the loop keeps going.
     */
    private fun isBeforeCutoff(day: Calendar): Boolean {
        val year = day[Calendar.YEAR]
        if (year > 2017) {
            return false
        }
        if (day[Calendar.MONTH] > Calendar.APRIL) {
            return false
        }
        return day[Calendar.DAY_OF_MONTH] < 30
    }

    private fun createYearHeader(calendar: Calendar): View? {
        val yearHeaderTextSize = 18
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, yearHeaderTextSize.toFloat())
        title.setTextColor(Color.WHITE)
        title.setPadding(paddingSmall, paddingTop, paddingSmall, paddingSmall)
        val year = calendar[Calendar.YEAR]
        title.setText(year.toString())
        return title
    }

    private fun createMonthHeader(calendar: Calendar): View? {
        val title = TextView(context)
        title.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall)
        title.setTextColor(Color.WHITE)
        val month = calendar.get(Calendar.MONTH)
        val name = AppUtils.getMonthName(activity, month)
        title.setText(name)
        return title
    }

    private fun createDayRow(calendar: Calendar, record: PlayerStats2): View? {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        // Inflated with a null parent, so layout_ attributes on the row's root element are not
        // applied.
        val row = inflater!!.inflate(R.layout.calendar_row, null)
        val score = row.findViewById<TextView>(R.id.player_score)
        val rankView = row.findViewById<TextView>(R.id.player_rank)
        val total = row.findViewById<TextView>(R.id.player_total)
        val day = row.findViewById<TextView>(R.id.player_origin)
        val dayNumber = calendar[Calendar.DAY_OF_MONTH]
        day.setText("$dayNumber:")
        score.setText(record.getCorrectFraction())
        rankView.setText(record.getRankLabel(context))
        total.setText(record.getRankText())
        // INVISIBLE rather than GONE keeps the rank column's space when the rank is hidden for
        // percentiles above 50.
        if (record.getRankPercentile() > 50) {
            rankView.setVisibility(View.INVISIBLE)
        }
        return row
    }

    companion object {
        /**
         * Builds a result from the values stored for dateKey. It returns null when the stored
         * total time or question count is zero or below, which buildCalendar treats as no entry
         * for that Sunday. Both arguments must be non-null, or the !! operators throw.
         */
        fun loadDayRecord(database: SettingsStore?, dateKey: String?): PlayerStats2? {
            val record = PlayerStats2()
            record.weeklyChallengeDate = (dateKey!!)
            record.countSuccess = (database!!.getResultCountSuccess(dateKey))
            record.totalQuestions = (database.getResultQuestionCount(dateKey))
            record.totalMillis = (database.getResultTotalMillis(dateKey))
            record.setRank(database.getRank(dateKey))
            record.setTotalParticipants(database.getNrPlayers(dateKey))
            record.updatePercentCorrect()
            if (record.getTotalMillis() <= 0) {
                return null
            }
            if (record.getTotalQuestions() <= 0) {
                return null
            }
            return record
        }
    }
}

/*
 * Shows the leaderboard for one weekly challenge. It fetches results from the server, lists every
 * entry in a RecyclerView, pins the current user's row in a shortcut layout and writes a ranking
 * summary. onCreateView reads the date argument, sets up the recycler, loads the stored user name
 * and weekly id, and only then starts fetchResults. The callback switches to the UI thread and
 * calls refreshResults, which fills the shortcut row, installs a new adapter and updates the
 * summary. List rows and the shortcut row both go through bindViewHolder, which highlights entries
 * matching the stored user.
 */
package app.calendar

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.quiz.PlayerStats2
import app.quiz.ResultsPayload
import app.util.QuizServerClient
import app.util.SettingsStore
import com.selnevik.quiz.R

// Display the weekly results

class WeeklyResultFragment : Fragment() {

    private var challengeDate: String = ""
    private var appContext: Context? = null
    private lateinit var recyclerView: RecyclerView
    private var layoutManager: LinearLayoutManager? = null
    private  var adapter: ResultAdapter?=null
    private lateinit var dbHelper: SettingsStore
    /**
     * Set to true in onStart and false in onStop; other classes can read it, but only this class
     * writes it.
     */
    var isStarted = false
        private set
    /**
     * ownerId holds the stored user name and ownerKey the weekly user id; matchesUser needs both
     * to find and highlight the current user.
     */
    private var ownerId: String = ""
    private var ownerKey: String = ""

    /**
     * A new adapter is built for each result set; items defaults to an empty list, but a null list
     * makes getItemCount throw through `!!`.
     */
    inner class ResultAdapter(private var items:List<PlayerStats2?>? = ArrayList()): RecyclerView.Adapter<ResultViewHolder>() {

        // Inflate views from resource layout
        private val inflater: LayoutInflater = LayoutInflater.from(activity)

        // Return the size of your items
        override fun getItemCount(): Int {
            return items!!.size
        }

        override fun getItemId(position: Int): Long {
            return RecyclerView.NO_ID
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val view = inflater.inflate(R.layout.stats_row, parent, false)
            return ResultViewHolder(view);
        }

        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
             bindItem(holder,position)
        }

        /**
         * Null entries are allowed in the list; bindViewHolder returns early for them, so that
         * row's views are not updated.
         */
        fun bindItem(holder: ResultViewHolder,i:Int) {
            val p = items!![i]
            bindViewHolder(p,holder)
        }

    }

    /**
     * Wraps both inflated stats_row views and the shortcut layout, so each of them must contain
     * the four view ids looked up below.
     */
    inner class ResultViewHolder(v:View):RecyclerView.ViewHolder(v) {
        private val rowView: View?
        private val nameView: TextView
        private val timeView: TextView
        private val placeView: TextView
        private val scoreView: TextView

        init {
            // The whole row, whose background bindViewHolder sets to mark the current user.
            rowView = v
            nameView = v.findViewById(R.id.stats_row_name_view)
            timeView = v.findViewById(R.id.stats_row_time_view)
            placeView = v.findViewById(R.id.stats_row_place_view)
            scoreView = v.findViewById(R.id.stats_row_score_view)
        }


        fun getRowView(): View? {
            return rowView
        }

        fun getScoreView(): TextView {
            return scoreView
        }

        fun getTimeView(): TextView {
            return timeView
        }

        fun getPlaceView(): TextView {
            return placeView
        }

        fun getNameView(): TextView {
            return nameView
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.live_list_fragment, container, false) as ViewGroup
        appContext = activity?.applicationContext

        // Get arguments
        challengeDate = arguments?.getString("WEEKLY_CHALLENGE_DATE") ?: ""

        // Must run before fetchResults, so the lateinit recyclerView is ready when refreshResults
        // installs the adapter.
        setupRecycler(view)

        //Initialize database
        dbHelper = SettingsStore(requireActivity())

        // Get user id and name for results lookup
        ownerId = dbHelper.getUserName();
        ownerKey = dbHelper.getUserIdForWeekly();

        // Started last, because refreshResults reads dbHelper, ownerId and ownerKey, which are all
        // set above.
        fetchResults()

        return view
    }

    override fun onStart() {
        super.onStart()
        // Tracks whether the fragment is currently started.
        isStarted = true
    }

    override fun onStop() {
        isStarted = false
        super.onStop()
    }
    // Get the results
    private fun fetchResults() {
        // Bail out early if fetching is not possible
        if (isDetached || activity == null || (activity!=null && requireActivity().isFinishing) || (activity!=null && requireActivity().isDestroyed))
            // Skip the request when the fragment is detached, has no activity, or its activity is
            // finishing or destroyed; requireActivity would throw without an activity.
            return

        val res = QuizServerClient(requireActivity())
        res.fetchWeeklyChallengeResultsAsync(challengeDate, false) { results ->
            if (results!=null) {
                // Results are applied unless the host is already gone.
                // Null results leave the screen unchanged.
                if (isDetached || activity==null || (activity!=null && requireActivity().isFinishing) || (activity!=null && requireActivity().isDestroyed)) {
                } else {

                    // Posting to runOnUiThread keeps the view changes on the main thread, whatever
                    // thread delivers the callback.
                    activity?.runOnUiThread {
                        refreshResults(results)
                    }
                }
            }
        }
    }

    // Set results from the view with the results
    private fun refreshResults(o: ResultsPayload) {
        // The payload must carry a result list, or the `!!` throws.
        val results = o.getResults()!!

        // Find the current user's results if present
        val owner = results.firstOrNull {
            // Takes the first entry matching both name and key; null entries fail the `== true`
            // test and are skipped.
            it?.matchesUser(ownerId, ownerKey) == true
        }

        // Show this user's info in the shortcut row
        val view = view
        // The fragment's view is null once it has been destroyed, and then nothing on screen is
        // touched.
        if (view != null) {
            val shortcut = view.findViewById<View>(R.id.stats_shortcut_layout)


            // Use database results if available
            val countSuccess = dbHelper.getResultCountSuccess(challengeDate)
            // A non-negative success count in SettingsStore is treated as a stored result for this
            // date and wins over the server entry; a negative count falls through to the server's
            // row for the user.
            if (countSuccess >= 0) {
                shortcut.visibility = View.VISIBLE

                // Combines the locally stored counts and time with the server's rank and
                // participant total.
                val result = PlayerStats2()

                result.setUserName(ownerId)
                result.setUserId(ownerKey)

                val ms = dbHelper.getResultTotalMillis(challengeDate)

                result.setTotalMillis(ms)

                val totalQuestions = dbHelper.getResultQuestionCount(challengeDate)
                result.setTotalQuestions(totalQuestions)

                result.setCountSuccess(countSuccess)

                result.setRank(o.getRank())

                result.setTotalParticipants(o.getTotalParticipants())

                // Recomputed after the counts are set, so the percent shown in the row matches
                // them.
                result.updatePercentCorrect()

                bindUserRow(result)
            }

            // Use the user's entry from the challenge results
            else if (owner!=null) {
                shortcut.visibility = View.VISIBLE
                bindUserRow(owner)
            }
            // No result is present
            else {
                // With neither a stored result nor a server entry, the shortcut row is hidden.
                shortcut.visibility = View.GONE
            }

            // Show the results in the adapter
            updateAdapter(o.getResults())

            updateSummary(o);
        }
    }

    private fun bindUserRow(owner: PlayerStats2) {
        val shortcut = view?.findViewById<View>(R.id.stats_shortcut_layout)
        // A new holder is made for each refresh; it finds the four row views inside the shortcut
        // layout.
        val holder = shortcut?.let { ResultViewHolder(it) }
        if (holder!=null) {
            bindViewHolder(owner, holder)
        }
    }

    private fun updateAdapter(map:List<PlayerStats2?>?) {
        // Replaces the adapter on each refresh instead of changing the old list in place.
        adapter = ResultAdapter(map)
        recyclerView.adapter = adapter
    }

    private fun setupRecycler(v: ViewGroup) {
        recyclerView = v.findViewById(R.id.listRecyclerView)

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true)

        // use a linear layout manager
        layoutManager = LinearLayoutManager(appContext)
        recyclerView.layoutManager = layoutManager
    }

    private fun updateSummary(o: ResultsPayload) {
        // Only called from refreshResults after the view was checked to be non-null.
        val textView = view?.findViewById<View>(R.id.weekly_challenge_stats) as TextView

        // Get percent
        val percent = PlayerStats2.Companion.computePercent(o.getRank(), o.getTotalParticipants())

        var text = ""

        // Show the top percentage only when it is below 50%
        if (o.getRank() <= 0 || percent >= 50 || percent <= 0) {
            // The plain participant count is used when the rank is unknown (0 or less) or the
            // percent is not within 1..49. For example, with percent 10 and 200 participants, the
            // else branch builds label_tops, then label_top, then "10% (", then label_of, then "
            // 200 ", then label_recent_participants and ") ".
            text += "(" + getString(R.string.label_of) + " " + o.getTotalParticipants() + " " +
                    getString(R.string.label_recent_participants) + ") "
        } else {

            text += appContext?.getString(R.string.label_tops) + ""
            text += getString(R.string.label_top) + " "
            text += percent
            text += "%"
            text += " ("
            text += getString(R.string.label_of)
            text += " "
            text += o.getTotalParticipants()
            text += " "
            text += getString(R.string.label_recent_participants)
            text += ") "
        }

        textView.text = text
    }

    fun bindViewHolder(result: PlayerStats2?, resultViewHolder: ResultViewHolder) {
        if (result==null)
            // Null entries leave the holder's views as they were.
            return

        resultViewHolder.getPlaceView().text = result.getRankPadded()
        resultViewHolder.getNameView().text = result.getUserName()
        resultViewHolder.getScoreView().text = result.getPercentText()
        resultViewHolder.getTimeView().text = result.getTimeText()
        // Monospace gives equal-width digits, so place, time and score line up from row to row.
        resultViewHolder.getTimeView().typeface = Typeface.MONOSPACE
        resultViewHolder.getScoreView().typeface = Typeface.MONOSPACE
        resultViewHolder.getPlaceView().typeface = Typeface.MONOSPACE

        // Highlight the current user's row
        if (resultViewHolder.getRowView()==null)
            return
        else {
            val v = resultViewHolder.getRowView()
            if (result.matchesUser(ownerId, ownerKey)) {
                v?.setBackgroundResource(R.color.colorAnswerCorrect)
            } else {
                // Resource 0 clears the background, so a recycled holder does not keep the
                // highlight from another user's row.
                v?.setBackgroundResource(0)
            }
        }
    }
}

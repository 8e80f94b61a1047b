/*
 * Lists the questions and answers of one weekly challenge, then adds an arrow image that switches
 * between a collapsed and an expanded list. onCreateView stores the application context first, and
 * then setupViews opens the database, reads the date argument and draws the rows. Each tap on the
 * arrow flips `expanded` and redraws every row from a new database query.
 */
package app.calendar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.quiz.QuizAnswer
import app.quiz.ui.AnswerRowBinder
import app.quiz.ui2.ImageTouchFeedback
import app.util.AppDatabase
import app.util.SettingsStore
import com.selnevik.quiz.R

class ChallengeListFragment : Fragment() {
    private var appContext: Context? = null
    private lateinit var listLayout: LinearLayout
    private lateinit var challengeRepo: AppDatabase
    private lateinit var dbHelper: SettingsStore
    private var challengeDate: String = ""

    /**
     * Passed to the weekly results query, so it decides which answers are listed; the list starts
     * collapsed.
     */
    var expanded: Boolean = false

    private fun setupViews(v : ViewGroup) {
        listLayout = v.findViewById(R.id.list_layout)

        // Needs appContext, which onCreateView sets before calling setupViews; the opened
        // repository is kept for every later redraw.
        challengeRepo = AppDatabase(appContext)
        challengeRepo.open()

        dbHelper = SettingsStore(requireContext())

        //Get passed-in arguments
        challengeDate = arguments?.getString("WEEKLY_CHALLENGE_DATE") ?: ""

        renderChallenges()
    }

    private fun renderChallenges() {
        // Each render rebuilds the list from scratch, so without clearing, rows and toggle images
        // would pile up on every tap.
        listLayout.removeAllViews()
        val challenges = challengeRepo.weeklyResults(challengeDate, expanded) as List<QuizAnswer>

        // Show results
        val b = AnswerRowBinder(requireActivity())
        for (challenge:QuizAnswer in challenges) {
            // The question must be non-null, or the `!!` throws while the list is being drawn.
            listLayout.addView(b.bindRow(challenge.getQuestion()!!,challenge.getAnswerGiven()
                ,false,requireContext()))
        }

        // Add button to expand or collapse the list
        listLayout.addView(createToggleView())
    }

    fun createToggleView(): View {
        // Create new view
        val image = ImageView(context)

        // Set image resource
        if (expanded)
            // The icon shows the current state: expand_less when expanded, expand_more when
            // collapsed.
            image.setImageResource(R.drawable.ic_expand_less_black_24dp)
        else
            image.setImageResource(R.drawable.ic_expand_more_black_24dp)

        // Set behavior
        image.setOnTouchListener(ImageTouchFeedback({
            // Flip first, then redraw; renderChallenges replaces this image with a new one showing
            // the other icon.
            expanded = !expanded
            renderChallenges()
        }, R.drawable.ic_expand_more_black_24dp, R.drawable.ic_expand_less_black_24dp))

        return image
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.live_challenge_fragment, container, false) as ViewGroup

        appContext = activity?.applicationContext

        setupViews(view)

        return view
    }

}

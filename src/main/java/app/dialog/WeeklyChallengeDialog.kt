/*
 * Shows a weekly-challenge dialog in one of two modes, chosen from the fragment arguments read in
 * onCreate. In start mode, it shows the question count, and the main button reports STARTWEEKLY
 * while the other button marks the challenge date as dismissed in the store. In results mode, it
 * hides the two team-name views and relabels the text. Its main button then reports STARTRESULTS,
 * and the other button sets the mini flag for the date. onCreateView binds the buttons first, then
 * the mode-specific text and handlers, and only then applies tablet text sizes.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppSettings
import app.util.SettingsStore
import com.selnevik.quiz.R

class WeeklyChallengeDialog : DialogFragment() {

    var challengeDate = ""
        private set
    private var startButton: TextView? = null
    private var secondaryButton: TextView? = null
    private var descriptionView: TextView? = null
    /**
     * Receives a bundle holding a single boolean key, STARTWEEKLY or STARTRESULTS, just before the
     * dialog dismisses itself.
     */
    var onDone: ((Bundle) -> Unit)? = null
        private set
    private var totalQuestions = 0
    private var showResultMini = false
    /**
     * Stays null if the fragment has no context in onCreate; the secondary button handlers assert
     * it is non-null.
     */
    var store: SettingsStore? = null
        private set

    /**
     * Only the presence of showResultDialogMini matters, so even a stored false switches to
     * results mode. A missing rTotalQuestions leaves the count at 0.
     */
    private fun readArguments() {
        if (arguments == null) return
        val bundle = requireArguments()
        if (bundle.containsKey("rTotalQuestions"))     totalQuestions = bundle.getInt("rTotalQuestions", 0)
        if (bundle.containsKey("weeklyChallengeDate")) challengeDate  = bundle.getString("weeklyChallengeDate", "2010-01-01")!!
        if (bundle.containsKey("showResultDialogMini")) showResultMini = true
    }

    private fun bindDescription(view: View) {
        descriptionView = view.findViewById(R.id.dialog_desc)
        val subtitle = getString(R.string.StartWeeklyChallenge1)
        // With totalQuestions 12, the text reads the StartWeeklyChallenge1 string, a space, 12, a
        // space, and the weekly_challenge_questions string.
        descriptionView!!.text = subtitle + " " + totalQuestions + " " + getString(R.string.weekly_challenge_questions)
    }

    /**
     * Needs startButton already bound by bindViews, since it relabels that button.
     */
    private fun bindResultsLayout(view: View) {
        descriptionView = view.findViewById(R.id.dialog_desc)
        val tv1 = view.findViewById<TextView>(R.id.team_name_1)
        val tv2 = view.findViewById<TextView>(R.id.team_name_2)
        descriptionView!!.text = getString(R.string.view_results)
        tv1.visibility = View.GONE
        tv2.visibility = View.GONE
        startButton!!.text = getString(R.string.view)
    }

    fun bindViews(view: View) {
        startButton     = view.findViewById(R.id.btn_reset_all)
        secondaryButton = view.findViewById(R.id.btn_go_unsolved)
    }

    fun bindStartWeeklyButtons() {
        startButton!!.setBackgroundResource(R.drawable.button_background_green_small)
        startButton!!.setOnTouchListener(
            TouchFeedbackListener(
                { onDone?.invoke(Bundle().apply { putBoolean("STARTWEEKLY", true) }); dismiss() },
                R.drawable.button_background_green_small, R.drawable.text_view_border_flash
            )
        )
        secondaryButton!!.setOnTouchListener(
            TouchFeedbackListener(
                { store!!.setWeeklyChallengeDismissed(challengeDate); dismiss() },
                R.drawable.button_background_small, R.drawable.text_view_border_flash
            )
        )
    }

    fun bindResultsButtons() {
        startButton!!.setBackgroundResource(R.drawable.button_background_green_small)
        startButton!!.setOnTouchListener(
            TouchFeedbackListener(
                { onDone?.invoke(Bundle().apply { putBoolean("STARTRESULTS", true) }); dismiss() },
                R.drawable.button_background_green_small, R.drawable.text_view_border_flash
            )
        )
        secondaryButton!!.setOnTouchListener(
            TouchFeedbackListener(
                { store!!.setMiniFlag(challengeDate); dismiss() },
                R.drawable.button_background_small, R.drawable.text_view_border_flash
            )
        )
    }

    /**
     * Must run after bindDescription or bindResultsLayout, because either one assigns
     * descriptionView; on non-tablet sizes the layout's own sizes stay.
     */
    private fun applyTextSizes(view: View) {
        val headerTv = view.findViewById<TextView>(R.id.dialog_header)
        val tv1      = view.findViewById<TextView>(R.id.team_name_1)
        val tv2      = view.findViewById<TextView>(R.id.team_name_2)
        if (AppSettings.instance.isTabletSize) {
            headerTv.setTextSize(COMPLEX_UNIT_SP, 24f)
            descriptionView!!.setTextSize(COMPLEX_UNIT_SP, 18f)
            tv1.setTextSize(COMPLEX_UNIT_SP, 18f)
            tv2.setTextSize(COMPLEX_UNIT_SP, 18f)
        }
    }

    fun setOnDoneListener(onDone: (Bundle) -> Unit) { this.onDone = onDone }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = context?.let { SettingsStore(it) }
        readArguments()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.start_weekly_dialog, container, false).also { view ->
            bindViews(view)
            // The start-mode order is safe either way round, since neither step depends on the
            // other; only bindViews must come first.
            if (showResultMini) { bindResultsLayout(view); bindResultsButtons() }
            else                { bindStartWeeklyButtons(); bindDescription(view) }
            applyTextSizes(view)
        }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is skipped once the manager has saved its state.
        if (!manager.isStateSaved) super.show(manager, tag)
    }

    companion object {
        var dialogTag = "StartWeeklyChallengeDialog"
            private set
    }
}

/*
 * Shows a dialog for resetting all progress in a chosen language, with six radio buttons standing
 * in for one language choice. onCreate builds the SettingsStore first, then onCreateView inflates
 * the layout, binds and preselects the radio buttons, and wires the two action buttons. The shared
 * language field tracks the checked button. The reset button hands that code to the listener
 * registered through setOnDoneListener, and the other button writes pendingKey to the store; both
 * then dismiss the dialog.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppSettings
import app.util.SettingsStore
import com.selnevik.quiz.R

class ResetAllDialog : DialogFragment() {

    /**
     * Three-letter code for the checked language, read when the reset button is released; it
     * changes only through selectCurrentLanguage or the radio click handlers.
     */
    var language = "eng"
        private set
    var pendingKey = ""
        private set
    private var resetAllButton: TextView? = null
    private var confirmButton: TextView? = null
    private var englishButton: RadioButton? = null
    private var germanButton: RadioButton? = null
    private var spanishButton: RadioButton? = null
    private var frenchButton: RadioButton? = null
    private var russianButton: RadioButton? = null
    private var italianButton: RadioButton? = null
    private var onDoneListener: ((Bundle) -> Unit)? = null
    var store: SettingsStore? = null
        private set

    /**
     * The six buttons are checked and unchecked here by hand, so every selection path calls this
     * first and then checks exactly one button.
     */
    fun clearLanguageSelection() {
        englishButton?.isChecked = false
        germanButton?.isChecked = false
        spanishButton?.isChecked = false
        frenchButton?.isChecked = false
        russianButton?.isChecked = false
        italianButton?.isChecked = false
    }

    /**
     * Runs after bindViews from onCreateView, so the buttons are already bound; the null-safe
     * calls skip any id missing from the layout.
     */
    fun setupListeners() {
        resetAllButton?.setBackgroundResource(R.drawable.button_background_green_small)
        resetAllButton?.setOnTouchListener(
            TouchFeedbackListener(
                { deliverResult(Bundle().apply { putString("StartResetAll", language) }) },
                R.drawable.button_background_green_small, R.drawable.text_view_border_flash
            )
        )
        // store is assigned in onCreate, which runs before any view exists, so the non-null
        // assertion holds whenever this button can be touched.
        confirmButton?.setOnTouchListener(
            TouchFeedbackListener(
                { store!!.setWeeklyChallengeDismissed(pendingKey); dismiss() },
                R.drawable.button_background_small, R.drawable.text_view_border_flash
            )
        )
    }

    fun setOnDoneListener(onDone: (Bundle) -> Unit) { onDoneListener = onDone }

    /**
     * The first true flag wins in the order English, German, Spanish, French, Russian, Italian, so
     * if isGerman and isSpanish are both true, German is checked and language becomes "ger". With
     * no flag set, English and "eng" are used.
     */
    fun selectCurrentLanguage() {
        clearLanguageSelection()
        val s = AppSettings.instance
        when {
            s.isEnglish -> { englishButton?.isChecked = true; language = "eng" }
            s.isGerman  -> { germanButton?.isChecked  = true; language = "ger" }
            s.isSpanish -> { spanishButton?.isChecked = true; language = "spa" }
            s.isFrench  -> { frenchButton?.isChecked  = true; language = "fra" }
            s.isRussian -> { russianButton?.isChecked = true; language = "rus" }
            s.isItalian -> { italianButton?.isChecked = true; language = "ita" }
            else        -> { englishButton?.isChecked = true; language = "eng" }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = SettingsStore(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.reset_all_dialog, container, false).also { bindViews(it); setupListeners() }

    /**
     * Without a registered listener, the bundle is dropped, but the dialog still dismisses.
     */
    fun deliverResult(bundle: Bundle) {
        onDoneListener?.let { it(bundle) }
        dismiss()
    }

    /**
     * selectCurrentLanguage must run after all six radio fields are assigned, or its checks would
     * hit null fields and leave nothing checked.
     */
    fun bindViews(view: View) {
        view.findViewById<TextView>(R.id.dialog_header).text = getString(R.string.reset_all_desc)
        englishButton  = view.findViewById(R.id.radio0)
        germanButton   = view.findViewById(R.id.radio1)
        spanishButton  = view.findViewById(R.id.radio2)
        frenchButton   = view.findViewById(R.id.radio3)
        russianButton  = view.findViewById(R.id.radio4)
        italianButton  = view.findViewById(R.id.radio5)
        resetAllButton = view.findViewById(R.id.btn_reset_all)
        confirmButton  = view.findViewById(R.id.btn_go_unsolved)
        selectCurrentLanguage()
        englishButton?.setOnClickListener  { onEnglishClicked(it) }
        germanButton?.setOnClickListener   { onGermanClicked(it) }
        spanishButton?.setOnClickListener  { onSpanishClicked(it) }
        frenchButton?.setOnClickListener   { onFrenchClicked(it) }
        russianButton?.setOnClickListener  { onRussianClicked(it) }
        italianButton?.setOnClickListener  { onItalianClicked(it) }
    }

    private fun onEnglishClicked(view: View)  { clearLanguageSelection(); englishButton?.isChecked = true; language = "eng" }
    private fun onGermanClicked(view: View)   { clearLanguageSelection(); germanButton?.isChecked  = true; language = "ger" }
    private fun onSpanishClicked(view: View)  { clearLanguageSelection(); spanishButton?.isChecked = true; language = "spa" }
    private fun onFrenchClicked(view: View)   { clearLanguageSelection(); frenchButton?.isChecked  = true; language = "fra" }
    private fun onRussianClicked(view: View)  { clearLanguageSelection(); russianButton?.isChecked = true; language = "rus" }
    private fun onItalianClicked(view: View)  { clearLanguageSelection(); italianButton?.isChecked = true; language = "ita" }

    /**
     * super.show commits a fragment transaction, which would throw once state is saved, so the
     * request is dropped without any error.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is skipped once the manager has saved its state.
        if (!manager.isStateSaved) super.show(manager, tag)
    }

    companion object {
        /**
         * Tag under which callers can add or find this dialog in a FragmentManager.
         */
        var dialogTag = "ResetAllDialog"
            private set
    }
}

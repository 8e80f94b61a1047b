/*
 * Lets the user pick one of three broad topic categories for an offline match and returns the
 * choice through a callback. onCreateView binds the views first, then applies theme colors, then
 * fills the labels, because the later steps write through the view fields and their safe calls
 * would do nothing before binding. The three categories come from SettingsStore when a previous
 * set is stored; otherwise they are drawn fresh and stored, so reopening offers the same set. A
 * label click turns its index into a Bundle holding the category's string under "CAT", passes it
 * to the callback and dismisses.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.quiz.ThemeStyle
import app.quiz.TopicCategory
import app.quiz.TopicCategory.BroadCategory
import app.util.AppDatabase
import app.util.AppSettings
import app.util.SettingsStore
import app.util.TypefaceCache
import com.selnevik.quiz.R

class OfflineMatchCategoryDialog : DialogFragment() {
    // ** Callbacks **
    private var onDone: ((Bundle) -> Unit)? = null

    // ** Dependencies **
    private var store: SettingsStore? = null

    private var db: AppDatabase? = null
    private var category: ThemeStyle = ThemeStyle.Original
    /**
     * Colour int that applyTheme applies to all three labels.
     */
    private var textColor: Int = -1

    // ** Views **
    private var containerView: View? = null
    private var categoryLabel1: TextView? = null
    private var categoryLabel2: TextView? = null
    private var categoryLabel3: TextView? = null
    private var categoryBg1: View? = null
    private var categoryBg2: View? = null
    private var categoryBg3: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = context?.let { SettingsStore(it) }
        db =
                AppDatabase(context).apply { open() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_offline_match_category_dialog,
            container, false
        )
        bindViews(view)
        applyTheme()
        setupOptions()
        return view
    }

    fun deliverResult(b: Bundle) {
        onDone?.invoke(b)
        dismiss()
    }

    fun bindViews(view: View) {
        containerView = view.findViewById(R.id.container)
        categoryLabel1 = view.findViewById(R.id.category_label_1)
        categoryLabel2 = view.findViewById(R.id.category_label_2)
        categoryLabel3 = view.findViewById(R.id.category_label_3)
        categoryBg1 = view.findViewById(R.id.category_bg_1)
        categoryBg2 = view.findViewById(R.id.category_bg_2)
        categoryBg3 = view.findViewById(R.id.category_bg_3)
    }

    // ** Categories **
    fun createOptions(): Array<BroadCategory> {
        // Each loop redraws until its pick differs by identity from the earlier ones, so the array
        // holds three distinct values. The loops end only once the weighted picker has produced
        // three different values.
        val option1: BroadCategory = TopicCategory.helper.pickWeightedCategory()

        // Regenerate option2 if it matches option1
        var option2 = option1
        while (option2 === option1) {
            option2 = TopicCategory.helper.pickWeightedCategory()
        }

        // Regenerate option3 if it matches option1 or option2
        var option3 = option2
        while (option3 === option2 || option3 === option1) {
            option3 = TopicCategory.helper.pickWeightedCategory()
        }

        return arrayOf(option1, option2, option3)
    }

    fun setupOptions() {
        // Reuse the last offered categories; otherwise pick new ones and store them.
        val options = store?.lastRandomCategories
            ?: createOptions().also {
                store?.lastRandomCategories = it
            }

        // The callback receives the clicked index 0, 1 or 2, which selects the entry in the same
        // options array whose labels are shown.
        bindOptions(options) { value: Any? ->
            val index = value as Int
            val option = options[index]

            // The chosen category travels as its toString() text under the "CAT" key, so the
            // receiver has to parse that string back.
            if (option != null) {
                val bundle = Bundle().apply {
                    putString("CAT", (option as BroadCategory).toString())
                }

                deliverResult(bundle)
            }
        }
    }

    /**
     * options must hold at least three entries, since the labels read indices 0 to 2.
     */
    private fun bindOptions(options: Array<BroadCategory>, onItemsClick: (Any?) -> Unit) {
        categoryLabel1?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(requireContext())
        categoryLabel2?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(requireContext())
        categoryLabel3?.typeface = TypefaceCache.INSTANCE.getRobotoMedium(requireContext())

        categoryLabel1?.setOnClickListener { v: View ->
            onFirstOptionClick(onItemsClick, v)
        }
        categoryLabel2?.setOnClickListener { v: View ->
            onSecondOptionClick(onItemsClick, v)
        }
        categoryLabel3?.setOnClickListener { v: View ->
            onThirdOptionClick(onItemsClick, v)
        }

        categoryLabel1?.text = TopicCategory.helper.getCategoryLabel(requireContext(), options[0])
        categoryLabel2?.text = TopicCategory.helper.getCategoryLabel(requireContext(), options[1])
        categoryLabel3?.text = TopicCategory.helper.getCategoryLabel(requireContext(), options[2])
    }

    // ** Click Handling **
    private fun onFirstOptionClick(onItemsClick: (Any?) -> Unit, v: View) {
        onItemsClick.invoke(0)
    }

    private fun onSecondOptionClick(onItemsClick: (Any?) -> Unit, v: View) {
        onItemsClick.invoke(1)
    }

    private fun onThirdOptionClick(onItemsClick: (Any?) -> Unit, v: View) {
        onItemsClick.invoke(2)
    }

    fun setOnDone(onDone: (Bundle) -> Unit) {
        this.onDone = onDone
    }

    // ** Theme **
    fun applyTheme() {
        // textColor ends as -1 in both themes, so only the backgrounds follow the theme: the
        // container gets the light or dark stars drawable, and each category background gets the
        // matching quiz background colour.
        textColor = -1

        val backgroundRes = if (AppSettings.instance.isLightTheme()) {
            containerView?.setBackgroundResource(R.drawable.stars_light_v2)
            textColor = -1
            R.color.quiz_background_light
        } else {
            containerView?.setBackgroundResource(R.drawable.stars_dark_v2)
            R.color.quiz_background_dark
        }

        categoryBg1?.setBackgroundResource(backgroundRes)
        categoryBg2?.setBackgroundResource(backgroundRes)
        categoryBg3?.setBackgroundResource(backgroundRes)

        categoryLabel1?.setTextColor(textColor)
        categoryLabel2?.setTextColor(textColor)
        categoryLabel3?.setTextColor(textColor)
    }

    /**
     * Committing after the manager's state is saved would throw IllegalStateException, so the
     * request is dropped instead.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // If the state is saved, ignore the show request.
        if (!manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    companion object {
        /**
         * Tag for callers to pass when showing this dialog.
         */
        public val dialogTag: String = "DialogOfflineMatchCategory"
    }
}

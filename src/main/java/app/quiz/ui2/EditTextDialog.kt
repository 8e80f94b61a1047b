/*
 * Shows a dialog with an optional title and subtitle, one text field and confirm and cancel
 * buttons, and reports the typed text through callbacks. The usual entry point is open, which sets
 * the titles, the listeners and an empty prefill before show, because bindViews reads those fields
 * when onCreateView inflates the layout. Confirm, and the Enter key in the field, pass the current
 * text to the finish callback and dismiss the dialog; cancel passes an empty string instead. The
 * input, finishListener and cancelListener properties expose the fields to the listener objects
 * that bindViews builds.
 */
package app.quiz.ui2

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.R
import app.util.AppUtils
import app.util.KeyboardHelper
import app.util.TypefaceCache

class EditTextDialog : DialogFragment() {
    private var onFinish: ((Any?) -> Unit)? = null
    private var onCancel: ((Any?) -> Unit)? = null
    private var title: String = ""
    private var subtitle: String = ""
    private var prefill: String? = ""
    private var rootView: View? = null
    private var inputView: EditText? = null
    /**
     * Set in onCreate, which runs before onCreateView, so bindViews sees the measured width
     * instead of -1.
     */
    private var screenWidth = -1
    private var density = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        density = requireActivity().resources.displayMetrics.density
        screenWidth = AppUtils.getScreenWidth(requireActivity())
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
    ): View? {
        val view = inflater.inflate(R.layout.dialog_input_text, container, false)
        rootView = view
        bindViews()
        return view
    }

    fun setTitles(title: String, subtitle: String) {
        this.title = title
        this.subtitle = subtitle
    }

    fun setPrefill(prefill: String?) {
        this.prefill = prefill
    }

    /**
     * Consumes only the Enter key-down event; other keys and the matching key-up return false, so
     * the field handles them normally.
     */
    private fun onEnterKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            val inputValue = inputView!!.text.toString()
            onFinish?.invoke(inputValue)
            dismiss()
            return true
        }
        return false
    }

    fun bindViews() {
        rootView!!.setBackgroundResource(TypefaceCache.INSTANCE.resColor)
        inputView = rootView!!.findViewById(R.id.input_text)

        val titleView = rootView!!.findViewById<TextView>(R.id.title)
        val subtitleView = rootView!!.findViewById<TextView>(R.id.subtitle)
        val topRow = rootView!!.findViewById<View>(R.id.top_row)

        topRow.setBackgroundResource(0)
        inputView!!.setTextColor(TypefaceCache.INSTANCE.greyColor)

        if (AppUtils.isNonEmpty(title)) {
            titleView.setTextColor(TypefaceCache.INSTANCE.defaultColor)
        } else {
            titleView.visibility = View.GONE
        }

        if (AppUtils.isNonEmpty(subtitle)) {
            subtitleView.setTextColor(TypefaceCache.INSTANCE.defaultColor)
            subtitleView.text = subtitle
        } else {
            subtitleView.visibility = View.GONE
        }

        // The top row is hidden only when both texts are empty; a single non-empty text keeps it
        // visible.
        if (!AppUtils.isNonEmpty(title) && !AppUtils.isNonEmpty(subtitle)) {
            topRow.visibility = View.GONE
        }

        KeyboardHelper.showKeyboardAfter(requireActivity(), inputView!!)

        val dialog = dialog!!
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        titleView.text = title

        // Confirm path: reads the field, hides the keyboard, passes the text to the finish
        // callback if one is set, then dismisses the dialog.
        val saveListener = object : (Any?) -> Unit {
            override fun invoke(arg: Any?) {
                val inputText = input!!.text.toString()
                KeyboardHelper.hideKeyboard(requireActivity(), input)
                finishListener?.invoke(inputText)
                dismiss()
            }
        }

        // Built only when a cancel callback was supplied; a null value here makes DialogButtons
        // hide the negative button.
        val cancelListener = if (onCancel != null) object : (Any?) -> Unit {
            override fun invoke(arg: Any?) {
                // Inside the object, this name resolves to the class property rather than the
                // local being declared, so it checks the stored onCancel callback.
                if (cancelListener != null) {
                    KeyboardHelper.hideKeyboard(requireContext(), input)
                    cancelListener?.invoke("")
                    dismiss()
                }
                closeDialog()
            }
        } else null

        DialogButtons(requireContext(), rootView, saveListener, cancelListener)
        // The integer division runs first: a 1080 px screen gives 1080 / 5 * 4 = 864 px.
        rootView?.minimumWidth = screenWidth / 5 * 4
        inputView!!.setOnKeyListener { v, keyCode, event -> onEnterKey(v, keyCode, event) }

        // Clearing and then appending leaves the prefill as the only text; an empty or null
        // prefill leaves the field untouched.
        if (AppUtils.isNonEmpty(prefill)) {
            inputView!!.setText("")
            inputView!!.append(prefill)
        }
    }

    fun closeDialog() {
        dismiss()
    }

    /**
     * Skips showing once the manager has saved its state, where committing the fragment
     * transaction would throw; in that case the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    /**
     * A null onCancel makes the cancel button disappear when bindViews runs.
     */
    fun setListeners(onFinish: (Any?) -> Unit, onCancel: ((Any?) -> Unit)?) {
        this.onFinish = onFinish
        this.onCancel = onCancel
    }

    val input: EditText?
        get() = inputView

    val finishListener: ((Any?) -> Unit)?
        get() = onFinish

    val cancelListener: ((Any?) -> Unit)?
        get() = onCancel

    companion object {
        private const val TAG = "DialogEdit"

        fun open(
            act: FragmentActivity,
            title: String,
            subtitle: String,
            onFinish: (Any?) -> Unit,
            onCancel: ((Any?) -> Unit)?
        ) {
            val dialog = EditTextDialog()
            dialog.setTitles(title, subtitle)
            dialog.setListeners(onFinish, onCancel)
            dialog.setPrefill("")
            val manager = act.supportFragmentManager
            dialog.show(manager, getDialogTag())
        }

        fun getDialogTag(): String = TAG
    }
}

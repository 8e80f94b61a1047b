/*
 * Shows and hides the soft keyboard through InputMethodManager. showKeyboardAfter switches to the
 * UI thread, focuses the field, and after the delay asks for the keyboard; hideKeyboard closes the
 * keyboard for a view's window.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardHelper {
    /** Focuses the field and shows the soft keyboard after the given delay. */
    fun showKeyboardAfter(activity: Activity, editText: EditText, postDelay: Int = 250) {
        activity.runOnUiThread { focusAndShow(editText, postDelay, activity) }
    }

    /**
     * Focus is requested first so that, by the time the delayed call runs, the field is the view
     * the keyboard will type into; the delayed call runs on the field's own message queue.
     */
    private fun focusAndShow(editText: EditText, postDelay: Int, activity: Activity) {
        editText.requestFocus()
        try {
            editText.postDelayed({ showSoftInput(activity, editText) }, postDelay.toLong())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showSoftInput(activity: Activity, editText: EditText) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    /**
     * Does nothing for a null view. A null context yields a null manager, so the hide is skipped,
     * and any exception is printed rather than thrown.
     */
    fun hideKeyboard(context: Context?, view: View?) {
        try {
            if (view != null) {
                val imm = context?.getSystemService(
                    Activity.INPUT_METHOD_SERVICE
                ) as InputMethodManager?
                imm?.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

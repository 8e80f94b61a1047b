/*
 * Wires the two buttons of an inflated dialog layout to optional callbacks. A button whose
 * callback is present gets white text, the button_top background and a TouchFeedbackListener that
 * carries the callback along with the normal and pressed drawables; a null callback hides its
 * button.
 */
package app.quiz.ui2

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.R

class DialogButtons(
    context: Context?,
    container: View?,
    positive: ((Any?) -> Unit)?,
    negative: ((Any?) -> Unit)?
) {
    init {
        // container must not be null, or the !! throws before either button is configured.
        val positiveButton = container!!.findViewById<TextView>(R.id.edit_text_pos_button)
        val negativeButton = container.findViewById<TextView>(R.id.edit_text_neg_button)

        if (positive != null) {
            positiveButton.setTextColor(Color.WHITE)
            positiveButton.setBackgroundResource(R.drawable.button_top)
            positiveButton.setOnTouchListener(
                TouchFeedbackListener(
                    positive,
                    null,
                    R.drawable.button_top,
                    R.drawable.button_top_pressed,
                    TouchFeedbackListener.companion.defaultSlop
                )
            )
        } else {
            // GONE rather than INVISIBLE, so a missing button takes no room in the layout.
            positiveButton.visibility = View.GONE
        }

        if (negative != null) {
            negativeButton.setTextColor(Color.WHITE)
            negativeButton.setBackgroundResource(R.drawable.button_top)
            negativeButton.setOnTouchListener(
                TouchFeedbackListener(
                    negative,
                    null,
                    R.drawable.button_top,
                    R.drawable.button_top_pressed,
                    TouchFeedbackListener.companion.defaultSlop
                )
            )
        } else {
            negativeButton.visibility = View.GONE
        }
    }
}

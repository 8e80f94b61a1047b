/*
 * Sets up a text view and a back-icon image view, either found in a container, found in an
 * activity, or passed in directly. Touching the icon finishes the activity unless a result
 * callback is supplied.
 */
package app.quiz.ui2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.util.AppSettings
import com.selnevik.quiz.R

object QuestionViewBinder {

    /**
     * A null container or a missing id gives null views, and bindItem skips each null view.
     */
    fun bindViews(activity: Activity, container: ViewGroup?, text: String?, textColor: Int, onResult: ((Any?) -> Unit)?) {
        val textView = container?.findViewById<TextView?>(R.id.textView)
        val imageView = container?.findViewById<ImageView?>(R.id.imageView)
        val layout = container?.findViewById<View?>(R.id.layout)
        bindItem(activity, textView, imageView, layout, text, textColor, onResult)
    }

    fun bindItem(activity: Activity, textView: TextView?, imageView: ImageView?, layout: View?, text: String?, textColor: Int, onResult: ((Any?) -> Unit)?) {
        textView?.text = text
        textView?.setBackgroundResource(0)
        textView?.setTextColor(textColor)

        val settings = AppSettings.instance
        val backIcon = if (settings.isLightTheme) R.drawable.quiz_ui2_back_light else R.drawable.quiz_ui2_back

        layout?.setBackgroundResource(0)
        imageView?.setImageResource(backIcon)
        // Touching the icon calls onResult with null, or finishes the activity when onResult is
        // null; the light back icon is passed as the second drawable.
        imageView?.setOnTouchListener(
            ImageTouchFeedback(
                { _ ->
                    if (onResult == null) activity.finish() else onResult.invoke(null)
                }, backIcon, R.drawable.quiz_ui2_back_light
            )
        )
        // textSize is set in sp, so tablet-sized devices get 26sp text.
        if (settings.isTabletSize && textView != null) {
            textView.textSize = 26f
        }
    }

    fun bindActivity(activity: Activity, text: String?, textColor: Int, onResult: ((Any?) -> Unit)?) {
        // Unlike bindViews, these casts throw when either id is missing.
        val textView = activity.findViewById<View>(R.id.textView) as TextView
        val imageView = activity.findViewById<View>(R.id.imageView) as ImageView
        bindItem(activity, textView, imageView, activity.findViewById(R.id.layout), text, textColor, onResult)
    }
}

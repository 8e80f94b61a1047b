/*
 * Acts as a horizontal progress bar by setting its own layout width to a fraction of its parent's
 * width. onLayout records the parent width whenever it is non-zero, and setProgress scales that
 * width by progress over max. After resetParentWidth, progress updates are ignored until the next
 * layout.
 */
package com.selnevik.quiz.UI.UIHelpers

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

class TimerView : View {
    var parentWidth = 0
    var max = 100


    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    fun resetParentWidth() {
        parentWidth = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // only keep a non-zero parent width
        val p = parent as View
        // Requires the parent to be a View; a zero width from an unmeasured parent leaves the
        // stored width unchanged.
        val newWidth = p.width
        if (newWidth != 0) {
            parentWidth = newWidth
        }
    }

    /**
     * Ignored until a layout has supplied a parent width. Example: max 100, progress 25,
     * parentWidth 800 gives 200 before roundToInt.
     */
    fun setProgress(progress: Int) {
        if (parentWidth == 0) {
            return
        }
        val params = layoutParams
        // Progress above max gives a width wider than the parent, and a negative result is handed
        // to the layout unchanged.
        val fraction = progress.toDouble() / max
        params.width = (parentWidth * fraction).roundToInt()
        layoutParams = params
    }
}

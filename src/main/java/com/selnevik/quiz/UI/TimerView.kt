/*
 * A bar view whose width is a fraction of its parent's width. onLayout caches the parent width,
 * and setProgress scales it by progress / max. setProgress does nothing until a non-zero width has
 * been cached, and again after clearParentWidth.
 */
package com.selnevik.quiz.UI

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import kotlin.math.roundToInt

class TimerView : View {

    var max: Int = 100
    var parentWidth: Int = 0

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = (parent as View).width
        // A zero width is ignored, so a layout pass before the parent is measured does not erase a
        // width already known.
        if (width != 0) {
            parentWidth = width
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun setProgress(progress: Int) {
        if (parentWidth == 0) return
        val params = layoutParams
        // Example: parentWidth 400, max 100, progress 37 gives 148 pixels.
        params.width = (parentWidth * (progress.toDouble() / max)).roundToInt()
        // Assigning layoutParams again triggers a new layout with the new width.
        layoutParams = params
    }

    fun clearParentWidth() {
        parentWidth = 0
    }
}

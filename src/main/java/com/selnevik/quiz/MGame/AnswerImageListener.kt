/*
 * Glide listener for one answer image, identified by its index within the question. A failed load
 * resets the question controller's image state. A ready image refreshes that answer's label and,
 * in BG mode, also tells the controller the image is prepared. Both callbacks return false, so
 * Glide still handles the target as it normally would.
 */
package com.selnevik.quiz.MGame

import android.graphics.drawable.Drawable
import app.quiz.QuizQuestion
import app.util.AppUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class AnswerImageListener(
    private val index: Int,
    private val mode: GameLogic.RefreshMode,
    private val screen: GameViewController,
    private val question: QuizQuestion
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        AppUtils.logDebug("aaa onLoad Answer img FAILED 1")
        // When there is no question controller, the reset is skipped and only the trace is
        // printed.
        screen.logic.questionController?.resetImageState()
        e?.printStackTrace()
        // Returning false leaves the failure to Glide, which goes on to the target's own error
        // handling.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        AppUtils.logDebug("aaa onResourceReady $index")
        if (mode === GameLogic.RefreshMode.BG) {
            screen.logic.questionController?.notifyAnswerImagePrepared(question, index)
        }
        // The answer's label text is updated in every mode. Only BG mode also notifies the controller.
        screen.showAnswerLabel(index, question, false)
        // Returning false lets Glide still place the drawable into its target.
        return false
    }
}

/*
 * Glide listener for a question's background image. A failed load resets the question controller's
 * image state and prints the trace. A ready image goes to setImageOverlay along with its question.
 * Both callbacks return false, which keeps Glide's normal handling of the target.
 */
package com.selnevik.quiz.MGame

import android.graphics.drawable.Drawable
import app.quiz.QuizQuestion
import app.util.AppUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class BackgroundImageListener(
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
        AppUtils.logDebug("nnn onLoad Image FAILED")
        screen.logic.questionController?.resetImageState()
        e?.printStackTrace()
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Only a load started in BG mode reports the image as prepared to the controller.
        if (mode === GameLogic.RefreshMode.BG) {
            AppUtils.logDebug("nnn image ready")
            screen.logic.questionController?.notifyImagePrepared(question)
        }
        // A ready background image starts the caption placement (retry chain) at 0, whatever the mode.
        screen.setImageOverlay(resource, question, 0)
        // Returning false lets Glide still set the drawable on its target.
        return false
    }
}

package com.selnevik.quiz.MGame

import android.graphics.drawable.Drawable
import app.quiz.QuizQuestion
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits 50 ms for index 0, 100 ms for higher indexes, and not at all for negative ones. It then
 * retries the caption placement as index + 1 without waiting on it; index 0 leads to 1 after 50 ms.
 */
internal suspend fun scheduleImageLoad(
    index: Int,
    screen: GameViewController,
    drawable: Drawable?,
    question: QuizQuestion
) {
    if (index == 0) {
        delay(50)
    } else if (index > 0) {
        delay(100)
    }
    screen.logic.defaultScope.launch {
        screen.setImageOverlay(drawable, question, index + 1)
    }
}

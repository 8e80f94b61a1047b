/*
 * Built with CoroutineExceptionHandler.Key, so a coroutine context that holds it finds it as the
 * handler for uncaught exceptions and calls it rather than letting the exception crash the
 * process.
 */
package com.selnevik.quiz.MGame

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// Prints uncaught coroutine exceptions instead of rethrowing them
internal class ErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}

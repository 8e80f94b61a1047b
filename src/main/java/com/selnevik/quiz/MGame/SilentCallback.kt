/*
 * NO_OP is a shared function object that accepts any result and discards it.
 */
package com.selnevik.quiz.MGame

internal class SilentCallback :
    (Any?) -> Unit {
    override fun invoke(result: Any?) { /* no op */
    }

    companion object {
        val NO_OP = SilentCallback()
    }
}

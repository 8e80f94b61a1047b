/*
 * A callback that accepts any value and does nothing with it.
 */
package app.achievement

object NoOpCallback : (Any?) -> Unit {
    override fun invoke(p1: Any?) {}
}

/*
 * Creates arrays that match a reference array's runtime element type, and rejects end indices
 * greater than a size.
 */
package app.util2

internal fun <T> newArray(reference: Array<T>, size: Int): Array<T> {
    val result: Any?

    result = java.lang.reflect.Array.newInstance(reference::class.java.getComponentType(), size)

    return result as Array<T>
}

internal fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

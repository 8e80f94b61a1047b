/*
 * Picker callback that treats its argument as an Int index, passes that item to onPicked, then
 * dismisses the picker.
 */
package com.selnevik.quiz

import ui.PickerDialog

internal class CopyLanguagesItemSelected(
    private val items: Array<String?>,
    private val onPicked: (String) -> Unit,
    private val dialog: PickerDialog
) : (Any?) -> Unit {
    override fun invoke(index: Any?) {
        val selected = items[index as Int]!!
        onPicked(selected)
        dialog.dismiss()
    }
}

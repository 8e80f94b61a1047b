/*
 * Callback that ignores its argument and dismisses the given confirm dialog.
 */
package com.selnevik.quiz

import ui.ConfirmDialog

internal class CopyLanguagesDismissFirst(private val dialog: ConfirmDialog) : (Any?) -> Unit {
    override fun invoke(any: Any?) = dialog.dismiss()
}

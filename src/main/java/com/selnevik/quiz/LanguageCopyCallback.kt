/*
 * Search dialog callback. A filled name string starts a search through
 * CopyLanguages.searchLauncher and closes the dialog; otherwise the dialog stays open.
 */
package com.selnevik.quiz

import android.app.Activity
import com.selnevik.quiz.Helpers.Logger
import ui.SearchDialog

internal class LanguageCopyCallback(
    private val activity: Activity,
    private val dialog: SearchDialog
) : (Any?) -> Unit {
    override fun invoke(name: Any?) {
        val picked = name as String
        if (Logger.isFilled(picked)) {
            CopyLanguages.SearchLauncher.startSearchFrom(CopyLanguages.searchLauncher, activity, picked)
            dialog.dismiss()
        }
    }
}

/*
 * Shows a transparent dialog-style screen where the user picks one of six quiz languages and hands
 * that choice back to the caller. onCreate prepares the window and inflates the layout. bindViews
 * then pre-selects a language from the current app settings and wires each radio button to update
 * chosenLang. The start button returns chosenLang under the StartResetAll extra with RESULT_OK.
 * The back button and any touch outside the window close the screen without calling setResult, so
 * the caller gets the default canceled result.
 */
package com.selnevik.quiz.UI

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.RadioButton
import android.widget.TextView
import b3.TouchHighlightListener
import com.selnevik.quiz.R
import y2.AppConfig
import y2.AppSettings

class ResetAllDialog : Activity() {

    private var startBtn: TextView? = null
    private var backBtn: TextView? = null
    var rdEng: RadioButton? = null
    var rdGer: RadioButton? = null
    var rdSpa: RadioButton? = null
    var rdFra: RadioButton? = null
    var rdRus: RadioButton? = null
    var rdIta: RadioButton? = null
    var prefs: AppConfig? = null
    var previousAppLanguage = ""

    /**
     * Three-letter code returned to the caller; selectCurrentLang overwrites it before the user
     * interacts, and each radio click overwrites it again.
     */
    var chosenLang = "eng"

    // lets touches outside the dialog reach onTouchEvent
    private fun setDialogWindowFlags() {
        // Passing the same value as flags and mask sets only that bit and leaves the window's
        // other flags as they were; the not-touch-modal bit lets touches outside the window pass
        // to whatever is behind it.
        window.setFlags(
            LayoutParams.FLAG_NOT_TOUCH_MODAL,
            LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        // The watch bit makes the system deliver an ACTION_OUTSIDE event for such touches, which
        // onTouchEvent uses to close the screen.
        window.setFlags(
            LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
    }

    fun bindViews() {
        rdEng = findViewById<View>(R.id.rdResetEng) as RadioButton
        rdGer = findViewById<View>(R.id.rdResetGer) as RadioButton
        rdSpa = findViewById<View>(R.id.rdResetSpa) as RadioButton
        rdFra = findViewById<View>(R.id.rdResetFra) as RadioButton
        rdRus = findViewById<View>(R.id.rdResetRus) as RadioButton
        rdIta = findViewById<View>(R.id.rdResetIta) as RadioButton
        startBtn = findViewById<View>(R.id.btnStart) as TextView
        backBtn = findViewById<View>(R.id.btnDismiss) as TextView
        // Runs before any click listener is attached, so the initial check state comes from
        // settings rather than from a click.
        selectCurrentLang()
        rdEng?.setOnClickListener {
            // Clearing all six before checking one keeps exactly one button selected; e.g. tapping
            // Spanish after German leaves only rdSpa checked and chosenLang = spa.
            clearRdBtns()

            rdEng?.setChecked(true)
            chosenLang = "eng"
        }

        rdGer?.setOnClickListener {
            clearRdBtns()

            rdGer?.setChecked(true)
            chosenLang = "ger"
        }

        rdSpa?.setOnClickListener {
            clearRdBtns()

            rdSpa?.setChecked(true)
            chosenLang = "spa"
        }
        rdFra?.setOnClickListener {
            clearRdBtns()

            rdFra?.setChecked(true)
            chosenLang = "fra"
        }
        rdRus?.setOnClickListener {
            clearRdBtns()

            rdRus?.setChecked(true)
            chosenLang = "rus"
        }
        rdIta?.setOnClickListener {
            clearRdBtns()

            rdIta?.setChecked(true)
            chosenLang = "ita"
        }
    }

    fun clearRdBtns() {
        rdEng?.setChecked(false)
        rdGer?.setChecked(false)

        rdSpa?.setChecked(false)
        rdFra?.setChecked(false)
        rdRus?.setChecked(false)
        rdIta?.setChecked(false)
    }

    fun setupTouchListeners() {
        // The lambda is given to TouchHighlightListener together with two color resources; when
        // invoked it packs chosenLang under the StartResetAll key and returns it with RESULT_OK
        // before closing.
        startBtn?.setOnTouchListener(TouchHighlightListener({
            val returnIntent = Intent()
            returnIntent.putExtra("StartResetAll", chosenLang)
            setResult(RESULT_OK, returnIntent)
            finish() // From Activity
        }, R.color.OrangeRed, R.color.selector))

        backBtn?.setOnTouchListener(TouchHighlightListener({
            // prefs is only touched when previousAppLanguage holds text; with the empty default
            // the dialog simply closes.
            if (previousAppLanguage.isNotEmpty()) prefs!!.saveResetLanguage(previousAppLanguage)
            finish()
        }, R.color.LightGrey2, R.color.selector))
    }

    fun selectCurrentLang() {
        clearRdBtns()

        // The flags are tested in a fixed order and the first true one wins, so if isGerman and
        // isSpanish were both true, ger would be chosen; with no flag set English is the fallback.
        if (AppSettings.isEnglish) {
            rdEng?.setChecked(true)
            chosenLang = "eng"
        } else if (AppSettings.isGerman) {
            rdGer?.setChecked(true)
            chosenLang = "ger"
        } else if (AppSettings.isSpanish) {
            rdSpa?.setChecked(true)
            chosenLang = "spa"
        } else if (AppSettings.isFrench) {
            rdFra?.setChecked(true)
            chosenLang = "fra"
        } else if (AppSettings.isRussian) {
            rdRus?.setChecked(true)
            chosenLang = "rus"
        } else if (AppSettings.isItalian) {
            rdIta?.setChecked(true)
            chosenLang = "ita"
        } else {
            rdEng?.setChecked(true)
            chosenLang = "eng"
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = AppConfig(this)
        // A transparent window background leaves only the layout's own views drawn over the screen
        // behind.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setDialogWindowFlags()
        // Views exist only after setContentView, so bindViews and setupTouchListeners must come
        // after it.
        setContentView(R.layout.dialog_confirm_reset_all)
        bindViews()
        setupTouchListeners()
    }

    public override fun onPause() {
        super.onPause()
        // Applies fade animations to the pending window transition on every pause and resume.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onResume() {
        super.onResume()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Closing here skips setResult, so the caller sees RESULT_CANCELED, the same outcome
            // as the back button.
            MotionEvent.ACTION_OUTSIDE -> {
                finish()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}

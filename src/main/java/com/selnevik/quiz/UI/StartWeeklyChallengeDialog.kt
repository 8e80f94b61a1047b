/*
 * Shows a small translucent pop-up activity that either invites the user to start the weekly
 * challenge or says that results are ready, chosen by an intent extra read before the layout is
 * inflated. onCreate puts one of two handler sets onto the same two button views. The start button
 * finishes with RESULT_OK and a boolean extra for the caller. The dismiss button records the
 * challenge date in AppConfig and finishes. The window is made non-modal and watches outside
 * touches, and onTouchEvent consumes those outside events.
 */
package com.selnevik.quiz.UI

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.selnevik.quiz.Helpers.Logger
import com.selnevik.quiz.R

import touch.TouchHighlightListener

import storage.AppConfig

class StartWeeklyChallengeDialog : Activity() {

    private var startButton: TextView? = null
    private var dismissButton: TextView? = null

    private var store: AppConfig? = null

    /**
     * Set by the mere presence of the showResultDialogMini extra; its value is never read, so any
     * value selects the results layout.
     */
    private var showResultDialog = false

    private var rTotalQuestions = 0

    private var descriptionView1: TextView? = null

    /**
     * Key passed to AppConfig when either dismiss button is pressed; stays empty if the extra is
     * missing or null.
     */
    private var weeklyChallengeDate: String = ""


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        store = AppConfig(this)


        getWindow().setBackgroundDrawableResource(android.R.color.transparent)


        // Extras must be read before the branch below, because showResultDialog decides which text
        // and button handlers apply.
        readIntent()

        setWindowFlags()

        setContentView(R.layout.dialog_start_weekly_challenge)

        // Both branches dereference startButton or dismissButton with !!, so the views must be
        // bound first.
        bindViews()

        if (showResultDialog) {
            showResultsLayout()
            setResultButtons()
        } else {
            setStartButtons()

            showStartText()
        }


        // Runs last because it dereferences descriptionView1, which only showStartText or
        // showResultsLayout assigns.
        applyTextSizes()


    }

    private fun readIntent() {
        val i = getIntent()
        // A missing extra leaves the count at 0, and that 0 then appears in the start text.
        if (i.hasExtra("rTotalQuestions")) rTotalQuestions = i.getIntExtra("rTotalQuestions", 0)

        if (i.hasExtra("weeklyChallengeDate")) {

            weeklyChallengeDate = i.getStringExtra("weeklyChallengeDate") ?: ""

        }

        if (i.hasExtra("showResultDialogMini")) {

            showResultDialog = true

        }

    }


    private fun showStartText() {
        descriptionView1 = findViewById<View>(R.id.txtDescription1) as TextView
        var t = getString(R.string.StartWeeklyChallenge1)
        // With 12 questions the text becomes the first string, then " 12 ", then the second
        // string.
        t += " " + rTotalQuestions + " "
        t += getString(R.string.StartWeeklyChallenge2)
        descriptionView1!!.setText(t)

    }

    private fun showResultsLayout() {
        descriptionView1 = findViewById<View>(R.id.txtDescription1) as TextView
        val descriptionView2 = findViewById<View>(R.id.txtDescription2) as TextView
        val descriptionView3 = findViewById<View>(R.id.txtDescription3) as TextView

        descriptionView1!!.setText(getString(R.string.resultsAvailableMini))
        descriptionView2.visibility = View.GONE
        descriptionView3.visibility = View.GONE
        // The same start button is reused; only its label changes here, and setResultButtons gives
        // it its action.
        startButton!!.text = getString(R.string.Display)
    }


    private fun applyTextSizes() {
        val txtHeader = findViewById<View>(R.id.txtHeader) as TextView
        val txtDescription2 = findViewById<View>(R.id.txtDescription2) as TextView
        val txtDescription3 = findViewById<View>(R.id.txtDescription3) as TextView

        // Sizes are only raised on large screens; otherwise the sizes from the layout stay.
        if (Logger.isLargeScreen(this)) {
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            descriptionView1!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtDescription2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtDescription3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }

    }

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows behind it, and
     * FLAG_WATCH_OUTSIDE_TOUCH makes the system report them here as ACTION_OUTSIDE; passing each
     * flag as its own mask turns it on without clearing other flags.
     */
    private fun setWindowFlags() {
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
    }

    fun bindViews() {
        startButton = findViewById<View>(R.id.btnStart) as TextView
        dismissButton = findViewById<View>(R.id.btnDismiss) as TextView
    }

    fun getStore(): AppConfig? {
        return store
    }

    fun getWeeklyChallengeDate(): String {
        return weeklyChallengeDate
    }

    fun setStartButtons() {
        // Pressing start hands STARTWEEKLY back to the launching activity through setResult before
        // finishing, so the caller receives it as its activity result.
        startButton!!.setOnTouchListener(TouchHighlightListener({

                val intent = android.content.Intent()
                intent.putExtra("STARTWEEKLY", true)
                setResult(Activity.RESULT_OK, intent)
                this@StartWeeklyChallengeDialog.finish()
        }, R.color.OrangeRed, R.color.selector))


        dismissButton!!.setOnTouchListener(TouchHighlightListener({


                // Dismissing records the challenge date as started and finishes without setResult,
                // so the caller gets the default RESULT_CANCELED.
                getStore()!!.markChallengeStarted(getWeeklyChallengeDate())


                finish()
        }, R.color.LightGrey2, R.color.selector))


    }

    fun setResultButtons() {
        startButton!!.setOnTouchListener(TouchHighlightListener({

                val intent = android.content.Intent()
                // STARTRESULTS tells the caller to open the results instead of starting a
                // challenge.
                intent.putExtra("STARTRESULTS", true)
                setResult(Activity.RESULT_OK, intent)
                this@StartWeeklyChallengeDialog.finish()
        }, R.color.OrangeRed, R.color.selector))


        dismissButton!!.setOnTouchListener(TouchHighlightListener({

                Logger.logDebug("ON DISMISS weeklyChallengeDate" + getWeeklyChallengeDate())

                // Here the dismissal is recorded as dismissed rather than started, keyed by the
                // same date.
                getStore()!!.markChallengeDismissed(getWeeklyChallengeDate())


                finish()
        }, R.color.LightGrey2, R.color.selector))


    }


    public override fun onPause() {
        super.onPause()

        // The fade is applied on both pause and resume, so the pop-up fades in and out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }


    public override fun onResume() {
        super.onResume()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {

        // Swallow touches outside the dialog window
        if (MotionEvent.ACTION_OUTSIDE == event.action) {
            return true
        }

        return super.onTouchEvent(event)
    }

}

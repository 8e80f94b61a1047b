/*
 * Shows a transparent settings overlay whose check rows are bound to the repeat-incorrect,
 * stop-after-each, sound, theme and friends settings. onCreate loads AppConfig, captures the
 * current theme, inflates the layout, binds the views and then wires every row. Because of that
 * order, prefs, currentTheme and the image views are all set before setupClickListeners runs. Each
 * row click flips its flag, persists it through prefs and redraws its check image with
 * applyCheckImage. Three rows are hidden for non-premium users, and a touch outside the window
 * records the time and closes the screen.
 */
package com.selnevik.quiz.UI

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnevik.quiz.R
import com.selnevik.quiz.Helpers.Logger
import y2.AppConfig
import y2.AppSettings
import y2.DataSync
import z2.ProgramMode

class SettingsDialog : Activity() {

    var mainll1: View? = null
    private lateinit var dataSync: DataSync
    var prefs: AppConfig? = null
    /**
     * Read once in onCreate; toggling the theme row later changes AppSettings but not this field,
     * so check images keep the style chosen at creation.
     */
    private var currentTheme = ProgramMode.Original
    var llRepeatIncorrect: View? = null
    private var txtRepeatIncorrect: TextView? = null
    var imgRepeatIncorrect: ImageView? = null
    var llStopAfterEach: View? = null
    var imgStopAfterEach: ImageView? = null
    private var txtStopAfterEach: TextView? = null
    var llChkSound: View? = null
    var imgChkSound: ImageView? = null
    private var txtChkSound: TextView? = null
    var llChkTheme: View? = null
    var imgChkTheme: ImageView? = null
    private var txtChkTheme: TextView? = null
    var llChkFriends: View? = null
    var imgChkFriends: ImageView? = null
    private var txtChkFriends: TextView? = null

    /**
     * The Light theme uses the gray check pair and every other mode the white pair; e.g.
     * selected=true under Original draws chk_white_checked.
     */
    private fun applyCheckImage(selected: Boolean, view: ImageView) {
        if (currentTheme == ProgramMode.Light) {
            if (selected) {
                view.setImageResource(R.drawable.chk_gray_checked)
            } else {
                view.setImageResource(R.drawable.chk_gray_unchecked)
            }
        } else {
            if (selected) {
                view.setImageResource(R.drawable.chk_white_checked)
            } else {
                view.setImageResource(R.drawable.chk_white_unchecked)
            }
        }
    }

    private fun setupClickListeners() {
        val settingsHolder = findViewById<View>(R.id.llSettingsHolder)
        settingsHolder.visibility = View.VISIBLE

        // Non-premium users lose these two rows entirely, and GONE also removes their space from
        // the layout.
        if (!AppSettings.isPremium) {
            llRepeatIncorrect?.visibility = View.GONE
            llStopAfterEach?.visibility = View.GONE
        }

        // Initial states come from prefs, which onCreate loaded before this call; the !! on the
        // image views relies on bindViews having run first.
        applyCheckImage(prefs!!.isRepeatIncorrect, imgRepeatIncorrect!!)
        applyCheckImage(prefs!!.isStopAfterEach, imgStopAfterEach!!)
        applyCheckImage(prefs!!.isSoundOn, imgChkSound!!)
        applyCheckImage(AppSettings.isLightTheme, imgChkTheme!!)

        llRepeatIncorrect?.setOnClickListener {
            // The in-memory flag is flipped first and then written to prefs, so both agree after
            // the click; the dirty marker is cleared at the same time.
            AppSettings.isRepeatIncorrect = !AppSettings.isRepeatIncorrect
            prefs!!.saveRepeatIncorrect(AppSettings.isRepeatIncorrect)
            prefs!!.setRepeatIncorrectDirty(false)
            applyCheckImage(AppSettings.isRepeatIncorrect, imgRepeatIncorrect!!)
        }

        llStopAfterEach?.setOnClickListener {
            // Flips the flag through its setter, then persists the new value and redraws,
            // mirroring the repeat row.
            if (AppSettings.isStopAfterEach) {
                AppSettings.setStopAfterEach(false)
            } else {
                AppSettings.setStopAfterEach(true)
            }
            prefs!!.saveStopAfterEach(AppSettings.isStopAfterEach)
            applyCheckImage(AppSettings.isStopAfterEach, imgStopAfterEach!!)
        }
        llChkSound?.setOnClickListener {
            // Here the sound state is read from prefs only: the new value is the negation of the
            // stored one, and it is saved and then drawn.
            val chked = !prefs!!.isSoundOn
            prefs!!.saveSoundOn(chked)
            applyCheckImage(chked, imgChkSound!!)
        }

        llChkTheme?.setOnClickListener {
            // A click on any non-light mode moves to Light; e.g. Original gives nxt = Light and a
            // checked box, while Light goes back to Original.
            val nxt = if (AppSettings.isLightTheme) {
                ProgramMode.Original
            } else ProgramMode.Light
            val chked = nxt == ProgramMode.Light
            applyCheckImage(chked, imgChkTheme!!)
            AppSettings.setTheme(nxt)
            prefs!!.saveTheme(nxt)
            // This screen does not rerun applyTextColors after setting themeChanged, so its own
            // colors stay as they were drawn at creation.
            AppSettings.themeChanged = true
        }

        // With large text the labels are set to 18sp; the friends label gets the same size in
        // setupFriendsRow.
        if (AppSettings.isLargeText) {
            txtStopAfterEach?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtRepeatIncorrect?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtChkSound?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            txtChkTheme?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }

        // Called last so the friends views are looked up before onCreate reaches applyTextColors.
        setupFriendsRow()
    }

    // lets touches outside the dialog reach onTouchEvent
    private fun setDialogWindowFlags() {
        // Same value and mask set only these bits; the not-touch-modal bit passes outside touches
        // to the windows behind.
        window.setFlags(
                LayoutParams.FLAG_NOT_TOUCH_MODAL,
                LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        // The watch bit delivers ACTION_OUTSIDE, which onTouchEvent turns into a close.
        window.setFlags(
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
    }

    fun onFriendsChanged(isinit: Boolean) {}

    /**
     * Must run right after setContentView; the friends row views are looked up in setupFriendsRow
     * rather than here.
     */
    fun bindViews() {
        llRepeatIncorrect = findViewById(R.id.llRepeatIncorrect)
        llStopAfterEach = findViewById(R.id.llStopAfterEach)
        txtRepeatIncorrect = findViewById<View>(R.id.txtRepeatIncorrect) as TextView
        txtStopAfterEach = findViewById<View>(R.id.txtStopAfterEach) as TextView
        imgRepeatIncorrect = findViewById<View>(R.id.imgRepeatIncorrect) as ImageView
        imgStopAfterEach = findViewById<View>(R.id.imgStopAfterEach) as ImageView
        llChkSound = findViewById(R.id.llChkSound)
        llChkTheme = findViewById(R.id.llChkTheme)
        txtChkSound = findViewById<View>(R.id.txtChkSound) as TextView
        txtChkTheme = findViewById<View>(R.id.txtChkTheme) as TextView
        imgChkSound = findViewById<View>(R.id.imgChkSound) as ImageView
        imgChkTheme = findViewById<View>(R.id.imgChkTheme) as ImageView
        mainll1 = findViewById(R.id.mainll1)
    }

    fun applyTextColors() {
        // White is the default label color; only the light theme swaps in a themed color and a
        // light gradient background.
        var appwhite = Color.WHITE
        if (AppSettings.isLightTheme) {
            mainll1?.setBackgroundResource(R.drawable.lt_gradient_weekly_challenge)
            appwhite = ContextCompat.getColor(this, R.color.lt_text_question)
        } else {
            mainll1?.setBackgroundResource(R.drawable.gradient_question_sheet)
        }
        txtRepeatIncorrect?.setTextColor(appwhite)
        txtStopAfterEach?.setTextColor(appwhite)
        txtChkSound?.setTextColor(appwhite)
        txtChkTheme?.setTextColor(appwhite)
        // txtChkFriends is non-null here only because setupFriendsRow already ran from
        // setupClickListeners.
        txtChkFriends?.setTextColor(appwhite)
    }

    fun setupFriendsRow() {
        llChkFriends = findViewById(R.id.llChkFriends)
        // Visibility follows premium status, the same rule as the two premium rows.
        val withFriendsVisible = AppSettings.isPremium
        if (withFriendsVisible) {
            llChkFriends?.visibility = View.VISIBLE
        } else {
            llChkFriends?.visibility = View.GONE
        }
        txtChkFriends = findViewById(R.id.txtChkFriends)
        imgChkFriends = findViewById(R.id.imgChkFriends)
        if (AppSettings.isLargeText) {
            txtChkFriends?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        // The initial image shows the stored value; each click negates what prefs holds, saves it
        // and redraws, e.g. a stored false becomes true and triggers onFriendsChanged(true), which
        // is called only when the option turns on.
        val checked = prefs!!.isFriendsChecked
        applyCheckImage(checked, imgChkFriends!!)
        llChkFriends?.setOnClickListener {
            val isChecked = !prefs!!.isFriendsChecked
            Logger.instance.log("]]] IS CHECKED $isChecked")
            prefs?.saveFriendsChecked(isChecked)
            applyCheckImage(isChecked, imgChkFriends!!)
            if (isChecked) {
                onFriendsChanged(true)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataSync = DataSync(this)
        dataSync.start()
        prefs = AppConfig(this)
        // load() runs before any view reads prefs, so the first check images reflect stored
        // values.
        prefs!!.load()
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // Captured before setupClickListeners, because applyCheckImage reads currentTheme when
        // drawing the first images.
        currentTheme = AppSettings.getTheme()

        setDialogWindowFlags()
        setContentView(R.layout.dialog_settings)
        bindViews()
        setupClickListeners()
        applyTextColors()
    }

    public override fun onPause() {
        Logger.instance.log("onPause")
        super.onPause()
        // Applies fade animations to the pending window transition on each pause and resume.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onResume() {
        Logger.instance.log("onResume")
        super.onResume()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_OUTSIDE -> {
                Logger.instance.log("TTTTTTTTTTTTTT")
                // Stores the moment of the outside touch in milliseconds before closing; no result
                // is set, so the caller sees RESULT_CANCELED.
                AppSettings.setLastTouchTime(System.currentTimeMillis())
                finish()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

}

/*
 * Shows a dialog-styled activity that offers three different quiz categories and returns the one
 * the user taps. In onCreate, config is loaded and the theme applied. Then either the categories
 * stored in cfg are reused, or three distinct ones are picked at random and stored. The layout
 * must be set and bindViews run before applyTheme and bindCategories, because both work on the
 * views found there. A tap on a label calls the callback with its index 0 to 2, which puts that
 * category's string in the "CAT" extra, sets RESULT_OK and finishes. A touch outside the window
 * records the time and closes the dialog.
 */
package com.selnevik.quiz.UI

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.selnevik.quiz.R
import com.selnevik.quiz.Helpers.Logger
import data.AppConfig
import data.AppSettings
import data.DataSync
import data.FontHolder
import model.CategoryUtils
import model.CategoryUtils.Category
import model.ProgramMode

class DialogOfflineMatchCategory : Activity() {

    /**
     * Loaded in onCreate, and its categories property holds the trio that later openings reuse.
     */
    lateinit var cfg: AppConfig
    private lateinit var dataHelper: DataSync
    private var mode = ProgramMode.Original
    private var cat1Layout: View? = null
    private var cat2Layout: View? = null
    private var cat3Layout: View? = null
    private var holderLayout: View? = null
    private var cat1Text: TextView? = null
    private var cat2Text: TextView? = null
    private var cat3Text: TextView? = null
    private var textColor: Int = Color.WHITE

    /**
     * Needs catList to hold at least three entries, since indices 0 to 2 are read directly. The
     * index each label passes to the callback matches its position in catList.
     */
    private fun bindCategories(
        catList: Array<Category>,
        callback: (Any?) -> Unit
    ) {

        cat1Text?.typeface = FontHolder.getTypeface(this)
        cat2Text?.typeface = FontHolder.getTypeface(this)
        cat3Text?.typeface = FontHolder.getTypeface(this)

        cat1Text?.setOnClickListener {
            callback(0)
        }

        cat2Text?.setOnClickListener {
            callback(1)
        }

        cat3Text?.setOnClickListener {
            callback(2)
        }

        cat1Text?.text =
            CategoryUtils.getLabel(this, catList[0])
        cat2Text?.text =
            CategoryUtils.getLabel(this, catList[1])
        cat3Text?.text =
            CategoryUtils.getLabel(this, catList[2])
    }

    // Let touches outside the dialog pass through and be reported to onTouchEvent
    private fun configureWindow() {
        val window = window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
    }

    /**
     * Must run after setContentView. The nullable casts leave a field null when its id is missing,
     * and the safe calls elsewhere then skip that view.
     */
    fun bindViews() {
        holderLayout = findViewById(R.id.llHolder) as View?
        cat1Text = findViewById(R.id.txtCat1) as TextView?
        cat2Text = findViewById(R.id.txtCat2) as TextView?
        cat3Text = findViewById(R.id.txtCat3) as TextView?
        cat1Layout = findViewById(R.id.llCat1) as View?
        cat2Layout = findViewById(R.id.llCat2) as View?
        cat3Layout = findViewById(R.id.llCat3) as View?
    }

    /**
     * Rerolls until the entries are distinct by identity; for example, rolls A, A, B, A, C give
     * [A, B, C]. The loops only end if randomCategory can return at least three different values.
     */
    fun pickCategories(): Array<Category> {
        val arr = arrayOfNulls<Category>(3)
        arr[0] = CategoryUtils.randomCategory()
        arr[1] = CategoryUtils.randomCategory()
        while (arr[1] === arr[0]) {
            arr[1] = CategoryUtils.randomCategory()
        }
        arr[2] = CategoryUtils.randomCategory()
        while (arr[2] === arr[1] || arr[2] === arr[0]) {
            arr[2] = CategoryUtils.randomCategory()
        }
        return arr as Array<Category>
    }

    /**
     * Picks the holder background and button resource for the weekly challenge or the normal look;
     * the text colour ends up white in both branches.
     */
    fun applyTheme() {
        textColor = Color.WHITE

        val buttonColor: Int
        if (AppSettings.isWeeklyChallenge()) {
            holderLayout?.setBackgroundResource(R.drawable.lt_gradient_weekly_challenge)
            // This is a colour resource id, passed to setBackgroundResource rather than used as a
            // colour int.
            buttonColor = R.color.lt_btn_match
            textColor = Color.WHITE
        } else {
            holderLayout?.setBackgroundResource(R.drawable.gradient_question_sheet)
            buttonColor = R.color.button
        }

        cat1Layout?.setBackgroundResource(buttonColor)
        cat2Layout?.setBackgroundResource(buttonColor)
        cat3Layout?.setBackgroundResource(buttonColor)

        cat1Text?.setTextColor(textColor)
        cat2Text?.setTextColor(textColor)
        cat3Text?.setTextColor(textColor)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataHelper = DataSync(this)
        dataHelper.initialize()
        cfg = AppConfig(this)
        cfg.load()

        // Transparent window background, so only the layout's own panel is visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        AppSettings.initTheme()

        // Window flags are set before the content view is attached.
        configureWindow()
        setContentView(R.layout.categories_for_friendmatches)
        bindViews()

        applyTheme()

        // Reuse the stored categories, otherwise pick three distinct ones and store them
        val catList: Array<Category> = cfg.categories ?: run {
            // Writing the picked trio back to cfg makes later openings show the same three
            // categories.
            pickCategories().also { picked ->
                cfg.categories = picked
            }
        }

        // The index from bindCategories selects the entry of the same catList the labels were
        // built from.
        val callback: (Any?) -> Unit = { o ->
            val position = o as Int
            val category: Category? = catList[position]

            category?.let {
                val result = Intent()
                // The caller receives the category as its toString text under the key "CAT".
                result.putExtra("CAT", it.toString())
                setResult(RESULT_OK, result)
                finish()
            }
        }
        bindCategories(catList, callback)
    }

    public override fun onPause() {
        Logger.log("onPause")

        super.onPause()

        // The same fade pair is applied on both pause and resume.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onResume() {
        Logger.log("onResume")
        super.onResume()

        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    // A touch outside the dialog closes it
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b: Boolean
        if (MotionEvent.ACTION_OUTSIDE == event.action) {
            Logger.log("TTTTTTTTTTTTTT")
            // The close time is stored in AppSettings before the activity finishes.
            AppSettings.setLastTouchTime(System.currentTimeMillis())
            finish()
            b = true
        } else {
            b = super.onTouchEvent(event)
        }
        return b
    }

    /**
     * These setters replace the references that applyTheme colours; they have effect only if
     * called before applyTheme.
     */
    fun setLlCat1(j1: View?) {
        cat1Layout = j1
    }

    fun setLlCat2(k: View?) {
        cat2Layout = k
    }

    fun setLlCat3(l: View?) {
        cat3Layout = l
    }

    fun setLlHolder(d1: View?) {
        holderLayout = d1
    }
}

/*
 * Hosts a three-tab pager of weekly challenge screens: this week's list, last week's results and a
 * calendar. Each page's fragment gets the starting intent's extras as its arguments. onCreate
 * gives the pager its adapter, then attaches the tab mediator and shows the formatted date extra
 * in the title when one is present. It then hands the activity to QuestionViewBinder with a
 * callback that finishes it, and registers a back handler that steps the pager back one page
 * before closing the activity.
 */
package com.selnevik.quiz

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.calendar.CalendarFragment
import app.calendar.ChallengeListFragment
import app.calendar.WeeklyResultFragment
import app.quiz.ui2.QuestionViewBinder
import app.util.AppUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ChallengeResultsAct : FragmentActivity() {

    private var adapter: FragmentStateAdapter? = null

    private var pager: ViewPager2? = null

    /**
     * Tab text is light gray normally and white on the selected tab.
     */
    private var normalTabColor = Color.LTGRAY
    private var selectedTabColor = Color.WHITE

    private fun showMessageAndFinish() {
        val str = getString(R.string.WeeklyChallenge)
        // The binder receives the weekly challenge title and -1 as given, and its callback is the
        // only place here that finishes the activity.
        QuestionViewBinder.bindActivity(this, str, -1) {
            finish()
        }
    }

    fun registerBackCallback() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On the first page Back closes the activity; from page 2, for example, it moves
                // to page 1 instead.
                if (pager!!.currentItem == 0) {

                    finish()

                } else {
                    pager!!.currentItem = pager!!.currentItem - 1

                }
            }
        }
        // The activity is the lifecycle owner for this callback, and the pager!! calls rely on
        // onCreate having set pager before this runs.
        onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_results)
        pager = findViewById(R.id.pager) as ViewPager2?

        val TAB_NAMES = arrayOf(
            getString(R.string.ThisWeek),
            getString(R.string.LastWeek),
            getString(R.string.Calendar),
        )
        adapter = ResultsPagerAdapter(this)
        pager!!.adapter = adapter


        val layout = findViewById<TabLayout>(R.id.tab_layout)
        layout.setTabTextColors(normalTabColor, selectedTabColor)

        layout.setSelectedTabIndicatorColor(Color.RED)

        // The tab position indexes TAB_NAMES directly, so the array needs one entry for each of
        // the three pages.
        val tabStrategy = TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
            tab.setText(TAB_NAMES[position])
        }

        // The pager has to have its adapter before attach, which throws IllegalStateException when
        // the ViewPager2 has none.
        val mediator = TabLayoutMediator(layout, pager!!, tabStrategy)
        mediator.attach()

        val weeklyChallDate = intent.getStringExtra("WEEKLY_CHALLENGE_DATE")


        // Without a date extra that passes this check, the title keeps the text from the layout.
        if (AppUtils.isNonEmpty(weeklyChallDate)) {
            val tv = findViewById<View>(R.id.tv_dailychallengetitle) as TextView
            val dateStr = AppUtils.formatDateString(this, weeklyChallDate)
            tv.text = dateStr
        }



        showMessageAndFinish()
        registerBackCallback()
    }

    inner class ResultsPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {


        override fun getItemCount(): Int {
            return 3
        }


        override fun createFragment(position: Int): Fragment {
            // Positions 0, 1 and 2 follow the tab name order (list, weekly results, calendar), and
            // any other position falls back to the list.
            when (position) {
                0 -> {
                    val f = ChallengeListFragment()
                    f.arguments = intent.extras
                    return f
                }
                1 -> {

                    val f: Fragment = WeeklyResultFragment()
                    f.arguments = intent.extras
                    return f
                }
                2 -> {

                    val f: Fragment = CalendarFragment()
                    f.arguments = intent.extras
                    return f
                }
                else -> {
                    val f = ChallengeListFragment()
                    f.arguments = intent.extras
                    return f
                }
            }
        }
    }

    companion object
}

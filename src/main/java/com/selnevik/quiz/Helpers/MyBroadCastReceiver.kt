/*
 * Receives a broadcast and branches on AppHelper.isPro: the pro side imports data carried in the
 * extras, and the other side answers a request by sending its own data back. On the light side, a
 * request with "requestUserData" (and a matching "lang" when given) reads the database token and
 * TokenUploader data in the background, then sends them as an "updatePro" broadcast that only
 * holders of the DATA_TRANSFER permission receive. On the pro side, "userData" ids are marked
 * done, "userRating" is parsed and applied, and each "weeklyChallResults" entry is parsed and
 * stored. The extra names the light side sends are the same ones the pro side reads. TokenUploader
 * flags stop the user data and the rating from being imported again.
 */
package com.selnevik.quiz.Helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import b5.AppHelper
import b5.AppSettings
import b5.DatabaseHelper
import b5.TokenUploader

import c5.Difficulty

import d5.WeeklyResultStore

import e5.WeeklyChallenge
import e5.WeeklyResult

class MyBroadCastReceiver : BroadcastReceiver() {

    /**
     * Marks each id in a comma-separated list as "done", skipping ids that parse to zero or below,
     * then sets the sent flag so later broadcasts return early.
     */
    private fun sendUserData(context: Context, userData: String) {
        val tokenUploader = TokenUploader(context)
        if (tokenUploader.isUserDataSent) return
        AppHelper.runInBackground {
            val mDatabaseHelper = DatabaseHelper(context.applicationContext)
            mDatabaseHelper.open()
            val data = userData.split(",")
            for (id in data) {
                val idVal = AppHelper.parseLongSafe(id)
                if (idVal > 0L) {
                    mDatabaseHelper.markDone("done", idVal)
                }
            }
            // The flag is set only after the whole loop has run on the background thread.
            tokenUploader.setUserDataSent(true)
        }
    }

    /**
     * Example: "1500/900" stores 1500 as the rating value, and because 900 > 800 it saves a
     * challenge with min 897.0 and max 900.0. "1500" alone splits into one part and returns after
     * resetRating.
     */
    private fun applyUserRating(context: Context, rating: String) {
        val tokenUploader = TokenUploader(context)
        if (tokenUploader.isRatingApplied) return

        tokenUploader.resetRating()
        // Expected format: "<rating>/<teacherRating>"
        val ratingParts = rating.split("/")
        if (ratingParts.size != 2) return

        val ratingVal = AppHelper.parseIntSafe(ratingParts[0])
        val teacherRating = AppHelper.parseIntSafe(ratingParts[1])
        if (ratingVal > 0) {
            tokenUploader.setRatingValue(ratingVal)
        }
        if (teacherRating > 800) {
            val mDatabaseHelper = DatabaseHelper(context.applicationContext)
            mDatabaseHelper.open()
            val challenge = WeeklyChallenge().apply {
                setMinValue((teacherRating - 3).toDouble())
                setMaxValue(teacherRating.toDouble())
                clearAll()
                // 20 * 60 gives 1200.
                setTimeLimit(20 * 60)
                setQuestionCount(3)
                setRound(1)
                setStatus(WeeklyChallenge.Status.SUCCESS)
                setLevel(mDatabaseHelper.getChallengeLevel(Difficulty.Rank.SOME))
            }
            mDatabaseHelper.saveChallenge(challenge)
            // Listeners of "updateRatingPro" are told only after the challenge has been saved.
            sendRatingUpdateBroadcast(context)
        }
    }

    private fun handleLightBroadcast(context: Context, intent: Intent) {
        AppHelper.logDebug("onReceiveLight ")
        // Without "requestUserData" the broadcast is ignored. A "lang" extra that differs from the
        // current language drops it, and a missing or null "lang" is accepted.
        if (!intent.hasExtra("requestUserData")) return
        if (intent.hasExtra("lang")) {
            val receivedLang = intent.getStringExtra("lang")
            if (receivedLang != null && receivedLang != AppSettings.currentLanguage()) return
        }
        AppHelper.logDebug("onReceiveLight OK ")
        // The database and TokenUploader reads, and the reply broadcast, run off the receiving
        // thread.
        AppHelper.runInBackground {
            val mDatabaseHelper = DatabaseHelper(context.applicationContext)
            mDatabaseHelper.open()
            val sb = mDatabaseHelper.token
            val tokenUploader = TokenUploader(context)
            val userDataString = AppHelper.getUserData(tokenUploader)
            val weeklyResults = AppHelper.getWeeklyResults(tokenUploader)
            sendProUpdateBroadcast(context, sb, userDataString, weeklyResults)
        }
    }

    private fun handlePaidBroadcast(context: Context, intent: Intent) {
        AppHelper.logDebug("onReceivePaid ")
        if (intent.hasExtra("userData")) {
            val userData = intent.getStringExtra("userData") ?: ""
            if (AppHelper.isValidValue(userData)) {
                sendUserData(context, userData)
            }
        }
        if (intent.hasExtra("userRating")) {
            val rating = intent.getStringExtra("userRating") ?: ""
            if (AppHelper.isValidValue(rating)) {
                applyUserRating(context, rating)
            }
        }
        if (intent.hasExtra("weeklyChallResults")) {
            // If parsing throws, the stack trace is printed and the remaining entries are skipped.
            // Entries stored before the failure stay stored.
            try {
                val receivedWeeklyChallResults = intent.getStringArrayListExtra("weeklyChallResults")
                saveWeeklyResults(context, receivedWeeklyChallResults ?: ArrayList())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun saveWeeklyResults(context: Context, receivedWeeklyChallResults: ArrayList<String>) {
        val tokenUploader = TokenUploader(context)
        // Each entry is stored, then its points and rank are saved under its week number.
        for (sb in receivedWeeklyChallResults) {
            val weeklyResult = WeeklyResult.parse(sb)
            WeeklyResultStore.store(tokenUploader, weeklyResult)

            tokenUploader.saveWeekPoints(weeklyResult.weekNumber(), weeklyResult.points())
            tokenUploader.saveWeekRank(weeklyResult.weekNumber(), weeklyResult.rank())
        }
    }

    private fun sendRatingUpdateBroadcast(context: Context) {
        val broadcast = Intent()
        broadcast.action = "com.selnevik.quiz.updateRatingPro"
        context.sendBroadcast(broadcast)
    }

    private fun sendProUpdateBroadcast(
        context: Context,
        sb: String,
        userDataString: String,
        weeklyResults: ArrayList<String>
    ) {
        val broadcast = Intent()
        broadcast.action = "com.selnevik.quiz.updatePro"
        broadcast.putExtra("userData", sb)
        broadcast.putExtra("userRating", userDataString)
        broadcast.putStringArrayListExtra("weeklyChallResults", weeklyResults)

        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
        // the stopped state.
        broadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        // Only an app signed like this one holds the permission.
        context.sendBroadcast(broadcast, "com.selnevik.quiz.permission.DATA_TRANSFER")
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppHelper.logDebug("MyBroadCastReceiver BROADCAST RECEIVED")
        // The same action is handled in opposite directions depending on which app build receives
        // it.
        if (AppHelper.isPro(context)) {
            handlePaidBroadcast(context, intent)
        } else {
            handleLightBroadcast(context, intent)
        }
    }

}

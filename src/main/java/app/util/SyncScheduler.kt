package app.util

import app.quiz.QuizQuestion
import org.json.JSONObject
import java.util.AbstractMap

/**
 * The question download. QuizServerClient sets the options after reset() and starts it with
 * schedule(): the questions come from fetchQuestionsUrl as {"questions": [...], "timestamp": ...}
 * and are written with AppDatabase.insertOrUpdateQuestion. With a seek id it is the wait before a
 * seek is sent again instead.
 */
class SyncScheduler(private val client: QuizServerClient) {
    /** Also the questions' alternative texts. */
    private var fullSync = false
    /** Keeps polling for the next batch, from the highest cloud id received, until one comes empty. */
    private var enabled = false
    /** With enabled, the wait between two polls; the first poll is at once. */
    private var intervalMs = 0
    /** With enabled, no further batch is asked for once this much time has passed (0: no limit). */
    private var timeoutMs = 0
    /** Gets the server's last answer, or null without a connection. */
    private var callback: ((String?) -> Unit)? = null
    /** A seek nobody has answered yet: schedule() waits intervalMs, then calls back; nothing is downloaded. */
    private var seekId = 0L
    /** Only image questions. */
    private var nightly = false
    /** Only questions changed since this date; "" for all. */
    private var syncDate = ""
    /** Also the weekly challenge questions. */
    private var force = false
    /** Only the questions of the user's country. */
    private var resync = false

    fun reset() {
        fullSync = false
        enabled = false
        intervalMs = 0
        timeoutMs = 0
        callback = null
        seekId = 0L
        nightly = false
        syncDate = ""
        force = false
        resync = false
    }

    fun setFullSync(value: Boolean) { fullSync = value }
    fun setEnabled(value: Boolean) { enabled = value }
    fun setIntervalMs(value: Int) { intervalMs = value }
    fun setTimeoutMs(value: Int) { timeoutMs = value }
    fun setCallback(value: ((String?) -> Unit)?) { callback = value }
    fun setSeekId(value: Long) { seekId = value }
    fun setNightly(value: Boolean) { nightly = value }
    fun setSyncDate(value: String?) { syncDate = value ?: "" }
    fun setForce(value: Boolean) { force = value }
    fun setResync(value: Boolean) { resync = value }

    /**
     * Runs the download in the background with the options as they are now. A download of all
     * changed questions (none of the fullSync, nightly, force, resync options) stores the server's
     * timestamp as the date the next incremental sync starts from.
     */
    fun schedule() {
        val cb = callback
        val fromDate = syncDate
        val flags = listOf("alt1" to fullSync, "imagesOnly" to nightly, "weekly" to force, "regional" to resync)
        val paged = enabled
        val limitMs = timeoutMs
        val delayMs = intervalMs.toLong()
        var fromId = 0L
        if (seekId > 0) {
            AppUtils.runInBackground {
                Thread.sleep(delayMs)
                cb?.invoke(null)
            }
            return
        }
        AppUtils.runInBackground {
            if (!AppUtils.hasInternetConnection(client.context)) {
                cb?.invoke(null)
                return@runInBackground
            }
            val start = System.currentTimeMillis()
            var result: String?
            var count = 0
            var newDate: String? = null
            var failed = false
            do {
                if (count > 0) Thread.sleep(delayMs)
                val nvp = mutableListOf<Map.Entry<String, String?>>()
                nvp.add(AbstractMap.SimpleEntry("language", AppSettings.instance.language))
                nvp.add(AbstractMap.SimpleEntry("ctry", AppSettings.instance.countryCode))
                nvp.add(AbstractMap.SimpleEntry("lastFetchDate", fromDate))
                nvp.add(AbstractMap.SimpleEntry("fromId", fromId.toString()))
                for ((name, on) in flags) if (on) nvp.add(AbstractMap.SimpleEntry(name, "1"))
                result = QuizServerClient.postForm(nvp, QuizServerClient.fetchQuestionsUrl)
                count = 0
                try {
                    val json = JSONObject(result)
                    val questions = json.getJSONArray("questions")
                    count = questions.length()
                    for (i in 0 until count) {
                        val q = QuizQuestion.factory.fromJson(questions.getJSONObject(i))
                        client.dbHelper.insertOrUpdateQuestion(q)
                        fromId = maxOf(fromId, q.cloudId)
                    }
                    if (flags.none { it.second } && json.has("timestamp")) {
                        newDate = json.getString("timestamp")
                    }
                } catch (e: Exception) {
                    failed = true
                    e.printStackTrace()
                }
                AppUtils.logDebug("SyncScheduler questions written: $count")
            } while (paged && count > 0 && (limitMs <= 0 || System.currentTimeMillis() - start < limitMs))
            if (!failed && newDate != null) {
                client.settings.setLastFetchFromServerDate(newDate)
            }
            cb?.invoke(result)
        }
    }
}

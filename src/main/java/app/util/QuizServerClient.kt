/*
 * Carries out the quiz app's exchanges with its backend over HTTP. Each request method builds form
 * name/value pairs from SettingsStore, AppSettings and the local AppDatabase, posts them with the
 * blocking postForm (postJson for the rating upload), and turns the reply into database or
 * settings updates or hands it back raw. The public *Async methods run those methods through
 * CallbackDispatcher and report to caller-supplied callbacks. Shared reply handlers such as
 * handleOfflineMatches and handleFriendsWithoutUserId let one friends reply update matches,
 * friends, the user id and the sync timestamp together. The schedule* methods each reset the
 * shared SyncScheduler, configure it and then start it.
 */
package app.util

import app.quiz.MultiplayerMatch
import app.quiz.PlayerStats2
import app.quiz.ResultsPayload
import app.quiz.Friend
import app.quiz.QuizQuestion
import app.quiz.QuestionAttempt
import app.quiz.TopicCategory.BroadCategory
import drarevik.DrareVik
import app.ratings.RatingCalculator
import com.selnevik.quiz.MGame.LevelProgressDialog

import android.content.Context

import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.AbstractMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The primary constructor expects an already opened database and a settings store. The init block
 * writes the store's server address into the companion's serverAddress. Building any client
 * therefore changes the host used by every later post, including posts made through other
 * instances.
 */
class QuizServerClient(ctx: Context, mDbHelper: AppDatabase, cfg: SettingsStore) {

    val context: Context = ctx

    val settings: SettingsStore = cfg

    init {
        // A null setting becomes the empty string, which served treats as no override.
        serverAddress = cfg.serverAddress ?: ""
    }

    /**
     * The reference is replaced rather than reused when the database is found closed. syncUserData
     * and syncFriendsWithoutUserId both open a fresh AppDatabase before querying, so callers may
     * find a different instance here after a sync.
     */
    var dbHelper: AppDatabase = mDbHelper
        private set

    /**
     * A single scheduler serves every schedule* method. Each of those methods calls reset before
     * its own setters and then schedule, so the scheduler is configured anew on every call.
     */
    private val syncScheduler = SyncScheduler(this)

    /**
     * Both highscores stay -1 until sendAndReceiveHighscore receives a two-part reply. After that
     * they hold the values AppUtils.parseIntOrZero returns for each part.
     */
    var ownHighscore: Int = -1
    var otherHighscore: Int = -1

    /**
     * This convenience constructor opens its own AppDatabase and builds its own SettingsStore from
     * the context.
     */
    constructor(ctx: Context) : this(ctx, AppDatabase(ctx).also { it.open() }, SettingsStore(ctx))

    /**
     * The dispatcher wraps a block as a one-argument lambda and passes it to
     * AppUtils.runInBackground, which invokes it with null. The blocks written in this class
     * ignore that argument and carry only the work itself. Each *Async method creates a new
     * dispatcher for every call.
     */
    inner class CallbackDispatcher(val callback: (String?) -> Unit) {
        fun dispatch() {
            AppUtils.runInBackground { callback(null) }
        }
    }

    /**
     * Pings the friends endpoint with the user's identity and feature flags. With includeFriends
     * the reply is also read as JSON for offline matches, friends resolved from Google ids, and a
     * newly assigned user id. The method returns the raw reply, or "No Internet" without a
     * connection, so callers can test it with isValidResponse. onDone is invoked only by
     * handleOfflineMatches, after that handler has parsed the reply.
     */
    private fun syncUserData(includeFriends: Boolean, onDone: (String?) -> Unit): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        val googleId = settings.userGoogleId
        // A missing or empty user name is sent as "P1".
        val userName = settings.userName.let { if (!AppUtils.isNonEmpty(it)) "P1" else it }
        val userId = settings.userId
        val fbToken = settings.firebaseMessagingToken
        val lastSyncDate = settings.offlineMatchesSyncDate

        nvp.add(AbstractMap.SimpleEntry("lastSyncDate", lastSyncDate))
        nvp.add(AbstractMap.SimpleEntry("userGoogleID", googleId))
        nvp.add(AbstractMap.SimpleEntry("userName", userName))
        nvp.add(AbstractMap.SimpleEntry("userId", userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("fbmsgtoken", fbToken))
        // This flag is sent only while invitesSentOut is set. Otherwise the field is left out
        // rather than sent as "0".
        if (settings.invitesSentOut) nvp.add(AbstractMap.SimpleEntry("hasSentInvites", "1"))
        // firstPingGoogleID goes out once per stored Google id. The settings flag is stored as
        // soon as the pair is added, before the reply is known.
        if (AppUtils.isNonEmpty(googleId) && !settings.pingSentWithGoogleId) {
            nvp.add(AbstractMap.SimpleEntry("firstPingGoogleID", "1"))
            settings.setPingSentWithGoogleId(true)
        }
        if (settings.playLiveMatchesWithFriends) {
            nvp.add(AbstractMap.SimpleEntry("liveMatchesEnabled", "1"))
        }

        // The database may have been closed elsewhere. Instead of failing the query, a new
        // instance is opened and kept in dbHelper.
        if (!dbHelper.isOpen) {
            dbHelper = AppDatabase(context)
            dbHelper.open()
        }
        val friendsWOID = dbHelper.pendingGoogleIds()
        // All three conditions must hold: friends are requested, some friends still lack a user
        // id, and the settings report a quick sync as due.
        if (includeFriends && AppUtils.isNonEmpty(friendsWOID) && settings.isQuickSyncDue) {
            nvp.add(AbstractMap.SimpleEntry("alsoSyncFriendsWithoutUserId", friendsWOID))
        }
        // isonl mirrors includeFriends: it is "1" exactly when the reply will be parsed for friend
        // data below.
        nvp.add(AbstractMap.SimpleEntry("isonl", if (includeFriends) "1" else "0"))

        val result = postForm(nvp, friendsUrl)
        // Without includeFriends the reply is returned unparsed, and onDone is never reached.
        if (includeFriends) {
            try {
                val resultObj = JSONObject(result)
                handleOfflineMatches(resultObj, onDone)
                handleFriendsWithoutUserId(resultObj)

                // Only a positive newUserId replaces the stored id. A value of 0 or below, or a
                // missing key, leaves the stored id unchanged.
                if (resultObj.has("newUserId")) {
                    val uID = resultObj.getLong("newUserId")
                    if (uID > 0) {
                        settings.setUserId(uID)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Asks for question ratings changed on the server and applies them through handleFreshRatings.
     * It returns false without a connection or when the reply does not parse as a JSON object.
     * Otherwise it returns true, even if individual entries fail inside
     * updateFreshRatingsFromServer, which catches its own exceptions.
     */
    private fun fetchFreshRatings(fetchAll: Boolean): Boolean {
        if (!AppUtils.hasInternetConnection(context)) return false
        AppUtils.logInfo("oiii FETCH FRESH RATINGS")
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        if (fetchAll) nvp.add(AbstractMap.SimpleEntry("fetchAll", "true"))
        nvp.add(AbstractMap.SimpleEntry("lastUpdate", "notused"))
        nvp.add(AbstractMap.SimpleEntry("passcode", "le2ss6"))
        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("language", appSettings.language))
        nvp.add(AbstractMap.SimpleEntry("ctry", appSettings.countryCode))
        if (appSettings.isLoaded) nvp.add(AbstractMap.SimpleEntry("superuser", "true"))

        val result = postForm(nvp, freshRatingsUrl)
        var success = false
        try {
            AppUtils.logDebug("eee handleFetchFreshRatingsFromServer result: $result")
            success = handleFreshRatings(JSONObject(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return success
    }

    /**
     * Applies each entry of the freshRatings array to the local question with that cloud id,
     * setting its rating, percent correct and update count. Entries are applied in order, and the
     * first malformed entry stops the loop. Entries before it stay written.
     */
    fun updateFreshRatingsFromServer(cloudJson: JSONObject) {
        try {
            val resultsJsonArray = cloudJson.getJSONArray("freshRatings")
            AppUtils.logDebug("eee START updateFreshRatingsFromServer SIZE: " + resultsJsonArray.length())
            for (i in 0 until resultsJsonArray.length()) {
                val categoryObject = resultsJsonArray.getJSONObject(i)
                val cloudID = categoryObject.getLong("_id")
                val newRating = categoryObject.getInt("rating")
                val percentCorrect = categoryObject.getInt("percentCorrect")
                val timesUpdated = categoryObject.getLong("timesUpdated")

                // Ratings outside 800..2600 inclusive are skipped. For example, 799 or 2601 leave
                // the question untouched, while 800 and 2600 are written.
                if (newRating in 800..2600) {
                    dbHelper.updateQuestionRating(cloudID, percentCorrect, newRating, timesUpdated)
                    // A 5 ms pause follows each write, so 1000 accepted entries add about five
                    // seconds to the run.
                    Thread.sleep(5)
                }
            }
            AppUtils.logDebug("eee ON DONE updateFreshRatingsFromServer: ")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests a new match against a friend. The reply has one of two shapes. A live-match offer
     * (seekLive present and status friendOnlinePendingAccept) reaches onResult as [seekID,
     * friendGoogleID, friendUserID, friendName]. Any other reply goes to handleSeekCreated, which
     * passes [seekID, selected_questions]. The method returns true only after one of those
     * callbacks has run without throwing.
     */
    private fun initOfflineMatch(frd: Friend, cat: BroadCategory?, custom: String?, fast: Boolean, maxCloudId: Long, onResult: (Array<Any>?) -> Unit): Boolean {
        if (!AppUtils.hasInternetConnection(context)) {
            AppUtils.logDebug("xxx doInitOfflineMatch isNetworkAvailable FALSE")
            return false
        }
        AppUtils.logDebug("xxx doInitOfflineMatch")

        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("initOfflineMatch", "1"))
        nvp.add(AbstractMap.SimpleEntry("friendName", frd.name))
        nvp.add(AbstractMap.SimpleEntry("friendUserId", frd.userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("userName", settings.userName))
        nvp.add(AbstractMap.SimpleEntry("userId", settings.userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("nrQ", settings.nrOfQuestions.toString()))
        nvp.add(AbstractMap.SimpleEntry("maxCloudId", maxCloudId.toString()))

        AppUtils.logDebug("kkk maxCloudId $maxCloudId")
        AppUtils.logDebug("[[[ nr of questions " + settings.nrOfQuestions)

        // The difficulty field is sent only for a non-empty custom value.
        if (AppUtils.isNonEmpty(custom)) {
            nvp.add(AbstractMap.SimpleEntry("difficulty", custom))
        }

        System.currentTimeMillis()
        nvp.add(AbstractMap.SimpleEntry("inclImg", "1"))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("region", appSettings.countryCode))
        // A null category is sent as an empty value.
        nvp.add(AbstractMap.SimpleEntry("category", cat?.toString() ?: ""))
        nvp.add(AbstractMap.SimpleEntry("lang", appSettings.language))

        var success = false
        val result = postForm(nvp, friendsUrl)
        // Only the literal "Error" from postForm returns early here. An I/O error message fails
        // the JSON parse below and also ends with false.
        if (result == "Error") return false
        try {
            val resultJson = JSONObject(result)
            // seekLive is only checked for presence; its value is never read.
            if (resultJson.has("seekLive") && resultJson.has("status") && resultJson.getString("status") == "friendOnlinePendingAccept") {
                val newCloudId = resultJson.getLong("seekID")
                val friendGoogleId = resultJson.getString("friendGoogleID")
                val friendUserId = resultJson.getLong("friendUserID")
                val friendName = resultJson.getString("friendName")

                val resultArr = arrayOf<Any>(newCloudId, friendGoogleId, friendUserId, friendName)
                onResult(resultArr)
                success = true
            } else {
                success = handleSeekCreated(resultJson, onResult)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return success
    }

    /**
     * Uploads this player's answers for a friend match, identified by its seek id. The reply has
     * the same matches/timestamp layout as a sync, so it also goes through handleOfflineMatches.
     * The method returns the raw reply, or "No Internet" without a connection.
     */
    private fun sendOfflineResults(offlineMatch: DrareVik, onResult: (String?) -> Unit): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("sendOfflineResults", "1"))
        nvp.add(AbstractMap.SimpleEntry("userId", settings.userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("friendUserId", offlineMatch.friend.userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("answersString", offlineMatch.myAnswers))
        nvp.add(AbstractMap.SimpleEntry("seekID", offlineMatch.cloudId.toString()))
        nvp.add(AbstractMap.SimpleEntry("lastSyncDate", settings.offlineMatchesSyncDate))
        if (settings.invitesSentOut) nvp.add(AbstractMap.SimpleEntry("hasSentInvites", "1"))

        val result = postForm(nvp, friendsUrl)
        try {
            // The match is marked sent on a reply without the substring "Error", once the body
            // has parsed as JSON.
            val resultJson = JSONObject(result)
            if (!result!!.contains("Error")) {
                dbHelper.markDrareVikSent(offlineMatch)
            }
            // handleOfflineMatches also advances offlineMatchesSyncDate, so the next request sends
            // a later lastSyncDate.
            handleOfflineMatches(resultJson, onResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Redeems an invite code and stores the inviter as a friend. onResult is invoked, with null,
     * only when the inviter is accepted. The raw reply is returned either way, and a reply that is
     * not JSON is only logged.
     */
    private fun acceptInvite(inviteCode: String, onResult: ((String?) -> Unit)?): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        val googleId = settings.userGoogleId
        val userName = settings.userName
        val userId = settings.userId
        nvp.add(AbstractMap.SimpleEntry("acceptInvite", inviteCode))
        nvp.add(AbstractMap.SimpleEntry("userGoogleID", googleId))
        nvp.add(AbstractMap.SimpleEntry("userName", userName))
        nvp.add(AbstractMap.SimpleEntry("userId", userId.toString()))

        AppUtils.logDebug("±±± ACCEPT INVITE SEND POST: ")
        val result = postForm(nvp, friendsUrl)
        try {
            val resultJson = JSONObject(result)
            AppUtils.logDebug("±±± ACCEPT INVITEresult: " + resultJson.toString(1))
            val f = Friend()
            f.name = resultJson.getString("inviterName")
            f.googleId = resultJson.getString("inviterGoogleID")
            f.userId = resultJson.getLong("inviterUserID")
            AppUtils.logDebug("±±± ACCEPT INVITE userID: " + f.userId)

            // The inviter is rejected as the current user when its id is positive and equal to the
            // stored id, or when its Google id is non-empty and equal to the stored one. A
            // nameless inviter is also rejected. Example: inviter id 42 against stored id 42 is
            // rejected. Inviter id 0 against stored id 0 passes the id test, because ids of 0 or
            // below never count as a match.
            if ((f.userId <= 0 || f.userId != settings.userId) && !(AppUtils.isNonEmpty(f.googleId) && f.googleId == settings.userGoogleId) && f.hasName()) {
                AppUtils.logDebug("±±± SEND INVITE insertOrUpdateFriend: " + f.name)
                // Accepting counts as invite activity. The flag makes syncUserData,
                // sendOfflineResults and fetchUnsyncedOfflineMatches send hasSentInvites from now
                // on.
                settings.setInvitesSentOut(true)
                dbHelper.insertOrUpdateFriend(f, true)
                onResult?.invoke(null)
            }
        } catch (e: Exception) {
            AppUtils.logDebug("±±± EXCEPTION INVITEresult: ")
            e.printStackTrace()
        }
        return result
    }

    /**
     * Registers this user's invite code. The registered flag is set after any reply from postForm,
     * including an error string. Only a missing connection returns before the flag is set.
     * onResult is accepted but not called here.
     */
    private fun registerInviteCode(inviteCode: String, onResult: ((String?) -> Unit)?): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        val googleId = settings.userGoogleId
        val userId = settings.userId
        val userName = settings.userName
        nvp.add(AbstractMap.SimpleEntry("registerInviteCode", inviteCode))
        nvp.add(AbstractMap.SimpleEntry("userId", userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("userGoogleID", googleId))
        nvp.add(AbstractMap.SimpleEntry("userName", userName))

        val result = postForm(nvp, friendsUrl)
        AppUtils.logDebug("hhh registerInviteCode result: $result")
        settings.setInviteCodeRegistered(true)
        return result
    }

    /**
     * This request builder and the two after it post to the multiplayer endpoint and return the
     * raw reply, or "No Internet". Interpreting the reply is left to the caller's callback.
     */
    private fun rematchWithFriend(googleId: String, seekId: Long): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("what", "rematchWithFriend"))
        nvp.add(AbstractMap.SimpleEntry("friendGoogleID", googleId))
        nvp.add(AbstractMap.SimpleEntry("oldSeekID", seekId.toString()))
        return postForm(nvp, multiplayerUrl)
    }

    /**
     * The server is told which seek the rematch confirmation belongs to. Only the what value and
     * the seek id are sent.
     */
    private fun confirmSeekFriendRematch(seekId: Long): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("what", "confirmationSeekFriendRematch"))
        nvp.add(AbstractMap.SimpleEntry("seekID", seekId.toString()))
        return postForm(nvp, multiplayerUrl)
    }

    /**
     * Identifies the accepting user by Google id, numeric id and name alongside the seek id.
     */
    private fun sendAcceptFriendChallenge(seekId: Long): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("what", "acceptFriendChallengeOrSeek"))
        nvp.add(AbstractMap.SimpleEntry("userGoogleID", settings.userGoogleId))
        nvp.add(AbstractMap.SimpleEntry("userID", settings.userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("user_name", settings.userName))
        nvp.add(AbstractMap.SimpleEntry("seekID", seekId.toString()))
        return postForm(nvp, multiplayerUrl)
    }

    /**
     * Posts a seek for a multiplayer match and returns the raw reply. A seekID is attached only
     * when it is positive, so 0 or below sends none.
     */
    private fun sendSeek(data: MultiplayerMatch, seekId: Long, seekCounter: Int, isOnlineFriend: Boolean, firebaseSent: Boolean, bForceNormalSeek: Boolean): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("user_id", data.getUserId().toString()))
        nvp.add(AbstractMap.SimpleEntry("what", "seek"))
        if (seekId > 0) {
            AppUtils.logDebug("bbb executeSendSeek seekID: $seekId")
            nvp.add(AbstractMap.SimpleEntry("seekID", seekId.toString()))
        }
        AppUtils.logDebug("seek_counter $seekCounter")
        AppUtils.logDebug("executeSendSeek ")
        nvp.add(AbstractMap.SimpleEntry("maxCloudId", data.getTimeLimit().toString()))
        nvp.add(AbstractMap.SimpleEntry("user_name", data.getPlayerName()))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("language", appSettings.language))

        nvp.add(AbstractMap.SimpleEntry("user_elo", data.getRoundTime().toString()))
        nvp.add(AbstractMap.SimpleEntry("user_type", data.getMode()))
        nvp.add(AbstractMap.SimpleEntry("user_googleID", data.getOpponentId()))

        System.currentTimeMillis()
        nvp.add(AbstractMap.SimpleEntry("inclImg", "1"))
        nvp.add(AbstractMap.SimpleEntry("region", appSettings.countryCode))

        if (firebaseSent) nvp.add(AbstractMap.SimpleEntry("firebaseSent", "1"))

        // Exactly one routing field is added, checked in this order. forceNormalSeek wins over
        // friendOnline, and only when neither applies is the friend id list built by
        // MultiplayerMatch.joinFriendIds attached.
        if (bForceNormalSeek) {
            nvp.add(AbstractMap.SimpleEntry("forceNormalSeek", "1"))
        } else if (isOnlineFriend) {
            nvp.add(AbstractMap.SimpleEntry("friendOnline", "1"))
        } else {
            val friendsJsonArrayGoogleID = MultiplayerMatch.joinFriendIds(dbHelper, false)
            nvp.add(AbstractMap.SimpleEntry("friends", friendsJsonArrayGoogleID))
        }

        return postForm(nvp, multiplayerUrl)
    }

    /**
     * Polls a seek for the opponent's answers. With isPing, the local answer log from
     * joinAnswerLog is uploaded in the same request.
     */
    private fun checkOpponentAnswers(data: MultiplayerMatch, seekId: Long, isPing: Boolean): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("seekID", seekId.toString()))
        nvp.add(AbstractMap.SimpleEntry("what", "checkOpponentAnswers"))
        if (isPing) {
            val answers = data.joinAnswerLog()
            nvp.add(AbstractMap.SimpleEntry("user_answers", answers))
        }
        nvp.add(AbstractMap.SimpleEntry("user_id", data.getUserId().toString()))
        // The opponent id is sent under userGoogleID only when it is non-empty.
        if (AppUtils.isNonEmpty(data.getOpponentId())) {
            nvp.add(AbstractMap.SimpleEntry("userGoogleID", data.getOpponentId().toString()))
        }
        return postForm(nvp, multiplayerUrl)
    }

    /**
     * Asks the multiplayer endpoint for the next user id. The request carries only the what field,
     * and the raw reply is returned.
     */
    private fun requestNextUserId(name: String?, email: String?, deviceId: String?, lang: String?): String? {
        AppUtils.logDebug("±±± createUser3")
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"

        AppUtils.logDebug("±±± createUser4")
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("what", "getNextUserId"))
        return postForm(nvp, multiplayerUrl)
    }

    /**
     * Always returns true: the reply from postForm is dropped, and no connection check is made
     * first.
     */
    private fun sendFeedback(feedBack: String, what: String): Boolean {
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("Feedback", feedBack))
        nvp.add(AbstractMap.SimpleEntry("what", what))
        nvp.add(AbstractMap.SimpleEntry("type", "endlessQuiz"))
        postForm(nvp, feedbackUrl)
        return true
    }

    /**
     * Sends a question and its alternate wording to the create endpoint. data must be non-null,
     * since it is dereferenced with !!. Without a connection the method returns "No Internet"
     * before onResult is called. Otherwise onResult receives the raw reply before it is returned.
     */
    private fun uploadQuestion(data: QuizQuestion?, hasCloudId: Boolean, isSuperuser: Boolean, onResult: ((String?) -> Unit)?, addFlag: Boolean): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("question", data!!.question))
        nvp.add(AbstractMap.SimpleEntry("answer", data.correctAnswer))
        nvp.add(AbstractMap.SimpleEntry("WA1", data.wrongAnswer1))
        nvp.add(AbstractMap.SimpleEntry("WA2", data.wrongAnswer2))
        nvp.add(AbstractMap.SimpleEntry("WA3", data.wrongAnswer3))
        nvp.add(AbstractMap.SimpleEntry("category", data.category))
        nvp.add(AbstractMap.SimpleEntry("region", data.region))
        nvp.add(AbstractMap.SimpleEntry("lang", data.language))
        nvp.add(AbstractMap.SimpleEntry("parentLangId", data.parentLangId.toString()))
        nvp.add(AbstractMap.SimpleEntry("wikiLink", AppUtils.nullToEmpty(data.wikiLink)))
        nvp.add(AbstractMap.SimpleEntry("searchTerm", AppUtils.nullToEmpty(data.searchText)))
        nvp.add(AbstractMap.SimpleEntry("rating", data.rating.toString()))
        nvp.add(AbstractMap.SimpleEntry("translFinished", data.sortOrder.toString()))
        nvp.add(AbstractMap.SimpleEntry("recheckDate", data.extraText))
        nvp.add(AbstractMap.SimpleEntry("q_alt1", data.altQuestion))
        nvp.add(AbstractMap.SimpleEntry("a_alt1", data.altAnswer))
        nvp.add(AbstractMap.SimpleEntry("WA1_alt1", data.altWrongAnswer1))
        nvp.add(AbstractMap.SimpleEntry("WA2_alt1", data.altWrongAnswer2))
        nvp.add(AbstractMap.SimpleEntry("WA3_alt1", data.altWrongAnswer3))
        nvp.add(AbstractMap.SimpleEntry("imgTitleQ", data.imageTitleQuestion))

        // Without a cloud id the question is new, and its flags are sent only when addFlag is also
        // set.
        if (!hasCloudId && addFlag) {
            nvp.add(AbstractMap.SimpleEntry("flags", data.flags))
        }

        // With a cloud id the upload is an update. A flags value of exactly "BAD" adds SET_BAD
        // plus a second fixed field, and isSuperuser adds the superuser field.
        if (hasCloudId) {
            nvp.add(AbstractMap.SimpleEntry("cloudID", data.cloudId.toString()))
            if (data.flags != null && data.flags == "BAD") {
                nvp.add(AbstractMap.SimpleEntry("SET_BAD", data.flags))
                nvp.add(AbstractMap.SimpleEntry("0384thasaa", "true"))
            }
            if (isSuperuser) {
                nvp.add(AbstractMap.SimpleEntry("superuser", "true"))
            }
        }

        nvp.add(AbstractMap.SimpleEntry("j4touerg", ""))
        nvp.add(AbstractMap.SimpleEntry("aksj12389kdjgs", ""))

        val result = postForm(nvp, createUrl)
        onResult?.invoke(result)
        return result
    }

    /**
     * A reduced seek with what set to snf. It has no language, region or routing fields, and a
     * seekID is sent only when positive. Its only caller in this class is sendSeekFirst.
     */
    private fun sendSeekSnf(tournamentData: MultiplayerMatch, seekId: Long): String? {
        if (!AppUtils.hasInternetConnection(context)) return "No Internet"
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("user_id", tournamentData.getUserId().toString()))
        nvp.add(AbstractMap.SimpleEntry("what", "snf"))

        if (seekId > 0) {
            nvp.add(AbstractMap.SimpleEntry("seekID", seekId.toString()))
        }

        nvp.add(AbstractMap.SimpleEntry("maxCloudId", tournamentData.getTimeLimit().toString()))
        nvp.add(AbstractMap.SimpleEntry("user_name", tournamentData.getPlayerName()))
        nvp.add(AbstractMap.SimpleEntry("user_country", tournamentData.getOpponentCountry()))
        nvp.add(AbstractMap.SimpleEntry("user_province", tournamentData.getUserEmail()))
        nvp.add(AbstractMap.SimpleEntry("user_elo", tournamentData.getRoundTime().toString()))

        return postForm(nvp, multiplayerUrl)
    }

    /**
     * Fetches either the rating distribution (b_hasGoneSwipeDown), which goes to
     * handleRatingDistribution, or a single median number. onResult is invoked only without a
     * connection, and then with null. On the success path the results are reported only through
     * settings.
     */
    private fun fetchAverageRating(onResult: ((String?) -> Unit)?, b_hasGoneSwipeDown: Boolean) {
        if (!AppUtils.hasInternetConnection(context)) { onResult?.invoke(null); return }
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("3asdgladj", ""))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("language", appSettings.language))

        // When AppSettings reports multiplayer, forProgScore is added to the request.
        if (appSettings.isMultiplayer) {
            nvp.add(AbstractMap.SimpleEntry("forProgScore", "1"))
        }

        if (b_hasGoneSwipeDown) {
            nvp.add(AbstractMap.SimpleEntry("fetchDistribution", "true"))
        }

        val result = postForm(nvp, ratingStatsUrl)
        AppUtils.logDebug("doFetchAverageRatingFromServer RESULT $result")

        if (AppUtils.isNonEmpty(result)) {
            if (b_hasGoneSwipeDown) {
                try {
                    handleRatingDistribution(JSONArray(result))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Only a parsed value above 0 is stored, together with the current time as fetch
                // date. A reply that parses to 0 or below keeps the previous median and its date.
                val median = AppUtils.parseIntOrZero(result)
                if (median > 0) {
                    settings.setMedianRating(median)
                    settings.setMedianFetchDate(System.currentTimeMillis())
                }
            }
        }
    }

    /**
     * Has the same shape as the distribution fetch in fetchAverageRating. isUseRemoteStats picks
     * which distribution the server is asked for. handleProgScoreDistribution reads the same flag
     * to pick the setting the result goes to.
     */
    private fun fetchProgScoreDistribution(onResult: ((String?) -> Unit)?) {
        if (!AppUtils.hasInternetConnection(context)) { onResult?.invoke(null); return }
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("3asdgladj", ""))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("language", appSettings.language))

        if (appSettings.isUseRemoteStats) {
            nvp.add(AbstractMap.SimpleEntry("fetchIntraLevelScoreDistribution", "1"))
        } else {
            nvp.add(AbstractMap.SimpleEntry("fetchProgScoreDistribution", "1"))
        }

        val result = postForm(nvp, ratingStatsUrl)
        AppUtils.logDebug("doFetchProgScoreDistrFromServer RESULT $result")

        if (AppUtils.isNonEmpty(result)) {
            try {
                handleProgScoreDistribution(JSONArray(result))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Turns [{tier, count}, ...] into [tier, count] pairs and stores RatingCalculator's result
     * only when the counts total more than 200. Failures inside the try are logged, and the fetch
     * date is still written afterwards.
     */
    private fun handleRatingDistribution(json: JSONArray) {
        try {
            val distributionData = mutableListOf<IntArray>()
            AppUtils.logDebug("__handleFetchRatingDistribution " + json.length())
            // Returning here also skips the fetch date written after the try, so an empty array
            // leaves the previous date in place.
            if (0 == json.length()) return

            var sum = 0
            for (i in 0 until json.length()) {
                val dist = IntArray(2)
                val categoryObject = json.getJSONObject(i)
                dist[0] = categoryObject.getInt("tier")
                val count = categoryObject.getInt("count")
                sum += count
                dist[1] = count
                distributionData.add(dist)
            }

            // Example: counts 120 and 81 total 201, so the result is stored. Counts 120 and 80
            // total 200, which is not above the limit, so nothing is stored; the fetch date is
            // still updated.
            if (sum > 200) {
                val averageRatingPair = RatingCalculator().calculate(distributionData)
                settings.setRatingDistribution(averageRatingPair)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        settings.setRatingDistributionFetchDate(System.currentTimeMillis())
    }

    /**
     * Parses the same [{tier, count}] shape with the same more-than-200 threshold. The pairs are
     * turned into buckets, normalized and scaled by 2.0 through RatingCalculator before being
     * stored. The fetch date follows the same rule as in handleRatingDistribution: it is written
     * unless the array is empty.
     */
    private fun handleProgScoreDistribution(json: JSONArray) {
        try {
            val distributionData = mutableListOf<IntArray>()
            AppUtils.logDebug("yyy__handleFetchPROGSCOREDistribution " + json.length())
            if (0 == json.length()) return

            var sum = 0
            for (i in 0 until json.length()) {
                val dist = IntArray(2)
                val categoryObject = json.getJSONObject(i)
                dist[0] = categoryObject.getInt("tier")
                val count = categoryObject.getInt("count")
                sum += count
                dist[1] = count
                distributionData.add(dist)
            }

            if (sum > 200) {
                val calc = RatingCalculator()
                val buckets = calc.toBuckets(distributionData)
                val dist = calc.normalize(buckets)
                val scaledDist = calc.scale(dist, 2.0)

                // This must agree with the flag test in fetchProgScoreDistribution, which chose
                // the request field the same way. A distribution of one kind is then stored under
                // the matching setting.
                if (AppSettings.instance.isUseRemoteStats) {
                    settings.setIntraLevelScoreDistribution(scaledDist)
                } else {
                    settings.setProgScoreDistribution(scaledDist)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        settings.setProgScoreFetchDate(System.currentTimeMillis())
    }

    /**
     * Asks the server to resolve friends known only by Google id. onDone runs once on each path:
     * no connection, nothing pending, an "Error" reply, and after parsing, through finally. The
     * method returns true when nothing is pending or when handleFriendsWithoutUserId succeeds.
     */
    private fun syncFriendsWithoutUserId(onDone: () -> Unit): Boolean {
        if (!AppUtils.hasInternetConnection(context)) {
            onDone()
            return false
        }
        if (!dbHelper.isOpen) {
            dbHelper = AppDatabase(context)
            dbHelper.open()
        }
        val friendsWOID = dbHelper.pendingGoogleIds()
        if (!AppUtils.isNonEmpty(friendsWOID)) {
            onDone()
            return true
        }
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("friendsWithoutUserId", friendsWOID))

        val result = postForm(nvp, friendsUrl)
        if (result == "Error") {
            onDone()
            return false
        }
        var success = false
        try {
            success = handleFriendsWithoutUserId(JSONObject(result))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            onDone()
        }
        return success
    }

    /**
     * Pulls friend matches changed since offlineMatchesSyncDate. Without a connection it returns
     * false and does not call onResult. A reply that is not JSON calls onResult with null. A reply
     * that parses but lacks matches or timestamp is caught inside handleOfflineMatches, and
     * onResult is not called.
     */
    private fun fetchUnsyncedOfflineMatches(onResult: (String?) -> Unit): Boolean {
        if (!AppUtils.hasInternetConnection(context)) return false
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("fetchUnsyncedOfflineMatches", "true"))
        nvp.add(AbstractMap.SimpleEntry("userId", settings.userId.toString()))
        nvp.add(AbstractMap.SimpleEntry("lastSyncDate", settings.offlineMatchesSyncDate))
        if (settings.invitesSentOut) nvp.add(AbstractMap.SimpleEntry("hasSentInvites", "1"))

        var success = false
        val result = postForm(nvp, friendsUrl)
        try {
            success = handleOfflineMatches(JSONObject(result), onResult)
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(null)
        }
        return success
    }

    /**
     * Fetches the leaderboard for one weekly challenge date, identifying the user by
     * userIdForWeekly. onResult receives null without a connection. Otherwise it receives only
     * what onServerResponseWeeklyResults passes to it, and a reply that is not JSON ends without a
     * call.
     */
    private fun fetchWeeklyChallengeResults(weeklyChallengeDate: String?, onResult: ((ResultsPayload?) -> Unit)?, onlyRanks: Boolean) {
        if (!AppUtils.hasInternetConnection(context)) { onResult?.invoke(null); return }
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("weeklyChallengeDate", weeklyChallengeDate))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("language", appSettings.language))
        nvp.add(AbstractMap.SimpleEntry("fetchResults", "true"))
        if (onlyRanks) nvp.add(AbstractMap.SimpleEntry("onlyRankAndTotal", "true"))

        nvp.add(AbstractMap.SimpleEntry("userName", settings.userName))
        nvp.add(AbstractMap.SimpleEntry("userID", settings.userIdForWeekly))

        val result = postForm(nvp, weeklyChallengeUrl)
        try {
            val resultObject = JSONObject(result)
            onServerResponseWeeklyResults(resultObject, weeklyChallengeDate, onlyRanks, onResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Once a post has been made, the raw reply always goes to onResult and the method returns
     * true. Only a missing connection returns false without calling onResult.
     */
    private fun fetchAttributes(onResult: ((String?) -> Unit)): Boolean {
        if (!AppUtils.hasInternetConnection(context)) return false
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("fetchAttributes", "true"))
        nvp.add(AbstractMap.SimpleEntry("passcode", "less6"))

        val result = postForm(nvp, fetchQuestionsUrl)
        AppUtils.logDebug("rrr dofetch Attributes result: $result")
        onResult(result)
        return true
    }

    /**
     * Posts one finished weekly challenge result, which must be non-null. Rank and total players
     * are read back through handleOfflineRank. onResult receives null without a connection and is
     * not called when the reply is not JSON.
     */
    private fun submitWeeklyChallengeResult(result: PlayerStats2?, onResult: ((ResultsPayload?) -> Unit)) {
        if (!AppUtils.hasInternetConnection(context)) { onResult(null); return }
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("weeklyChallengeDate", result!!.weeklyChallengeDate))
        nvp.add(AbstractMap.SimpleEntry("rCountSuccess", result.countSuccess.toString()))
        nvp.add(AbstractMap.SimpleEntry("rTotalMillis", result.totalMillis.toString()))
        nvp.add(AbstractMap.SimpleEntry("rPercentCorrect", result.percentCorrect.toString()))
        nvp.add(AbstractMap.SimpleEntry("rTotalQuestions", result.totalQuestions.toString()))
        nvp.add(AbstractMap.SimpleEntry("userRating", result.userRating.toString()))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("language", appSettings.language))
        nvp.add(AbstractMap.SimpleEntry("userName", result.userName))
        nvp.add(AbstractMap.SimpleEntry("userID", result.userId))
        nvp.add(AbstractMap.SimpleEntry("wasAppUpdated", "2"))

        val serverResponse = postForm(nvp, weeklyChallengeUrl)
        try {
            val resultObj = JSONObject(serverResponse)
            handleOfflineRank(resultObj, onResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a ResultsPayload with an empty stats list and only rank and totalPlayers set. If
     * either key is missing, onDone is not called and false is returned. Unlike
     * onServerResponseWeeklyResults, nothing is written to settings.
     */
    fun handleOfflineRank(json: JSONObject, onDone: ((ResultsPayload?) -> Unit)): Boolean {
        var handled = false
        try {
            val results = ResultsPayload()
            results.stats = ArrayList()
            results.rank = json.getInt("rank")
            results.totalParticipants = json.getInt("totalPlayers")
            onDone(results)
            handled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return handled
    }

    /**
     * Parses the full results list unless onlyRanks is set, then reads totalPlayers and rank. The
     * date is marked as fetched whether or not rank and player count are saved. A missing key
     * anywhere aborts before the fetched mark and before onResult is called.
     */
    fun onServerResponseWeeklyResults(json: JSONObject, weeklyChallengeDate: String?, onlyRanks: Boolean, onResult: ((ResultsPayload?) -> Unit)?): Boolean {
        var handled = false
        try {
            val results = ResultsPayload()
            results.stats = ArrayList()
            if (!onlyRanks) {
                val resultsJsonArray = json.getJSONArray("results")
                for (i in 0 until resultsJsonArray.length()) {
                    val jsonObject = resultsJsonArray.getJSONObject(i)
                    val stat = PlayerStats2.Companion.fromJson(jsonObject)
                    results.stats!!.add(stat)
                }
            }
            results.totalParticipants = json.getInt("totalPlayers")
            results.rank = json.getInt("rank")
            // Both values must be positive to be saved for the date. For example, rank 0 with 350
            // players saves neither value, while rank 12 with 350 players saves both.
            if (results.rank > 0 && results.totalParticipants > 0) {
                settings.setRank(weeklyChallengeDate, results.rank)
                settings.setNrPlayers(weeklyChallengeDate, results.totalParticipants)
            }
            settings.setWeeklyResultFetched(weeklyChallengeDate)
            onResult?.invoke(results)
            handled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return handled
    }

    /**
     * Runs postForm directly on the calling thread, without CallbackDispatcher. It posts score,
     * games played and level, and reads the reply as two numbers separated by "§".
     */
    fun sendAndReceiveHighscore(score: Int, nrPlayed: Int, level: Int) {
        if (!AppUtils.hasInternetConnection(context)) return
        val nvp = mutableListOf<Map.Entry<String, String?>>()
        nvp.add(AbstractMap.SimpleEntry("hscore", score.toString()))
        nvp.add(AbstractMap.SimpleEntry("nrplayed", nrPlayed.toString()))

        val appSettings = AppSettings.instance
        nvp.add(AbstractMap.SimpleEntry("lang", appSettings.language))
        nvp.add(AbstractMap.SimpleEntry("region", appSettings.countryCode))
        nvp.add(AbstractMap.SimpleEntry("level", level.toString()))
        if (LevelProgressDialog.answerCeiling == 1000) nvp.add(AbstractMap.SimpleEntry("newCap", "1"))

        nvp.add(AbstractMap.SimpleEntry("au", "1"))
        val result = postForm(nvp, highscoreUrl)
        AppUtils.logDebug("sendAndReceiveHighscore result $result")
        // Empty replies and "Error" leave both highscore fields unchanged.
        if (AppUtils.isNonEmpty(result) && result != "Error") {
            val resArr = result!!.split("§").toTypedArray()
            // Example: "1500§1720" sets ownHighscore to 1500 and otherHighscore to 1720. A reply
            // of "120" or "1§2§3" does not split into two parts and changes neither field.
            if (resArr.size == 2) {
                ownHighscore = AppUtils.parseIntOrZero(resArr[0])
                otherHighscore = AppUtils.parseIntOrZero(resArr[1])
            }
        }
    }

    /**
     * onResult receives the raw reply from sendSeekSnf, or "No Internet".
     */
    fun sendSeekFirst(data: MultiplayerMatch, seekId: Long, onResult: (String?) -> Unit) {
        AppUtils.logDebug("REMOTE SEND DUMMY SEEK")
        CallbackDispatcher { onResult(sendSeekSnf(data, seekId)) }.dispatch()
    }

    /**
     * The ratings update time is saved in finally, so it is recorded whether or not the update
     * throws.
     */
    fun handleFreshRatings(chunkJson: JSONObject): Boolean {
        return try {
            updateFreshRatingsFromServer(chunkJson)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            settings.saveRatingsUpdateTime()
        }
    }

    /**
     * Passes [seekID as Long, selected_questions as String] to onDone, and callers read the
     * entries by position. A missing key returns false without calling onDone.
     */
    fun handleSeekCreated(json: JSONObject, onDone: ((Array<Any>?) -> Unit)): Boolean {
        var handled = false
        try {
            val newCloudId = json.getLong("seekID")
            val test = json.getString("selected_questions")
            val resultArr = arrayOf<Any>(newCloudId, test)
            onDone(resultArr)
            handled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return handled
    }

    /**
     * Shared handler for replies to the friend-match requests. Each entry of matches becomes a
     * DrareVik that is upserted locally and oriented to this device. Next, when present,
     * inviteAccepts adds named acceptors as friends, and a non-empty timestamp becomes the next
     * lastSyncDate. onDone(null) runs only after all of that. An exception anywhere skips both the
     * callback and the timestamp update.
     */
    fun handleOfflineMatches(json: JSONObject, onDone: (String?) -> Unit): Boolean {
        var handled = false
        try {
            val jsonArray = json.getJSONArray("matches")
            val timestamp = json.getString("timestamp")

            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                AppUtils.logDebug(" handleSyncOfflineMatches json: " + jsonObject.toString(1))
                val sm = DrareVik()
                sm.syncState = jsonObject.getString("status")
                sm.cloudId = jsonObject.getLong("_id")

                val timeSpentPlayer1 = jsonObject.getInt("timeSpentPlayer1")
                val iScorePlayer2 = jsonObject.getInt("timeSpentPlayer2")
                val answersPlayer1 = jsonObject.getString("answersPlayer1")
                val answersPlayer2 = jsonObject.getString("answersPlayer2")
                val iIDPlayer1 = jsonObject.getLong("idPlayer1")
                val iIDPlayer2 = jsonObject.getLong("idPlayer2")
                val cbNamePlayer1 = jsonObject.getString("namePlayer1")
                val cbNamePlayer2 = jsonObject.getString("namePlayer2")
                sm.date = jsonObject.getString("date")
                sm.friendAnswers = jsonObject.getString("selected_questions")

                val category = jsonObject.getString("category")
                // BroadCategory.valueOf throws for a name it does not know. That aborts the rest
                // of the reply, including later matches and the timestamp.
                if (AppUtils.isNonEmpty(category)) sm.category = BroadCategory.valueOf(category)

                // If idPlayer1 is not the stored user id, the user is taken to be player 2. The
                // friend side then gets player 1's id, name, answers and time. Example: with
                // stored id 7 and idPlayer1 also 7, the else branch runs, the friend is player 2,
                // and myAnswers holds answersPlayer1.
                if (iIDPlayer1 != settings.userId) {
                    AppUtils.logDebug(" hhh user is player 2 ")
                    sm.friend.userId = iIDPlayer1
                    sm.friend.name = cbNamePlayer1
                    sm.friend.friendCode = answersPlayer1
                    sm.friend.score = timeSpentPlayer1
                    sm.myAnswers = answersPlayer2
                    sm.elapsedSeconds = iScorePlayer2
                } else {
                    AppUtils.logDebug("hhh  user is player 1 ")
                    sm.friend.userId = iIDPlayer2
                    sm.friend.name = cbNamePlayer2
                    sm.friend.friendCode = answersPlayer2
                    sm.friend.score = iScorePlayer2
                    sm.myAnswers = answersPlayer1
                    sm.elapsedSeconds = timeSpentPlayer1
                }

                dbHelper.upsertDrareVik(sm)
            }

            if (json.has("inviteAccepts")) {
                val inviteAccepts = json.getJSONArray("inviteAccepts")
                AppUtils.logDebug("±±± has cloud JSON: inviteAccepts: $inviteAccepts")
                AppUtils.logDebug("±±± has cloud JSON: inviteAccepts.length(): " + inviteAccepts.length())
                for (i in 0 until inviteAccepts.length()) {
                    val jsonObject = inviteAccepts.getJSONObject(i)
                    AppUtils.logDebug(" handle invite accepts json: " + jsonObject.toString(1))
                    val f = Friend()
                    f.name = jsonObject.getString("acceptorName")
                    f.googleId = jsonObject.getString("acceptorGoogleID")
                    f.userId = jsonObject.getLong("acceptorUserID")

                    // Acceptors without a name are only logged and are not stored.
                    if (f.hasName()) {
                        AppUtils.logDebug("±±± has inviteAccepts. acceptorName: " + f.name)
                        AppUtils.logDebug("±±± has inviteAccepts. acceptorUserID: " + f.userId)
                        dbHelper.insertOrUpdateFriend(f, false)
                    } else {
                        AppUtils.logDebug("±±± has inviteAccepts. id not OK 1")
                    }
                }
            } else {
                AppUtils.logDebug("±±± has no cloud JSON: inviteAccepts")
            }

            // An empty timestamp keeps the previous sync date, so the next request repeats the
            // same lastSyncDate.
            if (AppUtils.isNonEmpty(timestamp)) {
                settings.setOfflineMatchesSyncDate(timestamp)
            }

            if (AppUtils.isDebugMode()) {
                AppUtils.logDebug("JsonArray LENGTH sync offlinematches: " + jsonArray.length())
            }
            onDone(null)
            handled = true

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return handled
    }

    /**
     * The reply string is dropped here. onResult is called only from inside acceptInvite, for an
     * accepted inviter.
     */
    fun acceptInviteAsync(inviteCode: String, onResult: ((String?) -> Unit)?) {
        CallbackDispatcher { acceptInvite(inviteCode, onResult) }.dispatch()
    }

    /**
     * registerInviteCode receives onResult but does not call it. onResult is called here, once,
     * with the raw reply.
     */
    fun registerInviteCodeAsync(inviteCode: String, onResult: ((String?) -> Unit)) {
        CallbackDispatcher {
            val result = registerInviteCode(inviteCode, onResult)
            onResult(result)
        }.dispatch()
    }

    /**
     * The raw reply, or "No Internet", goes straight to onResult without parsing.
     */
    fun confirmSeekFriendRematchAsync(seekId: Long, onResult: (String?) -> Unit) {
        CallbackDispatcher { onResult(confirmSeekFriendRematch(seekId)) }.dispatch()
    }

    fun acceptFriendChallengeAsync(seekId: Long, onResult: (String?) -> Unit) {
        CallbackDispatcher {
            val result = sendAcceptFriendChallenge(seekId)
            AppUtils.logDebug("REMOTE acceptFriendChallenge result: $result")
            onResult(result)
        }.dispatch()
    }

    fun rematchWithFriendAsync(googleId: String, seekId: Long, onResult: (String?) -> Unit) {
        AppUtils.logDebug("REMOTE SEND REMATCH")
        CallbackDispatcher { onResult(rematchWithFriend(googleId, seekId)) }.dispatch()
    }

    fun checkOpponentAnswersAsync(data: MultiplayerMatch, seekId: Long, isPing: Boolean, onResult: (String?) -> Unit) {
        CallbackDispatcher { onResult(checkOpponentAnswers(data, seekId, isPing)) }.dispatch()
    }

    /**
     * uploadQuestion calls onResult with the raw reply. Without a connection, "No Internet" is
     * returned instead and is only logged here.
     */
    fun uploadQuestionAsync(data: QuizQuestion?, hasCloudId: Boolean, isSuperuser: Boolean, addFlag: Boolean, onResult: ((String?) -> Unit)?) {
        CallbackDispatcher {
            val result = uploadQuestion(data, hasCloudId, isSuperuser, onResult, addFlag)
            AppUtils.logDebug("result $result")
        }.dispatch()
    }

    /**
     * Fire-and-forget: the caller gets no result.
     */
    fun sendFeedbackAsync(feedBack: String, what: String) {
        CallbackDispatcher { sendFeedback(feedBack, what) }.dispatch()
    }

    /**
     * The Boolean result is dropped, so a caller learns of success only through onResult.
     */
    fun initOfflineMatchAsync(frd: Friend, cat: BroadCategory?, custom: String?, fast: Boolean, maxCloudId: Long, onResult: (Array<Any>?) -> Unit) {
        CallbackDispatcher { initOfflineMatch(frd, cat, custom, fast, maxCloudId, onResult) }.dispatch()
    }

    /**
     * The returned reply is dropped. onDone fires only from handleOfflineMatches, when
     * includeFriends is true and the reply parses.
     */
    fun syncUserDataAsync(includeFriends: Boolean, onDone: (String?) -> Unit) {
        CallbackDispatcher { syncUserData(includeFriends, onDone) }.dispatch()
    }

    fun syncFriendsWithoutUserIdAsync(onDone: () -> Unit) {
        CallbackDispatcher { syncFriendsWithoutUserId(onDone) }.dispatch()
    }

    fun requestNextUserIdAsync(name: String?, email: String?, deviceId: String?, lang: String?, onResult: (String?) -> Unit) {
        AppUtils.logDebug("±±± createUser2")
        CallbackDispatcher {
            val result = requestNextUserId(name, email, deviceId, lang)
            AppUtils.logDebug("±±± createUser5 result: $result")
            onResult(result)
        }.dispatch()
    }

    fun fetchAttributesAsync(onResult: (String?) -> Unit) {
        CallbackDispatcher { fetchAttributes(onResult) }.dispatch()
    }

    /**
     * onDone is passed to sendOfflineResults, where handleOfflineMatches may call it with null,
     * and is then called here with the raw reply.
     */
    fun sendOfflineResultsAsyncCallback(offlineMatch: DrareVik, onDone: (String?) -> Unit) {
        CallbackDispatcher {
            val result = sendOfflineResults(offlineMatch, onDone)
            onDone(result)
        }.dispatch()
    }

    fun submitWeeklyChallengeResultAsync(result: PlayerStats2?, onResult: (ResultsPayload?) -> Unit) {
        CallbackDispatcher { submitWeeklyChallengeResult(result, onResult) }.dispatch()
    }

    fun fetchAverageRatingAsync(onResult: ((String?) -> Unit)?, b_hasGoneSwipeDown: Boolean) {
        CallbackDispatcher { fetchAverageRating(onResult, b_hasGoneSwipeDown) }.dispatch()
    }

    fun fetchProgScoreDistributionAsync(onResult: ((String?) -> Unit)?) {
        // outside debug builds the distribution is only fetched from this point in time on
        if (!AppUtils.isDebugMode() && System.currentTimeMillis() < 1715292000000L) return
        CallbackDispatcher { fetchProgScoreDistribution(onResult) }.dispatch()
    }

    /**
     * Loads the attempts with QuestionAttempt.factory.loadAll on the calling thread, then uploads
     * them in the dispatched block as one JSON body. The body also carries rating averages, level
     * data and a marker key. Only an exact "OK" reply marks those same loaded attempts as sent and
     * records the send time. Any other reply, including the "" that postJson returns on failure,
     * leaves them unmarked.
     */
    fun sendRatingUpdate() {
        val id = "XAfterBugFix1"
        AppUtils.logDebug("ccc sendRatingUpdate")
        AppUtils.logInfo("oiii SEND RATING UPDATE ")
        val mItems = QuestionAttempt.factory.loadAll(dbHelper)
        CallbackDispatcher {
            // Without a connection the loaded attempts are dropped for this call, and nothing is
            // marked.
            if (!AppUtils.hasInternetConnection(context)) return@CallbackDispatcher
            try {
                val list = JSONArray()
                for (log in mItems as List<QuestionAttempt>) {
                    val jo = JSONObject()
                    // An attempt without a game throws here. Because the catch surrounds the loop,
                    // that aborts the whole upload.
                    val item = log.game!!
                    jo.put("question_id", item.cloudId.toString())
                    jo.put("ratingChange", log.ratingChange.toString())
                    list.put(jo)
                }

                val logsArray = JSONObject()
                logsArray.put("list", list)
                logsArray.put("userRating", dbHelper.averageUserRatingLast())
                logsArray.put("averageElo", dbHelper.averageUserRating())

                val appSettings = AppSettings.instance
                logsArray.put("nrQuestPlayed", appSettings.questionCount.toString())
                logsArray.put("language", appSettings.language)
                logsArray.put("cntryIso2", settings.countryIso2)
                logsArray.put("p", settings.region)
                logsArray.put("ceil", settings.endGameLevelCeiling)
                logsArray.put("level", settings.level)
                logsArray.put("progScore", dbHelper.lastProgScore().toString())
                logsArray.put("maxIntraLevelScore", dbHelper.maxIntraLevelProgScore().toString())

                if (settings.useProgScore) logsArray.put("abprog", 1)
                else logsArray.put("abprog", 0)

                // The id string becomes a key of its own, with the value "true".
                logsArray.put(id, "true")
                val result = postJson(logsArray, ratingUpdateUrl)
                AppUtils.logDebug("RESULT RATING UPDATE: $result")
                if (result == "OK") {
                    // Only the list loaded before dispatch is marked, so attempts recorded after
                    // loadAll are not affected.
                    dbHelper.markLogsSent(mItems)
                    settings.setRatingsSentTime()
                    AppUtils.logDebug("updatePlaySentToServer")
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }.dispatch()
    }

    fun fetchFreshRatingsAsync(fetchAll: Boolean) {
        CallbackDispatcher { fetchFreshRatings(fetchAll) }.dispatch()
    }

    /**
     * Every schedule method follows the same order: reset, then its setters, then schedule. The
     * configuration is therefore in place before the scheduler starts.
     */
    fun scheduleFullSync() {
        syncScheduler.reset()
        syncScheduler.setFullSync(true)
        syncScheduler.schedule()
    }

    fun scheduleLongPoll(callback: ((String?) -> Unit)?) {
        syncScheduler.reset()
        syncScheduler.setEnabled(true)
        // Polls every 150000 ms, which is two and a half minutes, with a 500 ms timeout.
        syncScheduler.setIntervalMs(150000)
        syncScheduler.setTimeoutMs(500)
        syncScheduler.setCallback(callback)
        syncScheduler.schedule()
    }

    fun scheduleSeekRetry(seekId: Long, countWaitForSeek: Int, callback: (String?) -> Unit) {
        syncScheduler.reset()
        syncScheduler.setEnabled(true)
        // countWaitForSeek is passed directly as the interval in milliseconds.
        syncScheduler.setIntervalMs(countWaitForSeek)
        syncScheduler.setSeekId(seekId)
        syncScheduler.setCallback(callback)
        syncScheduler.schedule()
    }

    fun scheduleNightlySync() {
        syncScheduler.reset()
        syncScheduler.setNightly(true)
        // Uses the same fixed early sync date as scheduleFullResync.
        syncScheduler.setSyncDate("2010-01-01 00:00:00")
        syncScheduler.schedule()
    }

    @JvmOverloads
    fun scheduleSyncFromDate(syncDate: String, callback: ((String?) -> Unit)? = null) {
        syncScheduler.reset()
        syncScheduler.setSyncDate(syncDate)
        syncScheduler.setCallback(callback)
        syncScheduler.schedule()
    }
    /**
     * Sets only the force flag before scheduling.
     */
    fun scheduleImmediateSync() {
        syncScheduler.reset()
        syncScheduler.setForce(true)
        syncScheduler.schedule()
    }

    /**
     * Combines the resync flag with the fixed early sync date.
     */
    fun scheduleFullResync() {
        syncScheduler.reset()
        syncScheduler.setResync(true)
        syncScheduler.setSyncDate("2010-01-01 00:00:00")
        syncScheduler.schedule()
    }

    /**
     * The argument order differs from fetchWeeklyChallengeResults: here the flag comes second and
     * the callback last.
     */
    fun fetchWeeklyChallengeResultsAsync(weeklyChallengeDate: String?, wantsRanksOnly: Boolean, onResult: ((ResultsPayload?) -> Unit)?) {
        CallbackDispatcher { fetchWeeklyChallengeResults(weeklyChallengeDate, onResult, wantsRanksOnly) }.dispatch()
    }

    fun sendSendSeekAsync(data: MultiplayerMatch, seekId: Long, onResult: (String?) -> Unit, seekCounter: Int, isOnlineFriend: Boolean, firebaseSent: Boolean, bForceNormalSeek: Boolean) {
        AppUtils.logDebug("REMOTE SEND SEEK")
        CallbackDispatcher { onResult(sendSeek(data, seekId, seekCounter, isOnlineFriend, firebaseSent, bForceNormalSeek)) }.dispatch()
    }

    /**
     * Uploads each pending friend match through its own dispatched request, so the uploads run
     * independently of this loop. Only when no match is pending are unsynced matches pulled
     * instead. onDone may therefore be called several times, up to twice for each pending match.
     */
    fun sendAllOfflineResults(onDone: (String?) -> Unit) {
        CallbackDispatcher {
            val offlineMatches = dbHelper.pendingFriendMatches()
            for (offlineMatch in offlineMatches) {
                sendOfflineResultsAsyncCallback(offlineMatch, onDone)
            }
            if (offlineMatches.size == 0) fetchUnsyncedOfflineMatches(onDone)
        }.dispatch()
    }

    /**
     * Stores the resolved user id for each friendsWO entry with a non-empty googleID and a
     * positive user_id; other entries are skipped. The friends sync time is set only when
     * friendsWO is present, but true is returned even without it. A malformed entry returns false,
     * after earlier entries have already been written. Only the logging line before the try can
     * throw the declared JSONException.
     */
    @Throws(JSONException::class)
    fun handleFriendsWithoutUserId(chunkJson: JSONObject): Boolean {
        AppUtils.logDebug("jjj handle handleSyncGoogleFriendsWithoutUserId JSONObject: " + chunkJson.toString(1))
        try {
            if (chunkJson.has("friendsWO")) {
                val friendsJson = chunkJson.getJSONArray("friendsWO")
                for (i in 0 until friendsJson.length()) {
                    val singleObjectJson = friendsJson.getJSONObject(i)
                    AppUtils.logDebug("jjj handle handleSyncGoogleFriendsWithoutUserId json: " + singleObjectJson.toString(1))
                    val friendGoogleId = singleObjectJson.getString("googleID")
                    val friendUserId = singleObjectJson.getLong("user_id")
                    if (AppUtils.isNonEmpty(friendGoogleId) && friendUserId > 0) {
                        dbHelper.updateFriendUserId(friendGoogleId, friendUserId)
                    }
                }
                settings.setFriendsSyncTime()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    // The admin tools' requests (SuperUser screens): a form to adminUrl whose "what" names the request.
    private fun postAdmin(what: String, vararg fields: Pair<String, String?>): String? {
        // The what field comes first, followed by the fields in the order they were given.
        val nvp = mutableListOf<Map.Entry<String, String?>>(AbstractMap.SimpleEntry("what", what))
        for ((name, value) in fields) nvp.add(AbstractMap.SimpleEntry(name, value))
        return postForm(nvp, adminUrl)
    }

    /** The open feedback reports as [{"id","cloudId","question","message"}]; null without a JSON answer. */
    fun fetchCorrections(onResult: (String?) -> Unit) {
        CallbackDispatcher { onResult(postAdmin("fetchCorrections")?.takeIf { it.startsWith("[") }) }.dispatch()
    }

    fun markCorrectionHandled(id: Long) {
        CallbackDispatcher { postAdmin("correctionHandled", "id" to id.toString()) }.dispatch()
    }

    /** The questions whose recheck date has come; empty without an answer. */
    fun fetchRecheckQuestions(onResult: (ArrayList<QuizQuestion>) -> Unit) {
        CallbackDispatcher {
            val list = ArrayList<QuizQuestion>()
            val result = postAdmin("fetchRecheck")
            if (result?.startsWith("[") == true) {
                val json = JSONArray(result)
                // A reply that starts with "[" but still fails to parse throws inside the
                // dispatched block, and onResult is not reached.
                for (i in 0 until json.length()) list.add(QuizQuestion.factory.fromJson(json.getJSONObject(i)))
            }
            onResult(list)
        }.dispatch()
    }

    /** {"spa": n, ...}: the English questions without a translation, per language; null without a JSON answer. */
    fun fetchUntranslatedCount(onResult: (String?) -> Unit) {
        CallbackDispatcher { onResult(postAdmin("untranslatedCount")?.takeIf { it.startsWith("{") }) }.dispatch()
    }

    /** The number of questions created on the server today; "-1" when no number comes back. */
    fun fetchCountCreatedToday(onResult: (String?) -> Unit) {
        // Example: "12" is passed through unchanged, while "Error" or a null reply becomes "-1".
        CallbackDispatcher { onResult(postAdmin("countCreatedToday")?.takeIf { it.toIntOrNull() != null } ?: "-1") }.dispatch()
    }

    /** Sets the question's lowest (isMin) or highest rating on the server. */
    fun setRating(q: QuizQuestion?, isMin: Boolean, rating: String, onResult: ((String?) -> Unit)?) {
        // The rating is sent under minRating or maxRating, and the server field name depends on
        // isMin.
        val field = if (isMin) "minRating" else "maxRating"
        CallbackDispatcher {
            // q must be non-null, since its cloud id is read with !!.
            val result = postAdmin("setRating", "cloudID" to q!!.cloudId.toString(), field to rating)
            onResult?.invoke(result)
        }.dispatch()
    }

    /** The number of questions in each weekly challenge. */
    fun pushQuestionCount(n: Int) {
        CallbackDispatcher { postAdmin("weeklyQuestionCount", "count" to n.toString()) }.dispatch()
    }

    /** Marks the question's recheck done. */
    fun sendCorrection(q: QuizQuestion?, key: String, onResult: (String?) -> Unit) {
        CallbackDispatcher { onResult(postAdmin("rechecked", "cloudID" to q!!.cloudId.toString(), "key" to key)) }.dispatch()
    }

    /** Records a proofreading mistake in the question under the proofreader's tag. */
    fun sendProofread(cloudId: Long, text: String, tag: String, onResult: (String?) -> Unit) {
        CallbackDispatcher { onResult(postAdmin("proofread", "cloudID" to cloudId.toString(), "text" to text, "tag" to tag)) }.dispatch()
    }

    companion object {
        /**
         * All endpoints are built from these two bases when the companion is initialised, and
         * nothing in this class reassigns them. Only fetchQuestionsUrl and ratingUpdateUrl are
         * readable from outside. Host overrides happen per request in served, not by changing
         * these fields.
         */
        private var baseUrl = "https://www.quizbackend.example"
        private var quizBaseUrl = "https://www.quizbackend.example" + "/remote/quiz/"
        private var feedbackUrl = "$baseUrl/remote/feedback.php"
        private var createUrl = quizBaseUrl + "create.php"
        var fetchQuestionsUrl = quizBaseUrl + "fetch_questions.php"
            private set
        var ratingUpdateUrl = quizBaseUrl + "rating_update.php"
            private set
        private var highscoreUrl = quizBaseUrl + "highscore.php"
        private var multiplayerUrl = quizBaseUrl + "multiplayer.php"
        private var friendsUrl = quizBaseUrl + "friends.php"
        private var ratingStatsUrl = quizBaseUrl + "rating_stats.php"
        private var freshRatingsUrl = quizBaseUrl + "fetch_fresh_ratings.php"
        private var weeklyChallengeUrl = quizBaseUrl + "weeklychallenge.php"
        private var spellingCheckUrl = quizBaseUrl + "Helper/AmericanBritishSpelling/check.php"
        private var adminUrl = quizBaseUrl + "admin.php"

        /**
         * The server address setting (SettingsStore.getServerAddress, e.g. "http://127.0.0.1:8080"),
         * taken by every client built; it replaces the host of each posted URL and of the question
         * images (served). Empty keeps the code's own hosts.
         */
        var serverAddress = ""

        // The URL with its scheme and host replaced by serverAddress, when one is set.
        fun served(url: String?): String? =
            if (serverAddress.isEmpty()) url else url?.replaceFirst(Regex("^https?://[^/]+"), serverAddress.trimEnd('/'))

        /**
         * Rejects null, empty, "No Internet", "ERROR" and "Error". Any other text counts as valid,
         * including an I/O error message returned by postForm.
         */
        fun isValidResponse(result: String?): Boolean {
            if (AppUtils.isNonEmpty(result)) {
                if (result == "No Internet") return false
                if (result == "ERROR") return false
                return result != "Error"
            }
            return false
        }

        // Posts the JSON as request body; returns the response body, or "" on any failure.
        fun postJson(json: JSONObject, url: String?): String? {
            var stream: InputStream? = null
            try {
                val connection = URL(served(url)).openConnection() as HttpURLConnection
                // Both timeouts are in milliseconds: 10 s for reading and 15 s for connecting.
                connection.readTimeout = 10000
                connection.connectTimeout = 15000
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                // Getting the output stream already starts the request. The body is fully written
                // and closed before connect(), which then has nothing left to do.
                val outputStream = connection.outputStream
                val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                writer.write(json.toString())
                writer.flush()
                writer.close()
                outputStream.close()
                connection.connect()
                // Reading responseCode waits for the response; the value itself is not used. For a
                // 4xx or 5xx status, inputStream throws an IOException, and the method then
                // returns "".
                connection.responseCode
                stream = connection.inputStream
                return AppUtils.readStream(stream, "UTF-8")
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            } finally {
                // The stream is closed here on every path where it was opened. A failure while
                // closing is only logged.
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Posts form-encoded pairs; returns the response body, the I/O error message, or "Error".
        fun postForm(nameValuePairs: List<Map.Entry<String, String?>>, url: String?): String? {
            var stream: InputStream? = null
            var result: String? = null
            try {
                val connection = URL(served(url)).openConnection() as HttpURLConnection
                connection.readTimeout = 10000
                connection.connectTimeout = 15000
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                val outputStream = connection.outputStream
                val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                // The pairs go out in list order, as a single form body encoded as UTF-8.
                writer.write(AppUtils.buildQueryString(nameValuePairs))
                writer.flush()
                writer.close()
                outputStream.close()
                connection.connect()
                // For an HTTP error status, inputStream throws an IOException. Its message, not
                // the response body, becomes the result.
                stream = connection.inputStream
                result = AppUtils.readStream(stream, "UTF-8")
                AppUtils.logDebug("sendPost: result: $result")
            } catch (e: IOException) {
                e.printStackTrace()
                // e.message can be null, so callers of postForm may receive null as well as text.
                result = e.message
            } catch (e: Exception) {
                e.printStackTrace()
                // Any non-I/O failure, such as a malformed URL, yields the fixed string "Error",
                // which several callers test for.
                result = "Error"
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return result
        }
    }
}

/*
 * Collects helpers for screen and density measurement, locale and language lookups, date parsing
 * and day arithmetic, query and link building, number formatting and parsing, random tokens, and
 * launching other screens. Most methods stand alone, but the date helpers chain: parseDate feeds
 * parseCalendar, which feeds formatDateString and daysSinceDate, and daysBetweenCalendars builds
 * on copyCalendar, setStartOfDay and daysBetween. The size checks such as isSmallScreen and
 * isLargeScreen all go through getScreenSize. The only mutable state is cachedDensity, filled by
 * the first dpToPixels call. createLocalizedContext also changes the process-wide default locale
 * that the locale checks read.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.quiz.QuizQuestion
import app.quiz.ui2.EditTextDialog
import com.selnevik.quiz.Game
import com.selnevik.quiz.R
import com.selnevik.quiz.SuperUser.Search
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.floor

object AppUtils {

    /**
     * Holds -1 until dpToPixels first runs. After that it keeps the first activity's density for
     * the rest of the process.
     */
    private var cachedDensity: Float = -1f
    /**
     * Matches plain decimals with an optional minus, fraction and uppercase E exponent. For
     * example "-0", "12.5" and "3E10" pass, while "01", "+1", ".5", "1." and "1e5" fail.
     */
    private val NUMBER_PATTERN = Pattern.compile("^(-?0|-?[1-9]\\d*)(\\.\\d+)?(E\\d+)?$")

    /**
     * Developer (offline) mode, the flag AppSettings keeps (isOfflineFlag/setOfflineMode). Kotlin
     * reads it as a property or a call, Java through isOfflineMode().
     */
    val isOfflineMode: Boolean
        @JvmName("offlineMode") get() = AppSettings.instance.isOfflineFlag()

    /**
     * Function form of the property above. Both read the same flag.
     */
    fun isOfflineMode(): Boolean = isOfflineMode

    /**
     * Opens the Search screen with the query in the "search" extra. Reached only through the
     * dialog in showSearchPrompt.
     */
    private fun launchSearch(activity: Activity, query: String) {
        val intent = Intent(activity, Search::class.java)
        intent.putExtra("search", query)
        logDebug("SEARCH $query")
        activity.startActivity(intent)
    }

    /**
     * Returns the larger of the two window sides, whatever the orientation.
     */
    fun getLargerScreenDimension(act: Activity?): Int {
        val availableScreenWidth = getScreenWidth(act)
        val height = getScreenHeight(act)

        return if (height > availableScreenWidth) height else availableScreenWidth
    }

    /**
     * Builds key=value pairs joined by &, UTF-8 URL-encoding both sides. Null values and the
     * literal text "null" go through nullToEmpty, so they become empty: [("q","a b"), ("x", null)]
     * gives "q=a+b&x=". An empty list gives "".
     */
    fun buildQueryString(params: List<Map.Entry<String, String?>>): String {
        val result = StringBuilder()

        var isFirst = true
        for (item in params) {
            val key = item.key
            val value = item.value

            if (isFirst) {
                isFirst = false
            } else {
                result.append("&")
            }

            result.append(URLEncoder.encode(key, "UTF-8"))
            result.append("=")
            result.append(URLEncoder.encode(nullToEmpty(value), "UTF-8"))

        }

        return result.toString()
    }

    /**
     * Both bounds are inclusive. If min is greater than max the range is empty, and random()
     * throws.
     */
    fun randomInRange(min: Int, max: Int): Int = (min..max).random()

    /**
     * The 10..30 value is the radix for toString, not a length. The token is one random long
     * written in a base between 10 and 30.
     */
    fun randomToken(): String {
        val randomSize = randomInRange(10, 30)
        return abs(Random().nextLong()).toString(randomSize)
    }

    /**
     * Gives "day month year" with the month from getMonthName, such as "5 <Mar string> <year>". A
     * null calendar throws on the !! call.
     */
    fun formatDate(ctx: Activity?, cal: Calendar?): String {
        return cal!!.get(Calendar.DAY_OF_MONTH).toString() + " " +
                getMonthName(ctx, cal.get(Calendar.MONTH)) + " " +
                cal.get(Calendar.YEAR).toString()
    }

    /**
     * The date must be yyyy-MM-dd. An empty or unparseable string parses to the current time, so
     * the result shows today's date.
     */
    fun formatDateString(ctx: Activity?, dateString: String?): String {
        val dt = parseCalendar(dateString, "yyyy-MM-dd", false)
        return formatDate(ctx, dt)
    }

    /**
     * Adds up each ancestor's left offset until it reaches the child of the root view. The result
     * is relative to the root view, not to the screen.
     */
    fun getAbsoluteLeft(myView: View): Int {
        val rootView = myView.rootView
        return if (myView.parent === rootView)
            myView.left
        else
            myView.left + getAbsoluteLeft(myView.parent as View)
    }

    /**
     * Same walk as getAbsoluteLeft, using top offsets.
     */
    fun getAbsoluteTop(myView: View): Int {
        val rootView = myView.rootView
        return if (myView.parent === rootView)
            myView.top
        else
            myView.top + getAbsoluteTop(myView.parent as View)
    }

    /**
     * Reads the density on every call, unlike the cached value dpToPixels uses.
     */
    fun getDensity(act: Activity?): Float {
        return act!!.resources.displayMetrics.density
    }

    /**
     * From API 30 this uses currentWindowMetrics bounds, which cover the whole window area. Older
     * versions use the display metrics. A null activity throws on either path.
     */
    fun getScreenHeight(act: Activity?): Int {
        return if (Build.VERSION.SDK_INT >= 30) {
            val metrics = act!!.windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            bounds.height()
        } else {
            val displaymetrics = DisplayMetrics()
            act!!.windowManager.defaultDisplay.getMetrics(displaymetrics)
            displaymetrics.heightPixels
        }
    }

    /**
     * In landscape it returns the shorter side, otherwise the longer one. A 1080x2340 window gives
     * 1080 in landscape and 2340 in portrait.
     */
    fun getOrientedHeight(act: Activity): Int {
        val width = getScreenWidth(act)
        val height = getScreenHeight(act)

        val isLandscape = AppUtils.isLandscape(act)
        return if (isLandscape) {
            if (width >= height) height else width
        } else {
            if (width <= height) height else width
        }
    }

    /**
     * Mirrors getScreenHeight, using width in place of height.
     */
    fun getScreenWidth(act: Activity?): Int {
        return if (Build.VERSION.SDK_INT >= 30) {
            val metrics = act!!.windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            bounds.width()
        } else {
            val displaymetrics = DisplayMetrics()
            act!!.windowManager.defaultDisplay.getMetrics(displaymetrics)
            displaymetrics.widthPixels
        }
    }

    /**
     * Produces "matchPoints/roundedRating/serializedLocalStats", for example "120/1500/" followed
     * by whatever localStats.serialize() returns.
     */
    fun getRatingQuery(cfg: SettingsStore): String {
        val matchPoints = cfg.matchPoints
        val ratingAndroid: Int = AppSettings.instance.getRoundedUserRating()

        var s = "" + matchPoints
        s += "/"
        s += ratingAndroid

        s += "/"

        val regExt = AppSettings.instance.localStats.serialize()
        s += regExt

        AppUtils.logDebug("getUserRatingAndMatchpointsForSendToProVersion $s")
        return s
    }

    fun isNougatOrLater():Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Matches on the build manufacturer string and on a model that is either an exact name or
     * starts with "KF".
     */
    fun isAmazonKindleFire(): Boolean {
        return Build.MANUFACTURER == "Amazon" && (Build.MODEL == "Kindle Fire" || Build.MODEL.startsWith(
            "KF"
        ))
    }

    fun isTenInchTablet(act: Activity?): Boolean {
        return AppUtils.getScreenSize(act) == AppUtils.ScreenSize.TenInch
    }

    /**
     * isNonEmpty also rejects the literal text "null". The check then reduces to an exact match on
     * the default locale's language.
     */
    fun isEnglishLocale(): Boolean {

        val lngCode = Locale.getDefault().language
        return isNonEmpty(lngCode) && lngCode == "en"

    }

    fun isGermanLocale(): Boolean {

        val lngCode = Locale.getDefault().language
        return isNonEmpty(lngCode) && lngCode == "de"

    }

    fun getRatingLabel(): String {
        return if (AppSettings.instance.isRussian) "Эло" else "Elo"
    }

    fun hasPlayGamesInstalled(act: Activity): Boolean {
        // A null launch intent means the package is not installed or has no launcher entry. Both
        // cases return false.
        val intent: Intent? = act.packageManager.getLaunchIntentForPackage("com.google.android.play.games")
        return intent != null
    }

    fun isLandscape(ctx: Context): Boolean {
        return ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Counts only Wi-Fi, cellular and Ethernet transports. A null context, no active network, no
     * capabilities or any other transport all give false.
     */
    fun hasInternetConnection(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network: Network = connectivityManager.activeNetwork ?: return false
        val activeNetwork: NetworkCapabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    fun isNightMode(ctx: Context): Boolean {
        // uiMode packs several fields, so the night bits are masked out before comparing with
        // UI_MODE_NIGHT_YES.
        val currentNightMode = (ctx.resources.configuration.uiMode
                and Configuration.UI_MODE_NIGHT_MASK)
        logDebug("uiMode currentNightMode $currentNightMode")
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    fun isNumeric(str: String?): Boolean {
        return str != null && NUMBER_PATTERN.matcher(str).matches()
    }

    fun isNonEmpty(s: String?): Boolean {
        // Treats null, "" and the literal text "null" all as empty.
        return s != null && s != "null" && s.isNotEmpty()
    }

    fun isLightTheme(ctx: Context): Boolean {
        val isLightTheme = ctx.getString(R.string.is_light)
        return isLightTheme.equals("false", ignoreCase = true)
    }

    fun isSmallScreen(act: Activity?): Boolean {
        val curScreenSize = AppUtils.getScreenSize(act)
        return curScreenSize == AppUtils.ScreenSize.SmallPhone || curScreenSize == AppUtils.ScreenSize.TinyPhone
    }

    fun isSpanishLocale(): Boolean {

        val lngCode = Locale.getDefault().language
        return isNonEmpty(lngCode) && lngCode == "es"

    }

    /**
     * Formats in Locale.US so digits and names do not depend on the device language. Without asGMT
     * the default time zone is used.
     */
    fun formatNow(pattern: String?, asGMT: Boolean): String {

        val now = Date()

        val sdf = SimpleDateFormat(pattern, Locale.US)
        if (asGMT) {
            sdf.timeZone = TimeZone.getTimeZone("GMT")
        }

        return sdf.format(now)

    }

    fun isDisabled(): Boolean {
        return false
    }

    /**
     * Midnight at the start of today, in the default time zone.
     */
    fun getTodayStartMillis(): Long {
        val cal = Calendar.getInstance()
        return setStartOfDay(cal).timeInMillis
    }

    fun isLargeScreen(act: Activity?): Boolean {
        // definite large screens
        val curScreenSize = AppUtils.getScreenSize(act)
        return curScreenSize == AppUtils.ScreenSize.SevenInch || curScreenSize == AppUtils.ScreenSize.TenInch
    }

    /**
     * 23:59:59.999 today, in the default time zone.
     */
    fun getTodayEndMillis(): Long {
        val cal = Calendar.getInstance()
        return setEndOfDay(cal).timeInMillis
    }

    fun isTinyPhone(act: Activity?): Boolean {
        return AppUtils.getScreenSize(act) == AppUtils.ScreenSize.TinyPhone
    }

    /**
     * Each field is URL-encoded and separated by %0A line breaks, with a blank line after the
     * question. The text goes into the URL fragment.
     */
    fun openTranslateLink(act: Activity, quizQuestion: QuizQuestion?) {
        // A null question opens nothing.
        if (quizQuestion == null) return
        var route =
            "https://translate.google.com/#auto/en/{{TEXT_TO_ENCODE}}"

        var text = ""
        text += Uri.encode(quizQuestion.question)
        text += "%0A"
        text += "%0A"

        text += Uri.encode(quizQuestion.correctAnswer)
        text += "%0A"

        text += Uri.encode(quizQuestion.wrongAnswer1)
        text += "%0A"
        text += Uri.encode(quizQuestion.wrongAnswer2)
        text += "%0A"
        text += Uri.encode(quizQuestion.wrongAnswer3)
        text += "%0A"

        // The encoded text ends with a trailing %0A after the last wrong answer.
        route = route.replace("{{TEXT_TO_ENCODE}}", "$text")

        act.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    route
                )
            )
        )

    }

    /**
     * Only acts when lang_code is non-empty and differs from the first configured locale.
     * Otherwise the original context is wrapped unchanged.
     */
    fun createLocalizedContext(context: Context, lang_code: String): ContextWrapper {

        var baseContext = context

        val config = context.resources.configuration
        val sysLocale: Locale = if (isNougatOrLater()) {
            config.locales[0]
        } else {
            config.locale
        }

        if (lang_code != "" && sysLocale.language != lang_code) {
            val locale = Locale(lang_code)
            // This changes the process-wide default locale. isEnglishLocale, languageCode3 and the
            // other default-locale readers see the new language afterwards.
            Locale.setDefault(locale)
            if (isNougatOrLater()) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
            // A configuration context is needed because changing config alone does not give a
            // context that resolves resources in the new locale.
            baseContext = context.createConfigurationContext(config)
        }

        return ContextWrapper(baseContext)

    }

    fun captureViewBitmap(view: View): Bitmap {
        // Uses the view's current laid-out size. If the view has not been measured, the width or
        // height is 0 and createBitmap throws.
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        // Draw the view on the canvas
        view.draw(canvas)
        // return the bitmap
        return returnedBitmap

    }

    /**
     * Matches isNonEmpty in treating the text "null" like a missing value.
     */
    fun nullToEmpty(txt: String?): String {
        if (txt == null) {
            return ""
        }
        if (txt == "null") {
            return ""
        }

        return txt
    }

    fun showSearchPrompt(act: FragmentActivity) {

        // Only non-empty input starts a search. Cancelling does nothing.
        EditTextDialog.open(
            act = act,
            title = "SEARCH",
            subtitle = "",
            onFinish = { str ->
                val s = str as String
                if (isNonEmpty(s)) {
                    launchSearch(act, s)
                }
            },
            onCancel = null
        )
    }

    /**
     * Turns a three-letter code into a two-letter one. Any code not in the table gives null.
     */
    fun toLanguageCode(threeLetterCode: String): String? {
        val langLookup = mapOf(
            "eng" to "en",
            "ger" to "de",
            "fra" to "fr",
            "ita" to "it",
            "rus" to "ru",
            "spa" to "es",
            "por" to "pt",
            "dut" to "nl"
        )
        return langLookup[threeLetterCode]
    }

    /**
     * Works the other way from toLanguageCode for six languages. An empty default language counts
     * as "en", and any language outside the list gives "eng".
     */
    val languageCode3: String get() {

        val lngCode = Locale.getDefault().language

        logDebug("getLanguage LNG: $lngCode")
        var validateLngCode = lngCode
        if (!isNonEmpty(lngCode) || lngCode == null) {
            validateLngCode = "en"
        }

        return when (validateLngCode) {
            "de" -> "ger"
            "en" -> "eng"
            "fr" -> "fra"
            "ru" -> "rus"
            "es" -> "spa"
            "it" -> "ita"
            else -> {
                "eng"
            }
        }

    }

    /**
     * Sends an intent asking for user data, with the current language in the "lang" extra.
     */
    fun sendProUserDataBroadcast(act: Game) {
        val sendIntent = Intent()
        sendIntent.apply {
            action = "com.selnevik.quiz.updatePro"
            putExtra("requestUserData", true)
            putExtra("lang", AppSettings.instance.getLanguage())
            addFlags(32)
        }

        // The activity's receiver is registered before the broadcast is sent, so it is in place by
        // the time any reply arrives.
        act.registerProReceiver()

        act.sendBroadcast(sendIntent)
        logDebug("ppp SEND BROAD CAST requestUserData FROM PRO")
    }

    fun logDebug(str: String) {
        // Debug logging does nothing in this build.
    }

    fun isDebugMode(): Boolean = false

    /** Question-editor builds only (they carry the alt columns); this build is not one. */
    fun isEditorMode(): Boolean = false

    fun logInfo(str: String) {
        // Info logging does nothing in this build.
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 16dp at density
     * 2.625 is 42.0 + 0.5, which gives 42.
     */
    fun dpToPx(density: Float, dp: Int): Int {
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Null, blank, non-numeric and out-of-range text all give 0.
     */
    fun parseIntOrZero(str: String?): Int {

        return if (str == null) {
            0
        } else try {
            Integer.parseInt(str)
        } catch (e: Exception) {
            0
        }

    }

    fun dpToPixels(mContext: Activity?, paramInt: Int): Int {
        // -1 marks the cache as empty. Later calls ignore their activity argument and reuse the
        // first density.
        if (cachedDensity.toDouble() == -1.0) {
            cachedDensity = getDensity(mContext)
        }
        return (paramInt * cachedDensity + 0.5f).toInt()
    }

    /**
     * A null string fails on !! and is caught like a parse error, so it also returns 0.
     */
    fun parseLongOrZero(str: String?): Long {
        return try {
            str!!.toLong()
        } catch (e: Exception) {
            logDebug("LONG:$str")
            e.printStackTrace()
            0
        }
    }

    /**
     * Keeps one decimal only below 100 tenths. 1500 gives formatted 15 and "1.5k"; 2000 gives 20
     * and "2k"; 150000 gives 1500 and "150k"; 2,500,000 gives "2.5M". Values are truncated, not
     * rounded, so 999,999 gives "999k".
     */
    fun formatCompactNumber(value: Long): String {
        if (value < 1000) return value.toString()

        val suffix: String
        val divider: Long

        when {
            value < 1_000_000 -> {
                suffix = "k"
                divider = 1_000
            }
            else -> {
                suffix = "M"
                divider = 1_000_000
            }
        }

        // Counts in tenths of the unit, which lets the next check decide whether a decimal digit
        // is shown.
        val formatted = value / (divider / 10)

        return if (formatted < 100 && formatted / 10.0 != (formatted / 10).toDouble()) {
            "${formatted / 10.0}$suffix"
        } else {
            "${formatted / 10}$suffix"
        }
    }

    /**
     * forEachLine drops line terminators, so the lines are joined with no separator: "a\nb"
     * becomes "ab".
     */
    fun readStream(inputStream: InputStream?, encoding: String?): String {
        val reader = BufferedReader(InputStreamReader(inputStream, encoding))
        val total = StringBuilder()
        reader.forEachLine {
            total.append(it)
        }

        try {
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return total.toString()
    }

    /**
     * Length is random between min and max inclusive. Each character is drawn from 62 letters and
     * digits.
     */
    fun randomAlphanumeric(min: Int, max: Int): String {
        val length = randomInRange(min, max)
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length).map { chars.random() }.joinToString("")
    }

    /**
     * Only the instant is carried over. The copy uses the default time zone and locale.
     */
    fun copyCalendar(cal: Calendar): Calendar {
        val cal_copy = Calendar.getInstance()
        cal_copy.timeInMillis = cal.timeInMillis

        return cal_copy
    }

    /**
     * Returns [left, top, width, height] of the drawn image in view pixels, or all zeros when
     * there is no drawable. For example, a 100x50 drawable at scale 2 in a 300x200 view gives
     * width 200, height 100, left 50 and top 50.
     */
    fun getImageContentBounds(imageView: ImageView): IntArray {
        val bounds = IntArray(4)
        val drawable = imageView.drawable ?: return bounds

        // Get image dimensions
        // Get image matrix values and place them in an array
        val f = FloatArray(9)
        imageView.imageMatrix.getValues(f)

        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        val scaleX = f[Matrix.MSCALE_X]
        val scaleY = f[Matrix.MSCALE_Y]

        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        val d = imageView.drawable
        val origW = d.intrinsicWidth
        val origH = d.intrinsicHeight

        // Calculate the actual dimensions
        val actW = Math.round(origW * scaleX)
        val actH = Math.round(origH * scaleY)

        bounds[2] = actW
        bounds[3] = actH

        // Get image position
        // We assume that the image is centered into ImageView
        val imgViewW = imageView.width
        val imgViewH = imageView.height

        val top = (imgViewH - actH) / 2
        val left = (imgViewW - actW) / 2

        bounds[0] = left
        bounds[1] = top

        return bounds
    }

    /**
     * Months are 0-based to match Calendar.MONTH. A null activity gives a single space, and an
     * index outside 0..11 gives "".
     */
    fun getMonthName(ctx: Activity?, month: Int): String {

        if (ctx == null) return " "


        return when (month) {
            0 -> {
                ctx.getString(R.string.Jan)
            }
            1 -> {
                ctx.getString(R.string.Feb)
            }
            2 -> {
                ctx.getString(R.string.Mar)
            }
            3 -> {
                ctx.getString(R.string.Apr)
            }
            4 -> {
                ctx.getString(R.string.May_short)
            }
            5 -> {
                ctx.getString(R.string.Jun)
            }
            6 -> {
                ctx.getString(R.string.Jul)
            }
            7 -> {
                ctx.getString(R.string.Aug)
            }
            8 -> {
                ctx.getString(R.string.Sep)
            }
            9 -> {
                ctx.getString(R.string.Oct)
            }
            10 -> {
                ctx.getString(R.string.Nov)
            }
            11 -> {
                ctx.getString(R.string.Dec)
            }
            else -> ""
        }

    }

    fun isOne(value: Int): Boolean {
        return value == 1
    }

    /**
     * Negative places throw from require. BigDecimal(double) keeps the exact binary value, so
     * 2.675 becomes 2.67, because the stored double sits just below 2.675.
     */
    fun roundToPlaces(value: Double, places: Int): Double {
        require(places >= 0)

        var bd = BigDecimal(value)
        bd = bd.setScale(places, RoundingMode.HALF_UP)

        return bd.toDouble()
    }

    /**
     * Inherits parseDate's fallback, so bad input yields a calendar set to now.
     */
    fun parseCalendar(dateString: String?, dateFormat: String?, printGMT: Boolean): Calendar {

        val d = parseDate(dateString, dateFormat, printGMT)
        val mCal = Calendar.getInstance()
        mCal.time = d

        return mCal
    }

    /**
     * Starts a new unpooled thread on every call.
     */
    fun runInBackground(r: () -> Unit) {
        val thread = Thread(r)
        thread.start()
    }

    fun getCountryCode(): String {
        val localeCode = Locale.getDefault().country
        return localeCode
    }

    // True for a yyyy-MM-dd date that exists on the calendar.
    fun isValidDate(dateString: String?): Boolean {
        // The regex rejects other shapes first. The non-lenient parse then rejects month 13 or a
        // 30th of February, which a lenient parser would roll over.
        if (dateString == null || !dateString.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
            return false
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        sdf.isLenient = false
        return try {
            sdf.parse(dateString)
            true
        } catch (e: ParseException) {
            false
        }
    }

    // True when the default locale writes decimals with a comma.
    fun isDecimalCommaLocale(): Boolean = java.text.DecimalFormatSymbols.getInstance().decimalSeparator == ','

    /**
     * Null, empty or unparseable input returns the current time instead of failing. With printGMT
     * the text is read as GMT, otherwise in the default zone.
     */
    fun parseDate(dateString: String?, dateFormat: String?, printGMT: Boolean): Date {

        if (dateString == null || dateString.isEmpty()) {
            return Date()
        }

        var d = Date()
        val sdf = SimpleDateFormat(dateFormat, Locale.US)

        if (printGMT) {
            val tz = TimeZone.getTimeZone("GMT")
            sdf.timeZone = tz
        }

        try {
            d = sdf.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return d
    }

    /**
     * Changes the calendar passed in and returns that same object.
     */
    fun setStartOfDay(cal: Calendar): Calendar {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        return cal
    }

    fun formatCalendar(cal: Calendar?, pattern: String?): String {
        val sdf = SimpleDateFormat(pattern, Locale.US)
        return sdf.format(cal!!.time)
    }

    /**
     * value is a colour. The result keeps its hue, saturation and alpha, with HSV brightness set
     * to factor percent.
     */
    fun scaleInt(value: Int, factor: Float): Int {
        val scaler = IntScaler(value)
        return scaler.scale(factor)
    }

    /**
     * Argument order does not matter. The absolute gap is floored to whole days, so 36 hours gives
     * 1.
     */
    fun daysBetween(time1: Long, time2: Long): Int {

        var greaterTime = time1
        var smallerTime = time2
        if (time1 < time2) {
            greaterTime = time2
            smallerTime = time1
        }

        val difference = greaterTime - smallerTime
        // milliseconds per day
        val convInDays = difference / 8.64E7
        return floor(convInDays).toInt()
    }

    /**
     * Raises brightness only. A colour at 40% brightness becomes 60% with factor 60, but stays as
     * it is with factor 30.
     */
    fun scaleUpTo(value: Int, factor: Float): Int {
        val scaler = IntScaler(value)
        if (scaler.factor() < factor) {
            return scaler.scale(factor)
        }

        return value
    }

    fun daysBetweenCalendars(cal1: Calendar, cal2: Calendar): Int {
        // Copies keep setStartOfDay from changing the caller's calendars.
        val first = copyCalendar(cal1)
        val second = copyCalendar(cal2)
        val firstUtc = setStartOfDay(first)
        val secondUtc = setStartOfDay(second)

        // Adding the zone and DST offsets turns each midnight into wall-clock millis. Without
        // this, a day with a DST change would measure 23 hours and floor to 0 days.
        val millisBetween = daysBetween(
            firstUtc.timeInMillis + firstUtc.get(Calendar.ZONE_OFFSET) + firstUtc.get(Calendar.DST_OFFSET),
            secondUtc.timeInMillis + secondUtc.get(Calendar.ZONE_OFFSET) + secondUtc.get(Calendar.DST_OFFSET)
        )
        return millisBetween
    }

    fun setEndOfDay(cal: Calendar): Calendar {
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 999)

        return cal
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss". Unparseable text falls back to now and gives 0.
     */
    fun daysSinceDate(date: String): Int {

        val parsedDate = AppUtils.parseCalendar(date, "yyyy-MM-dd HH:mm:ss", false)
        val now = Calendar.getInstance()
        return daysBetweenCalendars(
            parsedDate,
            now
        )
    }

    /**
     * Sorts by the window's size in dp. A tablet needs a shortest side of at least 720dp, or 600dp
     * for SevenInch. Otherwise the longest side picks TinyPhone, SmallPhone or Phone. For example,
     * 1080x2340 at density 2.625 in portrait is about 411x891dp, which gives Phone.
     */
    fun getScreenSize(act: Activity?): ScreenSize {

        val displayMetrics = DisplayMetrics()
        act!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        val logicalDensity = displayMetrics.density

        val dpHeight = heightPixels / logicalDensity
        val dpWidth = widthPixels / logicalDensity

        val maxLargeScreen = 720f
        val minLargeScreen = 600f

        val minmDpScreenSize = minOf(dpHeight, dpWidth)

        val landscape = AppUtils.isLandscape(act)

        // Landscape lowers the tablet limits by 50dp to 670 and 550, and the phone limits to 450
        // and 500, compared with 480 and 540 in portrait.
        if (landscape) {
            if (minmDpScreenSize >= (maxLargeScreen - 50)) {
                return ScreenSize.TenInch // tablet
            } else if (minmDpScreenSize >= (minLargeScreen - 50)) {
                return ScreenSize.SevenInch // 7-10"
            }

            val maxmDpScreenSize = maxOf(dpHeight, dpWidth)
            if (maxmDpScreenSize <= 450) {
                return ScreenSize.TinyPhone
            }
            return if (maxmDpScreenSize <= 500) {
                ScreenSize.SmallPhone
            } else {
                ScreenSize.Phone
            }
        } else {
            if (minmDpScreenSize >= maxLargeScreen) {
                return ScreenSize.TenInch // tablet
            } else if (minmDpScreenSize >= minLargeScreen) {
                return ScreenSize.SevenInch // 7-10"
            }

            val maxmDpScreenSize = maxOf(dpHeight, dpWidth)
            if (maxmDpScreenSize <= 480) {
                return ScreenSize.TinyPhone
            }
            return if (maxmDpScreenSize <= 540) {
                ScreenSize.SmallPhone
            } else {
                ScreenSize.Phone
            }
        }

    }

    /**
     * A colour with its HSV brightness read (factor) and set (scale) in percent, hue, saturation
     * and alpha kept.
     */
    private class IntScaler(private val color: Int) {
        /**
         * Converted once at construction, so factor and scale both read the same HSV values.
         */
        private val hsv = FloatArray(3).also { Color.colorToHSV(color, it) }

        /**
         * HSV value runs from 0 to 1, so brightness is reported as 0 to 100.
         */
        fun factor(): Float = hsv[2] * 100f

        fun scale(factor: Float): Int = Color.HSVToColor(Color.alpha(color), floatArrayOf(hsv[0], hsv[1], factor / 100f))
    }

    enum class ScreenSize {
        TinyPhone,
        SmallPhone,
        Phone,
        SevenInch,
        TenInch
    }

}

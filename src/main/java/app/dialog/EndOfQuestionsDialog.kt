/*
 * Shows an end-of-round results dialog with a score line, the average rating and its change from
 * the previous level, the player's rating in multiplayer, and the strongest and weakest topic
 * categories. Callers set the question count and rating, and optionally call computeTopPercent,
 * before the view is created, because onCreateView reads these values to fill the text. Database
 * reads run off the main thread, through ioScope or AppUtils.runInBackground, and post their
 * results back to the main thread. The continue button switches to a share layout and captures the
 * root view after a short delay. It then writes the capture to a PNG under filesDir, offers it
 * through a share chooser using FileProvider, and restores the results layout.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.R
import app.achievement.CategoryPanel
import app.quiz.TopicCategory
import app.quiz.TopicCategory.BroadCategory as TopicCategoryId
import app.quiz.ui2.TouchFeedbackListener
import app.util.AppDatabase
import app.util.AppSettings
import app.util.AppUtils
import app.util.TypefaceCache
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EndOfQuestionsDialog : DialogFragment() {


    /**
     * Posted from showResultsAfterDelay to the main looper, so despite its name the capture runs
     * on the main thread. The 200 ms delay gives the share layout time to be drawn first.
     */
    private val captureRunnable = Runnable { this.captureInBackground() }

    /**
     * saveBitmap and shareImage both build the path filesDir/images/image.png from these two
     * names, so they must stay in step. Each capture overwrites the previous file.
     */
    private val imageDir = "images"
    private val imageName = "image.png"

    /**
     * onDone gets the result bundle from dismissWithResult. onDismiss gets null on every
     * dismissal, including the one that dismissWithResult itself causes.
     */
    private var onDone: ((Bundle?) -> Unit)? = null
    private var onDismiss: ((Bundle?) -> Unit)? = null

    /**
     * A single handler shared by both scopes, so a failed coroutine only prints its stack trace.
     * Because each scope uses a SupervisorJob, the failure does not cancel sibling jobs.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ExceptionLogger()
    private var uiScope: CoroutineScope? = null
    private var ioScope: CoroutineScope? = null

    /**
     * -1 means not set yet. With a count of zero or below, updateScoreLabel shows the no-questions
     * text, and a topPercent of -1 keeps the "Top" suffix off the rating.
     */
    private var questionCount = -1
    private var eloRating = -1
    private var topPercent = -1


    /**
     * Registered at construction, as the Activity Result API requires registration before the
     * fragment is created. shareImage launches the chooser through it.
     */
    private val shareLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        this.onShareResult(result)
    }



    // Cached views
    private var rootView: View? = null
    private var doneButtonLayout: LinearLayout? = null
    private var headerText: TextView? = null
    private var subtitleText: TextView? = null
    private var leftIcon: ImageView? = null
    private var continueButtonLayout: LinearLayout? = null
    private var rightIcon: ImageView? = null
    private var scoreText: TextView? = null
    private var avgLabel: TextView? = null
    private var eloText: TextView? = null
    private var ratingText: TextView? = null
    private var averageText: TextView? = null
    private var thumbIcon: ImageView? = null
    private var avgEloText: TextView? = null
    private var ratingLabel: TextView? = null
    private var secondLabel: TextView? = null
    private var bestCatView: TextView? = null
    private var secondCatView: TextView? = null


    /**
     * Implements CoroutineExceptionHandler by hand instead of using the factory function; its key
     * is the CoroutineExceptionHandler companion, so coroutines find it in the context.
     */
    private class ExceptionLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }


    private fun onShareResult(result: ActivityResult) {
        result.resultCode
    }


    /**
     * Creates the images folder if needed and writes the bitmap as PNG. The quality argument of
     * 100 has no effect on a lossless PNG. An IOException is only printed, so shareImage may then
     * share a stale or missing file.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        try {
            val path = requireActivity().filesDir
            val dir = File(path, imageDir)
            dir.mkdirs()

            val fOut = FileOutputStream(dir.toString() + "/" + imageName)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the best category label and its percent, for example "History (70%)". A null best
     * category hides both the label and its heading. A null second category hides its row and
     * heading.
     */
    private fun showBestCategories(
        bestCat: TopicCategoryId?,
        secondCat: TopicCategoryId?,
        secondCatPercent: Int,
        bestCategoryPercent: Int
    ) {
        if (bestCat != null) {
            var label = TopicCategory.helper.getCategoryLabel(requireContext(), bestCat)
            ratingLabel?.text = requireContext().getString(R.string.BestCat)
            label += " (" + bestCategoryPercent + "%)"
            bestCatView?.text = label
            ratingLabel?.visibility = View.VISIBLE
            bestCatView?.visibility = View.VISIBLE
        }
        else {
            bestCatView?.visibility = View.GONE
            ratingLabel?.visibility = View.GONE
        }

        if (secondCat != null) {
            var label = TopicCategory.helper.getCategoryLabel(requireContext(), secondCat)
            label += " (" + secondCatPercent + "%)"
            secondCatView?.text = label
            secondCatView?.visibility = View.VISIBLE
        }
        else {
            secondLabel?.visibility = View.GONE
            secondCatView?.visibility = View.GONE
        }
    }


    /**
     * Runs on ioScope because it opens the database. It then hands the chosen categories to
     * uiScope, since the views may only be changed on the main thread.
     */
    private fun computeBestCategories() {
        val dbHelper = AppDatabase(requireContext())
        dbHelper.open()

        val categories = CategoryPanel.loadCategoryList(dbHelper)

        // Best starts at 0 and only a strictly higher percent replaces it, so categories at 0% can
        // never be best. Second starts at 100 and only takes strictly lower percents, so it ends
        // on the weakest. For example, 40, 70, 30 gives best 70 and second 30.
        var bestCategoryPercent = 0
        var secondCatPercent = 100
        var bestCategory: TopicCategoryId? = null
        var secondCatName: TopicCategoryId? = null

        for (cat in categories) {
            // Other, Any and Region are skipped, so they never count as best or weakest. If only
            // one category remains, for example at 60%, it becomes both best and second.
            if ((cat.category === TopicCategoryId.Other) ||
                (cat.category === TopicCategoryId.Any) ||
                (cat.category === TopicCategoryId.Region)
            ) {
                continue
            }

            val percent = cat.correctPercent

            if (percent > bestCategoryPercent) {
                bestCategoryPercent = percent
                bestCategory = cat.category
            }
            if (percent < secondCatPercent) {
                secondCatPercent = percent
                secondCatName = cat.category
            }
        }

        uiScope?.launch {
            this@EndOfQuestionsDialog.showBestCategories(
                bestCategory,
                secondCatName,
                secondCatPercent,
                bestCategoryPercent
            )
        }
    }


    /**
     * Picks a base score text size in dip from the device class, defaulting to 20 for any other
     * type. Once applyTextSizes turns on uniform autosizing for scoreText, the autosize range
     * governs its size.
     */
    private fun applyScreenTextSize() {
        val textPixels = when (AppSettings.instance.deviceType) {
            AppSettings.DeviceType.BigTablet -> {
                26f
            }
            AppSettings.DeviceType.Tablet -> {
                24f
            }
            AppSettings.DeviceType.Phone -> {
                20f
            }
            AppSettings.DeviceType.SmallPhone -> {
                19f
            }
            AppSettings.DeviceType.TinyPhone -> {
                18f
            }
            else -> {
                20f
            }
        }

        scoreText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textPixels)
    }


    /**
     * The German layout puts the count first with a period. A count of 5 gives "5. <label>"; other
     * languages give "<label> 5".
     */
    private fun getScoreLabel(): String {
        var label = requireContext().getString(R.string.end_of_questions_score_seekbar_label) + " " + this.questionCount
        if (AppSettings.instance.isGerman) {
            label = questionCount.toString() + ". " + requireContext().getString(R.string.end_of_questions_score_seekbar_label)
        }
        return label
    }


    private fun updateScoreLabel() {
        // This covers the default -1 as well as zero, so the dialog never shows "label -1".
        if (questionCount <= 0) {
            scoreText?.text = requireContext().getString(R.string.no_questions_answered)
        }
        else {
            var scoreLabel = getScoreLabel()
            scoreLabel += " "
            scoreLabel += requireContext().getString(R.string.correct)
            scoreText?.text = scoreLabel
        }
    }


    /**
     * Order matters: shareImage reads the file that saveBitmap has just written, so saving must
     * finish first.
     */
    private fun onBitmapCaptured(bitmap: Bitmap) {
        saveBitmap(bitmap)
        shareImage()
    }


    private fun shareImage() {
        val path = requireActivity().filesDir
        val dir = File(path, imageDir)
        val newFile = File(dir, imageName)
        // The authority passed is the package name, so the app's FileProvider must be declared
        // with that same authority or this call throws.
        val contentUri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName,
            newFile
        )

        if (contentUri == null) {
            return
        }

        // The read permission flag lets the receiving app open the content URI without access to
        // the app's private files.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            putExtra(Intent.EXTRA_STREAM, contentUri)
            setDataAndType(contentUri, "image/png")
        }

        val chooserIntent = Intent.createChooser(
            shareIntent,
            getString(R.string.share_settings_title)
        )

        shareLauncher.launch(chooserIntent)
    }


    private fun captureInBackground() {
        this.captureView()
    }


    /**
     * Runs on the main thread. The file is saved before sharing, because shareImage reads the
     * same file path. The results layout is restored only when a bitmap was produced.
     */
    private fun captureView() {
        val bitmap = AppUtils.captureViewBitmap(getRootView()!!)

        if (bitmap != null) {
            onBitmapCaptured(bitmap)
            // The restore passes through runOnUiThread and then a Handler post, so it runs after
            // the current main-thread work. By then sharing has already been started.
            requireActivity().runOnUiThread(Runnable { this.showResultsOnUi() })
        }
    }



    private fun showResultsOnUi() {
        Handler(Looper.getMainLooper()).post {
            this.showResults()
        }
    }


    private fun showResults() {
        setResultsVisible(true)
    }


    fun getEloText(): TextView? {
        return eloText
    }


    /**
     * Switches to the share layout, hiding the buttons and showing the thumb, the average text and
     * a black background. It then schedules the capture so the new look is drawn before
     * captureView takes the bitmap.
     */
    fun showResultsAfterDelay() {
        setResultsVisible(false)
        Handler(Looper.getMainLooper()).postDelayed(captureRunnable, 200)
    }


    /**
     * The "ondone" flag tells the onDone listener that the done button closed the dialog rather
     * than some other dismissal.
     */
    fun onDoneClicked() {
        val bundle = Bundle()
        bundle.putBoolean("ondone", true)
        this.dismissWithResult(bundle)
    }


    /**
     * Both layouts are force-unwrapped, so bindViews must have found them in the inflated layout,
     * or this throws.
     */
    private fun setupTouchListeners() {
        continueButtonLayout!!.setOnTouchListener(TouchFeedbackListener(
            { this.showResultsAfterDelay() },
            0,
            R.color.topic_text_color_highlight
        ))

        doneButtonLayout!!.setOnTouchListener(TouchFeedbackListener(
            { this.onDoneClicked() },
            0,
            R.color.topic_text_color_highlight
        ))
    }


    fun setQuestionCount(count: Int) {
        this.questionCount = count
    }


    /**
     * The rating views stay hidden until the average has loaded, so no stale value shows. The
     * query runs in the background, and the result comes back through runOnUiThread.
     */
    private fun loadEloStats() {
        eloText?.visibility = View.GONE
        avgLabel?.visibility = View.GONE

        AppUtils.runInBackground({
            val dbHelper = AppDatabase(requireContext())
            dbHelper.open()

            val label = buildEloSpannable(dbHelper)

            requireActivity().runOnUiThread {
                updateEloViews(label)
            }
        })
    }


    private fun updateEloViews(label: Spannable) {
        averageText?.text = label

        // Only in multiplayer is the player's rating shown. topPercent is appended only in the
        // range 1 to 50; for example, rating 1500 with topPercent 12 gives "1500 (Top 12%)".
        if (AppSettings.instance.isMultiplayer) {
            eloText?.text = eloRating.toString()

            if ((topPercent <= 50) && (topPercent > 0)) {
                val text = eloRating.toString() + " (" + "Top " + topPercent + "%)"
                eloText?.text = text
            }

            eloText?.visibility = View.VISIBLE
            avgLabel?.visibility = View.VISIBLE
        }
        else {
            eloText?.visibility = View.GONE
            avgLabel?.visibility = View.GONE
        }
    }


    fun setEloRating(score: Int) {
        this.eloRating = score
    }


    fun setOnDismissListener(listener: (Bundle?) -> Unit) {
        this.onDismiss = listener
    }


    fun setOnDoneListener(listener: (Bundle?) -> Unit) {
        this.onDone = listener
    }


    /**
     * Tablets get sizes 2 dip larger for the fixed labels. The score text instead autosizes from
     * 10 up to maxText dip in 1 dip steps, which is 18 on tablets and 20 elsewhere.
     */
    private fun applyTextSizes() {
        val isTablet = AppSettings.instance.isTabletSize

        val avgEloPixels: Float
        val averageTextPixels: Float
        val subtitlePixels: Float
        val headerPixels: Float
        val eloPixels: Float
        val ratingTextPixels: Float
        val avgLabelPixels: Float
        val maxText: Int

        if (isTablet) {
            avgEloPixels = 16f
            averageTextPixels = 16f
            subtitlePixels = 16f
            headerPixels = 16f
            eloPixels = 16f
            ratingTextPixels = 14f
            avgLabelPixels = 14f
            maxText = 18
        }
        else {
            avgEloPixels = 14f
            averageTextPixels = 14f
            subtitlePixels = 14f
            headerPixels = 14f
            eloPixels = 14f
            ratingTextPixels = 12f
            avgLabelPixels = 12f
            maxText = 20
        }

        averageText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, averageTextPixels)
        subtitleText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitlePixels)
        headerText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerPixels)
        eloText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eloPixels)
        ratingText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ratingTextPixels)
        avgLabel?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, avgLabelPixels)
        avgEloText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, avgEloPixels)

        // scoreText is force-unwrapped, so the layout must contain score_text.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            scoreText!!,
            10,
            maxText,
            1,
            TypedValue.COMPLEX_UNIT_DIP
        )
    }


    private fun applyTheme() {

        rootView?.setBackgroundResource(R.color.round_buzz_banner_background)

        averageText?.setTextColor(Color.WHITE)
        ratingText?.setTextColor(Color.WHITE)
        eloText?.setTextColor(Color.WHITE)
        avgLabel?.setTextColor(Color.WHITE)
        headerText?.setTextColor(Color.WHITE)
        subtitleText?.setTextColor(Color.WHITE)

        rightIcon?.setImageResource(R.drawable.text_continue_icon)
        leftIcon?.setImageResource(R.drawable.text_check_icon)
    }


    fun getRootView(): View? {
        return rootView
    }


    fun getEloRating(): Int {
        return eloRating
    }


    fun getTopPercent(): Int {
        return topPercent
    }


    /**
     * Sets the Roboto Regular typeface from TypefaceCache. If the cache returns null, the view
     * keeps its current typeface.
     */
    private fun applyBoldFont(textView: TextView?) {
        TypefaceCache.INSTANCE.getRobotoRegular(requireContext())?.let{ font ->
            textView?.typeface = font
        }
    }


    /**
     * Sets the Roboto Medium typeface from TypefaceCache, and leaves the view unchanged when the
     * cache returns null.
     */
    private fun applyRegularFont(textView: TextView?) {

        TypefaceCache.INSTANCE.getRobotoMedium(requireContext())?.let{ font ->
            textView?.typeface = font
        }
    }


    private fun applyFonts() {
        applyBoldFont(avgEloText)
        applyBoldFont(averageText)
        applyRegularFont(ratingText)
        applyBoldFont(eloText)
        applyRegularFont(avgLabel)
        applyRegularFont(scoreText)
        applyBoldFont(subtitleText)
        applyBoldFont(headerText)
        applyRegularFont(ratingLabel)
        applyRegularFont(secondLabel)
    }


    /**
     * Passing true restores the results layout with its buttons and banner background. Passing
     * false gives the capture layout used for sharing.
     */
    fun setResultsVisible(showResults: Boolean) {
        if (showResults) {
            doneButtonLayout?.visibility = View.VISIBLE
            continueButtonLayout?.visibility = View.VISIBLE
            thumbIcon?.visibility = View.GONE
            avgEloText?.visibility = View.GONE
            rootView?.setBackgroundResource(R.color.round_buzz_banner_background)
        }
        else {
            doneButtonLayout?.visibility = View.GONE
            continueButtonLayout?.visibility = View.GONE
            thumbIcon?.visibility = View.VISIBLE
            avgEloText?.visibility = View.VISIBLE
            rootView?.setBackgroundResource(R.color.round_black_background)
        }
    }


    /**
     * The scopes are created here, before onCreateView launches work on ioScope. They are
     * cancelled in onDestroy, so pending category work never touches a destroyed fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uiScope = CoroutineScope(Dispatchers.Main + SupervisorJob() + exceptionHandler)
        ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + exceptionHandler)
    }


    override fun onDestroy() {
        uiScope?.cancel()
        ioScope?.cancel()
        super.onDestroy()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title must be removed before the dialog's content is set, which is why it happens
        // here and not in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_end_of_questions, container, false)

        view.setBackgroundResource(R.color.rounded_equation_background_large)
        // bindViews has to run before the styling calls, because they all read the cached view
        // fields. Most of them use safe calls and quietly do nothing on a missing view.
        bindViews(view)

        applyScreenTextSize()
        applyTheme()
        setupTouchListeners()
        applyFonts()
        applyTextSizes()
        loadEloStats()
        updateScoreLabel()

        ioScope?.launch {
            this@EndOfQuestionsDialog.computeBestCategories()
        }

        return view
    }


    /**
     * Calls onDismiss with null on every dismissal. After dismissWithResult, the listener order is
     * onDone with the bundle, then onDismiss with null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke(null)
    }


    fun dismissWithResult(args: Bundle) {
        onDone?.invoke(args)
        dismiss()
    }



    fun computeTopPercent(questionCount: Int, elo: Int) {
        // The value is elo as a percent of questionCount, rounded to whole numbers and raised to
        // at least 1. For example, elo 12 with a count of 50 gives 24.
        topPercent = AppUtils.roundToPlaces( (elo * 100.0)/ questionCount.toDouble(), 0).toInt()

        if (topPercent < 1) {
            topPercent = 1
        }
    }


    fun getAverageText(): TextView? {
        return averageText
    }


    fun getAvgLabel(): TextView? {
        return avgLabel
    }



    private fun bindViews(view: View) {
        rootView = view.findViewById(R.id.root_layout)
        doneButtonLayout = view.findViewById(R.id.btn_close_layout)
        headerText = view.findViewById(R.id.congrats)
        subtitleText = view.findViewById(R.id.subtitle)
        rightIcon = view.findViewById(R.id.icon_next)
        leftIcon = view.findViewById(R.id.icon_ddone)
        continueButtonLayout = view.findViewById(R.id.btn_continue_layout)
        scoreText = view.findViewById(R.id.score_text)
        avgLabel = view.findViewById(R.id.statistic_avg_label)
        eloText = view.findViewById(R.id.elo_text)
        ratingText = view.findViewById(R.id.elo_text_label)
        averageText = view.findViewById(R.id.average_statistics)
        thumbIcon = view.findViewById(R.id.thumb_icon)
        avgEloText = view.findViewById(R.id.text_avg)
        ratingLabel = view.findViewById(R.id.text_avg_label)
        secondLabel = view.findViewById(R.id.statistics_second_label)
        bestCatView = view.findViewById(R.id.statistics_best_category)
        secondCatView = view.findViewById(R.id.statistics_second_category)
    }


    /**
     * Skips showing once the manager's state is saved, because committing the fragment transaction
     * then would throw IllegalStateException. In that case the dialog simply does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) {
            super.show(manager, tag)
        }
    }


    /**
     * Shows the average rating for this question count. From the second level on, it appends the
     * change from the previous level's average. For example, 1520 against 1500 gives "1520  +20",
     * with 1520 in white and "  +20" in green. A drop to 1480 gives "1480  -20" with the minus
     * part in red. No change, or level 1, gives the bare number.
     */
    private fun buildEloSpannable(dbHelper: AppDatabase): Spannable {
        val avgEloValue =
            dbHelper.averageRatingForLevel(questionCount)

        var spannable: Spannable
        val builder = StringBuilder()
        builder.append(avgEloValue)
        val avgEloText = builder.toString()

        if (questionCount > 1) {
            val delta = avgEloValue - dbHelper.averageRatingForLevel(questionCount - 1)

            if (delta > 0) {
                builder.append("  ")
                builder.append("+").append(delta)

                spannable = SpannableString(builder.toString())
                spannable.setSpan(
                    ForegroundColorSpan(Color.WHITE),
                    0, avgEloText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(Color.rgb(171, 209, 173)),
                    avgEloText.length, builder.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            else if (delta == 0) {
                spannable = SpannableString(builder.toString())
            }
            else {
                builder.append("  ")
                // delta is negative here; show its magnitude after the minus sign
                builder.append("-").append(-delta)
                spannable = SpannableString(builder.toString())
                spannable.setSpan(
                    ForegroundColorSpan(Color.WHITE),
                    0, avgEloText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(Color.rgb(251, 157, 157)),
                    avgEloText.length + 1, builder.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        else {
            spannable = SpannableString(builder.toString())
        }

        return spannable
    }



    /**
     * TAG is the fragment tag callers pass to show, read through getTag.
     */
    companion object {
        private const val TAG = "DialogEndOfQuestions"
        fun getTag() = TAG
    }
}

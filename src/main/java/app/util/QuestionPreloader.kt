/*
 * Preloads the images of quiz questions through Glide and reports when all of them are ready.
 * preload measures the on-screen image views, stores the callbacks and, in a coroutine, collects
 * the questions that have images and starts their loads. Each Glide listener marks its question
 * playable once its image, or all four of its answer images, has arrived; it then checks the whole
 * list and calls callback when every collected question is playable. Any failed load calls
 * onError, and a batch with no image questions calls callback at once.
 */
package app.util

import android.graphics.drawable.Drawable
import app.quiz.QuizQuestion
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selnevik.quiz.MGame.GameLogic
import kotlinx.coroutines.launch

class QuestionPreloader(private val logic: GameLogic) {

    /**
     * Both callbacks are set only by preload and invoked from Glide listeners; onError fires once
     * per failed load, so several failures call it several times.
     */
    var callback: (() -> Unit)? = null
        private set
    var onError: (() -> Unit)? = null
        private set
    /**
     * Holds only the questions with images from the latest preload call; each call replaces it
     * with a new list.
     */
    var questions: ArrayList<QuizQuestion>? = null
    private var panelWidth: Int = 0
    private var panelHeight: Int = 0
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0

    /**
     * Returns false for an empty list, so a batch with no image questions is completed by preload
     * instead; otherwise it returns true only when every collected question is playable.
     */
    private fun allQuestionsReady(): Boolean {
        AppUtils.logDebug("[[[ ALL Qs prepared??? " + questions?.size)
        if (questions != null && questions!!.isEmpty()) {
            return false
        }

        for (question in questions!!) {
            if (!question.isPlayable) {
                return false
            }
        }

        AppUtils.logDebug("[[[ ALL Qs prepared")
        return true
    }

    /**
     * Tracks one of a question's four answer images: slot 1 is the correct answer's image and
     * slots 2 to 4 are the wrong ones, each setting its own flag.
     */
    private inner class ImageListener(private val slot: Int, private val question: QuizQuestion) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            AppUtils.logDebug("nnn onLoad Image FAILED")
            onError?.invoke()
            e?.printStackTrace()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            AppUtils.logDebug("[[[ onResourceReady ANSSER $slot")

            when (slot) {
                1 -> question.isLocal = true
                2 -> question.isPending = true
                3 -> question.isHidden = true
                4 -> question.isLoaded = true
            }

            // A question becomes playable only after all four answer images arrive, in any order;
            // for example, slots 3, 1 and 4 leave it unready until slot 2 lands.
            if (question.isLocal && question.isPending && question.isHidden && question.isLoaded) {
                question.isPlayable = true

                if (allQuestionsReady()) {
                    callback?.invoke()
                }
            }

            // Returning false lets Glide go on with its normal handling of the result.
            return false
        }
    }

    /**
     * Used for questions shown with a single question image, where that one image is enough to
     * make the question playable.
     */
    private inner class SingleImageListener(private val question: QuizQuestion) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            AppUtils.logDebug("pop9 onLoad Image FAILED")
            onError?.invoke()
            e?.printStackTrace()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            AppUtils.logDebug("pop9  onResourceReady")
            question.isPlayable = true

            if (allQuestionsReady()) {
                callback?.invoke()
            }

            return false
        }
    }

    private fun loadImage(question: QuizQuestion, url: String, slot: Int) {
        if (logic.act.isDestroyed || logic.act.isFinishing) return

        Glide.with(logic.act)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(ImageListener(slot, question))
                .preload(thumbWidth, thumbHeight)
    }

    private fun preloadQuestion(question: QuizQuestion) {
        loadImage(question, question.correctAnswerImageUrl, 1)
        loadImage(question, question.wrongAnswer1ImageUrl, 2)
        loadImage(question, question.wrongAnswer2ImageUrl, 3)
        loadImage(question, question.wrongAnswer3ImageUrl, 4)
    }

    private fun loadQuestionImage(question: QuizQuestion) {
        if (logic.act.isDestroyed || logic.act.isFinishing) return

        Glide.with(logic.act)
                .load(question.questionImageUrl)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(SingleImageListener(question))
                .preload(panelWidth, panelHeight)
    }

    /**
     * Reads the sizes of the question panel and of the first answer thumbnail. A view not yet laid
     * out reports 0, which is replaced by Integer.MIN_VALUE, the value of Glide's
     * Target.SIZE_ORIGINAL, so the image loads at its own size.
     */
    private fun measureViews() {
        val panel = logic.gameScreen!!.questionImage!!
        panelWidth = panel.width
        panelHeight = panel.height
        val thumbView = logic.gameScreen!!.answerImageA!!
        thumbWidth = thumbView.width
        thumbHeight = thumbView.height

        if (panelWidth == 0) panelWidth = Integer.MIN_VALUE
        if (panelHeight == 0) panelHeight = Integer.MIN_VALUE

        if (thumbWidth == 0) thumbWidth = Integer.MIN_VALUE
        if (thumbHeight == 0) thumbHeight = Integer.MIN_VALUE
    }

    /**
     * Resets every question's readiness flags first so the listeners start from a clean state,
     * then starts the loads; questions that are neither image questions nor image revisions get no
     * load.
     */
    fun prepareQuestions(questions: java.util.ArrayList<QuizQuestion>) {
        for (q in questions) {
            q.isPlayable = false
            q.isLocal = false
            q.isPending = false
            q.isHidden = false
            q.isLoaded = false

            if (q.hasImage()) {
                // this.questions is null until preload assigns it, and from then on only questions
                // with images are added.
                this.questions?.add(q)
            }
        }

        for (q in questions) {
            if (q.isImageQuestion) {
                loadQuestionImage(q)
            } else if (q.isImageRevision) {
                preloadQuestion(q)
            }
        }
    }

    fun preload(questions: java.util.ArrayList<QuizQuestion>, callback: () -> Unit, onError: () -> Unit) {

        AppUtils.logDebug("pop9 preload image questions")

        // Measuring happens on the calling thread before the coroutine starts, so the same sizes
        // are used for every load in this batch.
        measureViews()

        this.callback = callback
        this.onError = onError

        logic.ioScope.launch {
            this@QuestionPreloader.questions = ArrayList()
            prepareQuestions(questions)
            // No question had an image, so no listener will fire and the callback is called here
            // instead. Example: three text-only questions leave the list at size 0, and callback
            // runs at once.
            if (this@QuestionPreloader.questions != null && this@QuestionPreloader.questions!!.size == 0) {
                callback()
            }
        }
    }
}

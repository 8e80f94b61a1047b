/*
 * Animates a blob by moving a stored x/y one pixel per tick, keeping it inside the parent bounds
 * and writing it back as layout margins. The constructor places the blob at random and calls
 * start(), which makes a main-looper Handler and runs the ticker at once. The ticker then reposts
 * itself every delay ms until paused, and each tick's step() decides when to turn.
 */
package app.quiz

import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import app.util.AppUtils

/**
 * Moves a [BlobImage] around its parent layout in a random walk driven by a main-thread [Handler].
 * A new direction is picked after a random number of steps or when an edge is reached.
 */
internal class BlobMover(
    @get:JvmName("getBlob") val blobImage: AvatarHolder,
    private val maxx: Int,
    private val maxy: Int,
    val size: Int
) {

    private var pause: Boolean = false
    private var mHandler: Handler? = null
    /**
     * Counts steps since the last turn; once it passes leadTill, a new direction is drawn. With
     * the starting values the first turn comes on the 21st step.
     */
    private var frame: Int = 0
    private var leadTill: Int = 20
    private var direction: Direction = Direction.DOWN
    private var delay: Int = 100

    private var x: Int = 0
    private var y: Int = 0

    val handler: Handler?
        get() = mHandler

    private val ticker: Runnable = object : Runnable {
        override fun run() {
            try {
                if (!isPaused) {
                    step()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                if (!isPaused) {
                    // Relies on start() having set mHandler first. A paused tick does not repost,
                    // so the loop ends and setPaused(false) alone does not resume it; start() must
                    // be called again.
                    handler!!.postDelayed(this, delay.toLong())
                }
            }
        }
    }

    init {
        x = randomX()
        y = randomY()
        applyLayout()
        start()
    }

    private fun randomDirection(): Direction {
        val idx = AppUtils.randomInRange(0, Direction.values().size - 1)
        return Direction.values()[idx]
    }

    private fun randomX(): Int = AppUtils.randomInRange(0, maxx)

    private fun randomY(): Int = AppUtils.randomInRange(0, maxy)

    private fun moveHorizontal() {
        when (direction) {
            Direction.LEFT, Direction.UP_LEFT, Direction.DOWN_LEFT -> x -= 1
            Direction.RIGHT, Direction.UP_RIGHT, Direction.DOWN_RIGHT -> x += 1
            else -> Unit
        }

        if (x < 0) {
            x = 0
            // Setting frame to leadTill makes the next step's increment exceed it, so reaching an
            // edge brings a new direction on the following tick.
            frame = leadTill
        }

        if (x > maxx - blobImage.resourceId) {
            x = maxx - blobImage.resourceId
            frame = leadTill
        }
    }

    private fun moveVertical() {
        when (direction) {
            Direction.UP, Direction.UP_LEFT, Direction.UP_RIGHT -> y -= 1
            Direction.DOWN, Direction.DOWN_LEFT, Direction.DOWN_RIGHT -> y += 1
            else -> Unit
        }

        if (y < 0) {
            y = 0
            frame = leadTill
        }

        if (y > maxy - blobImage.resourceId) {
            y = maxy - blobImage.resourceId
            frame = leadTill
        }
    }

    val isPaused: Boolean
        get() = pause

    fun applyLayout() {
        // The cast requires the avatar to sit in a RelativeLayout. Reassigning layoutParams makes
        // the view lay out again at the new margins.
        val layoutParams = blobImage.avatar!!.layoutParams as RelativeLayout.LayoutParams
        layoutParams.leftMargin = x
        layoutParams.topMargin = y
        layoutParams.height = 800
        layoutParams.width = 800
        blobImage.avatar!!.layoutParams = layoutParams
    }

    fun setPaused(paused: Boolean) {
        pause = paused
    }

    fun setSpeed(speed: Int) {
        // The integer division runs first: speed 3 gives 100/3 = 33, and 33 × 1.2 = 39 ms. A speed
        // of 0 throws ArithmeticException.
        delay = (100 / speed * 1.2).toInt()
    }

    fun start() {
        mHandler = Handler(Looper.getMainLooper())
        ticker.run()
    }

    fun stop() {
        pause = true // the ticker stops rescheduling once paused
    }

    fun step() {
        ++frame
        if (frame > leadTill) {
            direction = randomDirection()
            frame = 0
            leadTill = AppUtils.randomInRange(200, 400)
        }

        moveHorizontal()
        moveVertical()

        applyLayout()
    }

    enum class Direction {
        LEFT, RIGHT, UP, DOWN, UP_LEFT, UP_RIGHT, DOWN_LEFT, DOWN_RIGHT
    }
}

/*
 * Sets the pixel padding and margins of the quiz game screen's views from the device size class,
 * the orientation and the current question. The constructor turns fixed dp sizes into pixels,
 * using the game as context, and picks one spacing set per device type. refreshLayoutState then
 * sets three flags: landscape, top banner and bottom banner. Every margin pass branches on those
 * flags. layoutAll runs every pass in a fixed order, while applyMargins, layoutHeader and
 * applyMultiplayerMargins can also be called on their own.
 */
package app.quiz.ui2

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppSettings
import app.util.AppSettings.DeviceType
import app.util.AppUtils
import com.selnevik.quiz.Game
import com.selnevik.quiz.MGame.GameViewController

class GameLayoutManager(private val gl: GameViewController) {

    /**
     * Must stay above the pixel sizes: Kotlin runs property initializers in declaration order, and
     * each size below converts through this game context.
     */
    private val g: Game = gl.logic.game

    /**
     * Fixed dp-to-pixel sizes shared by every device type; the spacing vars below are picked from
     * them in init.
     */
    private val SMALL_PADDING_PIXELS = AppUtils.dpToPixels(this.g, 2)
    private val SMALL_PADDING_PIXELS2 = AppUtils.dpToPixels(this.g, 5)
    private val SMALL_MARGIN_PIXELS = AppUtils.dpToPixels(this.g, 8)
    private val BASIC_PADDING_PIXELS = AppUtils.dpToPixels(this.g, 10)
    private val MARGIN_PIXELS_5 = AppUtils.dpToPixels(this.g, 7)
    private val DIALOG_RATIO = AppUtils.dpToPixels(this.g, 12)
    private val FRAME_RATIO = AppUtils.dpToPixels(this.g, 14)
    private val SMALL_PAD = AppUtils.dpToPixels(this.g, 15)
    private val BASIC_PAD = AppUtils.dpToPixels(this.g, 16)
    private val HEADER_PADDING_PIXELS = AppUtils.dpToPixels(this.g, 20)
    private val MEDIUM_PADDING_PIXELS = AppUtils.dpToPixels(this.g, 24)
    private val BIG_PAD = AppUtils.dpToPixels(this.g, 30)
    private val BIG_PAD2 = AppUtils.dpToPixels(this.g, 40)

    /**
     * Starting values only; the device-type switch in init overwrites them for every branch it
     * lists.
     */
    private var DEFAULT_PADDING = BASIC_PADDING_PIXELS

    private var CARD_MARGIN = HEADER_PADDING_PIXELS
    private var HEADER_PADDING = HEADER_PADDING_PIXELS
    private var TOP_PAD = 0

    private var MARGIN_STAT_PIXELS1 = MEDIUM_PADDING_PIXELS
    /**
     * The column gap; updateColumnGap rewrites it on every padding pass, so the value chosen in
     * init holds only until the first pass.
     */
    private var MARGIN_PIXELS2 = DIALOG_RATIO

    /**
     * All three are recomputed by refreshLayoutState; topBanner is only ever true when isWide is
     * true.
     */
    private var isWide = false
    private var topBanner = false
    private var bottomBanner = false

    init {
        // Spacing grows with the size class, e.g. Phone gives 5dp padding, 20dp card and header
        // margins, 5dp top pad and a 15dp stat gap, against 0dp, 10dp, 10dp, 2dp and 5dp on
        // TinyPhone.
        when (AppSettings.deviceType) {
            DeviceType.TinyPhone -> {
                DEFAULT_PADDING = 0

                CARD_MARGIN = BASIC_PADDING_PIXELS
                HEADER_PADDING = BASIC_PADDING_PIXELS
                TOP_PAD = SMALL_PADDING_PIXELS

                MARGIN_STAT_PIXELS1 = SMALL_PADDING_PIXELS2
                MARGIN_PIXELS2 = BASIC_PADDING_PIXELS
            }
            DeviceType.SmallPhone -> {
                DEFAULT_PADDING = SMALL_PADDING_PIXELS2

                CARD_MARGIN = FRAME_RATIO
                HEADER_PADDING = BASIC_PAD
                TOP_PAD = SMALL_PADDING_PIXELS2

                MARGIN_STAT_PIXELS1 = SMALL_MARGIN_PIXELS
                MARGIN_PIXELS2 = DIALOG_RATIO
            }
            DeviceType.Phone -> {
                DEFAULT_PADDING = SMALL_PADDING_PIXELS2

                CARD_MARGIN = HEADER_PADDING_PIXELS
                HEADER_PADDING = HEADER_PADDING_PIXELS
                TOP_PAD = SMALL_PADDING_PIXELS2

                MARGIN_STAT_PIXELS1 = SMALL_PAD
                MARGIN_PIXELS2 = DIALOG_RATIO
            }
            DeviceType.Tablet -> {
                DEFAULT_PADDING = BASIC_PADDING_PIXELS

                CARD_MARGIN = BIG_PAD
                HEADER_PADDING = BIG_PAD
                TOP_PAD = BASIC_PADDING_PIXELS

                MARGIN_STAT_PIXELS1 = MEDIUM_PADDING_PIXELS
                MARGIN_PIXELS2 = DIALOG_RATIO
            }
            DeviceType.BigTablet -> {
                DEFAULT_PADDING = SMALL_PAD

                CARD_MARGIN = BIG_PAD2
                HEADER_PADDING = BIG_PAD2
                TOP_PAD = SMALL_PAD

                MARGIN_STAT_PIXELS1 = BIG_PAD
                MARGIN_PIXELS2 = SMALL_PAD
            }
        }
        // Gives the flag a value before any pass runs; refreshLayoutState reads the orientation
        // again later, since it can change.
        isWide = AppUtils.isLandscape(g)
    }

    /**
     * Side space is HEADER_PADDING plus the controller's dimenLeft; the header uses it whole and
     * the multiplayer views use it whole or halved.
     */
    private fun getDimenSide(): Int {
        gl.dimenLeft
        return HEADER_PADDING + gl.dimenLeft
    }

    /**
     * Pads the two banners and two cards evenly, sets the grid gaps, then gives each of the four
     * views margins for one of three cases. topBanner is tested first and is only set in
     * landscape, so the isWide branch means landscape without a top banner.
     */
    private fun applyPaddingAndMargins() {
        // Padding
        gl.topBannerView!!.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING)
        gl.topCardView!!.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING)
        gl.bottomCardView!!.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING)
        gl.bottomBannerView!!.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING)

        // Must run before setGaps so the column gap matches the current orientation rather than
        // the value from init.
        updateColumnGap()
        gl.gridLayout.setGaps(MARGIN_STAT_PIXELS1, MARGIN_PIXELS2)

        // Margins for Top/Bottom Banners, Topcard Bottomcard
        var headerBottom = gl.headerView!!.height
        // The height is 0 until the header has been measured, so 80dp is used in that case.
        if (headerBottom == 0) {
            headerBottom = AppUtils.dpToPixels(g, 80)
        }

        val topBP = (gl.topBannerView!!.layoutParams as ConstraintLayout.LayoutParams)
        if (topBanner) {
            // Places the banner below the header: header height, plus half the header padding,
            // plus 20dp. For example, a Phone at density 2 with a 200px header gives 200 + 20 + 40
            // = 260px.
            topBP.topMargin = headerBottom + HEADER_PADDING / 2 + HEADER_PADDING_PIXELS
            topBP.bottomMargin = CARD_MARGIN / 2
            topBP.marginStart = HEADER_PADDING / 2
            topBP.marginEnd = HEADER_PADDING
        } else if (isWide) {
            topBP.topMargin = 0
            topBP.bottomMargin = CARD_MARGIN / 2
            topBP.marginStart = HEADER_PADDING * 2
            topBP.marginEnd = CARD_MARGIN / 2
        } else {
            topBP.topMargin = 0
            topBP.bottomMargin = CARD_MARGIN / 2
            topBP.marginStart = HEADER_PADDING
            topBP.marginEnd = HEADER_PADDING
        }

        val topCardP = (gl.topCardView!!.layoutParams as ConstraintLayout.LayoutParams)
        if (topBanner) {
            topCardP.topMargin = CARD_MARGIN / 2
            topCardP.bottomMargin = CARD_MARGIN / 2
            topCardP.marginStart = HEADER_PADDING / 2
            topCardP.marginEnd = HEADER_PADDING
        } else if (isWide) {
            topCardP.topMargin = 0
            topCardP.bottomMargin = CARD_MARGIN / 2
            topCardP.marginStart = CARD_MARGIN / 2
            topCardP.marginEnd = HEADER_PADDING * 2
        } else {
            topCardP.topMargin = CARD_MARGIN / 2
            topCardP.bottomMargin = CARD_MARGIN / 2
            topCardP.marginStart = HEADER_PADDING
            topCardP.marginEnd = HEADER_PADDING
        }

        val bottomCardP = (gl.bottomCardView!!.layoutParams as ConstraintLayout.LayoutParams)
        if (topBanner) {
            bottomCardP.topMargin = CARD_MARGIN / 2
            bottomCardP.bottomMargin = CARD_MARGIN / 2
            bottomCardP.marginStart = HEADER_PADDING / 2
            bottomCardP.marginEnd = HEADER_PADDING
        } else if (isWide) {
            bottomCardP.topMargin = CARD_MARGIN / 2
            bottomCardP.marginStart = HEADER_PADDING * 2
            bottomCardP.marginEnd = CARD_MARGIN / 2
            // In landscape the bottom margin is half the header padding when applicableDimenBottom
            // is 30 or more, and the full header padding otherwise.
            bottomCardP.bottomMargin = if (gl.applicableDimenBottom >= 30) {
                HEADER_PADDING / 2
            } else {
                HEADER_PADDING
            }
        } else {
            bottomCardP.topMargin = CARD_MARGIN / 2
            bottomCardP.bottomMargin = CARD_MARGIN / 2
            bottomCardP.marginStart = HEADER_PADDING
            bottomCardP.marginEnd = HEADER_PADDING
        }

        val bottomBannerP = gl.bottomBannerView!!.layoutParams as ConstraintLayout.LayoutParams
        if (topBanner) {
            bottomBannerP.topMargin = CARD_MARGIN / 2
            bottomBannerP.bottomMargin = HEADER_PADDING
            bottomBannerP.marginStart = HEADER_PADDING / 2
            bottomBannerP.marginEnd = HEADER_PADDING
        } else if (isWide) {
            bottomBannerP.topMargin = CARD_MARGIN / 2
            bottomBannerP.marginStart = CARD_MARGIN / 2
            bottomBannerP.marginEnd = HEADER_PADDING * 2
            bottomBannerP.bottomMargin = if (gl.applicableDimenBottom >= 30) {
                HEADER_PADDING / 2
            } else {
                HEADER_PADDING
            }
        } else {
            bottomBannerP.topMargin = CARD_MARGIN / 2
            bottomBannerP.bottomMargin = HEADER_PADDING
            bottomBannerP.marginStart = HEADER_PADDING
            bottomBannerP.marginEnd = HEADER_PADDING
        }

        // Assigning the edited params back, rather than only changing them in place, makes each
        // view request a new layout.
        gl.topBannerView!!.layoutParams = topBP
        gl.topCardView!!.layoutParams = topCardP
        gl.bottomCardView!!.layoutParams = bottomCardP
        gl.bottomBannerView!!.layoutParams = bottomBannerP
    }

    /**
     * Top padding of the progress bar is nonzero only in portrait when a seek controller exists
     * and canWait() is true. It is then the avatar height plus 5dp, or 45dp when there is no
     * avatar or it is unmeasured. For example, a 120px avatar at density 2 gives 130px.
     */
    private fun updateTopPadding() {
        val seekController = gl.logic.seekController
        var pad = 0
        if (seekController != null && seekController.canWait()) {
            pad = if (!isWide) {
                val avatarView = gl.logic.seekController?.controller?.playerAvatar
                pad = avatarView?.height ?: 0

                if (pad == 0) {
                    pad = SMALL_PADDING_PIXELS2 + BIG_PAD2
                } else {
                    pad += SMALL_PADDING_PIXELS2
                }

                pad
            } else {
                0
            }
        }

        // When progressBarView is null, the safe call skips the whole call, arguments included, so
        // the !! reads never run on null; only the top padding changes.
        gl.progressBarView?.setPadding(
            gl.progressBarView!!.paddingLeft,
            pad,
            gl.progressBarView!!.paddingRight,
            gl.progressBarView!!.paddingBottom
        )
    }

    /**
     * extraPanelView must exist, or the !! throws; landscape insets it by HEADER_PADDING on both
     * sides, and portrait clears both margins.
     */
    private fun updateSideMargins() {
        if (isWide) {
            val lp = gl.extraPanelView!!.layoutParams as ConstraintLayout.LayoutParams
            lp.leftMargin = HEADER_PADDING
            lp.rightMargin = HEADER_PADDING
            gl.extraPanelView?.layoutParams = lp
        } else {
            val lp = gl.extraPanelView!!.layoutParams as ConstraintLayout.LayoutParams
            lp.leftMargin = 0
            lp.rightMargin = 0
            gl.extraPanelView?.layoutParams = lp
        }
    }

    /**
     * For every device type listed, landscape gets the smaller gap, e.g. Phone 7dp in landscape
     * against 12dp in portrait.
     */
    private fun updateColumnGap() {
        val deviceType = AppSettings.deviceType
        if (isWide) {
            when (deviceType) {
                DeviceType.TinyPhone -> MARGIN_PIXELS2 = SMALL_PADDING_PIXELS2
                DeviceType.SmallPhone -> MARGIN_PIXELS2 = MARGIN_PIXELS_5
                DeviceType.Phone -> MARGIN_PIXELS2 = MARGIN_PIXELS_5
                DeviceType.Tablet -> MARGIN_PIXELS2 = BASIC_PADDING_PIXELS
                DeviceType.BigTablet -> MARGIN_PIXELS2 = DIALOG_RATIO
            }
        } else {
            when (deviceType) {
                DeviceType.TinyPhone -> MARGIN_PIXELS2 = BASIC_PADDING_PIXELS
                DeviceType.SmallPhone -> MARGIN_PIXELS2 = DIALOG_RATIO
                DeviceType.Phone -> MARGIN_PIXELS2 = DIALOG_RATIO
                DeviceType.Tablet -> MARGIN_PIXELS2 = DIALOG_RATIO
                DeviceType.BigTablet -> MARGIN_PIXELS2 = SMALL_PAD
            }
        }
    }

    /**
     * Recomputes the flags first, so it is correct when called alone. Halves and quarters use
     * integer division and truncate, e.g. a 30px CARD_MARGIN gives 15px and 7px.
     */
    fun applyMargins() {
        refreshLayoutState()

        var qRulerBottom = gl.headerView!!.height
        if (qRulerBottom == 0) {
            qRulerBottom = AppUtils.dpToPixels(g, 80)
        }

        // region > Question
        val qParams = (gl.gameTopView!!.layoutParams as ConstraintLayout.LayoutParams)
        // A bottom banner gives a 10dp top margin in both cases. A top banner alone places the
        // question below the header (half the header padding + header height + 15dp), and neither
        // gives 20dp. With a top banner the end margin is halved.
        if (topBanner) {
            if (bottomBanner) {
                qParams.topMargin = BASIC_PADDING_PIXELS
            } else {
                qParams.topMargin = HEADER_PADDING / 2 + qRulerBottom + SMALL_PAD
            }
            qParams.bottomMargin = HEADER_PADDING
            qParams.marginStart = HEADER_PADDING
            qParams.marginEnd = HEADER_PADDING / 2
        } else {
            if (bottomBanner) {
                qParams.topMargin = BASIC_PADDING_PIXELS
            } else {
                qParams.topMargin = HEADER_PADDING_PIXELS
            }
            qParams.marginStart = HEADER_PADDING
            qParams.marginEnd = HEADER_PADDING
            qParams.bottomMargin = HEADER_PADDING
        }
        gl.gameTopView?.layoutParams = qParams
        // endregion

        // region > SecondaryView
        val secondaryViewParams = (gl.secondaryView!!.layoutParams as ConstraintLayout.LayoutParams)
        // With a top banner, the secondary view is pushed below the header only when a bottom
        // banner is also shown, and otherwise gets 0.
        if (topBanner) {
            secondaryViewParams.topMargin = if (bottomBanner) {
                qRulerBottom + HEADER_PADDING / 2 + HEADER_PADDING_PIXELS
            } else {
                0
            }
            secondaryViewParams.bottomMargin = HEADER_PADDING
            secondaryViewParams.marginStart = HEADER_PADDING
            secondaryViewParams.marginEnd = HEADER_PADDING / 2
        } else {
            // Without a top banner, a ready seek controller in portrait gets HEADER_PADDING +
            // 20dp, and every other case gets half of it + 10dp; on a Phone that is 40dp against
            // 20dp.
            secondaryViewParams.topMargin = if (gl.logic.seekController?.controller?.isReady() == true) {
                if (isWide) {
                    HEADER_PADDING / 2 + BASIC_PADDING_PIXELS
                } else {
                    HEADER_PADDING + BASIC_PADDING_PIXELS + BASIC_PADDING_PIXELS
                }
            } else {
                HEADER_PADDING / 2 + BASIC_PADDING_PIXELS
            }
            secondaryViewParams.marginStart = HEADER_PADDING
            secondaryViewParams.marginEnd = HEADER_PADDING
            secondaryViewParams.bottomMargin = HEADER_PADDING
        }
        gl.secondaryView?.layoutParams = secondaryViewParams
        // endregion

        // region > Points/Combo
        val boP = (gl.statsView!!.layoutParams as ConstraintLayout.LayoutParams)
        // Stats start at half and end at a quarter card margin; the bottom margin is
        // HEADER_PADDING in landscape and half a card margin in portrait. The bonus view is
        // optional: the safe cast skips it when it is missing.
        boP.topMargin = 0
        boP.marginStart = CARD_MARGIN / 2
        boP.marginEnd = CARD_MARGIN / 4
        boP.bottomMargin = if (isWide) HEADER_PADDING else CARD_MARGIN / 2

        // Both views get the same margins, each on its own LayoutParams instance.
        gl.statsView?.layoutParams = boP
        (gl.bonusView?.layoutParams as? ConstraintLayout.LayoutParams)?.let { bnP ->
            bnP.topMargin = boP.topMargin
            bnP.marginStart = boP.marginStart
            bnP.marginEnd = boP.marginEnd
            bnP.bottomMargin = boP.bottomMargin
            gl.bonusView?.layoutParams = bnP
        }
        // endregion

        val atP = (gl.optionViewA!!.layoutParams as ConstraintLayout.LayoutParams)
        atP.topMargin = 0
        atP.marginStart = CARD_MARGIN / 4
        atP.marginEnd = if (isWide) CARD_MARGIN / 4 else CARD_MARGIN / 2
        atP.bottomMargin = if (isWide) HEADER_PADDING else CARD_MARGIN / 2
        // The six option views get the same margins in pairs (A/B, C/D, E/F), each view on its
        // own LayoutParams instance, which keeps its own constraints.
        gl.optionViewA?.layoutParams = atP
        (gl.optionViewB?.layoutParams as? ConstraintLayout.LayoutParams)?.let { btP ->
            btP.topMargin = atP.topMargin
            btP.marginStart = atP.marginStart
            btP.marginEnd = atP.marginEnd
            btP.bottomMargin = atP.bottomMargin
            gl.optionViewB?.layoutParams = btP
        }

        val beP = (gl.optionViewC!!.layoutParams as ConstraintLayout.LayoutParams)
        beP.topMargin = 0
        beP.marginStart = if (isWide) CARD_MARGIN / 4 else CARD_MARGIN / 2
        beP.marginEnd = CARD_MARGIN / 4
        beP.bottomMargin = if (isWide) HEADER_PADDING else CARD_MARGIN / 2
        gl.optionViewC?.layoutParams = beP
        (gl.optionViewD?.layoutParams as? ConstraintLayout.LayoutParams)?.let { deP ->
            deP.topMargin = beP.topMargin
            deP.marginStart = beP.marginStart
            deP.marginEnd = beP.marginEnd
            deP.bottomMargin = beP.bottomMargin
            gl.optionViewD?.layoutParams = deP
        }

        val ceP = (gl.optionViewE!!.layoutParams as ConstraintLayout.LayoutParams)
        ceP.topMargin = 0
        ceP.marginStart = CARD_MARGIN / 4
        ceP.marginEnd = CARD_MARGIN / 2
        ceP.bottomMargin = if (isWide) HEADER_PADDING else CARD_MARGIN / 2
        gl.optionViewE?.layoutParams = ceP
        (gl.optionViewF?.layoutParams as? ConstraintLayout.LayoutParams)?.let { feP ->
            feP.topMargin = ceP.topMargin
            feP.marginStart = ceP.marginStart
            feP.marginEnd = ceP.marginEnd
            feP.bottomMargin = ceP.bottomMargin
            gl.optionViewF?.layoutParams = feP
        }
    }

    /**
     * Runs the passes in order: flags, banners and cards, header, multiplayer views, extra panel,
     * the remaining views, then the progress bar top padding. applyMargins refreshes the flags
     * again before updateTopPadding reads isWide.
     */
    fun layoutAll() {
        refreshLayoutState()

        applyPaddingAndMargins()
        layoutHeader()
        applyMultiplayerMargins()
        updateSideMargins()

        applyMargins()

        updateTopPadding()
    }

    /**
     * The four references are read before createMPViews runs, so a keyboard view created during
     * this call gets its margin on a later call.
     */
    fun applyMultiplayerMargins() {
        val tv = gl.mpVG?.tvKeyboard
        val statusProgressBar = gl.mpVG?.statusProgressBar
        val secondStatusProgressBar = gl.mpVG?.secondStatusProgressBar
        val tvkFace = gl.mpVG?.tvKeyboardFace
        // The keyboard view and the second status bar get half the side space at their start, the
        // status bar gets all of it at its start, and the keyboard face gets all of it at its end.
        val side = getDimenSide()

        if (tv == null) {
            gl.mpVG?.createMPViews()
        }

        if (tv != null) {
            val tvP = (tv.layoutParams as ConstraintLayout.LayoutParams)
            tvP.marginStart = side / 2
            tv.layoutParams = tvP
        }

        if (gl.mpVG == null) {
            AppUtils.logDebug("setMultiplayer gl.mpVG == null")
        }

        if (statusProgressBar != null) {
            val sP = (statusProgressBar.layoutParams as ConstraintLayout.LayoutParams)
            sP.marginStart = side
            statusProgressBar.layoutParams = sP
        }

        if (secondStatusProgressBar != null) {
            // This bar's parent must be a LinearLayoutCompat, or the cast throws.
            val sP = (secondStatusProgressBar.layoutParams as LinearLayoutCompat.LayoutParams)
            sP.marginStart = side / 2
            secondStatusProgressBar.layoutParams = sP
        }

        if (tvkFace != null) {
            val tP = (tvkFace.layoutParams as ConstraintLayout.LayoutParams)
            tP.marginEnd = side
            tvkFace.layoutParams = tP
        }
    }

    /**
     * Insets the header by the side space on both sides and sets its top margin to dimenBottom,
     * plus TOP_PAD in portrait. The left banner is only touched in landscape, where it must exist.
     */
    fun layoutHeader() {
        val sideSpace = getDimenSide()

        val chP = (gl.headerView!!.layoutParams as ConstraintLayout.LayoutParams)
        chP.leftMargin = sideSpace
        chP.rightMargin = sideSpace
        if (isWide) {
            chP.topMargin = gl.dimenBottom
            val imP = (gl.leftBannerView!!.layoutParams as ConstraintLayout.LayoutParams)
            imP.leftMargin = HEADER_PADDING
            imP.rightMargin = HEADER_PADDING
            imP.topMargin = SMALL_PADDING_PIXELS2
            gl.leftBannerView?.layoutParams = imP
        } else {
            chP.topMargin = TOP_PAD + gl.dimenBottom
        }
        gl.headerView?.layoutParams = chP
    }

    /**
     * Both banner flags are reset to false first, so a null question clears them. topBanner needs
     * landscape and isImageQuestion, while bottomBanner needs only hasImageQuestion.
     */
    fun refreshLayoutState() {
        isWide = AppUtils.isLandscape(g)
        topBanner = false
        if (isWide) {
            val q = gl.logic.currentQuestion
            if (q != null) {
                val keyboardQ = q.isImageQuestion
                if (keyboardQ) {
                    topBanner = true
                }
            }
        }

        bottomBanner = false
        val question = gl.logic.currentQuestion
        if (question != null) {
            val hasImageQ = question.hasImageQuestion
            if (hasImageQ) {
                bottomBanner = true
            }
        }
    }
}

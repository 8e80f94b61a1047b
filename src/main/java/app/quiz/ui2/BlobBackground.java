/*
 * Paints an animated radial-gradient background on a RelativeLayout overlay and manages floating
 * blob images driven by BlobMover objects. A Runnable posted on a main-looper Handler calls
 * stepColor three times per tick, nudging one random RGB channel toward a target color, then
 * repaints the container with a dark-to-color gradient and reposts itself every delay milliseconds
 * while stopped is false. Targets come from a pair of tints picked by onStateChanged and
 * alternated by swapTint, or directly from level thresholds in onLevelChanged. The blob list is
 * shared by the add, remove and cancel methods; spawnBlob and removeLastBlob pass its new size to
 * each mover as its speed. The loop starts only through onPause, which creates the Handler that
 * the animator's rescheduling needs.
 */
package app.quiz.ui2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.quiz.AvatarHolder;
import app.quiz.BlobMover;
import app.quiz.GameState;
import app.util.AppSettings;
import app.util.AppUtils;

import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.Ref;

public final class BlobBackground implements BlobController {

    public static final BlobFactory Companion;
    private static final int accentColor;
    /**
     * Palette triples ordered red, green, blue in 0..255; applyTint and onLevelChanged copy one
     * triple into the target channels.
     */
    private static int blueColors[];
    /**
     * First stop of every gradient built by gradientColors; the animated color is the second stop.
     */
    private static int darkColor;
    private static int green2Colors[];
    private static int greenColors[];
    private static int orangeColors[];
    private static int redColors[];
    private static int transitionColors[];
    private Activity activity;
    private Runnable animator;
    private int blue;
    /**
     * The single blob from addDarkBlob, kept outside the blobs list so counts and speeds ignore
     * it; resetBlobs hides and removes it separately.
     */
    private BlobMover streakBlob;
    private Handler handler;
    private RelativeLayout container;
    /**
     * Holds BlobMover instances; addBlobByDifficulty stops adding once it holds more than 12.
     */
    private List blobs;
    private boolean bigBlobs;
    private TintState currentTint;
    /**
     * Milliseconds between animator ticks: 90 normally, 40 while streaking, or whatever
     * onBlobCountChanged last set.
     */
    private int delay;
    private int green;
    private int red;
    /**
     * Set by onStart and cleared by onStop; while true the animator neither paints nor reposts.
     */
    private boolean stopped;
    private int screenWidth;
    private int screenHeight;
    /**
     * Last color from stepColor, already brightness-adjusted; used as the gradient's second stop.
     */
    private int color;
    /**
     * Read from isNightMode in onPause and used by stepColor to choose between scaleInt and
     * scaleUpTo.
     */
    private boolean lightMode;

    /**
     * Channel values that red, green and blue step toward by one unit at a time.
     */
    private int targetRed;
    private int targetGreen;
    private int targetBlue;
    /**
     * The two tints swapTint alternates between; onStateChanged replaces the pair.
     */
    private TintState tintA;
    private TintState tintB;
    private boolean active;
    /**
     * Set through setPaused; while true, reached targets are not swapped and ticks are shorter.
     */
    private boolean streaking;

    static {
        Companion = new BlobFactory();
        darkColor = Color.argb(255, 0, 22, 30);

        // Each triple is read by index 0, 1 and 2 as red, green and blue.
        int red[] = new int[]{255, 1, 1};
        redColors = red;
        int orange[] = new int[]{241, 187, 58};
        orangeColors = orange;
        int transition[] = new int[]{114, 231, 255};
        transitionColors = transition;
        int blue[] = new int[]{130, 249, 202};
        blueColors = blue;
        int green[] = new int[]{11, 255, 118};
        greenColors = green;
        int green2[] = new int[]{130, 255, 11};
        green2Colors = green2;
        accentColor = Color.argb(255, 120, 255, 204);
    }

    /**
     * Sets up colors, screen size and the animator but starts nothing; the color loop begins only
     * when onPause runs.
     */
    public BlobBackground(Activity act, boolean big) {
        AppUtils au;
        currentTint = TintState.BLUE;

        tintA = TintState.BLUE;
        tintB = TintState.TRANSITION;

        // The starting channels (60, 170, 255) differ from this target, so early ticks already
        // move; with currentTint BLUE equal to tintA, the first swapTint switches to TRANSITION.
        targetRed = 111;
        targetGreen = 244;
        targetBlue = 244;

        red = 60;
        green = 170;
        blue = 255;

        // Seeds color with the blue palette so a gradient built before any tick, as BlobFactory
        // does, still has a second stop.
        color = Color.argb(255, blueColors[0], blueColors[1], blueColors[2]);

        activity = act;
        bigBlobs = big;
        au = AppUtils.INSTANCE;
        screenWidth = au.getScreenWidth(act);
        screenHeight = au.getScreenHeight(activity);

        // The container stays null if the activity has no RelativeLayout with the overlay id.
        findContainer();
        delay = 90;

        // Steps the background color and reschedules itself until stopped.
        animator = new Runnable() {
            @Override
            public void run() {
                active = true;
                try {
                    // Checked inside the tick as well, so a run already in progress when onStart
                    // sets the flag paints nothing.
                    if (!stopped) {
                        int i;
                        if (streaking) {

                            // Each step moves at most one channel by one unit, so a tick changes
                            // at most three units; at the default 90 ms delay that is about 33
                            // units per second.
                            for (i = 0; i < 3; i++) {
                                int col = stepColor();
                                color = col;
                            }

                        } else {

                            for (i = 0; i < 3; i++) {
                                int col = stepColor();
                                color = col;
                            }

                        }


                        applyBackground();
                    }
                } catch (Exception exception) {
                    // Errors are only printed, so the finally block still reposts and one bad tick
                    // does not end the loop.
                    exception.printStackTrace();
                } finally {
                    // postDelayed needs the Handler created in onPause; onStart's removeCallbacks
                    // plus this check keep a stopped loop from reviving.
                    if (!stopped)
                        handler.postDelayed(this, delay);
                }

            }
        };
        blobs = new ArrayList();
    }

    // Moves one random channel a step toward its target; once all channels
    // have reached the target the tint is swapped (unless streaking).
    private int stepColor() {
        boolean reached;
        int index;
        AppUtils au;
        au = AppUtils.INSTANCE;

        // Picks which channel may move this step; if that channel already equals its target
        // nothing changes. Example: red 60, target 111, index 0 gives red 61 while green and blue
        // stay.
        index = au.randomInRange(0, 2);

        // Stays true only when all three channels equal their targets, even if the chosen channel
        // did not move.
        reached = true;

        if (red != targetRed) {

            if (index == 0) {

                int d = 1;
                if (targetRed <= red)
                    d = -1;

                red = red + d;
            }
            reached = false;

        }

        if (green != targetGreen) {

            if (index == 1) {

                int d = 1;
                if (targetGreen <= green)
                    d = -1;

                green = green + d;
            }
            reached = false;

        }

        if (blue != targetBlue) {

            if (index == 2) {

                int d = 1;
                if (targetBlue <= blue)
                    d = -1;

                blue = blue + d;
            }
            reached = false;

        }

        // Swapping is skipped while streaking so the target set by setPaused holds.
        if (reached) {
            if (!streaking)
                swapTint();
        }

        // Built from the unscaled channels; the brightness adjustment below affects only the
        // returned value, so stepping continues from the raw channels.
        int col = Color.argb(255, red, green, blue);

        if (lightMode) {
            col = au.scaleInt(col, 35.0f);
        } else {
            col = au.scaleUpTo(col, 85.0f);
        }

        return col;

    }

    /**
     * Copies the palette triple of currentTint into the targets; the channels then drift there
     * through stepColor.
     */
    private void applyTint() {

        switch (currentTint) {
            case RED: {
                targetRed = redColors[0];
                targetGreen = redColors[1];
                targetBlue = redColors[2];
                break;
            }

            case ORANGE: {
                targetRed = orangeColors[0];
                targetGreen = orangeColors[1];
                targetBlue = orangeColors[2];
                break;
            }

            case TRANSITION: {
                targetRed = transitionColors[0];
                targetGreen = transitionColors[1];
                targetBlue = transitionColors[2];
                break;
            }

            case BLUE: {
                targetRed = blueColors[0];
                targetGreen = blueColors[1];
                targetBlue = blueColors[2];
                break;
            }

            case GREEN: {
                targetRed = greenColors[0];
                targetGreen = greenColors[1];
                targetBlue = greenColors[2];
                break;
            }

            case GREEN2: {
                targetRed = green2Colors[0];
                targetGreen = green2Colors[1];
                targetBlue = green2Colors[2];
                break;
            }
        }

    }

    /**
     * If currentTint matches neither tint of the pair, as after onStateChanged picks a new pair,
     * the next swap goes to tintA; for example RED/ORANGE with currentTint BLUE yields RED.
     */
    private void swapTint() {
        if (currentTint == tintA) {
            currentTint = tintB;
        } else {
            currentTint = tintA;
        }
        applyTint();

    }

    /**
     * Every mover receives the same value, the current list size; streakBlob is not in the list
     * and is not notified.
     */
    private void notifyBlobCount() {
        int count;
        Iterator iterator;
        count = blobs.size();

        for (iterator = blobs.iterator(); iterator.hasNext(); ) {
            BlobMover hb = (BlobMover) iterator.next();
            hb.setSpeed(count);
        }

    }

    /**
     * The size passed to setResourceId is a pixel size from dpToPixels; any blobType other than 1
     * or 2 returns a holder whose ImageView has no image.
     */
    private AvatarHolder createBlob(int blobType, BlobSize size, int position) {
        AppUtils au = AppUtils.INSTANCE;
        AvatarHolder blob = new AvatarHolder();

        ImageView im = new ImageView(activity);
        blob.setAvatar(im);

        blob.getAvatar().setScaleType(ImageView.ScaleType.MATRIX);

        if (blobType == 1) {

            // spawnBlob passes its blobType here as position, so types of 3 or more always get the
            // faint 50 dp image regardless of size.
            if (position >= 3) {
                blob.getAvatar().setImageResource(2131165729);
                blob.getAvatar().setAlpha(0.1f);
                blob.setResourceId(au.dpToPixels(activity, 50));
            } else {
                // With bigBlobs each size uses the next larger image and dimension: Big 220 dp
                // instead of 150, Tiny 60 dp instead of 40.
                if (bigBlobs) {
                    if (size == BlobSize.Big) {
                        blob.getAvatar().setImageResource(2131165723);
                        blob.setResourceId(au.dpToPixels(activity, 220));
                    } else if (size == BlobSize.Medium) {
                        blob.getAvatar().setImageResource(2131165724);
                        blob.setResourceId(au.dpToPixels(activity, 150));
                    } else if (size == BlobSize.Small) {
                        blob.getAvatar().setImageResource(2131165725);
                        blob.setResourceId(au.dpToPixels(activity, 100));
                    } else if (size == BlobSize.Tiny) {
                        blob.getAvatar().setImageResource(2131165727);
                        blob.setResourceId(au.dpToPixels(activity, 60));
                    }
                } else {
                    if (size == BlobSize.Big) {
                        blob.getAvatar().setImageResource(2131165724);
                        blob.setResourceId(au.dpToPixels(activity, 150));
                    } else if (size == BlobSize.Medium) {
                        blob.getAvatar().setImageResource(2131165725);
                        blob.setResourceId(au.dpToPixels(activity, 100));
                    } else if (size == BlobSize.Small) {
                        blob.getAvatar().setImageResource(2131165727);
                        blob.setResourceId(au.dpToPixels(activity, 60));
                    } else if (size == BlobSize.Tiny) {
                        blob.getAvatar().setImageResource(2131165726);
                        blob.setResourceId(au.dpToPixels(activity, 40));
                    }
                }
                blob.getAvatar().setAlpha(0.5f);
            }


        } else if (blobType == 2) {
            // dark blob
            blob.getAvatar().setImageResource(2131165728);
            // addDarkBlob passes a null size, which is harmless here because this branch ignores
            // size.
            blob.setResourceId(au.dpToPixels(activity, 211));

        }

        return blob;
    }

    public final boolean isStreaking() {
        return streaking;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void setActive(boolean b) {
        active = b;
    }

    /**
     * Halts the color loop and pauses every mover in the list; onStop is what resumes both.
     */
    @Override
    public void onStart() {
        stopped = true;
        if (handler != null)
            handler.removeCallbacks(animator);
        if (blobs != null) {
            BlobMover hb;
            // The update clause pauses the mover assigned in the body, so each one is paused after
            // it is read.
            for (Iterator iterator = blobs.iterator(); iterator.hasNext(); hb.setPaused(true))
                hb = (BlobMover) iterator.next();

        }
    }

    /**
     * Tears down the overlay and replaces it with a fresh empty container at the same place in the
     * same parent.
     */
    @Override
    public void resetBlobs() {
        AppUtils au = AppUtils.INSTANCE;
        au.logDebug("xxxLIGHT removeAllBlobs");

        if (streakBlob != null && streakBlob.getBlob() != null && streakBlob.getBlob().getAvatar() != null) {
            // 8 is View.GONE, hiding the view before it is detached.
            streakBlob.getBlob().getAvatar().setVisibility(8);
        }
        if (streakBlob != null)
            streakBlob.stop();
        if (streakBlob != null) {
            assert container != null;
            container.removeView(streakBlob.getBlob().getAvatar());
        }

        removeAllBlobs();

        assert (container != null);

        container.removeAllViews();

        // The parent is captured before the container is removed, because afterwards getParent no
        // longer returns it and createContainer needs it.
        ViewGroup parentView = null;

        if (container.getParent() instanceof ViewGroup)
            parentView = (ViewGroup) container.getParent();

        ViewGroup parent = null;

        if (container.getParent() instanceof ViewGroup)
            parent = (ViewGroup) container.getParent();

        if (parent != null) {
            parent.removeView(container);
        }
        // If the old container had no ViewGroup parent, the new one is created but not attached
        // anywhere.
        createContainer(parentView);
    }

    /**
     * Fades the newest blob over 3000 ms and stops its mover when the fade finishes; the list
     * entry is dropped at once, so counts fall before the fade ends.
     */
    @Override
    public void removeLastBlob() {
        AppUtils au = AppUtils.INSTANCE;

        au.logDebug("REMOVE BLOB  " + blobs.size());
        if (blobs.size() > 0) {
            int index;
            BlobMover blob;

            index = -1 + blobs.size();
            blob = (BlobMover) blobs.get(index);

            ViewFader vf = ViewFader.INSTANCE;
            vf.hideWithFadeOutCallback(blob.getBlob().getAvatar(), 3000, new BlobRemoveAction(blob));

            blobs.remove(index);
            // Also drops every remaining mover of size 3 or more, before the new count is sent to
            // the movers.
            cancelStreakBlobs();

        }
        notifyBlobCount();
    }

    /**
     * Resumes only after onStart has stopped the loop, so a second call without an onStart in
     * between does nothing.
     */
    @Override
    public void onStop() {
        AppUtils au = AppUtils.INSTANCE;
        au.logDebug("Background TRY resume");

        if (stopped == false)
            return;

        au.logDebug("Background resume SUCCESS");

        // Must be cleared before onPause, otherwise its first tick would see stopped and neither
        // paint nor repost.
        stopped = false;
        onPause();

        if (blobs != null) {
            BlobMover hb;
            for (Iterator iterator = blobs.iterator(); iterator.hasNext(); ) {
                hb = (BlobMover) iterator.next();
                hb.setPaused(false);
                hb.start();
            }
        }

    }

    /**
     * State within 0..0.33 picks RED/ORANGE, within 0.66..1 GREEN2/GREEN, and anything else,
     * including values between those ranges, BLUE/TRANSITION.
     */
    @Override
    public void onStateChanged(GameState state) {


        TintState t1;
        TintState t2;

        if (state.isBetween(0f, 0.33f)) {
            t1 = TintState.RED;
            t2 = TintState.ORANGE;
        } else if (state.isBetween(0.66f, 1f)) {
            t1 = TintState.GREEN2;
            t2 = TintState.GREEN;
        } else {
            t1 = TintState.BLUE;
            t2 = TintState.TRANSITION;
        }

        tintA = t1;
        tintB = t2;
        // applyTint reads currentTint, which this method does not change, so the new pair takes
        // effect at the next swapTint.
        applyTint();



    }

    /**
     * Stops, hides and detaches every listed blob, then starts a new empty list; streakBlob is
     * left alone and the movers get no new count.
     */
    @Override
    public void removeAllBlobs() {
        for (Iterator iterator = blobs.iterator(); iterator.hasNext(); ) {
            BlobMover hb;
            hb = (BlobMover) iterator.next();
            hb.stop();
            if (hb.getBlob().getAvatar() != null)
                hb.getBlob().getAvatar().setVisibility(8);
            assert container != null;
            container.removeView(hb.getBlob().getAvatar());
        }

        blobs = new ArrayList();
    }

    /**
     * Creates a new main-looper Handler and runs the first tick on the calling thread; that tick
     * then keeps reposting itself.
     */
    @Override
    public void onPause() {
        AppUtils au = AppUtils.INSTANCE;
        au.logDebug("startColorChange");
        lightMode = au.isNightMode(activity);
        handler = new Handler(Looper.getMainLooper());
        animator.run();
    }

    /**
     * The dark blob fades in over 15 seconds and is stored only in streakBlob, replacing any
     * previous one without detaching its view.
     */
    @Override
    public void addDarkBlob() {
        AppUtils au = AppUtils.INSTANCE;

        au.logDebug("addDarkBlob");

        AvatarHolder blob;
        blob = createBlob(2, null, 0);

        assert container != null;
        container.addView(blob.getAvatar());
        ViewFader vf = ViewFader.INSTANCE;
        vf.showWithFadeIn(blob.getAvatar(), 1000 * 15);
        BlobMover b = new BlobMover(blob, screenWidth, screenHeight, 0);
        streakBlob = b;
    }

    /**
     * The argument sets streaking: true shortens ticks to 40 ms, moves the target to the green2
     * palette and repaints at once; false restores 90 ms and leaves the target until the next
     * swap.
     */
    @Override
    public void setPaused(boolean streaking) {

        this.streaking = streaking;

        if (streaking) {
            delay = 40;

            // 100 is below the lowest threshold of 120, so the target becomes green2Colors (130,
            // 255, 11).
            onLevelChanged(100);
            int col = stepColor();
            color = col;
            applyBackground();
        } else {
            delay = 90;
        }
    }

    @Override
    public int getBlobCount() {
        return blobs.size();
    }

    /**
     * Easy maps to Small, Hard to Big and any other difficulty to Medium.
     */
    @Override
    public void addBlobByDifficulty(GameLogic.Difficulty diff, int blobType) {
        BlobSize size = BlobSize.Medium;

        // The check is strictly greater than 12, so a list of 12 still gains one, allowing 13
        // blobs.
        if (this.blobs.size() > 12) {
            return;
        }

        switch (diff) {
            case Easy: {
                size = BlobSize.Small;
                break;
            }

            case Hard: {
                size = BlobSize.Big;
                break;
            }

            default: {
                size = BlobSize.Medium;
                break;
            }

        }
        spawnBlob(size, blobType);
    }

    /**
     * Sets the tick delay directly; a later setPaused overwrites it with 40 or 90.
     */
    @Override
    public void onBlobCountChanged(int delay) {
        this.delay = delay;
    }

    /**
     * A new GradientDrawable is built on every call, so each tick's color is fixed into its own
     * drawable.
     */
    @Override
    public void applyBackground() {

        assert container != null;

        container.setBackground(createGradient());

    }

    /**
     * With max 1200 the thresholds are 960 red, 720 orange, 480 transition, 240 blue and 120
     * green, with green2 below that; level 800 picks orange. Outside streaking, the next swapTint
     * replaces this target.
     */
    @Override
    public void onLevelChanged(int level) {

        double d = level;


        int max = 1200;
        if (d >= 1 * (0.80 * max)) {
            targetRed = redColors[0];
            targetGreen = redColors[1];
            targetBlue = redColors[2];
        } else if (d >= 1 * (0.60 * max)) {
            targetRed = orangeColors[0];
            targetGreen = orangeColors[1];
            targetBlue = orangeColors[2];
        } else if (d >= 1 * (0.40 * max)) {
            targetRed = transitionColors[0];
            targetGreen = transitionColors[1];
            targetBlue = transitionColors[2];
        } else if (d >= 1 * (0.20 * max)) {
            targetRed = blueColors[0];
            targetGreen = blueColors[1];
            targetBlue = blueColors[2];
        } else if (d >= 1 * (0.10 * max)) {
            targetRed = greenColors[0];
            targetGreen = greenColors[1];
            targetBlue = greenColors[2];
        } else {
            targetRed = green2Colors[0];
            targetGreen = green2Colors[1];
            targetBlue = green2Colors[2];
        }

    }

    public final void spawnBlob(BlobSize size, int blobType) {
        AvatarHolder av;
        BlobMover bb;

        // blobType is passed as createBlob's position, selecting the faint image when it is 3 or
        // more.
        av = createBlob(1, size, blobType);
        assert container != null;
        container.addView(av.getAvatar());
        ViewFader vf = ViewFader.INSTANCE;
        vf.showWithFadeIn(av.getAvatar(), 1000 * 15);
        bb = new BlobMover(av, screenWidth, screenHeight, blobType);
        blobs.add(bb);
        // Speeds are refreshed only after the new mover is in the list, so it is counted too.
        notifyBlobCount();
    }

    /**
     * Builds a full-size overlay and puts it at index 0, behind the parent's other children; a
     * null parent leaves it detached.
     */
    public void createContainer(ViewGroup parent) {


        container = new RelativeLayout(activity);


        // Reuses the overlay id so findContainer can find the replacement later.
        container.setId(R.id.rlBlobOverlay);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);


        if (parent != null)
            parent.addView(container, 0, p);

    }

    /**
     * Removes every mover whose size is 3 or more from the list at once and stops each one after
     * its 3000 ms fade; it does not refresh the movers' speed.
     */
    public void cancelStreakBlobs() {
        AppUtils au = AppUtils.INSTANCE;

        au.logDebug("CANCEL STREAK BLOBS " + blobs.size());
        for (ListIterator itr = blobs.listIterator(0); itr.hasNext(); ) {
            // The holder carries this iteration's mover into the fade callback, which runs later.
            Ref.ObjectRef ref = new Ref.ObjectRef();
            BlobMover b = (BlobMover) (ref.element = itr.next());

            au.logDebug("vvv streak " + b.getSize());

            if (b.getSize() >= 3) {
                ViewFader vf = ViewFader.INSTANCE;
                vf.hideWithFadeOutCallback(((BlobMover) ref.element).getBlob().getAvatar(), 3000, new StreakCancelAction(ref));
                itr.remove();
            }
        }
    }

    /**
     * Looks up the overlay only when no container is held yet; a missing view or one of another
     * type leaves it null.
     */
    public void findContainer() {
        View tv;
        if (container == null) {
            tv = activity.findViewById(R.id.rlBlobOverlay);
            if (tv instanceof RelativeLayout) {
                container = (RelativeLayout) tv;
            } else {
                container = null;
            }
        }
    }

    /**
     * Radial gradient from the dark stop to the current color.
     */
    public final GradientDrawable createGradient() {
        AppUtils au = AppUtils.INSTANCE;
        GradientDrawable grdnt = new GradientDrawable(
                GradientDrawable.Orientation.BR_TL,

                gradientColors());

        grdnt.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // A vertical center of 1.5 puts the gradient's center below the bottom edge.
        grdnt.setGradientCenter(0.5f, 1.5f);

        int v = au.getOrientedHeight(activity);
        // Radius is 2.6 times the oriented height; a height of 1000 px gives 2600 px.
        grdnt.setGradientRadius(v * 2.6f);
        return grdnt;
    }

    /**
     * Returns a new array on each call, dark stop first.
     */
    public final int[] gradientColors() {
        return new int[]{darkColor, color};
    }

    public final Handler getHandler() {
        return handler;
    }

    public enum TintState {
        RED, ORANGE, TRANSITION, BLUE, GREEN, GREEN2
    }

    /**
     * Exposed as Companion to paint a one-off static gradient on any view.
     */
    public static final class BlobFactory {

        public final void applyTo(Activity act, View v) {
            // The temporary instance never runs its loop, so the view gets the seeded blue-palette
            // gradient; tablet size only selects bigBlobs, which this path does not use.
            BlobBackground b = new BlobBackground(act, AppSettings.instance.isTabletSize());
            v.setBackground(b.createGradient());
        }

        private BlobFactory() {

        }

    }




}

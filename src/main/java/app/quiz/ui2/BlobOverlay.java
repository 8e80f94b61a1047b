/*
 * Manages blob images drawn inside a full-screen RelativeLayout container and paints that
 * container with a two-color gradient. Each blob view is built by createBlobView, faded in through
 * ViewFader, wrapped in a BlobMover and kept in the blobs list, whose size is passed to every
 * mover as its speed after each add or remove. A separate dark blob lives outside that list.
 * Removal either fades views out and stops movers in a callback, or drops them at once, and
 * resetBlobs rebuilds the container itself. A container must be found or created before any blob
 * is added.
 */
package app.quiz.ui2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.quiz.AvatarHolder;
import app.quiz.BlobMover;
import app.quiz.GameState;
import app.util.AppSettings;
import app.util.AppUtils;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class BlobOverlay implements BlobController {
    /**
     * Lets callers build the background gradient without keeping an overlay instance.
     */
    public static final BlobOverlayCompanion Companion = new BlobOverlayCompanion(null);

    /**
     * When true, each BlobSize maps to a larger image and pixel size; see createBlobView.
     */
    private boolean largeBlobs;
    private Activity act;
    /**
     * Regular blobs in insertion order; the list size is both the blob count and the speed handed
     * to each mover. The dark blob is never stored here.
     */
    private List<BlobMover> blobs;
    /**
     * Null until addDarkBlob runs; each later call replaces the reference.
     */
    private BlobMover darkBlob;
    private int screenHeight;
    private int screenWidth;
    /**
     * startColor and endColor hold the same opaque color, so the gradient renders as a flat fill.
     */
    private int startColor;
    private int endColor;
    private final int maxAlpha;
    /**
     * Parent of every blob view. It is null until findContainer locates it or createContainer
     * builds it; addBlob, addDarkBlob and resetBlobs use it without a null check.
     */
    private RelativeLayout container;

    /**
     * Reads the screen size for the movers and tries to reuse an existing container by id before
     * any blob is added.
     */
    public BlobOverlay(Activity act, boolean largeBlobs) {
        this.maxAlpha = 255;
        this.act = act;
        this.largeBlobs = largeBlobs;
        AppUtils appUtils = AppUtils.INSTANCE;
        this.screenWidth = appUtils.getScreenWidth(act);
        this.screenHeight = appUtils.getScreenHeight(this.act);
        findContainer();
        int alpha = this.maxAlpha;
        this.startColor = Color.argb(alpha, 248, 252, 248);
        this.endColor = Color.argb(alpha, 248, 252, 248);
        this.blobs = new ArrayList<>();
    }

    public static final class BlobOverlayCompanion {
        private BlobOverlayCompanion() {
        }

        public final void applyGradient(Activity act, View view) {
            // Only createGradient is used from this temporary overlay.
            BlobOverlay overlay = new BlobOverlay(act, AppSettings.instance.isTabletSize());
            view.setBackground(overlay.createGradient());
        }

        public BlobOverlayCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Sets every mover's speed to the current count, so with 3 blobs each moves at speed 3; it
     * runs after each add or remove so speeds track the count.
     */
    private final void updateBlobCounts() {
        int levelController = getBlobCount();
        for (BlobMover blob : blobs) {
            blob.setSpeed(levelController);
        }
    }

    // type 1 is a regular blob sized by sz, type 2 is the dark blob.
    private AvatarHolder createBlobView(int type, BlobSize sz, int points) {
        // setResourceId receives the blob's edge size in pixels. With largeBlobs each size steps
        // up one image: Medium gets the 150 dp image that Big gets otherwise, Big gets 220 dp and
        // Tiny 60 dp; without largeBlobs Tiny is 40 dp. A null sz, or a type other than 1 or 2,
        // leaves the view without an image.
        AvatarHolder Vertices = new AvatarHolder();
        Vertices.setAvatar(new ImageView(this.act));
        ImageView avatar = Vertices.getAvatar();
        avatar.setScaleType(ImageView.ScaleType.MATRIX);
        if (type == 1) {
            if (this.largeBlobs) {
                if (sz != null) {
                    switch (sz) {
                        case Medium:
                            ImageView avatar2 = Vertices.getAvatar();
                            avatar2.setImageResource(2131165724);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 150));
                            break;
                        case Small:
                            ImageView avatar3 = Vertices.getAvatar();
                            avatar3.setImageResource(2131165725);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 100));
                            break;
                        case Tiny:
                            ImageView avatar4 = Vertices.getAvatar();
                            avatar4.setImageResource(2131165727);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 60));
                            break;
                        case Big:
                            ImageView avatar5 = Vertices.getAvatar();
                            avatar5.setImageResource(2131165723);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 220));
                            break;
                    }
                }
            } else {
                if (sz != null) {
                    switch (sz) {
                        case Big:
                            ImageView avatar6 = Vertices.getAvatar();
                            avatar6.setImageResource(2131165724);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 150));
                            break;
                        case Medium:
                            ImageView avatar7 = Vertices.getAvatar();
                            avatar7.setImageResource(2131165725);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 100));
                            break;
                        case Small:
                            ImageView avatar8 = Vertices.getAvatar();
                            avatar8.setImageResource(2131165727);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 60));
                            break;
                        case Tiny:
                            ImageView avatar9 = Vertices.getAvatar();
                            avatar9.setImageResource(2131165726);
                            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 40));
                            break;
                    }
                }
            }
        } else if (type == 2) {
            // The dark blob uses one image at 211 dp whatever largeBlobs is.
            ImageView avatar10 = Vertices.getAvatar();
            avatar10.setImageResource(2131165807);
            Vertices.setResourceId(AppUtils.INSTANCE.dpToPixels(this.act, 211));
        }
        return Vertices;
    }

    /**
     * Needs a non-null container. The view fades in over 15 seconds while its mover is registered
     * at once, and the speed update then covers the new blob too.
     */
    public final void addBlob(BlobSize sz, int points) {
        AvatarHolder Vertices = createBlobView(1, sz, points);
        ViewGroup viewGroup = this.container;
        viewGroup.addView(Vertices.getAvatar());
        ViewFader.INSTANCE.showWithFadeIn(Vertices.getAvatar(), 15000);
        BlobMover blob = new BlobMover(Vertices, this.screenWidth, this.screenHeight, points);
        List<BlobMover> list = this.blobs;
        list.add(blob);
        updateBlobCounts();
    }

    @Override // app.quiz.ui2.BlobController
    public void onStart() {
    }

    @Override // app.quiz.ui2.BlobController
    public void resetBlobs() {
        AvatarHolder Vertices;
        ImageView imageView = null;
        // Hides, stops and detaches the dark blob first; the field still holds its mover
        // afterwards.
        if (!(this.darkBlob == null || (Vertices = this.darkBlob.getBlob()) == null)) {
            imageView = Vertices.getAvatar();
        }
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        if (this.darkBlob != null) {
            this.darkBlob.stop();
        }
        if (this.darkBlob != null) {
            ViewGroup viewGroup = this.container;
            BlobMover blobMover = this.darkBlob;
            viewGroup.removeView(blobMover.getBlob().getAvatar());
        }
        removeAllBlobs();
        ViewGroup viewGroup2 = this.container;
        viewGroup2.removeAllViews();
        // The parent is read before the container is detached, because getParent returns null once
        // the view is removed; the new container goes back into that parent, or stays unattached
        // if there was none.
        View view = this.container;
        ViewParent parent = view.getParent();
        ViewGroup viewGroup3 = null;
        ViewGroup viewGroup4 = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        View view2 = this.container;
        ViewParent parent2 = view2.getParent();
        if (parent2 instanceof ViewGroup) {
            viewGroup3 = (ViewGroup) parent2;
        }
        if (viewGroup3 != null) {
            RelativeLayout relativeLayout = this.container;
            viewGroup3.removeView(relativeLayout);
        }
        createContainer(viewGroup4);
    }

    @Override // app.quiz.ui2.BlobController
    public void removeLastBlob() {
        // On an empty list nothing is removed, but speeds are still refreshed.
        List<BlobMover> list = this.blobs;
        if (list.size() > 0) {
            List<BlobMover> list2 = this.blobs;
            int lastIndex = list2.size() - 1;
            List<BlobMover> list3 = this.blobs;
            BlobMover blob = list3.get(lastIndex);
            // The view fades out over 3 seconds and BlobRemover stops the mover when the fade
            // ends, while the list entry is dropped at once so the count falls immediately.
            ViewFader.INSTANCE.hideWithFadeOutCallback(blob.getBlob().getAvatar(), 3000, new BlobRemover(blob));
            List<BlobMover> list4 = this.blobs;
            list4.remove(lastIndex);
            // Also drops every remaining blob whose getSize() is 3 or more.
            cancelStreakBlobs();
        }
        updateBlobCounts();
    }

    @Override // app.quiz.ui2.BlobController
    public void onStop() {
    }

    @Override // app.quiz.ui2.BlobController
    public void onStateChanged(GameState state) {
    }

    @Override // app.quiz.ui2.BlobController
    public void removeAllBlobs() {
        // Unlike removeLastBlob, views are detached immediately with no fade, and a new list
        // replaces the old one.
        for (BlobMover blob : blobs) {
            blob.stop();
            ViewGroup viewGroup = this.container;
            viewGroup.removeView(blob.getBlob().getAvatar());
        }
        this.blobs = new ArrayList<>();
    }

    @Override // app.quiz.ui2.BlobController
    public void onPause() {
    }

    @Override // app.quiz.ui2.BlobController
    public void addDarkBlob() {
        AppUtils.INSTANCE.logDebug("addDarkBlob");
        // The dark blob stays outside blobs, so getBlobCount, the speed updates and
        // cancelStreakBlobs ignore it; its mover gets 0 where regular blobs get their points.
        AvatarHolder Vertices = createBlobView(2, null, 0);
        ViewGroup viewGroup = this.container;
        viewGroup.addView(Vertices.getAvatar());
        ViewFader.INSTANCE.showWithFadeIn(Vertices.getAvatar(), 15000);
        this.darkBlob = new BlobMover(Vertices, this.screenWidth, this.screenHeight, 0);
    }

    @Override // app.quiz.ui2.BlobController
    public void setPaused(boolean paused) {
    }

    @Override // app.quiz.ui2.BlobController
    public int getBlobCount() {
        List<BlobMover> list = this.blobs;
        return list.size();
    }

    @Override // app.quiz.ui2.BlobController
    public void addBlobByDifficulty(GameLogic.Difficulty diff, int points) {
        List<BlobMover> list = this.blobs;
        // Adds while there are 12 or fewer blobs, so the list can reach 13: at 12 one more is
        // added, at 13 nothing happens. diff must be non-null, since switching on a null enum
        // throws NullPointerException.
        if (list.size() <= 12) {
            // Easy maps to Small, Hard to Big, and any other difficulty to Medium.
            BlobSize sz = BlobSize.Medium;
            switch (diff) {
                case Easy:
                    sz = BlobSize.Small;
                    break;
                case Hard:
                    sz = BlobSize.Big;
                    break;
                default:
                    break;
            }
            addBlob(sz, points);
        }
    }

    @Override // app.quiz.ui2.BlobController
    public void onBlobCountChanged(int i2) {
        // the flat light background has no animation to pace
    }

    @Override // app.quiz.ui2.BlobController
    public void applyBackground() {
        RelativeLayout relativeLayout = this.container;
        // Does nothing when no container was found.
        if (relativeLayout != null) {
            relativeLayout.setBackground(createGradient());
        }
    }

    @Override // app.quiz.ui2.BlobController
    public void onLevelChanged(int level) {
    }

    public void createContainer(ViewGroup view) {
        // The container fills its parent (-1 is MATCH_PARENT for both sides) and carries the id
        // findContainer looks up. Inserting at index 0 puts it behind the parent's other children;
        // with a null parent it is created but not attached.
        this.container = new RelativeLayout(this.act);
        RelativeLayout relativeLayout = this.container;
        relativeLayout.setId(2131231274);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1, -1);
        if (view != null) {
            view.addView(this.container, 0, p);
        }
    }

    /**
     * Every blob whose getSize() is 3 or more fades out over 3 seconds; its list entry goes at
     * once and StreakBlobRemover stops the mover after the fade.
     */
    public void cancelStreakBlobs() {
        AppUtils.INSTANCE.logDebug("CANCEL STREAK BLOBS " + blobs.size());
        List<BlobMover> list = this.blobs;
        // Walk the list backwards so removals do not disturb the remaining entries.
        ListIterator<BlobMover> iter = list.listIterator(list.size());
        while (iter.hasPrevious()) {
            // A fresh ObjectRef on each pass gives each callback its own blob, not the last one
            // visited.
            Ref.ObjectRef<BlobMover> blob = new Ref.ObjectRef<>();
            blob.element = iter.previous();
            AppUtils.INSTANCE.logDebug("vvv streak " + blob.element.getSize());
            if (blob.element.getSize() >= 3) {
                ViewFader.INSTANCE.hideWithFadeOutCallback(blob.element.getBlob().getAvatar(), 3000, new StreakBlobRemover(blob));
                iter.remove();
            }
        }
    }

    public void findContainer() {
        // Looks up only while container is null; if the view is missing or not a RelativeLayout,
        // container stays null.
        if (this.container == null) {
            View findViewById = this.act.findViewById(2131231274);
            this.container = findViewById instanceof RelativeLayout ? (RelativeLayout) findViewById : null;
        }
    }

    public final GradientDrawable createGradient() {
        // Builds a new drawable on each call, running from bottom-right to top-left.
        return new GradientDrawable(GradientDrawable.Orientation.BR_TL, getColors());
    }

    public final int[] getColors() {
        return new int[]{this.startColor, this.endColor};
    }
}

/*
 * Shows an upgrade prompt whose price view opens the app's store page and whose note view simply
 * dismisses it. onCreateView binds the views, then sets text sizes by device class, the
 * background, the touch listeners and the Roboto fonts, in that order. Each of these paths ends in
 * dismiss(), and onDismiss then calls the callback given to setOnDone with null, so callers learn
 * only that the dialog closed. onCreate also builds a main-thread scope and an IO scope, each with
 * its own supervisor job and the shared error handler.
 */
package app.dialog;

import app.R;
import app.quiz.ui2.TouchFeedbackListener;
import app.util.AppSettings;
import app.util.TypefaceCache;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class UpgradeDialog extends DialogFragment {
    /**
     * Shared by both coroutine scopes, so an uncaught failure in either one only prints its stack
     * trace.
     */
    private final CoroutineExceptionHandler errorHandler = new UpgradeErrorHandler(CoroutineExceptionHandler.Key);
    private CoroutineScope primarySub;
    private CoroutineScope secondarySub;
    private Function1 onDone;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView bodyView;
    private TextView footerView;
    private TextView badgeView;
    private TextView priceView;
    private TextView noteView;
    private View container;
    /**
     * Holds the static tag getter, so callers can fetch the tag without an instance.
     */
    public static final UpgradeDialogCompanion companion = new UpgradeDialogCompanion(null);
    private static String tag = "DialogUpgrade";

    public static final String getDialogTag() {
        return UpgradeDialog.tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SupervisorJob keeps one failed child from cancelling its siblings in the same scope, and
        // the handler catches what those children throw.
        this.primarySub = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)).plus(this.errorHandler));
        this.secondarySub = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)).plus(this.errorHandler));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        // Window feature 1 is FEATURE_NO_TITLE, so no title bar appears above the layout.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.dialog_upgrade, container, false);
        view.setBackgroundResource(R.color.transparent);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // The view fields are assigned here, so every later step depends on running after
        // bindViews.
        bindViews(view);
        applyTextSizes();
        applyBackground();
        setUpListeners();
        applyFonts();
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    public final void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.container = view.findViewById(R.id.upgradeFrame);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        this.titleView = (TextView) view.findViewById(R.id.upgrade_title);
        this.subtitleView = (TextView) view.findViewById(R.id.upgrade_subtitle);
        this.bodyView = (TextView) view.findViewById(R.id.upgrade_body);
        this.footerView = (TextView) view.findViewById(R.id.upgrade_footer);
        this.priceView = (TextView) view.findViewById(R.id.upgrade_price);
        this.noteView = (TextView) view.findViewById(R.id.upgrade_note);
        this.badgeView = (TextView) view.findViewById(R.id.upgrade_badge);
    }

    private final void applyTextSizes() {
        float size;
        float subSize;
        float priceSize;
        // The three switches each choose a size for the device class; a type matched by no case
        // falls to default and ends at 16, because size is 16, subSize copies it and priceSize
        // copies subSize.
        switch (AppSettings.instance.getDeviceType()) {
            case BigTablet:
                size = 24.0f;
                break;
            case Tablet:
                size = 20.0f;
                break;
            case Phone:
            default:
                size = 16.0f;
                break;
            case SmallPhone:
                size = 14.0f;
                break;
            case TinyPhone:
                size = 12.0f;
                break;
        }
        switch (AppSettings.instance.getDeviceType()) {
            case BigTablet:
                subSize = 22.0f;
                break;
            case Tablet:
                // Tablet is the one class where subSize exceeds its BigTablet value.
                subSize = 28.0f;
                break;
            case Phone:
                subSize = 14.0f;
                break;
            case SmallPhone:
                subSize = 12.0f;
                break;
            case TinyPhone:
                subSize = 11.0f;
                break;
            default:
                subSize = size;
                break;
        }
        switch (AppSettings.instance.getDeviceType()) {
            case BigTablet:
                priceSize = 28.0f;
                break;
            case Tablet:
                priceSize = 24.0f;
                break;
            case Phone:
                priceSize = 20.0f;
                break;
            case SmallPhone:
                priceSize = 18.0f;
                break;
            case TinyPhone:
                priceSize = 16.0f;
                break;
            default:
                priceSize = subSize;
                break;
        }
        // The four text views all take priceSize, not size or subSize; for example, a Phone gets
        // 20 for title, subtitle, body and footer.
        TextView it = this.titleView;
        if (it != null) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so these sizes scale with the user's font-size
            // setting.
            it.setTextSize(1, priceSize);
        }
        TextView it2 = this.subtitleView;
        if (it2 != null) {
            it2.setTextSize(1, priceSize);
        }
        TextView it3 = this.bodyView;
        if (it3 != null) {
            it3.setTextSize(1, priceSize);
        }
        TextView it4 = this.footerView;
        if (it4 != null) {
            it4.setTextSize(1, priceSize);
        }
        // Price and note are fixed at 16sp and the badge at 20sp on every device, whatever the
        // device class.
        TextView it5 = this.priceView;
        if (it5 != null) {
            it5.setTextSize(1, 16.0f);
        }
        TextView it6 = this.noteView;
        if (it6 != null) {
            it6.setTextSize(1, 16.0f);
        }
        TextView it7 = this.badgeView;
        if (it7 != null) {
            it7.setTextSize(1, 20.0f);
        }
    }

    public final void applyBackground() {
        View it = this.container;
        if (it != null) {
            it.setBackgroundResource(R.color.bg_round_white);
        }
    }

    public final void applyFonts() {
        applyRegularFont(this.titleView);
        applyRegularFont(this.subtitleView);
        applyRegularFont(this.bodyView);
        applyRegularFont(this.footerView);
        // The price and badge take Roboto Medium as the bold face, and the other five views take
        // Roboto Regular.
        applyBoldFont(this.priceView);
        applyRegularFont(this.noteView);
        applyBoldFont(this.badgeView);
    }

    public final void applyRegularFont(TextView textView) {
        TypefaceCache typefaceCache = TypefaceCache.INSTANCE;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The cache is asked again on each call; a null typeface, or a null view, leaves the view
        // unchanged.
        Typeface regular = typefaceCache.getRobotoRegular(requireContext);
        if (regular != null) {
            TextView it = textView;
            if (it != null) {
                it.setTypeface(regular);
            }
        }
    }

    public final void applyBoldFont(TextView textView) {
        TypefaceCache typefaceCache = TypefaceCache.INSTANCE;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        Typeface bold = typefaceCache.getRobotoMedium(requireContext);
        if (bold != null) {
            TextView it = textView;
            if (it != null) {
                it.setTypeface(bold);
            }
        }
    }

    public final void setUpListeners() {
        if (this.priceView != null) {
            // Built only when the layout has a price view; it runs onUpgradeClicked and switches
            // between the two given background colours while pressed.
            TouchFeedbackListener upgradeListener = new TouchFeedbackListener(new Function1() {
                @Override
                public final Object invoke(Object obj) {
                    onUpgradeClicked();
                    return Unit.INSTANCE;
                }
            }, R.color.sel_red_with_border, R.color.purple_rounded_button);
            TextView textView = this.priceView;
            Intrinsics.checkNotNull(textView);
            textView.setOnTouchListener(upgradeListener);
        }
        if (this.noteView != null) {
            // Passing 0 for both colours gives the note view no pressed-state background change;
            // its action is only to dismiss.
            TouchFeedbackListener dismissListener = new TouchFeedbackListener(new Function1() {
                @Override
                public final Object invoke(Object obj) {
                    dismiss();
                    return Unit.INSTANCE;
                }
            }, 0, 0);
            TextView textView2 = this.noteView;
            Intrinsics.checkNotNull(textView2);
            textView2.setOnTouchListener(dismissListener);
        }
    }

    public final void onUpgradeClicked() {
        // The store opens before dismiss(), so the dialog closes behind the store activity, and
        // onDismiss then calls onDone with null.
        openStore();
        Bundle result = new Bundle();
        result.putBoolean("ondone", true);
        dismiss();
    }

    private final void openStore() {
        try {
            // The market URL from AppSettings is tried first.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppSettings.instance.getMarketUrl())));
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            // If no activity can handle the market URL, the web Play Store page for the same
            // package name is opened instead.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + AppSettings.instance.getPackageName())));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        Function1 callback1 = this.onDone;
        if (callback1 != null) {
            // The argument is always null; the callback signals only that the dialog closed.
            callback1.invoke(null);
        }
    }

    public final void setOnDone(Function1 onDone) {
        // A null callback is rejected here, but an unset one leaves onDismiss doing nothing.
        Intrinsics.checkNotNullParameter(onDone, "onDone");
        this.onDone = onDone;
    }

    public static final class UpgradeDialogCompanion {

        private UpgradeDialogCompanion() {
        }

        public final String getTag() {
            return UpgradeDialog.getDialogTag();
        }

        public UpgradeDialogCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        Intrinsics.checkNotNullParameter(fragmentManager, "manager");
        // The show request is dropped once the state is saved, since a fragment commit at that
        // point would throw.
        if (!fragmentManager.isStateSaved()) {
            super.show(fragmentManager, str);
        }
    }
}

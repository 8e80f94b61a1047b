/*
 * Shows a licence and attribution dialog for an image, filled from the three strings given to
 * setLicence. onCreateView inflates the layout, binds the views into fields, and then fills the
 * text, background, listeners and fonts from those fields. The OK button passes a result bundle to
 * the optional onDone callback and then dismisses the dialog. The licence text opens its link in a
 * viewer activity when that link is non-empty. The static tag is reachable through the companion
 * for use when showing the dialog.
 */
package app.dialog;

import app.R;
import app.quiz.ui2.TouchFeedbackListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;
import app.util.TypefaceCache;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class LicenceDialog extends DialogFragment {

    /**
     * Holds the static tag getter, so callers can fetch the tag without an instance.
     */
    public static final LicenceDialogCompanion companion = new LicenceDialogCompanion(null);
    private static String tag = "DialogImgLicence";
    /**
     * These three strings start empty and are read only in populateText and the link click, so
     * setLicence must run before the view is created for its values to appear.
     */
    private String attributor = "";
    private String licenceText = "";
    private String licenceLink = "";
    /**
     * Receives the bundle built in finishWithResult, just before dismissal; while it is null, the
     * OK button only dismisses.
     */
    private Function1 onDone;
    private TextView attributorView;
    private View container;
    private TextView licenceView;
    private TextView okButton;
    private TextView labelView;
    private TextView titleView;
    /**
     * Stays null when onCreate runs without an attached context.
     */
    private SettingsStore licenceHelper;

    /**
     * Only stores the values; it does not refresh a view that already exists.
     */
    public final void setLicence(String attributor, String licenceText, String licenceLink) {
        Intrinsics.checkNotNullParameter(attributor, "attributor");
        Intrinsics.checkNotNullParameter(licenceText, "licenceText");
        Intrinsics.checkNotNullParameter(licenceLink, "licenceLink");
        this.attributor = attributor;
        this.licenceText = licenceText;
        this.licenceLink = licenceLink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // getContext() can be null if the fragment is not attached, and the helper is then left
        // null.
        this.licenceHelper = context != null ? new SettingsStore(context) : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        // Window feature 1 is FEATURE_NO_TITLE, so the window gets no title bar and the inflated
        // layout fills it.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.dialog_licence, container, false);
        view.setBackgroundResource(R.color.transparent);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // bindViews must run first, because every later step reads the view fields it sets; a view
        // missing from the layout leaves its field null, and most steps then skip it.
        bindViews(view);
        populateText();
        reserved();
        applyColors();
        setUpListeners();
        applyTypeface();
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    public final void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.container = view.findViewById(R.id.boxFrame);
        this.okButton = (TextView) view.findViewById(R.id.TextView_ok);
        this.labelView = (TextView) view.findViewById(R.id.TextView_licence_label);
        this.licenceView = (TextView) view.findViewById(R.id.TextView_licence_link);
        this.attributorView = (TextView) view.findViewById(R.id.TextView_attrib);
        this.titleView = (TextView) view.findViewById(R.id.TextView_Title);
    }

    public final void setUpListeners() {
        TextView textView = this.okButton;
        if (textView != null) {
            // Sets the resting background, so the button shows it before the touch listener first
            // swaps it.
            textView.setBackgroundResource(R.color.sel_red_with_border);
        }
        // The listener is built with a normal and a pressed background; its action calls
        // finishDone, which reports the result and dismisses.
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener(new Function1() {
            @Override
            public final Object invoke(Object obj) {
                finishDone();
                return Unit.INSTANCE;
            }
        }, R.color.sel_red_with_border, R.color.sel_red_with_border_pressed);
        TextView textView2 = this.okButton;
        // Unlike the other views, the OK button is required: a layout without TextView_ok fails
        // here with a null-pointer exception.
        Intrinsics.checkNotNull(textView2);
        textView2.setOnTouchListener(touchFeedbackListener);
        View view = this.licenceView;
        if (view != null) {
            // The click goes to the static helper, which reads licenceLink when it is clicked, not
            // when the listener is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    onLinkClicked(LicenceDialog.this, view2);
                }
            });
        }
    }

    private static final void onLinkClicked(final LicenceDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // An empty link makes the click do nothing, so plain licence text with no URL stays inert.
        if (AppUtils.INSTANCE.isNonEmpty(this$0.licenceLink)) {
            this$0.openUrl(this$0.licenceLink);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        // DialogFragment.show commits a fragment transaction, and a commit after the state has
        // been saved throws; here the request is dropped silently instead.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }
    }

    private final void reserved() {
    }

    public final void finishWithResult(Bundle b) {
        Intrinsics.checkNotNullParameter(b, "b");
        // The callback runs before dismiss(), so it can still reach the fragment while it is
        // attached.
        Function1 callback1 = this.onDone;
        if (callback1 != null) {
            callback1.invoke(b);
        }
        dismiss();
    }

    public final void finishDone() {
        Bundle b = new Bundle();
        // The result always holds "ondone" = true; this is the only result this dialog builds.
        b.putBoolean("ondone", true);
        finishWithResult(b);
    }

    public final void populateText() {
        boolean isForeignPrice;
        TextView textView = this.attributorView;
        if (textView != null) {
            textView.setText(this.attributor);
        }
        // An empty licenceText hides both the label and the link view, so attribution-only dialogs
        // show no licence line.
        if (AppUtils.INSTANCE.isNonEmpty(this.licenceText)) {
            String key = requireContext().getString(R.string.licence) + ":";
            // Outside English in North America the label is the localized string plus a colon,
            // e.g. "Licence" becomes "Licence:". US and Canadian English get the fixed "License:".
            if (!AppSettings.instance.isEnglish() || AppSettings.instance.isEnglishOutsideNorthAmerica()) {
                isForeignPrice = false;
            } else {
                isForeignPrice = true;
            }
            // For example, with English in the US, isForeignPrice is true and the label reads
            // "License:"; with any other language it reads the localized string followed by ":".
            String label = isForeignPrice ? "License:" : key;
            TextView textView2 = this.labelView;
            if (textView2 != null) {
                textView2.setText(label);
            }
            TextView textView3 = (TextView) this.licenceView;
            if (textView3 != null) {
                textView3.setText(this.licenceText);
            }
        } else {
            View view = this.labelView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            View view2 = this.licenceView;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
            }
        }
        // This check is independent of the one above, so a non-empty link is underlined even when
        // an empty licence text has hidden the view.
        if (AppUtils.INSTANCE.isNonEmpty(this.licenceLink)) {
            TextView textView4 = (TextView) this.licenceView;
            // Fails if the layout has no TextView_licence_link whenever a link is set.
            Intrinsics.checkNotNull(textView4);
            // underline the link text
            textView4.setPaintFlags(textView4.getPaintFlags() | 8);
        }
    }

    public final void applyColors() {
        ContextCompat.getColor(requireContext(), R.color.gray_terms);
        View view = this.container;
        if (view != null) {
            view.setBackgroundResource(R.color.bg_round_white);
        }
    }

    public static final String getDialogTag() {
        return LicenceDialog.tag;
    }

    public final void applyTypeface() {
        Typeface myTypeface;
        // A light theme gets Georgia, and any other theme gets Roboto Regular.
        if (AppSettings.instance.isLightTheme()) {
            TypefaceCache typefaceCache = TypefaceCache.INSTANCE;
            Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            myTypeface = typefaceCache.getGeorgia(requireContext);
        } else {
            TypefaceCache typefaceCache2 = TypefaceCache.INSTANCE;
            Context requireContext2 = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
            myTypeface = typefaceCache2.getRobotoRegular(requireContext2);
        }
        // A null typeface from the cache leaves all four views in their layout fonts, rather than
        // setting null on them.
        if (myTypeface != null) {
            TextView title = this.titleView;
            if (title != null) {
                title.setTypeface(myTypeface);
            }
            TextView textView = this.attributorView;
            if (textView != null) {
                textView.setTypeface(myTypeface);
            }
            TextView licence = (TextView) this.licenceView;
            if (licence != null) {
                licence.setTypeface(myTypeface);
            }
            TextView textView2 = this.okButton;
            if (textView2 != null) {
                textView2.setTypeface(myTypeface);
            }
        }
    }

    public final void openUrl(String link) {
        Intrinsics.checkNotNullParameter(link, "link");
        // Builds an ACTION_VIEW intent for the parsed URI, so the system picks an app that can
        // show it, such as a browser for an http link.
        ContextCompat.startActivity(requireContext(), new Intent("android.intent.action.VIEW", Uri.parse(link)), null);
    }

    public static final class LicenceDialogCompanion {

        private LicenceDialogCompanion() {
        }

        public final String getTag() {
            return LicenceDialog.getDialogTag();
        }

        public LicenceDialogCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

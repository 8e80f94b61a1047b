/*
 * Shows a title-less confirmation dialog that displays a region label, first built from the
 * default locale's country code. It has a confirm button (titleView) and a change button
 * (subtitleView). Touching change opens SettingsDialog's province picker, and a code that
 * AppUtils.isNonEmpty accepts replaces the label through showRegion. Touching confirm builds a
 * Bundle with "ondone" set to true and hands it through complete to onDone before dismissing.
 * onCreateView runs bindViews first, then showRegion, applyTextSizes, setupBackground,
 * setupButtons and applyTypeface, all of which act on the fields bindViews fills.
 */
package app.dialog;

import app.achievement.SettingsDialog;
import app.quiz.ui2.TouchFeedbackListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;
import app.util.TypefaceCache;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import java.util.Locale;

public final class RegionDialog2 extends DialogFragment {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   private static String tag = "DialogConfirmRegion";
   private String defaultRegion = "OO";
   private TextView labelView;
   private TextView regionView;
   private TextView subtitleView;
   private SettingsStore helper;
   private TextView titleView;
   private View headerView;
   private Function1 onDone;
   /**
    * Forwarded to showProvinceDialog by openRegionPicker. Nothing in this class assigns it, so
    * here it keeps its default false.
    */
   private boolean showProvince;

   // Text sizes depend on the device class.
   private final void applyTextSizes() {
      AppSettings settings = AppSettings.instance;
      float size;
      // Example: a Tablet gets label 24, region 20 and subtitle 18. A Phone falls to the default
      // in the first two switches (20 and 16) but matches its own case in the third (16).
      switch(settings.getDeviceType()) {
      case BigTablet:
         size = 26.0F;
         break;
      case Tablet:
         size = 24.0F;
         break;
      case SmallPhone:
         size = 19.0F;
         break;
      case TinyPhone:
         size = 18.0F;
         break;
      default:
         size = 20.0F;
      }

      TextView textView = this.labelView;
      if (textView != null) {
         // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so sizes scale with screen density but not with
         // the user's font-scale setting.
         textView.setTextSize(1, size);
      }

      switch(settings.getDeviceType()) {
      case BigTablet:
         size = 18.0F;
         break;
      case Tablet:
         size = 20.0F;
         break;
      case SmallPhone:
         size = 15.0F;
         break;
      case TinyPhone:
         size = 14.0F;
         break;
      default:
         size = 16.0F;
      }

      textView = this.regionView;
      if (textView != null) {
         textView.setTextSize(1, size);
      }

      // This switch names Phone where the other two name SmallPhone, so a SmallPhone takes the
      // default 14 here.
      switch(settings.getDeviceType()) {
      case BigTablet:
         size = 20.0F;
         break;
      case Tablet:
         size = 18.0F;
         break;
      case Phone:
         size = 16.0F;
         break;
      case TinyPhone:
         size = 12.0F;
         break;
      default:
         size = 14.0F;
      }

      textView = this.subtitleView;
      if (textView != null) {
         textView.setTextSize(1, size);
      }

   }

   /**
    * onDone runs before dismiss is requested. With no callback set, the dialog still closes.
    */
   public final void complete(Bundle bundle) {
      Intrinsics.checkNotNullParameter(bundle, "b");
      Function1 callback = this.onDone;
      if (callback != null) {
         callback.invoke(bundle);
      }

      this.dismiss();
   }

   /**
    * Missing ids leave the matching field null. Later steps null-check every field except
    * titleView in setupButtons.
    */
   public final void bindViews(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      this.headerView = view.findViewById(2131231096);
      this.titleView = (TextView)view.findViewById(2131230854);
      this.subtitleView = (TextView)view.findViewById(2131230858);
      this.regionView = (TextView)view.findViewById(2131231514);
      this.labelView = (TextView)view.findViewById(2131231458);
   }

   /**
    * requireActivity throws when the fragment is detached. The picker's callback updates this
    * dialog's label and does not close it.
    */
   public final void openRegionPicker() {
      SettingsDialog.Companion companion = SettingsDialog.Companion;
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      companion.showProvinceDialog(activity, this.showProvince, new Function2() {
         public final void pick(String regionCode, String province) {
            Intrinsics.checkNotNullParameter(regionCode, "regionCode");
            Intrinsics.checkNotNullParameter(province, "province");
            // Only codes that isNonEmpty accepts update the label. Otherwise the previously shown
            // region stays.
            if (AppUtils.INSTANCE.isNonEmpty(regionCode)) {
               showRegion(regionCode, province);
            }

         }

         @Override
         public Object invoke(Object regionCode, Object province) {
            this.pick((String)regionCode, (String)province);
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * The Bundle carries only the flag, not the region currently shown in regionView.
    */
   public final void confirm() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("ondone", true);
      this.complete(bundle);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context context = this.getContext();
      // getContext returns null when detached, in which case helper stays null instead of
      // throwing.
      this.helper = context != null ? new SettingsStore(context) : null;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
      dialog.requestWindowFeature(1);
      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(2131427384, container, false);
      // Set on the root before binding, so it sits behind every child view.
      view.setBackgroundResource(2131034953);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      this.bindViews(view);
      // getCountry can be "" when the default locale has no country. That value is passed
      // unchanged to formatRegionLabel.
      String country = Locale.getDefault().getCountry();
      Intrinsics.checkNotNullExpressionValue(country, "getDefault().country");
      // Province is "" for the initial label. Only picker results carry a real province.
      this.showRegion(country, "");
      this.applyTextSizes();
      this.setupBackground();
      this.setupButtons();
      this.applyTypeface();
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return view;
   }

   /**
    * Each TouchFeedbackListener gets a click action and two resource ids, and the first id equals
    * the background just set on that view.
    */
   public final void setupButtons() {
      TextView title = this.titleView;
      if (title != null) {
         title.setBackgroundResource(2131034165);
      }

      title = this.titleView;
      if (title != null) {
         title.setTextColor(androidx.core.content.ContextCompat.getColor(this.requireContext(), 2131034167));
      }

      title = this.titleView;
      // Unlike the guarded steps around it, this throws NullPointerException if the layout has no
      // title view.
      Intrinsics.checkNotNull(title);
      title.setOnTouchListener(new TouchFeedbackListener(new Function1() {
         public final void click(Object target) {
            // Calls the enclosing dialog's confirm, so a touch on the title ends in complete and
            // dismiss.
            confirm();
         }

         @Override
         public Object invoke(Object target) {
            this.click(target);
            return Unit.INSTANCE;
         }
      }, 2131034165, 2131034181));
      View subtitle = this.subtitleView;
      if (subtitle != null) {
         subtitle.setBackgroundResource(2131034168);
      }

      subtitle = this.subtitleView;
      if (subtitle != null) {
         subtitle.setOnTouchListener(new TouchFeedbackListener(new Function1() {
            public final void click(Object target) {
               // Opens the picker without closing this dialog, so the user returns here to
               // confirm.
               openRegionPicker();
            }

            @Override
            public Object invoke(Object target) {
               this.click(target);
               return Unit.INSTANCE;
            }
         }, 2131034168, 2131034963));
      }

   }

   public final void setOnDone(Function1 onDone) {
      Intrinsics.checkNotNullParameter(onDone, "onDone");
      this.onDone = onDone;
   }

   public final void setupBackground() {
      androidx.core.content.ContextCompat.getColor(this.requireContext(), 2131034113);
      View header = this.headerView;
      if (header != null) {
         header.setBackgroundResource(2131034152);
      }

   }

   @Override
   public void show(FragmentManager manager, String tag) {
      Intrinsics.checkNotNullParameter(manager, "manager");
      if (!manager.isStateSaved()) {
         super.show(manager, tag);
      }

   }

   /**
    * The label text is produced by formatRegionLabel from the context, code and province. Only
    * regionView changes.
    */
   public final void showRegion(String myRegion, String province) {
      Intrinsics.checkNotNullParameter(myRegion, "myRegion");
      Intrinsics.checkNotNullParameter(province, "province");
      SettingsDialog.Companion companion = SettingsDialog.Companion;
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      String label = companion.formatRegionLabel(context, myRegion, province);
      TextView region = this.regionView;
      if (region != null) {
         region.setText((CharSequence)label);
      }

   }

   /**
    * Uses Georgia for the light theme and Roboto Regular otherwise. A null typeface skips all
    * three views, and labelView is never given a typeface here.
    */
   public final void applyTypeface() {
      Typeface typeface;
      if (AppSettings.instance.isLightTheme()) {
         TypefaceCache cache = TypefaceCache.INSTANCE;
         Context context = this.requireContext();
         Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
         typeface = cache.getGeorgia(context);
      } else {
         TypefaceCache cache = TypefaceCache.INSTANCE;
         Context context = this.requireContext();
         Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
         typeface = cache.getRobotoRegular(context);
      }

      if (typeface != null) {
         TextView textView = this.regionView;
         if (textView != null) {
            textView.setTypeface(typeface);
         }

         textView = this.subtitleView;
         if (textView != null) {
            textView.setTypeface(typeface);
         }

         textView = this.titleView;
         if (textView != null) {
            textView.setTypeface(typeface);
         }
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Lets callers get the tag without an instance of the dialog.
       */
      public final String getTag() {
         return RegionDialog2.tag;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

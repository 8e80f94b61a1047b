/*
 * Shows a title-less dialog with a vertical RecyclerView of region codes. When showProvince is
 * true and selectedRegion is non-empty, it lists that region's provinces instead. Rows are drawn
 * by FlagAdapter, and a tap goes to RegionSelectAction, which passes the entry at that position to
 * onDone and dismisses. onCreateView binds the container, applies the theme background, then
 * builds one of the two lists. Cancelling while showProvince is true reports "" to onDone.
 */
package app.dialog;

import app.quiz.AvatarSource;
import app.quiz.LanguageRegions;
import app.quiz.RegionProvinces;
import app.quiz.ui2.FlagAdapter;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.ArraysKt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public final class RegionListDialog extends DialogFragment {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   private static String tag = "DialogCountriesNew";
   private static String provinceTag = "DialogProvince";
   /**
    * Set by applyBackground: -1 (opaque white) for the light theme, opaque black otherwise.
    */
   private int backgroundColor = -1;
   /**
    * Passed to FlagAdapter with every list, and used as the key for the province lookup.
    */
   private String selectedRegion = "";
   private ViewGroup container;
   private Function1 onDone;
   private SettingsStore helper;
   private boolean showProvince;

   private final void setupCountries(View view) {
      // The base region list depends on the app's language setting, not on the device locale.
      String[] regions = LanguageRegions.instance.getRegionsForLanguage(AppSettings.instance.getLanguage());
      String[] separator = new String[]{""};
      AvatarSource.Lookup avatarSource = AvatarSource.instance;
      String language = Locale.getDefault().getLanguage();
      Intrinsics.checkNotNullExpressionValue(language, "getDefault().language");
      // The order is filtered regions, then one "" entry, then avatar entries for the device
      // language. For example ["OO","FR","DE"] becomes ["FR","DE",""] followed by the avatars.
      regions = (String[])ArraysKt.plus((String[])ArraysKt.plus(this.filterOut(regions), separator), avatarSource.getAvatars(language));
      this.setupList(view, regions, false);
   }

   private final void setupProvinces(View view) {
      // The leading "__" always occupies position 0, ahead of the names.
      String[] items = new String[]{"__"};
      String[] provinces = RegionProvinces.instance.getProvinceNames(this.selectedRegion);
      String[] trailer = new String[]{"__"};
      items = (String[])ArraysKt.plus(items, provinces);
      // Long lists get a placeholder at the end as well.
      if (provinces.length > 15) {
         items = (String[])ArraysKt.plus(items, trailer);
      }

      this.setupList(view, items, false);
   }

   /**
    * Drops every "OO" entry and keeps the others in their original order. An empty input gives an
    * empty array.
    */
   private final String[] filterOut(String[] regions) {
      Collection kept = (Collection)(new ArrayList());
      String[] source = regions;
      int count = regions.length;

      for(int index = 0; index < count; ++index) {
         String region = source[index];
         if (!Intrinsics.areEqual(region, "OO")) {
            kept.add(region);
         }
      }

      return (String[])kept.toArray(new String[0]);
   }

   /**
    * Both callers pass false, so the grid branch with three columns is never taken from this
    * class.
    */
   private final void setupList(View view, String[] regions, boolean grid) {
      RecyclerView list = (RecyclerView)view.findViewById(2131231288);
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      FlagAdapter adapter = new FlagAdapter(context, regions, this.selectedRegion);
      list.setAdapter(adapter);
      if (grid) {
         Context gridContext = this.requireContext();
         list.setLayoutManager(new GridLayoutManager(gridContext, 3));
      } else {
         Context listContext = this.requireContext();
         // 1 is vertical orientation, and false keeps the list in natural order rather than
         // reversed.
         list.setLayoutManager(new LinearLayoutManager(listContext, 1, false));
      }

      // The action receives the same array the adapter shows, so a tapped position indexes
      // straight into it.
      adapter.setOnSelected(new RegionSelectAction(regions, this));
      DividerItemDecoration divider = new DividerItemDecoration(this.requireContext(), 1);
      ShapeDrawable spacer = new ShapeDrawable(new RectShape());
      // This is a 3dp gap in pixels, truncated by the int cast. Density 2.0 gives 6 px, and 1.5
      // gives 4.5, which becomes 4.
      spacer.setIntrinsicHeight((int)((float)3 * this.getResources().getDisplayMetrics().density));
      // Alpha 0 makes the divider invisible, so it only adds spacing between rows.
      spacer.setAlpha(0);
      divider.setDrawable(spacer);
      list.addItemDecoration(divider);
   }

   public final void bindViews(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      this.container = (ViewGroup)view.findViewById(2131231117);
   }

   public final Function1 getOnDone() {
      return this.onDone;
   }

   /**
    * Hides the child with that id only when it exists. onCreateView calls this before building the
    * province list.
    */
   public final void hideView(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      View label = view.findViewById(2131231458);
      if (label != null) {
         label.setVisibility(8);
      }

   }

   @Override
   public void onCancel(DialogInterface dialog) {
      Intrinsics.checkNotNullParameter(dialog, "dialog");
      AppUtils.INSTANCE.logDebug("xxx ON CANCEL");
      // The callback fires only in province mode, and it receives "" rather than a code.
      if (this.showProvince) {
         Function1 callback = this.onDone;
         if (callback != null) {
            callback.invoke("");
         }
      }

      super.onCancel(dialog);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context context = this.getContext();
      // getContext returns null when detached, leaving helper null instead of throwing.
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
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(2131427367, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      this.bindViews(view);
      this.applyBackground();
      // Both conditions are needed. With no selected region, even province mode falls back to the
      // country list.
      if (this.showProvince && AppUtils.INSTANCE.isNonEmpty(this.selectedRegion)) {
         this.hideView(view);
         this.setupProvinces(view);
      } else {
         this.setupCountries(view);
      }

      return view;
   }

   public final void setOnDone(Function1 onDone) {
      Intrinsics.checkNotNullParameter(onDone, "onDone");
      this.onDone = onDone;
   }

   @Override
   public void show(FragmentManager manager, String tag) {
      Intrinsics.checkNotNullParameter(manager, "manager");
      if (!manager.isStateSaved()) {
         super.show(manager, tag);
      }

   }

   public final void applyBackground() {
      // Container and colour are chosen together: the light theme uses a resource background with
      // white, and the dark theme uses a colour resource with black.
      this.backgroundColor = -1;
      if (AppSettings.instance.isLightTheme()) {
         ViewGroup containerView = this.container;
         if (containerView != null) {
            containerView.setBackgroundResource(2131165809);
         }

         this.backgroundColor = -1;
      } else {
         // MEASURED_STATE_MASK is 0xFF000000, which reads as opaque black when used as a colour
         // int.
         this.backgroundColor = ViewCompat.MEASURED_STATE_MASK;
         View containerView = this.container;
         if (containerView != null) {
            containerView.setBackgroundResource(2131034113);
         }
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public final String getTag() {
         return RegionListDialog.tag;
      }

      /**
       * Returned separately from getTag, so callers can show the province list under its own tag.
       */
      public final String getProvinceTag() {
         return RegionListDialog.provinceTag;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

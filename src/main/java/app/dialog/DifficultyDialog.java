/*
 * Shows a title-less dialog with two options, easy and hard, and reports the pick as a Bundle
 * holding "easy" or "hard" under the key "DIFF". onCreate opens an AppDatabase, builds a
 * SettingsStore and reads the current theme. onCreateView inflates the layout and then runs
 * bindViews, applyTheme and setupLabels in that order, because the last two style and wire the
 * views that bindViews looks up. A click on either label sets selectedDifficulty and calls submit.
 * submit calls finish, which invokes onDone if one was set and then dismisses the dialog.
 */
package app.dialog;

import app.quiz.ThemeStyle;
import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.SettingsStore;
import app.util.TypefaceCache;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class DifficultyDialog extends DialogFragment {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Returned by Companion.getTag. It is separate from the tag argument that show receives.
    */
   private static String tag = "DialogDifficulty";
   /**
    * Null until onCreate assigns it through setHelper, so it must not be read before the fragment
    * is created.
    */
   public SettingsStore helper;
   private View containerView;
   private View hintView;
   private TextView easyView;
   private View easyBackground;
   /**
    * Receives the Bundle built by submit. If it is null, finish only dismisses the dialog.
    */
   private Function1 onDone;
   private TextView hardView;
   private View hardBackground;
   private ThemeStyle difficulty;
   /**
    * Starts as "easy". The click handlers overwrite it just before submit reads it, so this
    * default never reaches the callback from a click.
    */
   private String selectedDifficulty = "easy";
   /**
    * The int -1 is the ARGB value 0xFFFFFFFF, opaque white. applyTheme resets it, and both
    * applyTheme and setupLabels apply it to the two labels.
    */
   private int textColor = -1;
   private AppDatabase prefs;

   public DifficultyDialog() {
      this.difficulty = ThemeStyle.Original;
   }

   /**
    * Every view here comes from bindViews and can be null if the layout lacks that id, so each
    * step is null-guarded independently.
    */
   private final void setupLabels() {
      View view = this.hintView;
      if (view != null) {
         // 8 is View.GONE, so the hint takes no space in the layout, not just no pixels.
         view.setVisibility(8);
      }

      TextView label = this.easyView;
      if (label != null) {
         label.setTextColor(this.textColor);
      }

      label = this.hardView;
      if (label != null) {
         label.setTextColor(this.textColor);
      }

      label = this.easyView;
      if (label != null) {
         TypefaceCache cache = TypefaceCache.INSTANCE;
         // requireContext throws IllegalStateException when the fragment is detached. In this
         // class setupLabels is called only from onCreateView, while the fragment is attached.
         Context context = this.requireContext();
         Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
         label.setTypeface(cache.getRobotoMedium(context));
      }

      label = this.hardView;
      if (label != null) {
         TypefaceCache cache = TypefaceCache.INSTANCE;
         Context context = this.requireContext();
         Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
         label.setTypeface(cache.getRobotoMedium(context));
      }

      view = this.easyView;
      if (view != null) {
         // The listeners delegate to static helpers that take the dialog explicitly, so the click
         // path is: helper sets selectedDifficulty, then submit, then finish.
         view.setOnClickListener(clicked -> onEasyClick(this, clicked));
      }

      view = this.hardView;
      if (view != null) {
         view.setOnClickListener(clicked -> onHardClick(this, clicked));
      }

      label = this.easyView;
      if (label != null) {
         label.setText((CharSequence)this.getString(2131755066));
      }

      label = this.hardView;
      if (label != null) {
         label.setText((CharSequence)this.getString(2131755087));
      }

   }

   /**
    * The view argument is unused. Only the fixed value "easy" matters.
    */
   private static final void onEasyClick(DifficultyDialog dialog, View view) {
      Intrinsics.checkNotNullParameter(dialog, "this$0");
      dialog.selectedDifficulty = "easy";
      dialog.submit();
   }

   private static final void onHardClick(DifficultyDialog dialog, View view) {
      Intrinsics.checkNotNullParameter(dialog, "this$0");
      dialog.selectedDifficulty = "hard";
      dialog.submit();
   }

   /**
    * The callback runs before dismiss is requested, so it sees the fragment still attached. A
    * missing callback still dismisses.
    */
   public final void finish(Bundle bundle) {
      Intrinsics.checkNotNullParameter(bundle, "b");
      Function1 callback = this.onDone;
      if (callback != null) {
         callback.invoke(bundle);
      }

      this.dismiss();
   }

   /**
    * A missing id yields null. An id that names a non-TextView makes the TextView casts throw
    * ClassCastException.
    */
   public final void bindViews(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      this.containerView = view.findViewById(2131231096);
      this.easyView = (TextView)view.findViewById(2131231425);
      this.hardView = (TextView)view.findViewById(2131231426);
      this.hintView = view.findViewById(2131231079);
      this.easyBackground = view.findViewById(2131231077);
      this.hardBackground = view.findViewById(2131231078);
      this.hintView = view.findViewById(2131231079);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context context = this.requireContext();
      // The database is opened here and kept in prefs for the life of the fragment.
      this.prefs = new AppDatabase(context);
      AppDatabase database = this.prefs;
      Intrinsics.checkNotNull(database);
      database.open();
      context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      this.setHelper(new SettingsStore(context));
      // Replaces the Original default set by the constructor, so difficulty reflects the app theme
      // only after onCreate.
      this.difficulty = AppSettings.instance.getTheme();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
      // 1 is Window.FEATURE_NO_TITLE. It must be requested before the dialog's content is set,
      // which is why it happens here rather than in onCreateView.
      dialog.requestWindowFeature(1);
      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToRoot is false because DialogFragment places the returned view itself.
      View view = inflater.inflate(2131427359, container, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      this.bindViews(view);
      this.applyTheme();
      this.setupLabels();
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return view;
   }

   /**
    * A fresh Bundle per call, so repeated submits never share state.
    */
   public final void submit() {
      Bundle bundle = new Bundle();
      bundle.putString("DIFF", this.selectedDifficulty);
      this.finish(bundle);
   }

   public final void setHelper(SettingsStore helper) {
      Intrinsics.checkNotNullParameter(helper, "<set-?>");
      this.helper = helper;
   }

   @Override
   public void show(FragmentManager manager, String tag) {
      Intrinsics.checkNotNullParameter(manager, "manager");
      // Committing after the manager saved state would throw IllegalStateException. Here the call
      // is silently skipped and no dialog appears.
      if (!manager.isStateSaved()) {
         super.show(manager, tag);
      }

   }

   public final void setOnDone(Function1 onDone) {
      Intrinsics.checkNotNullParameter(onDone, "onDone");
      this.onDone = onDone;
   }

   /**
    * Chooses the container background and one shared option background by light or dark theme,
    * then recolours both labels with textColor.
    */
   public final void applyTheme() {
      this.textColor = -1;
      int optionBackground;
      if (AppSettings.instance.isLightTheme()) {
         View container = this.containerView;
         if (container != null) {
            container.setBackgroundResource(2131165809);
         }

         optionBackground = 2131034262;
      } else {
         View container = this.containerView;
         if (container != null) {
            container.setBackgroundResource(2131165777);
         }

         optionBackground = 2131034168;
      }

      View background = this.easyBackground;
      if (background != null) {
         background.setBackgroundResource(optionBackground);
      }

      background = this.hardBackground;
      if (background != null) {
         background.setBackgroundResource(optionBackground);
      }

      TextView label = this.easyView;
      if (label != null) {
         label.setTextColor(this.textColor);
      }
      label = this.hardView;
      if (label != null) {
         label.setTextColor(this.textColor);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Static here, so it can be called on the Companion class as well as on the instance.
       */
      public static String getTag() {
         return DifficultyDialog.tag;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

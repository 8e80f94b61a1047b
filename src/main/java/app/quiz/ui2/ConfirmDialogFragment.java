/*
 * Shows a confirmation dialog with an optional title and message, a positive button and an
 * optional negative button, and passes button taps to callbacks the caller supplies. Callers
 * normally go through companion.showDialog. It creates the fragment, stores the texts, callbacks
 * and cancelability through the setters, and then calls show. onCreateDialog later reads those
 * fields to build an AlertDialog, so the setters must run before the dialog is created.
 */
package app.quiz.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;

import kotlin.jvm.functions.Function1;

public final class ConfirmDialogFragment extends DialogFragment {
   public static final DialogCompanion companion = new DialogCompanion();
   private Function1 onPositiveClick;
   private Function1 onNegativeClick;
   private String title;
   private String message;
   private String positiveText;
   private String negativeText;
   /**
    * Runs the positive callback if one was set, passing null because no value goes with the tap;
    * the dialog and the button index are not used.
    */
   private static final void handlePositive(ConfirmDialogFragment confirmDialog, DialogInterface dialog, int whichButton) {
      Function1 callback = confirmDialog.onPositiveClick;
      if (callback != null) {
         callback.invoke(null);
      }

   }

   private static final void handleNegative(ConfirmDialogFragment confirmDialog, DialogInterface dialog, int whichButton) {
      Function1 callback = confirmDialog.onNegativeClick;
      if (callback != null) {
         callback.invoke(null);
      }

   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setMessage(String message) {
      this.message = message;
   }

   public final void setButtonTexts(String posiManger, String negativeText) {
      this.positiveText = posiManger;
      this.negativeText = negativeText;
   }

   public final void setListeners(Function1 onClickPos, Function1 onClickNeg) {
      this.onPositiveClick = onClickPos;
      this.onNegativeClick = onClickNeg;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.getActivity());
      AppUtils utils = AppUtils.INSTANCE;
      // Title and message are applied only when non-empty, so a null or empty string leaves that
      // part out of the dialog instead of showing a blank area.
      if (utils.isNonEmpty(this.title)) {
         mBuilder.setTitle(this.title);
      }

      if (utils.isNonEmpty(this.message)) {
         mBuilder.setMessage(this.message);
      }

      // The positive button is added unconditionally, even when positiveText is null.
      mBuilder.setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            ConfirmDialogFragment.handlePositive(ConfirmDialogFragment.this, dialog, which);
         }
      });
      // Without a negative text the dialog has only the positive button, and the negative callback
      // can then never run.
      if (utils.isNonEmpty(this.negativeText)) {
         mBuilder.setNegativeButton(this.negativeText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
               ConfirmDialogFragment.handleNegative(ConfirmDialogFragment.this, dialog, which);
            }
         });
      }

      AlertDialog dialog = mBuilder.create();
      return dialog;
   }

   @Override
   public void show(FragmentManager manager, String tagName) {
      // Committing a fragment transaction after the manager has saved its state throws
      // IllegalStateException. In that window the dialog is simply not shown, for example when
      // showDialog runs after the activity has gone to the background.
      if (!manager.isStateSaved()) {
         super.show(manager, tagName);
      }

   }

   public static final class DialogCompanion {
      public final void showDialog(FragmentActivity act, String title, String message, String positiveText, String negativeText, Function1 onPosiClick, Function1 onNegaClick, boolean cancelable) {
         ConfirmDialogFragment dialog = new ConfirmDialogFragment();
         dialog.setTitle(title);
         dialog.setMessage(message);
         dialog.setButtonTexts(positiveText, negativeText);
         dialog.setListeners(onPosiClick, onNegaClick);
         // When cancelable is true, back or an outside touch dismisses the dialog, and neither
         // callback runs because no cancel listener is set.
         dialog.setCancelable(cancelable);
         FragmentManager manager = act.getSupportFragmentManager();
         dialog.show(manager, EditTextDialog.Companion.getDialogTag());
      }

      private DialogCompanion() {
      }
   }
}

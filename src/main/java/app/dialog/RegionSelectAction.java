/*
 * Handles a row tap from RegionListDialog's list. It looks up the tapped position in the array the
 * adapter shows, and if AppUtils.isNonEmpty accepts that entry, passes it to the dialog's onDone
 * and dismisses the dialog.
 */
package app.dialog;

import app.util.AppUtils;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class RegionSelectAction extends Lambda implements Function1 {
   final String[] regions;
   final RegionListDialog owner;

   RegionSelectAction(String[] regions, RegionListDialog owner) {
      super(1);
      this.regions = regions;
      this.owner = owner;
   }

   public final void onItemSelected(int position) {
      String region = this.regions[position];
      if (AppUtils.INSTANCE.isNonEmpty(region)) {
         AppUtils.INSTANCE.logDebug("dfd ON SELECT REGION IN DLG: " + region);
         Function1 callback = this.owner.getOnDone();
         if (callback != null) {
            callback.invoke(region);
         }

         this.owner.dismiss();
      }

   }

   @Override
   public Object invoke(Object position) {
      // The position arrives boxed and must lie within regions, or indexing throws
      // ArrayIndexOutOfBoundsException.
      this.onItemSelected(((Number)position).intValue());
      return Unit.INSTANCE;
   }
}

/*
 * Adapts a Kotlin Function1 for RegionDialog's list. invoke unboxes the tapped position, and
 * onItemSelected looks it up in the array the adapter shows. For an entry that AppUtils.isNonEmpty
 * accepts, it passes the entry to the dialog's callback and then dismisses the dialog.
 */
package app.dialog;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RegionItemListener extends Lambda implements Function1 {

    final String[] regions;
    final RegionDialog dialog;

    public final void onItemSelected(int position) {

        String region = this.regions[position];
        if (AppUtils.INSTANCE.isNonEmpty(region)) {
            AppUtils.INSTANCE.logDebug("dfd ON SELECT REGION IN DLG: " + region);
            Function1 callback = dialog.getCallback();
            if (callback != null) {
                callback.invoke(region);
            }

            dialog.dismiss();
        }

    }

    @Override
    public Object invoke(Object position) {
        this.onItemSelected(((Number)position).intValue());
        return Unit.INSTANCE;
    }

    RegionItemListener(String[] regions, RegionDialog regionDialog) {
        // 1 is the arity passed to Kotlin's Lambda base class.
        super(1);
        this.regions = regions;
        this.dialog = regionDialog;
    }

}

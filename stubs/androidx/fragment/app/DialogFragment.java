// Stand-in for androidx.fragment's DialogFragment: shows the fragment's view in a Dialog and removes the fragment when it is dismissed.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    private Dialog dialog;
    private boolean cancelable = true;
    private boolean dismissed = true;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        dismissInternal(false);
    }

    public void onCancel(DialogInterface dialog) {
    }

    /** Called when the dialog closes (also after dismiss()); the fragment is then removed on the main thread's next turn. */
    public void onDismiss(DialogInterface dialog) {
        dismissInternal(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) dialog.hide();
    }

    private void dismissInternal(boolean fromOnDismiss) {
        if (dismissed) return;
        dismissed = true;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (!fromOnDismiss) onDismiss(dialog);
        }
        if (manager != null) manager.beginTransaction().remove(this).commit();
    }

    /** The dialog is made first (onCreateDialog), then the view (onCreateView), which becomes the dialog's content. */
    @Override
    View createView(LayoutInflater inflater, ViewGroup container) {
        dialog = onCreateDialog(null);
        View view = super.createView(LayoutInflater.from(dialog.getContext()), null);
        if (view != null) dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(this::onCancel);
        dialog.setOnDismissListener(this::onDismiss);
        return null;
    }

    @Override
    void destroyView() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (!dismissed) {
                dismissed = true;
                onDismiss(dialog);
            }
            dialog = null;
        }
        super.destroyView();
    }
}

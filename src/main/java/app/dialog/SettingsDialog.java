/*
 * A dialog fragment that inflates dialog_settings and hands the view to
 * app.achievement.SettingsDialog, which initializes its contents. setOnDismissListener stores a
 * Function0, and onDismiss runs it before the framework's own dismiss handling. show is skipped
 * when the FragmentManager has already saved its state. The same-named class from app.achievement
 * has to be written with its full name, because Java cannot import two classes with the same
 * simple name.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;
import com.selnevik.quiz.R;

import kotlin.jvm.functions.Function0;

public final class SettingsDialog extends DialogFragment {

    private static String TAG = "SettingsDialog";
    private Function0 onDismissListener;
    private app.achievement.SettingsDialog settingsView;

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return TAG;
        }

    }

    public static final SettingsDialog.Companion companion = new SettingsDialog.Companion();

    public final void setOnDismissListener(Function0 onDismiss) {
        this.onDismissListener = onDismiss;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog shows no title bar.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        FragmentActivity activity = this.requireActivity();
        // Each view creation builds a new controller and replaces the one held in settingsView.
        settingsView = new app.achievement.SettingsDialog(activity);
        settingsView.initialize(view);
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        AppUtils.INSTANCE.logDebug("onDismiss");
        Function0 listener = this.onDismissListener;
        if (listener != null) {
            listener.invoke();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // After state is saved, show's commit would throw an IllegalStateException, so the dialog
        // silently stays hidden instead.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }

    }
}

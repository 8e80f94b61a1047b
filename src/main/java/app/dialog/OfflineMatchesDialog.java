/*
 * A dialog fragment for offline-match options: two checkbox rows toggle the categories and
 * difficulty flags in SettingsStore, and a seek bar picks the number of questions. onCreate builds
 * the SettingsStore and reads the theme. onCreateView then inflates the layout, and bindViews,
 * setupViews and applyTheme run in that order, because the later two read the view fields that
 * bindViews fills. Each toggle and each seek change is written to SettingsStore at once; there is
 * no confirm or cancel step.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.quiz.ThemeStyle;

import app.util.AppDatabase;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;
import com.selnevik.quiz.R;

public final class OfflineMatchesDialog extends DialogFragment {

    /**
     * Static holder whose getTag returns TAG.
     */
    public static final OfflineMatchesDialog.Companion companion = new OfflineMatchesDialog.Companion();

    private View backgroundView;
    private View categoriesRow;
    private TextView categoriesText;
    private ImageView categoriesIcon;
    private View difficultyRow;
    private TextView difficultyText;
    private ImageView difficultyIcon;
    private View seekBarRow;
    private TextView headerText;
    private TextView progressText;
    private AppDatabase loader;
    private SettingsStore settings;
    /**
     * Snapshot read only by updateIcon; it starts as Original and is replaced from AppSettings in
     * onCreate.
     */
    private ThemeStyle theme;

    private static String TAG = "SettingsOfflineMatchesDialog";

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return TAG;
        }

    }

    public OfflineMatchesDialog() {
        this.theme = ThemeStyle.Original;
    }

    /**
     * Only ThemeStyle.Light gets the round checkbox drawables; every other theme, Original
     * included, gets the holo dark pair.
     */
    private final void updateIcon(boolean checked, ImageView icon) {
        if (this.theme == ThemeStyle.Light) {
            if (checked) {
                icon.setImageResource(R.drawable.btn_checkbox_rnd_checked);
            } else {
                icon.setImageResource(R.drawable.btn_checkbox_rnd_unchecked);
            }
        } else if (checked) {
            icon.setImageResource(R.drawable.btn_checkbox_checked_holo_dark_new);
        } else {
            icon.setImageResource(R.drawable.btn_checkbox_unchecked_holo_dark);
        }

    }

    private final void setupViews(View view) {
        // Fallback for the difficulty row, used when settings is null or the flag is off.
        boolean defaultChecked = false;
        SettingsStore store = this.settings;
        boolean checked;
        // A null SettingsStore, which happens when onCreate had no context, counts as unchecked.
        if (store != null && store.getUseCatsForOfflineMatches()) {
            checked = true;
        } else {
            checked = false;
        }

        ImageView icon = this.categoriesIcon;
        this.updateIcon(checked, icon);
        View row = this.categoriesRow;
        if (row != null) {
            // The handler reads the stored flag again on each click instead of using this local,
            // so the icon always follows the saved value.
            row.setOnClickListener(v -> onCategoriesClick(this, v));
        }


        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        // 35 positions, 0..34, which progressToValue splits into seven bands of five, one band per
        // question count.
        seekBar.setMax(34);
        SettingsStore loadedSettings = this.settings;
        int currNumber = loadedSettings.getNrOfQuestions();
        TextView counterText = this.progressText;
        if (counterText != null) {
            counterText.setText((CharSequence) String.valueOf(currNumber));
        }

        AppUtils.INSTANCE.logDebug("]]]]currNumber " + currNumber);
        AppUtils.INSTANCE.logDebug("]]]currNumber getSeekBarProgressByNrQ(currNumber)" + this.valueToProgress(currNumber));
        // This runs before the listener is attached below, so the initial positioning does not
        // write a value back to settings. Example: a stored 10 gives position 18.
        seekBar.setProgress(valueToProgress(currNumber));
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change, dragged or set in code, is saved.
                // Example: position 12 is in band 10..14 and stores 8.
                int value = OfflineMatchesDialog.this.progressToValue(progress);
                SettingsStore currentSettings = OfflineMatchesDialog.this.getSettings();
                if (currentSettings != null) {
                    currentSettings.setNrOfQuestions(value);
                }
                TextView view = OfflineMatchesDialog.this.getProgressText();
                if (view != null) {
                    view.setText((CharSequence)String.valueOf(value));
                }

                AppUtils.INSTANCE.logDebug("onProgressChanged " + value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        this.tintSeekBar(seekBar);
        store = this.settings;
        // Same rule as for categories: a null store or a false flag leaves the row unchecked.
        if (store != null && store.getUseDiffInfoMatches()) {
            checked = true;
        } else {
            checked = defaultChecked;
        }

        icon = this.difficultyIcon;
        this.updateIcon(checked, icon);
        row = this.difficultyRow;
        if (row != null) {
            row.setOnClickListener(v -> onDifficultyClick(this, v));
        }

    }

    /**
     * Flips the stored categories flag, since XOR with true negates it, then saves it and redraws
     * the icon from the new value. matchesDialog is the fragment captured by the row's click
     * lambda.
     */
    private static final void onCategoriesClick(OfflineMatchesDialog matchesDialog, View v) {
        SettingsStore loaded = matchesDialog.settings;
        boolean checked = loaded.getUseCatsForOfflineMatches();
        checked = true ^ checked;
        AppUtils.INSTANCE.logDebug("aaa ON CLICK llChkCategories " + checked);
        loaded = matchesDialog.settings;
        if (loaded != null) {
            loaded.setUseCatsForOfflineMatches(checked);
        }

        ImageView icon = matchesDialog.categoriesIcon;
        matchesDialog.updateIcon(checked, icon);
    }

    /**
     * Same toggle as onCategoriesClick, applied to the difficulty flag and its icon.
     */
    private static final void onDifficultyClick(OfflineMatchesDialog matchesDialog, View v) {
        AppUtils.INSTANCE.logDebug("aaa ON CLICK llChkDifficulty");
        SettingsStore loaded = matchesDialog.settings;
        boolean checked = loaded.getUseDiffInfoMatches();
        checked = true ^ checked;
        loaded = matchesDialog.settings;
        if (loaded != null) {
            loaded.setUseDiffInfoMatches(checked);
        }

        ImageView icon = matchesDialog.difficultyIcon;
        matchesDialog.updateIcon(checked, icon);
    }

    /**
     * findViewById returns null for an ID that is not in the inflated layout; such a field stays
     * null, and the null-checked steps that use it skip it.
     */
    public final void bindViews(View view) {
        this.categoriesRow = view.findViewById(R.id.categoriesRow);
        this.categoriesText = (TextView)view.findViewById(R.id.categoriesText);
        this.categoriesIcon = (ImageView) view.findViewById(R.id.categoriesIcon);
        this.difficultyRow = view.findViewById(R.id.difficultyRow);
        this.difficultyText = (TextView)view.findViewById(R.id.difficultyText);
        this.difficultyIcon = (ImageView)view.findViewById(R.id.difficultyIcon);
        this.seekBarRow = view.findViewById(R.id.seekBarRow);
        this.headerText = (TextView)view.findViewById(R.id.header_question_counter);
        this.progressText = (TextView)view.findViewById(R.id.progress_question_counter);
        this.backgroundView = view.findViewById(R.id.settings_dialog_container);
    }

    public final SettingsStore getSettings() {
        return this.settings;
    }

    /**
     * Runs before onCreateView, so settings and theme are ready by the time setupViews and
     * updateIcon read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getContext();
        SettingsStore store;
        if (context != null) {
            store = new SettingsStore(context);
        } else {
            store = null;
        }

        this.settings = store;
        this.loader = new AppDatabase(this.getContext());
        AppDatabase database = this.loader;
        database.open();
        // The theme is read once here. updateIcon uses this snapshot, while tintSeekBar and
        // applyTheme ask AppSettings again each time.
        this.theme = AppSettings.instance.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which drops the dialog's title bar. It has to be
        // requested before content is added.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings_offline_matches, container, false);
        // The order matters: setupViews and applyTheme read the fields that bindViews assigns.
        this.bindViews(view);
        this.setupViews(view);
        this.applyTheme();
        return view;
    }

    // Maps a seek bar position (0..34) to a number of questions.
    public final int progressToValue(int progress) {
        int nrQ;
        // Each band of five positions maps to one count, from 3 up to 25. A position outside 0..34
        // falls to 12.
        switch(progress) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                nrQ = 3;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                nrQ = 5;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                nrQ = 8;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                nrQ = 10;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                nrQ = 15;
                break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                nrQ = 20;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                nrQ = 25;
                break;
            default:
                nrQ = 12;
        }

        return nrQ;
    }

    // Maps a number of questions back to a seek bar position.
    public final int valueToProgress(int value) {
        int progress;
        // A listed count returns a position one below the top of its band; for example, 15 gives
        // 23 in band 20..24. An unlisted count, 8 among them, gets 13, which progressToValue turns
        // back into 8. So 8 round-trips, while any other unlisted count keeps its number in the
        // text but puts the bar in the 8 band.
        switch(value) {
            case 3:
                progress = 3;
                break;
            case 5:
                progress = 8;
                break;
            case 10:
                progress = 18;
                break;
            case 15:
                progress = 23;
                break;
            case 20:
                progress = 28;
                break;
            case 25:
                progress = 33;
                break;
            default:
                progress = 13;
        }

        return progress;
    }

    public final TextView getProgressText() {
        return this.progressText;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the manager has already saved its state, the call is dropped silently and the
        // dialog does not appear. Otherwise show would commit a fragment transaction, which commit
        // rejects with an IllegalStateException at that point.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }

    }

    /**
     * Reads the theme from AppSettings on every call. The track background tint is the same in
     * both themes; in each branch the progress and the thumb share one color. SRC_ATOP paints that
     * color only where the drawable is already opaque, so the drawable keeps its shape.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        int colorFG;
        int colorThumb;
        int colorBGTint;
        if (AppSettings.instance.isLightTheme()) {
            colorFG = Color.parseColor("#ed8466");
            colorThumb = Color.parseColor("#ed8466");
            colorBGTint = Color.parseColor("#fdd6c9");
        } else {
            colorFG = Color.parseColor("#fbfdfd");
            colorThumb = Color.parseColor("#fbfdfd");
            colorBGTint = Color.parseColor("#fdd6c9");
        }

        ColorStateList colorState = ColorStateList.valueOf(colorBGTint);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        PorterDuffColorFilter pdcf = new PorterDuffColorFilter(colorThumb, mode);
        PorterDuffColorFilter thumbPdcf = new PorterDuffColorFilter(colorFG, mode);
        seekBar.setProgressBackgroundTintList(colorState);
        seekBar.getProgressDrawable().setColorFilter(pdcf);
        seekBar.getThumb().setColorFilter(thumbPdcf);
    }

    public final void applyTheme() {
        // -1 is Color.WHITE, which stays as the text color for any theme that is not light.
        int color = -1;
        if (AppSettings.instance.isLightTheme()) {
            if (this.backgroundView != null) {
                this.backgroundView.setBackgroundResource(R.drawable.quiz_card_dark);
            }

            color = ContextCompat.getColor(this.requireContext(), R.color.backgroundLt);
        } else if (this.backgroundView != null) {
            this.backgroundView.setBackgroundResource(R.drawable.quiz_card_original);
        }

        // All four text views get the same color, and any view that bindViews did not find is
        // skipped.
        TextView categoriesText = this.categoriesText;
        if (categoriesText != null) {
            categoriesText.setTextColor(color);
        }

        TextView difficultyText  = this.difficultyText;
        if (difficultyText  != null) {
            difficultyText .setTextColor(color);
        }

        TextView headerText = this.headerText;
        if (headerText != null) {
            headerText.setTextColor(color);
        }

        TextView progressText = this.progressText;
        if (progressText != null) {
            progressText.setTextColor(color);
        }

    }
}

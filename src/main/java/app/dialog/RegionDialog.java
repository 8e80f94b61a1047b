/*
 * A dialog fragment that lists regions in a RecyclerView and reports the user's pick through a
 * Kotlin Function1 callback. Callers configure it before it is shown, through setRegion and
 * setOnDone. With a non-empty region set, onCreateView hides the header and lists that region's
 * provinces; otherwise it lists countries. RegionItemListener receives the tapped position, passes
 * that entry to the callback and dismisses the dialog. A cancel passes an empty string instead,
 * but only after setRegion was called.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.AvatarSource;
import app.quiz.LanguageRegions;
import app.quiz.RegionProvinces;
import app.quiz.ui2.FlagAdapter;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SettingsStore;

import com.selnevik.quiz.R;
import kotlin.collections.ArraysKt;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public final class RegionDialog extends DialogFragment {

    private ViewGroup container;
    /**
     * Set only by setRegion. It switches onCreateView to the province list and makes onCancel
     * report an empty region.
     */
    private boolean regionSelected;
    private String region = "";
    private int backgroundColor = -1;
    private SettingsStore settings;
    private Function1 regionCallback;

    private static String countriesTag = "DialogCountriesNew";
    private static String provinceTag = "DialogProvince";

    public static final RegionDialog.Companion companion = new RegionDialog.Companion();

    private final void showCountries(View view) {

        // Joins three parts in this order: the app-language regions without "OO", one empty-string
        // entry, and the AvatarSource regions for the device's default language. The two lookups
        // can use different languages.
        String[] countries = this.filterCountries(LanguageRegions.instance.getRegionsForLanguage(AppSettings.instance.getLanguage()));
        String[] dummy = {""};
        AvatarSource.Companion companion = AvatarSource.companion;
        String dLang = Locale.getDefault().getLanguage();
        String[] regions = companion.getRegionsForLanguage(dLang);

        String[] phase1 = (String[])ArraysKt.plus(countries, dummy);
        String[] finalRegions = (String[])ArraysKt.plus(phase1, regions);

        setupList(view, finalRegions, false);
    }
    private final void showProvinces(View view) {
        // The "__" entries bracket the provinces, and the footer is added only above 15 provinces.
        // For example, 20 provinces give 22 rows and 10 give 11.
        String[] header = {"__"};
        String[] provinces = RegionProvinces.instance.getProvinceNames(this.region);
        String[] footer = {"__"};

        String[] countries = (String[])ArraysKt.plus(header, provinces);

        if (provinces.length > 15) {
            countries = (String[])ArraysKt.plus(countries, footer);
        }

        setupList(view, countries, false);
    }

    // Drops the "OO" entry from the list.
    private final String[] filterCountries(String[] list) {
        // Keeps the remaining entries in their original order; an empty input gives an empty
        // array.
        Collection filtered = new ArrayList();
        String[] items = list;
        int count = list.length;

        for(int index = 0; index < count; ++index) {
            String item = items[index];
            if (!"OO".equals(item)) {
                filtered.add(item);
            }
        }

        return (String[])filtered.toArray(new String[0]);
    }


    /**
     * Both callers pass false, so the list is always a vertical linear list. The adapter receives
     * the current region, which stays empty until setRegion is called.
     */
    private final void setupList(View view, String[] regions, boolean isGrid) {
        RecyclerView list = (RecyclerView)view.findViewById(R.id.regionsList);
        Context context = this.requireContext();
        String selectedRegion = this.region;

        FlagAdapter adapter = new FlagAdapter(context, regions, selectedRegion);
        list.setAdapter(adapter);
        if (isGrid) {
            context = this.requireContext();
            list.setLayoutManager(new GridLayoutManager(context, 3));
        } else {
            context = this.requireContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            list.setLayoutManager(layoutManager);
        }

        // The listener indexes the same regions array the adapter shows, so a tapped position maps
        // to its entry.
        adapter.setOnSelected(new RegionItemListener(regions, this));
        // Orientation 1 is vertical. The divider is a transparent rectangle 3 dp tall, truncated
        // to whole pixels; for example, density 2.75 gives 8 px. Rows therefore get a gap with no
        // visible line.
        DividerItemDecoration divider = new DividerItemDecoration(this.requireContext(), 1);

        RectShape shape = new RectShape();
        ShapeDrawable spacer = new ShapeDrawable(shape);
        spacer.setIntrinsicHeight((int)(3.0F * this.getResources().getDisplayMetrics().density));
        spacer.setAlpha(0);
        divider.setDrawable(spacer);
        list.addItemDecoration(divider);
    }

    public final void bindContainer(View view) {
        this.container = (ViewGroup)view.findViewById(R.id.region_dialog_container);
    }

    public final Function1 getCallback() {
        return this.regionCallback;
    }

    public final void hideView(View view) {

        View regions_header = view.findViewById(R.id.regions_header);
        if (regions_header != null) {
            regions_header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface zedInterface) {

        AppUtils.INSTANCE.logDebug("xxx ON CANCEL");
        if (regionSelected) {
            Function1 callback = this.regionCallback;
            if (callback != null) {
                callback.invoke("");
            }
        }

        super.onCancel(zedInterface);
    }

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
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which removes the title bar before content is set.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_select_countries_offline, container, false);
        this.bindContainer(view);
        // applyTheme has to follow bindContainer because it sets the background on container.
        this.applyTheme();
        if (this.regionSelected && AppUtils.INSTANCE.isNonEmpty(this.region)) {
            this.hideView(view);
            this.showProvinces(view);
        } else {
            this.showCountries(view);
        }

        return view;
    }

    /**
     * Must be called before the view is created to have an effect. regionSelected becomes true
     * even for an empty region; the list then shows countries, but a cancel still reports an empty
     * string.
     */
    public final void setRegion(String region) {

        this.regionSelected = true;
        this.region = region;
    }

    public final void setOnDone(Function1 onDone) {

        this.regionCallback = onDone;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // A manager that has saved its state would reject the show transaction with an
        // IllegalStateException, so in that case the call does nothing.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }

    }

    public final void applyTheme() {
        // Light theme keeps -1 (Color.WHITE) and sets the card drawable. Other themes get black
        // for both the field and the container background.
        this.backgroundColor = -1;
        if (AppSettings.instance.isLightTheme()) {
            if (this.container != null) {
                this.container.setBackgroundResource(R.drawable.quiz_card_dark);
            }

            this.backgroundColor = -1;
        } else {
            this.backgroundColor = Color.BLACK;
            if (this.container != null) {
                this.container.setBackgroundResource(R.color.black);
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}

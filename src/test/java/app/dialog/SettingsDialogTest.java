package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.quiz.ThemeStyle;
import app.util.AppSettings;
import app.util.SettingsStore;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings dialog from the side menu, its rows and its country and province pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SettingsDialogTest extends ScreenTest {
    private static final String SETTINGS = SettingsDialog.companion.getTag();

    @Test
    public void eachRowIsSavedAndTheChoiceIsAppliedWhenTheDialogCloses() {
        playAndOpenStats(1);
        int answerColour = ((TextView) game.findViewById(R.id.btnAnswer1)).getCurrentTextColor();
        menuRow(R.id.lay5);
        View rows = dialog(SETTINGS);
        // the Pro rows stay hidden in the free flavour
        for (int row : new int[]{R.id.rlFirstRow, R.id.rgSecondRow, R.id.rgStats, R.id.rgNotify}) {
            assertEquals(View.GONE, rows.findViewById(row).getVisibility());
        }
        for (int row : new int[]{R.id.llInfo, R.id.rgVibrate, R.id.rgSound, R.id.rgQuiz, R.id.rgAlarm, R.id.rgLocation}) {
            rows.findViewById(row).performClick();
        }
        SettingsStore stored = settings();
        assertEquals(ThemeStyle.Original, stored.getTheme());
        assertTrue(stored.getUseProgScore());
        assertFalse(stored.getUseSound());
        assertEquals(10000, stored.getEndGameLevelCeiling());
        assertTrue(stored.getResetScoreAfterEachLevel());
        assertFalse(stored.getUseImages());
        // closing applies them: the screen in the other theme, the score as the match statistic
        back(SETTINGS);
        assertNull(dialog(SETTINGS));
        assertNotEquals(answerColour, ((TextView) game.findViewById(R.id.btnAnswer1)).getCurrentTextColor());
        assertEquals(AppSettings.instance.getStatText(), text(R.id.txtScore));
    }

    @Test
    public void countryAndProvincePickersSaveTheChoiceAndTheSettingsShowIt() {
        playAndOpenStats(1);
        menuRow(R.id.lay5);
        View rows = dialog(SETTINGS);
        // a country with provinces leads on to its province list, which starts with the whole country
        tap(rows.findViewById(R.id.footerBar_));
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("id=com.google.android.play.games"));
        pick(rows, "Canada");
        View provinces = dialog(RegionListDialog.Companion.getProvinceTag());
        assertNull(dialog(RegionListDialog.Companion.getTag()));
        assertEquals(View.GONE, provinces.findViewById(R.id.regions_header).getVisibility());
        assertEquals("(Skip this step)", text(provinces, R.id.txtCountry));
        tap((View) find(provinces, "Ontario").getParent());
        assertNull(dialog(RegionListDialog.Companion.getProvinceTag()));
        assertEquals("Canada - Ontario", text(rows, R.id.quiz_location_name));
        assertEquals("CA", settings().getCountryIso2());
        assertEquals("ON", settings().getRegion());
        // leaving the province list keeps the country alone
        pick(rows, "Canada");
        back(RegionListDialog.Companion.getProvinceTag());
        assertEquals("Canada", text(rows, R.id.quiz_location_name));
        assertEquals("", settings().getRegion());
        // a country without provinces is taken at once
        pick(rows, "New Zealand");
        assertNull(dialog(RegionListDialog.Companion.getProvinceTag()));
        assertEquals("New Zealand", text(rows, R.id.quiz_location_name));
        assertEquals("NZ", settings().getCountryIso2());
    }

    /** The settings' country button, then the country in its list. */
    private void pick(View rows, String country) {
        tap(rows.findViewById(R.id.footerBar));
        tap((View) find(dialog(RegionListDialog.Companion.getTag()).findViewById(R.id.rvRegions), country).getParent());
    }
}

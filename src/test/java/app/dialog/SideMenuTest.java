/*
 * Checks the side menu opened from the stats screen's info icon, once signed out and once with
 * PlayGames.signedIn set. Signed out, rows 1 to 3 are gone and the menu must sit under the icon.
 * The upgrade dialog's texts must each fit on one line, and its price opens the market URL and
 * closes the dialog. Signed in, the achievements and leaderboard rows start the Play Games
 * intents. The flag is static, so that test resets it in finally.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppSettings;
import com.google.android.gms.games.PlayGames;
import com.selnevik.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The side menu of the stats screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SideMenuTest extends ScreenTest {
    @Test
    public void signedOutFreeUsersMenuOffersTheUpgradeWhichOpensTheStoreAndTheSettings() {
        playAndOpenStats(1);
        View icon = game.findViewById(R.id.btnInfo);
        tap(icon);
        int[] iconAt = new int[2], menuAt = new int[2];
        icon.getLocationInWindow(iconAt);
        game.findViewById(R.id.lay4).getLocationInWindow(menuAt);
        // In window coordinates, the top of the first shown row must be at or below the icon's
        // bottom edge.
        assertTrue("the menu under the icon", menuAt[1] >= iconAt[1] + icon.getHeight());
        assertEquals(View.GONE, game.findViewById(R.id.lay1).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.lay2).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.lay3).getVisibility());
        assertEquals(game.getString(R.string.menu_upgrade), text(game.findViewById(R.id.lay4), R.id.label4));
        tap(game.findViewById(R.id.lay4));
        View upgrade = dialog(UpgradeDialog.getDialogTag());
        for (int id : new int[]{R.id.upgrade_title, R.id.upgrade_subtitle, R.id.upgrade_body, R.id.upgrade_footer, R.id.upgrade_price, R.id.upgrade_note}) {
            assertWholeOnOneLine(upgrade.findViewById(id));
        }
        // The price opens the store at the market URL, and the upgrade dialog closes; the settings
        // row must still open the settings dialog.
        tap(upgrade.findViewById(R.id.upgrade_price));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppSettings.instance.getMarketUrl(), store.getDataString());
        assertNull(dialog(UpgradeDialog.getDialogTag()));
        menuRow(R.id.lay5);
        assertNotNull(dialog(SettingsDialog.companion.getTag()));
    }

    @Test
    public void signedInMenuOpensTheAchievementsAndTheLeaderboard() {
        PlayGames.signedIn = true;
        try {
            playAndOpenStats(1);
            tap(game.findViewById(R.id.btnInfo));
            // Each of the four shown labels must fit whole on one line at this screen size.
            for (int label : new int[]{R.id.label1, R.id.label2, R.id.label4, R.id.label5}) {
                assertWholeOnOneLine(game.findViewById(label));
            }
            assertEquals(game.getString(R.string.menu_achievements), text(game.findViewById(R.id.lay1), R.id.label1));
            assertEquals(game.getString(R.string.stats_leaderboard), text(game.findViewById(R.id.lay2), R.id.label2));
            tap(game.findViewById(R.id.lay1));
            assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());
            menuRow(R.id.lay2);
            Intent board = shadowOf(game).getNextStartedActivity();
            assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", board.getAction());
            // The leaderboard intent names the rating leaderboard in its leaderboardId extra.
            assertEquals("leaderboard_rating", board.getStringExtra("leaderboardId"));
        } finally {
            // The reset runs even when an assertion fails, since the static flag would otherwise
            // carry into other tests.
            PlayGames.signedIn = false;
        }
    }
}

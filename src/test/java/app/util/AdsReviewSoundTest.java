package app.util;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.google.android.ump.UserMessagingPlatform;
import com.selnevik.quiz.AppTest;
import com.selnevik.quiz.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Consent and interstitials, the review prompt and the sounds, from where the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdsReviewSoundTest extends AppTest {
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
    }

    private static boolean played(List<ShadowMediaPlayer> players, int i) {
        if (players.size() <= i) return false;
        ShadowMediaPlayer.State state = players.get(i).getState();
        return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    /** No interstitial is even requested while consent is required and not given; with it, one is loaded. */
    @Test
    public void anInterstitialLoadsOnlyOnceAdsMayBeRequested() {
        UserMessagingPlatform.setConsentRequired(true);
        try {
            startGame();
            assertFalse(prefs().contains("interstitialRequestTime"));
        } finally {
            UserMessagingPlatform.setConsentRequired(false);
        }
        controller.pause().stop().destroy();
        startGame();
        assertTrue(prefs().contains("interstitialLoadTime"));
    }

    /** The level end asks for a review once 500 questions are played. */
    @Test
    public void theLevelEndAsksForAReviewAfter500Questions() {
        settings().setTimesPlayed(499);
        settings().setFixedLevelEndpoint(2);
        settings().setFixedLevelEndpointSetNew(true);
        startGame();
        assertFalse(prefs().contains("feelingsAboutAppShown"));
        tapAnswer(true);
        assertTrue(waitFor(() -> prefs().getBoolean("feelingsAboutAppShown", false), 3000));
    }

    /** A right answer plays the success sound and a wrong one the fail sound, unless sound is off. */
    @Test
    public void answersPlayTheirSoundsWhileSoundIsOn() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        startGame();
        tapAnswer(true);
        assertTrue(waitFor(() -> played(players, 0), 2000));
        assertEquals(R.raw.success, players.get(0).getSourceResId());
        idle(2000);
        tapAnswer(false);
        assertTrue(waitFor(() -> played(players, 1), 2000));
        assertEquals(R.raw.fail, players.get(1).getSourceResId());

        settings().setUseSound(false);
        idle(2000);
        tapAnswer(true);
        idle(1000);
        assertEquals(2, players.size());
    }
}

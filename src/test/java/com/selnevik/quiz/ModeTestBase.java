package com.selnevik.quiz;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The game modes, with taps and answers as a user gives them. The mode menu is Pro only: in the
 * free flavour that ships, the game screen's primary button syncs with Play Games instead, so these
 * tests begin behind that gate, where the Pro flavour's button leads (GameLogic.openGameDialog).
 */
public abstract class ModeTestBase extends Player {
    private long lastAnswerTap;

    @Before
    public void pauseFrames() {
        // Robolectric otherwise moves the app clock on for every frame a redraw asks for, and the
        // rounds' 10 ms timers, which redraw on each tick, would run out at once.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the game-mode menu, as the Pro flavour's primary button does, and taps a menu row. */
    protected void chooseMode(int menuRow) {
        logic().openGameDialog();
        idle(300);
        tap(game.findViewById(menuRow));
        // the menu and the shade over the game fade out before the game takes a finger again
        waitFor(() -> !game.findViewById(R.id.bannerContainer).isShown(), 3000);
        idle(500);
    }

    protected TextView answerText(int position) {
        int[] ids = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
        return game.findViewById(ids[position - 1]);
    }

    /** Taps the right answer or a wrong one and lets right and wrong be shown (1.5 s). */
    protected void answer(boolean right) {
        assertTrue(logic().isQuestionActive());
        // The timed rounds refuse a tap within 400 ms (wall clock) of the one before.
        long wait = 420 - (System.currentTimeMillis() - lastAnswerTap);
        if (wait > 0) sleep(wait);
        lastAnswerTap = System.currentTimeMillis();
        tapAnswer(right);
        idle(1600);
    }
}

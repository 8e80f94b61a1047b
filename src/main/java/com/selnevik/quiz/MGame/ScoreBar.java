/*
 * Shows the user's rating, or the match statistic in multiplayer, in the txtScore view. setup must
 * run first to find the view; until then, or when the layout lacks it, update and setVisible leave
 * the text alone.
 */
package com.selnevik.quiz.MGame;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.util.AppSettings;
import app.util.TypefaceCache;
import com.selnevik.quiz.R;

/**
 * The score at the top of the game screen (GameLogic.scoreBar): the user's rating, or the match
 * statistic in multiplayer.
 */
public final class ScoreBar {
    private final GameLogic logic;
    private TextView scoreView;

    public ScoreBar(GameLogic logic) {
        this.logic = logic;
    }

    public TextView getScoreView() {
        return scoreView;
    }

    /**
     * The text is black on the light theme and white otherwise.
     */
    public void setup() {
        scoreView = logic.getActivity().findViewById(R.id.txtScore);
        if (scoreView == null) return;
        scoreView.setTypeface(TypefaceCache.INSTANCE.getRobotoMedium(logic.getActivity()));
        scoreView.setTextColor(AppSettings.instance.isLightTheme() ? Color.BLACK : Color.WHITE);
    }

    public void update() {
        AppSettings settings = AppSettings.instance;
        if (scoreView != null) {
            scoreView.setText(settings.isMultiplayer() ? settings.getStatText() : settings.formatRating(settings.getUserRating()));
        }
        // The button bar's label shows the same rating.
        GameViewController screen = logic.getGameScreen();
        // This runs on every update, even when scoreView is null, so the button bar is shown
        // whenever a game screen exists.
        if (screen != null) screen.getBtnBar().setVisible(true);
    }

    public void setVisible(boolean visible) {
        if (scoreView == null) return;
        scoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Refreshes the text each time visibility changes.
        update();
    }
}

/*
 * Shows the final score of an offline match between the user and a friend in a transparent-window
 * dialog with a rematch button. onCreate inflates the layout, finds the views, reads the points
 * and names from the launching intent and writes them into the views. It then sizes the text by
 * the tablet check and colors the views by the weekly flag. Pressing the button returns RESULT_OK
 * with a "rematch" extra of true. A touch outside just closes the dialog.
 */
package com.selnevik.quiz.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnevik.quiz.Helpers.Logger;
import com.selnevik.quiz.R;

import e3.Unit;

import k3.Function1;

import b3.TouchHighlightListener;

import y2.AppConfig;
import y2.AppSettings;

import z.ContextCompat;

public final class DialogOfflineMatchResults extends Activity {

    /**
     * Stay 0, and the names stay empty, when the launching intent lacks the matching extra.
     */
    private int userPoints;
    private int friendPoints;

    private String userName = "";
    private String friendName = "";

    private TextView scoreText;
    private TextView userNameText;
    private TextView friendNameText;
    private TextView rematchButton;

    private View holderLayout;

    private void readExtras() {
        Intent intent = getIntent();

        // hasExtra keeps the defaults when a key is absent; if a name key is present but holds
        // null, String.valueOf turns it into the text "null".
        if (intent.hasExtra("pointsUser")) userPoints = intent.getIntExtra("pointsUser", 0);
        if (intent.hasExtra("pointsFriend")) friendPoints = intent.getIntExtra("pointsFriend", 0);

        if (intent.hasExtra("friendName")) friendName = String.valueOf(intent.getStringExtra("friendName"));
        if (intent.hasExtra("userName")) userName = String.valueOf(intent.getStringExtra("userName"));

    }

    private void applyTextSizes () {

        // Tablets get larger text: 48 dip for the score and 18 for the names and button, against
        // 38 and 14 on other devices.
        if (Logger.instance.isTablet(this)) {
            if (scoreText != null) scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
            if (friendNameText != null) friendNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            if (userNameText != null) userNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            if (rematchButton != null) rematchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        } else {
            if (scoreText != null) scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38);
            if (friendNameText != null) friendNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (userNameText != null) userNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (rematchButton != null) rematchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    private void setWindowFlags() {
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog on to the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // lets onTouchEvent receive touches outside the dialog
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; an id
     * missing from it leaves the field null.
     */
    public final void findViews() {
        holderLayout = findViewById(R.id.llHolder);
        scoreText = (TextView) findViewById(R.id.txtScore);

        userNameText = (TextView) findViewById(R.id.txtUserName);
        friendNameText = (TextView) findViewById(R.id.txtFriendName);
        rematchButton = (TextView) findViewById(R.id.btnRematch);

    }

    public final void setLlHolder(View llHolder) {
        this.holderLayout = llHolder;
    }

    /**
     * The caller recognizes a rematch request by the "rematch" extra being true; closing by an
     * outside touch sets no result, so the caller then sees RESULT_CANCELED.
     */
    public final void sendRematch() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("rematch", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public final void setupRematchTouch() {

        // The highlight color and default drawable are passed to TouchHighlightListener along with
        // a callback that runs sendRematch; weekly mode swaps in a different highlight color.
        int hltColor = R.color.button;
        if (AppSettings.instance.isWeekly()) hltColor = R.color.lt_btn_rating;

        int defResId = R.drawable.selected_gradient;

        rematchButton.setOnTouchListener(new TouchHighlightListener(new Function1() {
            @Override
            public Object invoke(Object o) {
                sendRematch();
                return Unit.INSTANCE;
            }
        }, hltColor , defResId));
    }

    public final void showScores() {
        // For 7 user points and 4 friend points this gives "7   :   4", with the user's score on
        // the left.
        String points = userPoints + "   :   " + friendPoints;

        if (scoreText != null) scoreText.setText(points);

        if (userNameText != null) userNameText.setText(userName);
        if (friendNameText != null) friendNameText.setText(friendName);

    }

    public final void applyColors() {

        // Both modes use GhostWhite for the text; weekly mode changes only the sheet and button
        // backgrounds, and the button text is set to white separately.
        int textColor = ContextCompat.getColor(this, R.color.GhostWhite);

        int bgResID = R.color.bg_om_results;
        int btnBgResID = R.color.button;

        boolean lightMode = AppSettings.instance.isWeekly();

        if (lightMode) {
            textColor = ContextCompat.getColor(this, R.color.GhostWhite);
            btnBgResID = R.color.lt_btn_match;
            bgResID = R.color.lt_bg_om_results;
        }

        if (holderLayout != null) holderLayout.setBackgroundResource(bgResID);
        if (scoreText != null) scoreText.setTextColor(textColor);

        if (userNameText != null) userNameText.setTextColor(textColor);
        if (friendNameText != null) friendNameText.setTextColor(textColor);
        if (rematchButton != null) rematchButton.setTextColor(Color.WHITE);
        if (rematchButton != null) rematchButton.setBackgroundResource(btnBgResID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        AppConfig m = new AppConfig(this);

        setContentView(R.layout.offline_match_results);

        setWindowFlags();

        findViews();

        // readExtras must come before showScores, which displays the fields it fills; before that
        // they hold only 0 and empty names.
        readExtras();
        showScores();

        applyTextSizes();
        applyColors();

        // Runs after findViews because it uses the button field directly, and after applyColors,
        // which also sets the button background.
        setupRematchTouch();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the rematch path, no result is set before finishing here.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {

            finish();

            return true;
        }

        return super.onTouchEvent(event);
    }

}

/*
 * Shows a small dialog in a transparent window with two choices, easy and hard, and hands the
 * picked one back to the caller as an activity result. onCreate loads settings, inflates the
 * layout and looks up the views. It then styles them by the weekly flag in AppSettings and wires
 * the two rows. A tap stores the choice in difficulty, and returnResult finishes with it under the
 * "DIFF" extra. A touch outside the window records the time in AppSettings and closes the dialog
 * with no result.
 */
package com.selnevik.quiz.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnevik.quiz.Helpers.Logger;
import com.selnevik.quiz.R;

import y2.AppConfig;
import y2.AppSettings;
import y2.DataSync;
import y2.FontHolder;

import z2.ProgramMode;

public final class DialogDifficulty extends Activity {
	public AppConfig config;
	private DataSync session;

	private TextView hardText;
	private TextView easyText;

	private View holderLayout;
	private View layoutCat1;
	private View layoutCat2;
	private View layoutCat3;

	/**
	 * Value returned under "DIFF"; each click handler sets it to "easy" or "hard" right before
	 * calling returnResult.
	 */
	private String difficulty = "easy";

	/**
	 * Written by applyTheme and read again by setupCategoryViews, so applyTheme must run first for
	 * both rows to get the chosen color.
	 */
	private int textColor = Color.WHITE;

	private ProgramMode theme = ProgramMode.Original;

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; an id
	 * missing from it leaves the field null, which is why later uses check for null.
	 */
	public final void findViews() {
		holderLayout = findViewById(R.id.llHolder);

		easyText = (TextView) findViewById(R.id.txtCat1);
		hardText = (TextView) findViewById(R.id.txtCat2);

		layoutCat3 = findViewById(R.id.llCat3);

		layoutCat1 = findViewById(R.id.llCat1);
		layoutCat2 = findViewById(R.id.llCat2);
		layoutCat3 = findViewById(R.id.llCat3);

	}

	public final void applyTheme() {
		int background;
		// Weekly mode swaps both the sheet gradient and the row background color; both branches
		// set the text to white.
		if (AppSettings.instance.isWeekly()) {
			background = R.color.lt_btn_match;
			if (holderLayout != null) {
				holderLayout
						.setBackgroundResource(R.drawable.lt_gradient_weekly_challenge);
			}
			textColor = Color.WHITE;
		} else {
			textColor = Color.WHITE;
			background = R.color.button;
			if (holderLayout != null) {
				holderLayout
						.setBackgroundResource(R.drawable.gradient_question_sheet);
			}
		}

		if (layoutCat1 != null) layoutCat1.setBackgroundResource(background);
		if (layoutCat2 != null) layoutCat2.setBackgroundResource(background);

		if (easyText != null) easyText.setTextColor(textColor);
		if (hardText != null) hardText.setTextColor(textColor);

	}

	private void setupCategoryViews() {

		// The layout has a third row, which is hidden so only the easy and hard choices show.
		if (layoutCat3 != null) layoutCat3.setVisibility(View.GONE);

		if (easyText != null) easyText.setTextColor(textColor);
		if (hardText != null) hardText.setTextColor(textColor);

		if (easyText != null) easyText.setTypeface(FontHolder.instance.getTypeface(this));
		if (hardText != null) hardText.setTypeface(FontHolder.instance.getTypeface(this));

		if (easyText != null) {
			easyText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Store the choice first, because returnResult reads difficulty when it builds
					// the result intent.
					setDifficulty("easy");
					returnResult();
				}
			});
		}

		if (hardText != null) {
			hardText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setDifficulty("hard");
					returnResult();
				}
			});
		}

		if (easyText != null) easyText.setText(getString(R.string.Easy));
		if (hardText != null) hardText.setText(getString(R.string.Hard));
	}

	public final void setLlCat3(View llCat3) {
		this.layoutCat3 = llCat3;
	}

	public final void setLlCat1(View llCat1) {
		this.layoutCat1 = llCat1;
	}

	public final void setLlCat2(View llCat2) {
		this.layoutCat2 = llCat2;
	}

	public final void setLlHolder(View llHolder) {
		this.holderLayout = llHolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new DataSync(this);
		session.init();
		config = new AppConfig(this);
		config.load();

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		theme = AppSettings.instance.loadMode();

		setWindowFlags();

		setContentView(R.layout.categories_for_friendmatches);

		// findViews fills the fields that applyTheme and setupCategoryViews read, so this order
		// must hold.
		findViews();

		applyTheme();

		setupCategoryViews();

	}

	private void setWindowFlags() {
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it instead
		// of being consumed here.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// lets onTouchEvent receive touches outside the dialog
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	/**
	 * Sends RESULT_OK with the current difficulty and closes the dialog; the caller reads the
	 * choice from the "DIFF" extra.
	 */
	public final void returnResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("DIFF", difficulty);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	public final void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	@Override
	public void onPause() {
		Logger.instance.log("onPause");

		super.onPause();
		// Replaces the default activity transition with a fade, both when leaving and when
		// returning.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	@Override
	public void onResume() {
		Logger.instance.log("onResume");
		super.onResume();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishing here without setResult leaves the caller with RESULT_CANCELED and no "DIFF"
		// extra.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {

			Logger.instance.log("TTTTTTTTTTTTTT");
			AppSettings.instance.setLastTouch(System.currentTimeMillis());
			finish();

			return true;
		}

		return super.onTouchEvent(event);
	}
}

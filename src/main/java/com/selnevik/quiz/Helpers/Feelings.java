/*
 * Shows a dark-backgrounded screen with one touchable love view; touching it records a tap through
 * the logger and then finishes the activity. onCreate creates the AppConfig, inflates the layout,
 * looks up the view, attaches the touch listener and then calls afterCreate. Both pause and resume
 * apply a fade transition.
 */
package com.selnevik.quiz.Helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.selnevik.quiz.R;

import core.AppConfig;
import e3.j_2;
import k3.b_2;
import l3.e_2;
import listeners.TouchHighlightListener;

public final class Feelings extends Activity {
	private AppConfig helper;
	private View loveView;

	public final void findLoveView() {
		loveView = findViewById(R.id.llLove);
	}

	public final void setupLoveTouch() {
		View loveView = this.loveView;
		// Tap handler for the love button: records the tap, then closes the dialog
		final class LoveTapHandler extends e_2 implements b_2 {
			@Override
			public Object b(Object o) {
				finishActivity(o);
				return j_2.a;
			}

			public final void finishActivity(Object v) {
				Logger.Companion.recordTap(Feelings.this);
				Feelings.this.finish();
			}

			LoveTapHandler() {
				super(1);
			}
		}
		loveView.setOnTouchListener(new TouchHighlightListener(new LoveTapHandler(), R.color.OrangeRed, R.color.selector));
	}

	public void onBackPressed() {
		super.onBackPressed();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.helper = new AppConfig(this);
		setContentView(R.layout.feelings_dialog);

		View ll = findViewById(R.id.mainll1);
		ll.setBackgroundColor(Color.DKGRAY);

		// The field must be set before setupLoveTouch reads it; otherwise loveView is null and
		// setOnTouchListener throws.
		findLoveView();
		setupLoveTouch();

		AppConfig helper = this.helper;

		helper.afterCreate();
	}

	public void onPause() {
		super.onPause();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	public void onResume() {
		super.onResume();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Replacing the view after setupLoveTouch has run leaves the touch listener on the old view.
	 */
	public final void setBtnRate(View view) {
		this.loveView = view;
	}
}

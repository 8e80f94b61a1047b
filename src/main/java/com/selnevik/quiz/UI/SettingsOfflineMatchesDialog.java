/*
 * Lets the user edit the offline match settings held in an AppConfig: categories on or off,
 * difficulty on or off, the number of questions via a seek bar, and a live matches switch whose
 * row is hidden. Each toggle reads the current value from config, flips it, writes it back and
 * redraws its check image, so the image follows config rather than its own state. The seek bar
 * moves through a fixed table of question counts, converted both ways by progressToNrQuestions and
 * nrQuestionsToProgress. setupControls runs in onCreate and again in onResume, re-reading config
 * and re-registering the listeners each time.
 */
package com.selnevik.quiz.UI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnevik.quiz.Helpers.Logger;
import com.selnevik.quiz.R;

import k3.Function1;

import l3.Lambda;

import e3.Unit;

import y2.AppConfig;
import y2.AppSettings;
import y2.DataSync;
import y2.ServerSync;

import z.ContextCompat;

import z2.ProgramMode;

public final class SettingsOfflineMatchesDialog extends Activity {
    private DataSync session;
    public AppConfig config;
    private View mainLayout;
    private View categoriesLayout;
    private ImageView categoriesCheck;
    private TextView categoriesText;
    private View difficultyLayout;
    private ImageView difficultyCheck;
    private TextView difficultyText;
    private View nrQuestionsLayout;
    private TextView nrQuestionsText;
    private View liveMatchesLayout;
    private ImageView liveMatchesCheck;
    private TextView liveMatchesText;
    private TextView seekbarOutput;
    /**
     * Read from AppSettings in onCreate and used only by setCheckImage, to choose gray check
     * images in Light mode and white ones otherwise.
     */
    private ProgramMode theme = ProgramMode.Original;

    private void setCheckImage(final boolean checkIt, final ImageView imgView) {
        if (theme == ProgramMode.Light) {
            if (checkIt) imgView.setImageResource(R.drawable.chk_gray_checked);
            else imgView.setImageResource(R.drawable.chk_gray_unchecked);
        } else {
            if (checkIt) imgView.setImageResource(R.drawable.chk_white_checked);
            else imgView.setImageResource(R.drawable.chk_white_unchecked);
        }
    }

    private void setupControls() {

        // ////////////// Categories /////////////
        boolean categoriesOn = config.getCategoriesEnabled();
        // The first image reflects the stored value; config must already be loaded, which onCreate
        // does before this runs.
        setCheckImage(categoriesOn, categoriesCheck);

        if (categoriesLayout != null) {
            categoriesLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reading config instead of the image keeps repeated taps in step with what
                    // was stored, so true becomes false, then true again.
                    boolean isChecked = config.getCategoriesEnabled();
                    boolean isCheckedNow = !isChecked;

                    config.setCategoriesEnabled(isCheckedNow);
                    setCheckImage(isCheckedNow, categoriesCheck);
                }
            });
        }

        // ////////////// NrQuestions /////////////
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarNrQuestions);

        // Progress 0 to 34 gives seven bands of five steps, and progressToNrQuestions maps each
        // band to one count from 3 up to 25.
        seekBar.setMax(34);

        int nrQuestions = config.getNrQuestions();

        if (seekbarOutput != null) seekbarOutput.setText(String.valueOf(nrQuestions));

        Logger.instance.log("]]]]currNumber " + nrQuestions);

        Logger.instance.log("]]]currNumber getSeekBarProgressByNrQ(currNumber)" + nrQuestionsToProgress(nrQuestions));

        // On the first setup the listener is registered only after this call, so placing the thumb
        // does not write back to config. A stored count not in the table, such as 12, places the
        // thumb at 13, inside the band for 8, while the text above still shows 12.
        seekBar.setProgress(nrQuestionsToProgress(nrQuestions));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each move writes its band's count at once; for example, progress 17 stores 10
                // and shows "10".
                int nrQuestions = progressToNrQuestions(progress);

                AppConfig c = SettingsOfflineMatchesDialog.this.config;
                if (c != null) c.setNrQuestions(nrQuestions);

                TextView otherOutput = SettingsOfflineMatchesDialog.this.seekbarOutput;
                if (otherOutput != null) otherOutput.setText(String.valueOf(nrQuestions));

                Logger.instance.log("onProgressChanged " + nrQuestions);

            }
        });

        // //////////////// Use Difficulty //////////////
        boolean diffOn = config.getDifficultyEnabled();
        setCheckImage(diffOn, difficultyCheck);

        if (difficultyLayout != null) {
            difficultyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChecked = config.getDifficultyEnabled();
                    boolean isCheckedNow = !isChecked;

                    config.setDifficultyEnabled(isCheckedNow);

                    setCheckImage(isCheckedNow, difficultyCheck);
                }
            });
        }

        // /////////////// Live Matches //////////////
        boolean liveMatchesOn = config.getLiveMatchesEnabled();
        setCheckImage(liveMatchesOn, liveMatchesCheck);

        // Callback for ServerSync.sync that ignores its argument and returns Unit.INSTANCE, so
        // nothing here acts on the sync result.
        class NoOpCallback extends Lambda implements Function1 {
            NoOpCallback() {
                super(1);
            }

            public final void onResult(Object o) {
            }

            @Override
            public Object invoke(Object o) {
                this.onResult(o);
                return Unit.INSTANCE;
            }
        }

        if (liveMatchesLayout != null) {
            liveMatchesLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isChecked = config.getLiveMatchesEnabled();
                    boolean isCheckedNow = !isChecked;

                    config.setLiveMatchesEnabled(isCheckedNow);
                    setCheckImage(isCheckedNow, liveMatchesCheck);

                    // After the live matches flag is flipped, a new ServerSync is started with
                    // true and the no-op callback.
                    ServerSync ssRegister = new ServerSync(SettingsOfflineMatchesDialog.this);
                    ssRegister.sync(true, new NoOpCallback());

                }
            });
        }

        // The row is hidden right after being wired, so its switch and the sync call can't be
        // reached by tapping.
        if (liveMatchesLayout != null) liveMatchesLayout.setVisibility(View.GONE);
    }

    private void setWindowFlags() {
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog on to the windows behind.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // lets onTouchEvent receive touches outside the dialog
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout;
     * setupControls and applyTheme both read these fields.
     */
    public final void findViews() {
        categoriesLayout = findViewById(R.id.llChkCategories);
        categoriesText = (TextView) findViewById(R.id.txtChkCategories);
        categoriesCheck = (ImageView) findViewById(R.id.imgChkCategories);

        difficultyLayout = findViewById(R.id.llChkUseDifficulty);
        difficultyText = (TextView) findViewById(R.id.txtChkUseDifficulty);
        difficultyCheck = (ImageView) findViewById(R.id.imgChkUseDifficulty);

        nrQuestionsLayout = findViewById(R.id.llNrOfQuestions);
        nrQuestionsText = (TextView) findViewById(R.id.txtNrOfQuestions);

        seekbarOutput = (TextView) findViewById(R.id.txtSeekbarOutputNrQ);

        liveMatchesLayout = findViewById(R.id.llChkLiveMatches);
        liveMatchesText = (TextView) findViewById(R.id.txtChkLiveMatches);
        liveMatchesCheck = (ImageView) findViewById(R.id.imgChkLiveMatches);

        mainLayout = findViewById(R.id.mainll1);

    }

    public final AppConfig getConfig() {
        return config;
    }

    /**
     * The setters replace the views that setupControls and applyTheme act on; a replaced view
     * takes effect only on their next call.
     */
    public final void setLlChkCategories(View llChkCategories) {
        this.categoriesLayout = llChkCategories;
    }

    public final ImageView getCategoriesCheck() {
        return categoriesCheck;
    }

    public final void setLlChkDifficulty(View llChkDifficulty) {
        this.difficultyLayout = llChkDifficulty;
    }

    public final ImageView getDifficultyCheck() {
        return difficultyCheck;
    }

    public final void setLlNrOfQuestions(View llNrOfQuestions) {
        this.nrQuestionsLayout = llNrOfQuestions;
    }

    public final void setLlChkLiveMatches(View llChkLiveMatches) {
        this.liveMatchesLayout = llChkLiveMatches;
    }

    public final ImageView getLiveMatchesCheck() {
        return liveMatchesCheck;
    }

    public final void setMainll1(View mainll1) {
        this.mainLayout = mainll1;
    }

    public final TextView getSeekbarOutput() {
        return seekbarOutput;
    }

    /**
     * Uses the weekly flag rather than the loaded theme, so text colors and backgrounds can follow
     * a different mode than the check images chosen in setCheckImage.
     */
    public final void applyTheme() {
        int textColor = Color.WHITE;
        if (AppSettings.instance.isWeekly()) {
            textColor = ContextCompat.getColor(this, R.color.lt_text_question);
            if (mainLayout != null) {
                mainLayout
                        .setBackgroundResource(R.drawable.lt_gradient_weekly_challenge);
            }
        } else {
            if (mainLayout != null) {
                mainLayout
                        .setBackgroundResource(R.drawable.gradient_question_sheet);
            }
        }
        if (categoriesText != null) categoriesText.setTextColor(textColor);
        if (difficultyText != null) difficultyText.setTextColor(textColor);
        if (nrQuestionsText != null) nrQuestionsText.setTextColor(textColor);
        if (liveMatchesText != null) liveMatchesText.setTextColor(textColor);

        if (seekbarOutput != null) seekbarOutput.setTextColor(textColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new DataSync(this);
        session.init();
        // Config is loaded before anything reads it, because setupControls calls its getters right
        // away.
        config = new AppConfig(this);
        config.load();

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        theme = AppSettings.instance.loadMode();

        setWindowFlags();

        setContentView(R.layout.dialog_settings_offlinematches);

        findViews();

        // setupControls needs the views from findViews, and the theme read above for its check
        // images.
        setupControls();

        applyTheme();
    }

    @Override
    public void onPause() {
        Logger.instance.log("onPause");

        super.onPause();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    @Override
    public void onResume() {
        Logger.instance.log("onResume");
        super.onResume();
        // Running setupControls on each resume re-reads config, so the check images and seek bar
        // reflect values changed while paused; the listeners set there replace the earlier ones.
        setupControls();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {

            Logger.instance.log("TTTTTTTTTTTTTT");
            // Records the time of the outside touch in AppSettings before closing; setting changes
            // were already passed to config as they were made.
            AppSettings.instance.setLastTouch(System.currentTimeMillis());
            finish();

            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Maps progress in bands of five: 0-4 gives 3, 5-9 gives 5, 10-14 gives 8, 15-19 gives 10,
     * 20-24 gives 15, 25-29 gives 20 and 30-34 gives 25; any other value gives 12. For example,
     * progress 22 yields 15.
     */
    public final int progressToNrQuestions (int progress) {

        switch (progress) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 3;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 5;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 8;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return 10;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return 15;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return 20;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                return 25;
            default:
                return 12;
        }

    }

    /**
     * Inverse of progressToNrQuestions: each table count maps to the position three steps into its
     * band, so 15 gives 23, which maps back to 15. Any other count gives 13, a position inside the
     * band for 8.
     */
    public final int nrQuestionsToProgress(int nrQuestions) {

        switch (nrQuestions) {
            case 3:
                return 3;
            case 5:
                return 8;
            case 8:
                return 13;
            case 10:
                return 18;
            case 15:
                return 23;
            case 20:
                return 28;
            case 25:
                return 33;
            default:
                return 13;
        }

    }
}

/*
 * Runs a four-choice quiz on a watch. onCreate wires a QuizPlayer and a WearConnector, and each
 * data notification from the connector triggers loadQuizData, whose fetch callback fills the
 * question and answer views and binds the touch listeners. A tap goes through onAnswerSelected,
 * which checks the answered flag and starts timed highlight steps on a Handler. When those steps
 * end, the code updates the QuizRound, shows the rating, plays the question and fetches the next
 * one. correctIndex, answered, quizData, round and answerTracker are shared state that
 * showQuestion rebuilds for each question.
 */
package com.selnevik.quiz;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.wear.widget.BoxInsetLayout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.quiz.common.AnswerTracker;
import com.selnevik.quiz.common.ButtonTouchListener;
import com.selnevik.quiz.common.Callback;
import com.selnevik.quiz.common.DataSyncer;
import com.selnevik.quiz.common.QuizPlayer;
import com.selnevik.quiz.common.QuizRound;
import com.selnevik.quiz.common.ViewHelpers;
import com.selnevik.quiz.common.WearConnector;
import com.selnevik.quiz.model.QuizData;

import java.util.ArrayList;
import java.util.List;

public class WearMain extends Activity {

    /**
     * Last question delivered by QuizData.fetch; it is null until the first fetch callback, and
     * showQuestion closes the activity when it is null or has an empty question.
     */
    QuizData quizData;

    TextView questionView;
    TextView answer1View;
    TextView answer2View;
    TextView answer3View;
    TextView answer4View;
    TextView ratingView;
    ScrollView scrollView;

    AnswerTracker answerTracker;
    /**
     * Recreated in showQuestion for each question, so onCorrect, onWrong and the rating text refer
     * to the round built for the question on screen.
     */
    QuizRound round;

    /**
     * Delays in milliseconds: after a correct tap the next question comes 600 ms later; after a
     * wrong tap the correct answer lights up at 400 ms and the next question comes at 2500 ms.
     */
    int correctDelay = 600;
    int highlightDelay = 400;
    int nextDelay = 2500;

    List<Long> timestamps = new ArrayList<>();
    /**
     * One-based slot (1 to 4) of the view that holds the correct answer, set while showQuestion
     * fills the slots; 0 before the first question.
     */
    int correctIndex = 0;
    /**
     * Set by the first tap and cleared in resetRound, so further taps during the feedback delays
     * are ignored.
     */
    boolean answered = false;
    boolean feedbackShown = false;
    /**
     * Passed to each ButtonTouchListener together with pressedDrawable, while the drawables below
     * are applied directly by the selection and feedback code.
     */
    public int buttonColor = R.color.button;

    public int pressedDrawable = R.drawable.selected_gradient;
    public int selectedDrawable = R.drawable.selected_gradient;
    public int correctDrawable = R.drawable.correct_gradient;
    public int wrongDrawable = R.drawable.wrong_gradient;

    /**
     * Shared with the WearConnector built in onCreate and told which question to play in
     * playQuestion.
     */
    public QuizPlayer player;
    public WearConnector connector;
    DataSyncer dataSyncer;
    /**
     * Outer colour of the radial background; the inner colour comes from backgroundColor.
     */
    private int gradientEndColor = Color.argb(255, 152, 228, 255);


    /**
     * Binds and clears all views first, then sets the generated gradient on the root layout found
     * by id, using setBackgroundDrawable when ViewHelpers reports that setBackground is
     * unavailable.
     */
    private void applyBackground(BoxInsetLayout layout) {
        bindViews();
        View b = findViewById(R.id.watch_view_stub);
        if(ViewHelpers.supportsSetBackground()) {
            b.setBackground(createBackground());
        } else {
            b.setBackgroundDrawable(createBackground());
        }
    }

    /**
     * Shows the tapped view as correct with white text right away, and after correctDelay moves on
     * through onCorrectFinished.
     */
    private void flashCorrect(final TextView view) {

        Runnable f1 = new Runnable()
        { public void run() { view.setBackgroundResource(correctDrawable);
            view.setTextColor(Color.WHITE);
        } };
        Runnable f2 = new Runnable()
        { public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    onCorrectFinished();
                }
            });

        } };

        int dl = correctDelay;


        // The zero-delay highlight still runs only after the current message finishes, so it
        // replaces the selected drawable that onAnswerSelected set just before calling this
        // method.
        Handler h = new Handler();
        h.postDelayed(f1, 0);  // highlight here
        h.postDelayed(f2, dl);  // reset here


    }

    private void flashWrong(TextView view) {
        // Maps correctIndex 1 to 4 to its view, so 3 picks answer3View; any other value gives
        // null, and the highlight step then does nothing.
        final TextView correctView =
                correctIndex==1 ? answer1View :
                        correctIndex==2 ? answer2View :
                                correctIndex==3 ? answer3View :
                                        correctIndex ==4 ? answer4View :
                                                null;
        int dl0 = 0;
        int dl1 = highlightDelay;
        int dl2 = nextDelay;

        // All three delays count from the same moment rather than one after another: at 0 ms the
        // tapped view turns wrong, at 400 ms the correct view turns correct, and at 2500 ms
        // onWrongFinished moves on.
        Runnable f0 =
                new Runnable()
                { public void run() { view.setBackgroundResource(wrongDrawable); } };
        Runnable f1 =
                new Runnable()
                { public void run() { if(correctView!=null) { correctView.setBackgroundResource(correctDrawable);
                    correctView.setTextColor(Color.WHITE); } } };

        Runnable f2 = new Runnable()
        { public void run() {
            onWrongFinished();

        } };
        feedbackShown = true;


        Handler h = new Handler();
        h.postDelayed(f0, dl0);  // wrong
        h.postDelayed(f1, dl1);  // correct
        h.postDelayed(f2, dl2);  // next

    }

    /**
     * The callback casts its result to QuizData, so fetch must deliver that type. The views are
     * filled before the listeners are rebound, and rebinding also resets the answer backgrounds.
     */
    private void loadQuizData() {
        Callback cb = new Callback() {
            @Override
            public void onResult(Object result) {
                quizData = (QuizData) result;
                showQuestion();
                bindAnswerListeners();
            }
        };
        QuizData.fetch(cb);
    }

    /**
     * Looks up all views and empties their text and scroll position, so nothing stale shows before
     * the first question arrives.
     */
    private void bindViews() {
        questionView = (TextView) findViewById(R.id.txtQuestion);
        answer1View = (TextView) findViewById(R.id.txtAnswer1);
        answer2View = (TextView) findViewById(R.id.txtAnswer2);
        answer3View = (TextView) findViewById(R.id.txtAnswer3);
        answer4View = (TextView) findViewById(R.id.txtAnswer4);
        ratingView = (TextView) findViewById(R.id.txtRating);

        // clear
        questionView.setText("");
        answer1View.setText("");
        answer2View.setText("");
        answer3View.setText("");
        answer4View.setText("");
        ratingView.setText("");

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.scrollTo(0,0);
    }



    /**
     * Either closes the activity with a prompt when there is no usable question, or builds a new
     * QuizRound and AnswerTracker and fills the four slots in random order.
     */
    private void showQuestion() {
        // A missing quiz and an empty question both end in the same toast followed by finish().
        if(quizData==null) {
            Toast.makeText(this, "Please start the app on your device!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if(!ViewHelpers.isNotEmpty(quizData.question)) {
                Toast.makeText(this, "Please start the app on your device!", Toast.LENGTH_SHORT).show();
                finish();
            } else {

                round =
                        new QuizRound(quizData, this.player);

                questionView.setText(quizData.question);

                List<Integer> picked = new ArrayList<>();
                answerTracker = new AnswerTracker();


                // answers are shuffled; index 0 is the correct one
                int p = ViewHelpers.randomInt(0, 3);
                // p names the answer source: 0 is the correct answer and 1 to 3 are wrongAnswer1
                // to wrongAnswer3; picked holds the sources already placed.
                picked.add(p);
                if (p == 0) {
                    correctIndex = 1;
                    answerTracker.correctView =answer1View;
                    answer1View.setText(quizData.correctAnswer);
                } else if (p == 1) {
                    answer1View.setText(quizData.wrongAnswer1);
                    answerTracker.wrongView =answer1View;
                } else if (p == 2) {
                    answer1View.setText(quizData.wrongAnswer2);
                } else if (p == 3) {
                    answer1View.setText(quizData.wrongAnswer3);
                }
                // Each slot is registered as setAnswer(view, source, slot); only slot 1 also
                // records correctView or wrongView on the tracker.
                answerTracker.setAnswer(answer1View, p, 1);

                // Redraws until the source differs from every one already placed, so the four
                // slots get four different sources. For example, slot 1 draws 2 (wrongAnswer2),
                // slot 2 redraws past 2 and gets 0 (setting correctIndex to 2), slot 3 draws 3,
                // and slot 4 ends with 1.
                while (picked.contains(p)) {
                    p = ViewHelpers.randomInt(0, 3);
                }
                picked.add(p);
                if (p == 0) {
                    correctIndex = 2;
                    answer2View.setText(quizData.correctAnswer);
                } else if (p == 1) {
                    answer2View.setText(quizData.wrongAnswer1);
                } else if (p == 2) {
                    answer2View.setText(quizData.wrongAnswer2);
                } else if (p == 3) {
                    answer2View.setText(quizData.wrongAnswer3);
                }
                answerTracker.setAnswer(answer2View, p, 2);

                while (picked.contains(p)) {
                    p = ViewHelpers.randomInt(0, 3);
                }
                picked.add(p);
                if (p == 0) {
                    correctIndex = 3;
                    answer3View.setText(quizData.correctAnswer);
                } else if (p == 1) {
                    answer3View.setText(quizData.wrongAnswer1);
                } else if (p == 2) {
                    answer3View.setText(quizData.wrongAnswer2);
                } else if (p == 3) {
                    answer3View.setText(quizData.wrongAnswer3);
                }
                answerTracker.setAnswer(answer3View, p, 3);

                while (picked.contains(p)) {
                    p = ViewHelpers.randomInt(0, 3);
                }
                picked.add(p);
                if (p == 0) {
                    correctIndex = 4;
                    answer4View.setText(quizData.correctAnswer);
                } else if (p == 1) {
                    answer4View.setText(quizData.wrongAnswer1);
                } else if (p == 2) {
                    answer4View.setText(quizData.wrongAnswer2);
                } else if (p == 3) {
                    answer4View.setText(quizData.wrongAnswer3);;
                }
                answerTracker.setAnswer(answer4View, p, 4);


            }
        }
    }

    /**
     * The round records the hit before resetRound reads its rating text.
     */
    private void onCorrectFinished() {

        advanceRound();
        resetRound();
    }

    /**
     * Same order as the correct path, with onWrong recorded before the rating is shown.
     */
    private void onWrongFinished() {

        retryRound();
        resetRound();
    }

    /**
     * Runs when a feedback sequence ends. It shows the rating, plays the question still held in
     * quizData, fetches the next question and scrolls back to the top.
     */
    private void resetRound() {

        // Cleared here so the next question accepts a tap.
        answered = false;

        showRating();
        // playQuestion reads quizData.questionId, so it must run before the fetch callback
        // replaces quizData.
        playQuestion();
        loadQuizData();

        resetScroll();

    }

    private void playQuestion() {
        player.setQuestion(quizData.questionId);
        player.play();
    }

    private void advanceRound() {
        round.onCorrect();
    }

    private void retryRound() {
        round.onWrong();
    }

    private void showRating() {
        ratingView.setText(round.getRatingText());
    }

    private void resetScroll() {
        scrollView.scrollTo(0,0);
    }

    /**
     * For the radial gradient the first colour sits at the centre, so the dark colour is in the
     * middle and the light blue is on the outside.
     */
    private int[] gradientColors() {
        return new int[]{backgroundColor(),
                getGradientEndColor()};
    }

    private int backgroundColor() {
        return Color.argb(255, 0,22,30);

    }

    private int getGradientEndColor() {
        return gradientEndColor;
    }

    /**
     * Called after each fetch, so every answer view gets a fresh listener that reports its own
     * one-based slot. Setting button_gradient afterwards removes the selected, correct and wrong
     * drawables left from the previous question.
     */
    public void bindAnswerListeners() {
        answer1View.setOnTouchListener(new ButtonTouchListener(new Callback() {
            @Override
            public void onResult(Object result) {
                onAnswerSelected(1, answer1View);
            }}, buttonColor, pressedDrawable));
        answer2View.setOnTouchListener(new ButtonTouchListener(new Callback() {
            @Override
            public void onResult(Object result) {
                onAnswerSelected(2, answer2View);
            }}, buttonColor,pressedDrawable));
        answer3View.setOnTouchListener(new ButtonTouchListener(new Callback() {
            @Override
            public void onResult(Object result) {
                onAnswerSelected(3, answer3View);
            }}, buttonColor, pressedDrawable));
        answer4View.setOnTouchListener(new ButtonTouchListener(new Callback() {
            @Override
            public void onResult(Object result) {
                onAnswerSelected(4, answer4View);
            }}, buttonColor, pressedDrawable));

        answer1View.setBackgroundResource(R.drawable.button_gradient);
        answer2View.setBackgroundResource(R.drawable.button_gradient);
        answer3View.setBackgroundResource(R.drawable.button_gradient);
        answer4View.setBackgroundResource(R.drawable.button_gradient);
    }

    // only the first selection per question counts
    public void onAnswerSelected(int index, TextView view) {
        if (!answered) {
            answered = true;
            if (quizData != null) {
                // The selected drawable shows first, and the feedback posted by flashCorrect or
                // flashWrong replaces it once the current message finishes.
                view.setBackgroundResource(selectedDrawable);
                if (index == correctIndex) {
                    flashCorrect(view);
                } else {
                    flashWrong(view);
                }
                // The tracker learns the chosen slot after the feedback steps are posted but
                // before any of them runs.
                answerTracker.select(index);
            }
        }
    }


    /**
     * The centre sits at half the width and one and a half times the height, below the bottom
     * edge. The radius is 2.8 screen widths, so a 320-wide screen gives 896.
     */
    public GradientDrawable createBackground() {


        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BR_TL, gradientColors());
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientCenter(0.5f, 1.5f);
        gd.setGradientRadius(2.8f * ViewHelpers.getScreenWidth(this));

        return gd;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_main);


        // The player must exist before the connector, which receives it.
        player = new QuizPlayer(this);
        connector = new WearConnector(this, player);
        Callback dataLoaded = new Callback() {
            @Override
            public void onResult(Object result) {
                loadQuizData();
            }
        };
        // Each data notification from the connector starts a fresh fetch, which redraws the
        // question.
        connector.setOnDataListener(dataLoaded);


        final BoxInsetLayout b = (BoxInsetLayout) findViewById(R.id.watch_view_stub);
        applyBackground(b);

        dataSyncer = new DataSyncer(this);

    }


    @Override
    public void onStart() {
        super.onStart();
        // The data listener is registered in onCreate before this connect call, so the first
        // notification can already load a question.
        connector.connect();
    }

}

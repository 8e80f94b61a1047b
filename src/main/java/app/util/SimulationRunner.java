/*
 * Plays simulated quiz answers in offline mode to exercise rating and question selection.
 * runSimulation turns off the timer, seeds the user rating from the database, then repeatedly asks
 * a QuestionPreparer for the next question. answerQuestion decides correctness from a Strength
 * profile and the question's rating. Each answer is recorded through QuestionAttempt, whose
 * returned rating is written to AppSettings and read back into userRating. A SimulationStep
 * holding the ratings before and after is appended to answers, and when the loop ends the timer is
 * restored and onDone is invoked.
 */
package app.util;

import app.achievement.QuestionListView;
import app.quiz.CategoryStats;
import app.quiz.QuestionAttempt;
import app.quiz.QuizQuestion;
import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.MGame.QuestionPreparer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SimulationRunner {
    /**
     * Profiles chosen in answerQuestion; VeryStrong and Perfect always answer correctly.
     */
    public enum Strength {
        UltraWeak,
        Weak,
        Medium,
        Strong,
        VeryStrong,
        Perfect
    }

    /**
     * Holds one simulated answer's question and the user rating before and after it.
     */
    public final class SimulationStep {
        private double ratingBefore;
        private double rating;
        private QuestionAttempt.AttemptResult result = QuestionAttempt.AttemptResult.FAIL;
        private QuizQuestion question;

        public SimulationStep() {
        }

        public final void setRating(double value) {
            this.rating = value;
        }

        public final void setRatingBefore(double value) {
            this.ratingBefore = value;
        }

        public final void setQuestion(QuizQuestion questionVar) {
            this.question = questionVar;
        }
    }

    public SimulationRunner(GameLogic logic) {
        Intrinsics.checkNotNullParameter(logic, "logic");
        this.logic = logic;
        // Default rating until runSimulation replaces it with the database average.
        this.userRating = 1200.0d;
        this.answers = new ArrayList();
    }

    /**
     * Ignores questionRating; only the stored user rating decides which random draw is used, so
     * the outcome does not depend on how hard the question is.
     */
    public final boolean canAnswerUltraWeak(int questionRating) {
        double userRating = AppSettings.instance.getUserRating();
        boolean canAnswer = false;
        if (userRating > ((double) 1400)) {
            if (AppUtils.INSTANCE.randomInRange(1, 8) == 1) {
                canAnswer = true;
            }

        } else if (AppUtils.INSTANCE.randomInRange(1, 4) <= 2) {
            canAnswer = true;
        }


        return canAnswer;
    }

    /**
     * Questions rated under 850 always succeed; harder ones succeed only when the draw returns 1.
     */
    private final boolean canAnswerWeak(int questionRating) {
        if (questionRating < 850) {
            return true;
        }
        return AppUtils.INSTANCE.randomInRange(1, 4) == 1;
    }

    /**
     * Under 850 always succeeds. Above that, the draw window shifts upward with the question
     * rating while success still needs a value of 10 or less, so harder questions fail more often.
     * The windows range from 7..11 at 1200 and below to 10..13 above 1600.
     */
    private final boolean canAnswerMedium(int questionRating) {
        int randomInRange;
        if (questionRating < 850) {
            return true;
        }
        if (questionRating > 1600) {
            randomInRange = AppUtils.INSTANCE.randomInRange(10, 13);
        } else if (questionRating > 1400) {
            randomInRange = AppUtils.INSTANCE.randomInRange(9, 13);
        } else if (questionRating > 1200) {
            randomInRange = AppUtils.INSTANCE.randomInRange(8, 12);
        } else {
            randomInRange = AppUtils.INSTANCE.randomInRange(7, 11);
        }
        if (randomInRange <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Under 1000 always succeeds. Below 1800 the windows start at 0, and only a 0 fails, so
     * narrower windows fail more often. From 1800 the windows start at 5, only a 5 succeeds, and
     * widening them from 5..7 to 5..10 makes success rarer.
     */
    private final boolean canAnswerStrong(int questionRating) {
        int randomInRange;
        if (questionRating < 1000) {
            return true;
        }
        if (questionRating < 1400) {
            randomInRange = AppUtils.INSTANCE.randomInRange(0, 4);
        } else if (questionRating < 1600) {
            randomInRange = AppUtils.INSTANCE.randomInRange(0, 3);
        } else if (questionRating < 1800) {
            randomInRange = AppUtils.INSTANCE.randomInRange(0, 2);
        } else if (questionRating < 2000) {
            randomInRange = AppUtils.INSTANCE.randomInRange(5, 7);
        } else if (questionRating < 2200) {
            randomInRange = AppUtils.INSTANCE.randomInRange(5, 8);
        } else if (questionRating < 2400) {
            randomInRange = AppUtils.INSTANCE.randomInRange(5, 9);
        } else {
            randomInRange = AppUtils.INSTANCE.randomInRange(5, 10);
        }
        if (randomInRange == 0 || randomInRange > 5) {
            return false;
        }
        return true;
    }

    private final boolean canAnswerPerfect(int questionRating) {
        return true;
    }

    private final void answerQuestion(QuizQuestion question, Strength strength) {
        // A null question is only logged: no rating, count or status changes.
        if (question == null) {
            AppUtils.INSTANCE.logDebug("QUESTION IS NULL");
            return;
        }
        AppUtils.INSTANCE.logDebug("___________Question RATING " + question.getRating());
        // The attempt starts from the runner's own userRating field, which is re-read from
        // AppSettings after every answer.
        QuestionAttempt questionAttempt = new QuestionAttempt(question, this.userRating, this.logic.getDatabase(), this.logic.getSettings(), null);
        boolean answeredCorrectly = false;

        if (strength == Strength.UltraWeak) {
            answeredCorrectly = canAnswerUltraWeak(question.getRating());
        } else if (strength == Strength.Weak) {
            answeredCorrectly = canAnswerWeak(question.getRating());
        } else if (strength == Strength.Medium) {
            answeredCorrectly = canAnswerMedium(question.getRating());
        } else if (strength == Strength.Strong) {
            answeredCorrectly = canAnswerStrong(question.getRating());
        } else if (strength == Strength.VeryStrong) {
            answeredCorrectly = true;
        } else if (strength == Strength.Perfect) {
            answeredCorrectly = canAnswerPerfect(question.getRating());
        }

        // Both branches store the rating that QuestionAttempt returns and update the per-category
        // tally with the outcome.
        if (answeredCorrectly) {
            double newRating = questionAttempt.recordSuccess(this.logic);
            AppSettings appSettings = AppSettings.instance;
            appSettings.setUserRatingDouble(newRating);
            appSettings.updateListItem(question.getCategory(), CategoryStats.AnswerType.Correct);
        } else {
            double newRatingAfterFailure = questionAttempt.recordFailure(this.logic);
            AppSettings appSettings2 = AppSettings.instance;
            appSettings2.setUserRatingDouble(newRatingAfterFailure);
            appSettings2.updateListItem(question.getCategory(), CategoryStats.AnswerType.Wrong);
        }

        AppSettings instance = AppSettings.instance;
        instance.setQuestionCount(instance.getQuestionCount() + 1);
        // Re-read so that the next attempt and the next SimulationStep use the stored value.
        userRating = instance.getUserRating();

        AppDatabase db = this.logic.getDatabase();
        if (db != null) {
            // Marks the question "done" together with whether it was answered correctly.
            db.updateQuestionStatus("done", question.getCloudId(), answeredCorrectly);
        }

    }

    public final void runSimulation(int times, Strength strength, int debugMode, Function0 onDone) {
        Intrinsics.checkNotNullParameter(strength, "strength");
        // Outside offline mode it returns before changing any settings, and onDone is not called.
        if (!AppUtils.INSTANCE.isOfflineMode()) {
            return;
        }
        AppSettings.instance.setTimerEnabled(false);
        // Requires a database: getDatabase() is used here without a null check.
        double lastInserted = this.logic.getDatabase().averageUserRatingLast();
        this.userRating = lastInserted;
        this.answers = new ArrayList();
        List dropIndices = new ArrayList();
        AppDatabase database = this.logic.getDatabase();
        AppSettings app = AppSettings.instance;
        app.setHintCount(12);
        QuestionPreparer questionController = new QuestionPreparer(this.logic, database);
        questionController.setSpecFilter(QuestionPreparer.SpecFilter.NONE);
        // Holds the rating at the start of the current block of ten; refreshed whenever counter is
        // a multiple of 10.
        double userRatingAtEnd = this.userRating;
        for (int counter = 0; counter < times; counter++) {
            double userRatingBeforeIfFail = this.userRating;
            if (((counter + 0) % 10) == 0) {
                userRatingAtEnd = this.userRating;
            }
            if (((counter + 0) % 100) == 0) {
                AppUtils.INSTANCE.logDebug("ooo SIMUL i: " + counter);
            }
            QuizQuestion nextQuestion = questionController.nextQuestion();
            answerQuestion(nextQuestion, strength);
            SimulationStep step = new SimulationStep();
            step.setQuestion(nextQuestion);
            step.setRatingBefore(userRatingBeforeIfFail);
            step.setRating(this.userRating);
            this.answers.add(step);

            // At the end of each block of ten, note where the rating fell by more than 300
            if (((counter + 0) % 10) == 9) {

                // For example, a block that starts at 1500 and ends at 1150 adds the index of its
                // last answer, such as 19, to dropIndices.
                if (this.userRating + 300 < userRatingAtEnd) {
                    dropIndices.add(Integer.valueOf(counter));
                }
            }

            if (strength == Strength.Perfect) {
                if (this.userRating > 1000000) {
                    break;
                }
            }
            if (debugMode == 1) {
                // Runs every 500 answers, including the first, applying the scale and dumping the
                // database.
                if (((counter + 0) % 500) == 0) {
                    QuestionListView.linkOpener.applyScale(this.userRating);
                    AppUtils.INSTANCE.logDebug("eee SIMUL run debug: " + counter + " rating: " + this.userRating);
                    AppDatabase db = this.logic.getDatabase();
                    if (db != null) {
                        db.debugDump();
                    }
                }
                // Stops the run after a final dump once the preparer reports it is paused; this
                // check runs only in debug mode 1.
                if (questionController.isPaused()) {
                    AppUtils.INSTANCE.logDebug("eee SIMUL: ARE ALL QUESTIONS GONE THRU i: " + counter + ", userRating: " + this.userRating);
                    AppDatabase db = this.logic.getDatabase();
                    if (db != null) {
                        db.debugDump();
                    }
                    break;
                }
            }
        }

        // Restores the timer after every loop exit, including the early breaks.
        app.setTimerEnabled(true);

        if (onDone != null) {
            onDone.invoke();
        }
    }

    /**
     * Replaced with a new list at the start of each runSimulation, so the steps cover only the
     * latest run.
     */
    private List<SimulationStep> answers;

    private double userRating;
    private GameLogic logic;

}

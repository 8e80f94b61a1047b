/*
 * Records one answer to a quiz question: the verdict given, the result, the time taken and the
 * question itself. It can rebuild the answer from a database cursor row. fromCursor reads the
 * answer fields and the full question from fixed column positions. sameQuestionAs compares two
 * answers by the question's cloud id.
 */
package app.quiz;

import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class QuizAnswer {
    public static final Factory Companion = new Factory(null);
    private QuestionAttempt.AttemptResult result;
    private long timeTaken;
    private Submission.Verdict answerGiven;
    private QuizQuestion question;

    /**
     * A new answer counts as a correct success until the setters say otherwise.
     */
    public QuizAnswer() {
        super();
        result = QuestionAttempt.AttemptResult.SUCCESS;
        answerGiven = Submission.Verdict.Correct;
    }

    /**
     * Compares boxed cloud ids. Two answers without a question therefore count as the same, while
     * an answer with a question never matches one without.
     */
    public final boolean sameQuestionAs(QuizAnswer r) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "r");
        QuizQuestion q = this.question;
        Long l = null;
        Long d1 = q != null ? Long.valueOf(q.getCloudId()) : null;
        QuizQuestion q2 = r.question;
        if (q2 != null) {
            l = Long.valueOf(q2.getCloudId());
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(d1, l);
    }


    public final Submission.Verdict getAnswerGiven() {
        return this.answerGiven;
    }

    public final QuizQuestion getQuestion() {
        return this.question;
    }

    public final QuestionAttempt.AttemptResult getResult() {
        return this.result;
    }

    public final long getTimeTaken() {
        return this.timeTaken;
    }

    public final void setAnswerGiven(Submission.Verdict verdict) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(verdict, "<set-?>");
        this.answerGiven = verdict;
    }

    public final void setQuestion(QuizQuestion question) {
        this.question = question;
    }

    public final void setResult(QuestionAttempt.AttemptResult result) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "<set-?>");
        this.result = result;
    }

    public final void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }


    public static final class Factory {
        private Factory() {
        }

        /**
         * Expects columns 0 to 14 in the order read here. Enum.valueOf throws
         * IllegalArgumentException when the text in column 0 or 2 is not a constant name. The
         * category check throws if column 4 is null. The same column indexes must be kept in
         * whatever query produces the cursor.
         */
        public final QuizAnswer fromCursor(Cursor c) {
            QuizAnswer answer = new QuizAnswer();
            String via = c.getString(0); //answerGiven
            answer.setAnswerGiven(Submission.Verdict.valueOf(via));
            answer.setTimeTaken(c.getLong(1)); //timeTaken
            String res = c.getString(2); //result
            answer.setResult(QuestionAttempt.AttemptResult.valueOf(res));
            QuizQuestion q = new QuizQuestion();
            q.setCloudId(c.getLong(3)); //cloudId
            String c4 = c.getString(4); //category
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(c4, "c.getString(4)");
            q.setCategory(c4);
            q.setCorrectAnswer(c.getString(5)); //correctAnswer
            q.setWrongAnswer1(c.getString(6)); //wrongAnswer1
            q.setWrongAnswer2(c.getString(7)); //wrongAnswer2
            q.setWrongAnswer3(c.getString(8)); //wrongAnswer3
            q.setPercentCorrect(c.getInt(9)); //percentCorrect
            q.setQuestion(c.getString(10)); //question
            q.setWikiLink(c.getString(11)); //wikiLink
            q.setFlags(c.getString(12)); //flags
            // Column 13 holds the encryption type and column 14 the image title question.
            int encr = c.getInt(13);
            String imq = c.getString(14);
            q.setImageTitleQuestion(imq);
            q.setEncryptionType(encr);
            // applyEncryption is called only once every text field and the encryption type have
            // been set on the question.
            q.applyEncryption();
            answer.setQuestion(q);
            return answer;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

/*
 * Answer outcome tied to a cloud id, with a companion that converts between Verdict values and
 * one-character codes and parses "id:code" strings. The codes are C, 1, 2, 3 and O, and
 * parseVerdict, formatVerdict and parseSubmission all use the same mapping.
 */
package app.quiz;

import app.util.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Submission {

    public static final SubmissionFactory factory = new SubmissionFactory(null);
    /**
     * Null until a verdict is set; parseSubmission returns only submissions whose verdict is set.
     */
    private Verdict verdict;
    private long cloudId;

    public final void setCloudId(long j) {
        this.cloudId = j;
    }

    public final Verdict getVerdict() {
        return this.verdict;
    }

    public final void setVerdict(Verdict verdict) {
        this.verdict = verdict;
    }


    public enum Verdict {
        Correct, WA1, WA2, WA3, TimeOut
    }

    public static final class SubmissionFactory {


        private SubmissionFactory() {
        }

        /**
         * Matching is exact and case-sensitive, so "c" or "" returns null after logging.
         */
        public final Verdict parseVerdict(final String str) {
            Intrinsics.checkNotNullParameter(str, "str");
            switch (str) {
                case "C":
                    return Verdict.Correct;
                case "1":
                    return Verdict.WA1;
                case "2":
                    return Verdict.WA2;
                case "3":
                    return Verdict.WA3;
                case "O":
                    return Verdict.TimeOut;
                default:
                    AppUtils.INSTANCE.logDebug("zzz } else { null");
                    return null;
            }
        }

        /**
         * Each of the five constants has its own case, so parseVerdict(formatVerdict(v)) returns v
         * for every Verdict.
         */
        public final String formatVerdict(final Verdict verdict) {
            Intrinsics.checkNotNullParameter(verdict, "a");
            switch (verdict) {
                case Correct:
                    return "C";
                case WA1:
                    return "1";
                case WA2:
                    return "2";
                case WA3:
                    return "3";
                case TimeOut:
                    return "O";
                default:
                    return "0";
            }
        }
        /**
         * Splits at the first colon: for "42:C" the text "42" goes to parseLongOrZero as the cloud
         * id and "C" becomes Correct. "42:", ":C" and text without a colon return null. Everything
         * after the first colon must be a single code, so "42:C:x" also returns null.
         */
        public final Submission parseSubmission(final String str) {
            Intrinsics.checkNotNullParameter(str, "str");
            AppUtils.INSTANCE.logDebug("xxx getFromString " + str);
            if (!AppUtils.INSTANCE.isNonEmpty(str)) {
                AppUtils.INSTANCE.logDebug("xxx Help is not ok");
                return null;
            }
            final int indexOf = str.indexOf(":");
            if (indexOf == -1) {
                AppUtils.INSTANCE.logDebug("xxx indexOf == -1");
                return null;
            }
            final Submission submission = new Submission();
            final String substring = str.substring(0, indexOf);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            if (!AppUtils.INSTANCE.isNonEmpty(substring)) {
                AppUtils.INSTANCE.logDebug("xxx CLOUD ID IS NULL");
                return null;
            }
            // The cloud id is set before the answer is checked, but an invalid answer still
            // returns null rather than a partly filled submission.
            submission.setCloudId(AppUtils.INSTANCE.parseLongOrZero(substring));
            final int beginIndex = indexOf + 1;
            final String substring2 = str.substring(beginIndex);
            Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
            if (!AppUtils.INSTANCE.isNonEmpty(substring2)) {
                AppUtils.INSTANCE.logDebug("xxx !Help.isOK(answer");
                return null;
            }
            // Uses the same five codes as parseVerdict; any other answer falls through to the null
            // return below.
            switch (substring2) {
                case "C":
                    submission.setVerdict(Verdict.Correct);
                    return submission;
                case "1":
                    submission.setVerdict(Verdict.WA1);
                    return submission;
                case "O":
                    submission.setVerdict(Verdict.TimeOut);
                    return submission;
                case "2":
                    submission.setVerdict(Verdict.WA2);
                    return submission;
                case "3":
                    submission.setVerdict(Verdict.WA3);
                    return submission;
                default:
                    AppUtils.INSTANCE.logDebug("} else { null");
            }
            return null;
        }

        public SubmissionFactory(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

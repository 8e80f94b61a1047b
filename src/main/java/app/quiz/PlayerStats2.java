/*
 * Holds one player's quiz result: correct count, question count, elapsed time, rank among
 * participants, rating and identity. It turns these into fixed-width display strings.
 * Factory.fromJson builds an instance from a JSON record, and Factory.computePercent turns rank
 * and participant count into the clamped percentile behind the rank label. percentCorrect is
 * stored apart from the counts, so it only follows them after updatePercentCorrect runs or when it
 * is set directly.
 */
package app.quiz;

import app.util.AppUtils;
import com.selnevik.quiz.R;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

public final class PlayerStats2 {
    public static final Factory Companion = new Factory(null);
    private int countSuccess;
    private int percentCorrect;
    private long totalMillis;
    private int totalQuestions;
    private int rank;
    private int totalParticipants;
    private String userId;
    private String userName;
    private int userRating;


    private String weeklyChallengeDate;

    /**
     * The defaults give rank 1 of 1 participant, so a fresh object reports a percentile of 100
     * until real values are set.
     */
    public PlayerStats2() {
        super();
        userRating = 1200;
        rank = 1;
        weeklyChallengeDate = "2017-04-30";
        userName = "xxx";
        userId = "xxx";
        totalParticipants = 1;
    }


    public final void setWeeklyChallengeDate(String v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "<set-?>");
        weeklyChallengeDate = v;
    }

    /**
     * Rounds the share of correct answers to a whole percent. For example, 7 of 9 gives 77.8 and
     * stores 78. A question count of zero or less stores 0 instead of dividing by zero.
     */
    public final void updatePercentCorrect() {
        if (totalQuestions <= 0) {
            percentCorrect = 0;
        } else {
            double d = 100.0*(countSuccess*1.0/(totalQuestions*1.0));
            percentCorrect = MathKt.roundToInt(d);
        }
    }

    public final String getCorrectFraction() {
        // A leading space for counts below ten keeps the slash aligned. For example, 7 of 12 gives
        // " 7/12" and 11 of 12 gives "11/12".
        String ocs = countSuccess < 10 ? " " : "";
        return ocs + countSuccess + "/" + totalQuestions;
    }

    public final int getRankPercentile() {
        return PlayerStats2.Companion.computePercent(rank, totalParticipants);
    }

    public final String getRankLabel(android.content.Context ctx) {
        int perc = getRankPercentile();
        String s;
        // Only percentiles 1 to 50 get the localized label with the number appended; 25 gives the
        // resource text followed by " 25%". Above 50 the literal "Top xx%" is returned. A rank of
        // 0 or less, which computePercent maps to -1, gives an empty string.
        if (perc > 0 && perc <= 50) {
            s = ctx.getString(R.string.user_in_the_top);
            s +=" "+perc+"%";
        } else {
            s = perc <= 0 ? "" : "Top xx%";
        }
        return s;
    }

    public final String getPercentText() {
        String s;
        // Pads to four characters for values 0 to 100: 5 gives "  5%", 42 gives " 42%" and 100
        // gives "100%".
        if (percentCorrect>=100) {
            s = percentCorrect+"%";
        } else if (percentCorrect>=10) {
            s = " "+percentCorrect+"%";
        } else {
            s = "  "+percentCorrect+"%";
        }
        return s;
    }

    public final int getCountSuccess() {
        return countSuccess;
    }

    public final int getPercentCorrect() {
        return percentCorrect;
    }

    public final long getTotalMillis() {
        return totalMillis;
    }

    public final int getTotalQuestions() {
        return totalQuestions;
    }

    public final String getRankText() {
        if (rank <= 0) {
            return "";
        } else {
            // Produces text such as "3./120".
            String ey = String.valueOf(rank)+"./";
            return ey+totalParticipants;
        }
    }

    /**
     * For ranks below 1000, right-aligns the rank and its trailing dot in five characters. For
     * example, 7 gives "   7." and 42 gives "  42.". Rank 0 gives four spaces.
     */
    public final String getRankPadded() {
        String ds;
        if (rank == 0) {
            ds = "    ";
        } else if (rank < 10) {
            ds = "   "+rank+".";
        } else if (rank < 100) {
            ds = "  "+rank+".";
        } else if (rank < 1000) {
            ds = " "+rank+".";
        } else {
            ds = rank+".";
        }
        return ds;
    }

    public final String getTimeText() {
        // whole seconds, counted so that the remaining tenths round to at most .9
        int seconds = (int) ((totalMillis + 50) / 1000);
        // The +50 above keeps delta between -50 and 949. That makes delta+50 below never negative,
        // so r100 is always a whole hundred from 0 to 900, a single tenths digit.
        long delta = totalMillis - TimeUnit.SECONDS.toMillis(seconds);
        AppUtils.INSTANCE.logDebug("milliseconds "+delta );
        //round 100
        long r100 = ((delta + 50)/100)*100;
        AppUtils.INSTANCE.logDebug("milliseconds rounded: "+r100 );
        String ms = String.valueOf(r100);
        if (r100<10) {
            ms = "00" + ms;
        } else if (r100<100) {
            ms = "0"+ms;
        }
        // Non-English locales get a comma, as in "  12,3s". Because r100 is always a multiple of
        // 100, the zero padding above only turns 0 into "000", and the first character kept below
        // is the tenths digit.
        String sep = AppUtils.INSTANCE.isEnglishLocale() ? "." : ",";
        ms = ms.length()>0 ? ms.substring(0,1) : "0";
        ms = sep + ms;   //.4
        String ms2;
        if (seconds < 10) {
            ms2 = "   "+seconds+ms+"s";
        } else if (seconds < 100) {
            ms2 = "  "+seconds+ms+"s";
        } else if (seconds < 1000) {
            ms2 = " "+seconds+ms+"s";
        } else {
            // From 1000 seconds on, the time no longer fits the width, and an infinity sign is
            // shown instead.
            ms2 = "   ∞   ";
        }
        return ms2;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final int getUserRating() {
        return userRating;
    }

    public final String getWeeklyChallengeDate() {
        return weeklyChallengeDate;
    }


    /**
     * Returns false when the stored name or id is null. Otherwise both must equal the given
     * values, compared null-safely.
     */
    public final boolean matchesUser(String sp, String userId2) {
        if (userName == null) {
            return false;
        } else if (userId == null) {
            return false;
        } else {
            return kotlin.jvm.internal.Intrinsics.areEqual(userName,sp) &&
                kotlin.jvm.internal.Intrinsics.areEqual(userId,userId2);
        }
    }

    public final void setCountSuccess(int countSuccess) {
        this.countSuccess = countSuccess;
    }

    public final void setPercentCorrect(int percentCorrect) {
        this.percentCorrect = percentCorrect;
    }

    public final void setTotalMillis(long totalMillis) {
        this.totalMillis = totalMillis;
    }

    public final void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setTotalParticipants(int totalParticipants) {
        this.totalParticipants = totalParticipants;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Reads the required keys in order and stops at the first one that is missing or of the
         * wrong type. The exception is only printed, so the returned object keeps the values read
         * so far and the constructor defaults for the rest. rank and weeklyChallengeDate are
         * optional.
         */
        public final PlayerStats2 fromJson(JSONObject json) {

            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");
            PlayerStats2 s = new PlayerStats2();
            try {
                s.setTotalMillis(json.getLong("rTotalMillis"));
                s.setCountSuccess(json.getInt("rCountSuccess"));
                s.setPercentCorrect(json.getInt("rPercentCorrect"));
                s.setTotalQuestions(json.getInt("rTotalQuestions"));
                s.setUserRating(json.getInt("userRating"));
                s.setUserName(json.getString("userName"));
                s.setUserId(json.getString("user_id"));
                if (json.has("rank")) {
                    s.setRank(json.getInt("rank"));
                }
                if (json.has("weeklyChallengeDate")) {
                    String cd = json.getString("weeklyChallengeDate");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cd, "json.getString(\"weeklyChallengeDate\")");
                    s.setWeeklyChallengeDate(cd);
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        /**
         * Returns -1 for a rank of 0 or less. Otherwise it rounds 100·rank/participants and clamps
         * the result to 1..100. For example, rank 10 of 40 gives 25. Rank 1 of 1000 gives 0.1,
         * which rounds to 0 and is raised to 1. Participants 0 gives an infinite ratio that ends
         * at 100.
         */
        public final int computePercent(int rank, int participants) {
            if (rank <= 0) {
                return -1;
            }
            int digits = 100;
            int percent = MathKt.roundToInt(digits*(rank*1.0/participants));
            if (percent <= 0) {
                percent = 1;
            } else if (percent > 100) {
                percent = 100;
            }
            return percent;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

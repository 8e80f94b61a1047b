/*
 * Models one quiz question: its text, a correct answer, three wrong answers, optional alternate
 * texts, stats, and an image-attribution string. The nested factory builds instances either from a
 * database Cursor row or from a server JSON object. The Cursor path clamps values, then runs
 * applyEncryption, trimFields and sometimes normalizeTypography, in that order, so trimming and
 * replacement see decoded text. The other methods derive display text from the fields: media URLs,
 * a wiki or search link, and author and licence text parsed from imageAttribution. The global
 * AppSettings.instance is read throughout, and its isLoaded flag decides whether decoding,
 * alternate-text loading and typography normalization happen.
 */
package app.quiz;

import app.util.AesCipher;
import app.util.AppUtils;
import app.util.QuizServerClient;
import app.util.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.database.Cursor;

import java.util.List;

import org.json.JSONObject;

public final class QuizQuestion {

    /**
     * Shared factory instance; getWikiOrSearchUrl also calls it to pick language-specific base
     * URLs.
     */
    public static final QuestionFactory factory = new QuestionFactory();

    /**
     * The private constructor means the static factory field is the only instance.
     */
    public static final class QuestionFactory {
        private QuestionFactory() {
        }

        /**
         * Every column read with getColumnIndexOrThrow must exist in the cursor, or that call
         * throws IllegalArgumentException. Only wasSeen, the q_alt1 group and imgattribution are
         * probed first and may be absent.
         */
        public final QuizQuestion fromCursor(Cursor c) {
            QuizQuestion q = new QuizQuestion();
            // The row's _id column goes into createdAt, and the server id comes from cloud_id.
            // fromJson instead puts its _id into cloudId.
            q.setCreatedAt(c.getLong(c.getColumnIndexOrThrow("_id")));
            q.setQuestion(c.getString(c.getColumnIndexOrThrow("Question")));
            q.setCorrectAnswer(c.getString(c.getColumnIndexOrThrow("CorrectAnswer")));
            q.setCategory(c.getString(c.getColumnIndexOrThrow("Category")));
            q.setWrongAnswer1(c.getString(c.getColumnIndexOrThrow("WA1")));
            q.setWrongAnswer2(c.getString(c.getColumnIndexOrThrow("WA2")));
            q.setWrongAnswer3(c.getString(c.getColumnIndexOrThrow("WA3")));
            q.setCloudId(c.getLong(c.getColumnIndexOrThrow("cloud_id")));
            q.setPercentCorrect(c.getInt(c.getColumnIndexOrThrow("percent")));
            // A negative stored percentage falls back to 50, the same value as the field default.
            if (q.getPercentCorrect() < 0) {
                q.setPercentCorrect(50);
            }
            // The null check keeps the field default of 1 when the column is SQL NULL. The floor
            // below then lifts it anyway.
            if (c.getType(c.getColumnIndexOrThrow("timesUpdated")) != Cursor.FIELD_TYPE_NULL) {
                q.setTimesUpdated(c.getLong(c.getColumnIndexOrThrow("timesUpdated")));
            }
            // Any count under 10 is raised to 10. For example, NULL keeps the default 1 and
            // becomes 10, 0 becomes 10, and 25 stays 25.
            if (q.getTimesUpdated() < 10) {
                q.setTimesUpdated(10L);
            }
            q.setParentLangId(c.getLong(c.getColumnIndexOrThrow("parent_lang_id")));
            q.setRating(c.getInt(c.getColumnIndexOrThrow("rating")));
            q.setLocalStatus(c.getString(c.getColumnIndexOrThrow("localStatus")));
            q.setDateGt(c.getString(c.getColumnIndexOrThrow("dateGT")));
            q.setLanguage(c.getString(c.getColumnIndexOrThrow("Language")));
            String region = c.getString(c.getColumnIndexOrThrow("region"));
            // A null region becomes an empty string, so later string calls on region do not meet
            // null.
            q.setRegion(region != null ? region : "");

            q.setWikiLink(c.getString(c.getColumnIndexOrThrow("wikiLink")));
            q.setSearchText(c.getString(c.getColumnIndexOrThrow("searchText")));
            q.setWeeklyChallengeDate(c.getString(c.getColumnIndexOrThrow("weeklyChallengeDate")));
            q.setCheckState(c.getInt(c.getColumnIndexOrThrow("checked")));

            // getColumnIndex returns -1 for a missing column; in that case wasSeen keeps its
            // default 0.
            if (c.getColumnIndex("wasSeen") != -1) {
                q.setWasSeen(c.getInt(c.getColumnIndexOrThrow("wasSeen")));
            }

            // nullToEmpty keeps flags non-null, so the exact-match flag checks compare against an
            // empty string instead of null.
            q.setFlags(AppUtils.INSTANCE.nullToEmpty(c.getString(c.getColumnIndexOrThrow("flags"))));

            q.setEncryptionType(c.getInt(c.getColumnIndexOrThrow("isEncrypted")));

            // Alternate texts load only when AppSettings is loaded and q_alt1 exists. The other
            // four alt columns are then required, because they are read with
            // getColumnIndexOrThrow.
            if (AppSettings.instance.isLoaded() && c.getColumnIndex("q_alt1") >= 0) {
                q.setAltQuestion(c.getString(c.getColumnIndexOrThrow("q_alt1")));
                q.setAltAnswer(c.getString(c.getColumnIndexOrThrow("a_alt1")));
                q.setAltWrongAnswer1(c.getString(c.getColumnIndexOrThrow("WA1_alt1")));
                q.setAltWrongAnswer2(c.getString(c.getColumnIndexOrThrow("WA2_alt1")));
                q.setAltWrongAnswer3(c.getString(c.getColumnIndexOrThrow("WA3_alt1")));
            }

            q.setImageTitleQuestion(c.getString(c.getColumnIndexOrThrow("imgTitleQ")));
            // The attribute column is stored as attemptCount.
            q.setAttemptCount(c.getInt(c.getColumnIndexOrThrow("attribute")));

            // A missing column leaves imageAttribution at its empty default, and a null value is
            // mapped to empty too.
            if (c.getColumnIndex("imgattribution") >= 0) {
                String attribution = c.getString(c.getColumnIndexOrThrow("imgattribution"));
                q.setImageAttribution(attribution != null ? attribution : "");
            }

            // Diagnostic logging for two specific cloud ids; it does not change the returned
            // object.
            if (q.getCloudId() == 46082 || q.getCloudId() == 37655) {
                AppUtils.INSTANCE.logDebug("nnn q.isEncrypted " + q.getEncryptionType());
                AppUtils.INSTANCE.logDebug("nnn question " + q.getQuestion());
                AppUtils.INSTANCE.logDebug("nnn cloudID " + q.getCloudId());
                AppUtils.INSTANCE.logDebug("nnn Consts.isSuperUser " + AppSettings.instance.isLoaded());
            }

            // Decoding must come before trimming, because trimFields works on plain text. If the
            // order were swapped, the encoded strings would be trimmed instead.
            q.applyEncryption();
            q.trimFields();

            // Typography is rewritten only for the two German-speaking regions checked here, and
            // only when AppSettings is not loaded.
            if ((AppSettings.instance.isGermanSwiss() || AppSettings.instance.isGermanLiechtenstein()) && !AppSettings.instance.isLoaded()) {
                q.normalizeTypography();
            }

            return q;
        }

        /**
         * Required keys are read with getLong, getString or getInt, which throw JSONException when
         * a key is missing. The catch below then returns a partly filled object: fields after the
         * failing key keep their defaults, and trimFields is skipped. encryptionType is never set
         * on this path, so it stays 0 and no decoding happens. Unlike fromCursor, there is no
         * percent clamp and no timesUpdated floor.
         */
        public final QuizQuestion fromJson(JSONObject json) {
            QuizQuestion q = new QuizQuestion();
            try {
                q.setCloudId(json.getLong("_id"));
                q.setCategory(json.getString("Category"));
                q.setQuestion(json.getString("Question"));
                q.setCorrectAnswer(json.getString("CorrectAnswer"));
                q.setWrongAnswer1(json.getString("WA1"));
                q.setWrongAnswer2(json.getString("WA2"));
                q.setWrongAnswer3(json.getString("WA3"));
                q.setRating(json.getInt("rating"));
                q.setLanguage(json.getString("Language"));
                q.setRegion(json.getString("region"));
                q.setFlags(json.getString("flags"));
                q.setTimesUpdated(json.getLong("timesUpdated"));
                q.setWikiLink(json.getString("wikiLink"));
                // JSON uses different key names than the Cursor columns: searchTerm, parentLangID
                // and percentCorrect.
                q.setSearchText(json.getString("searchTerm"));
                q.setParentLangId(json.getLong("parentLangID"));
                q.setPercentCorrect(json.getInt("percentCorrect"));

                if (json.has("weeklyChallengeDate")) {
                    q.setWeeklyChallengeDate(json.getString("weeklyChallengeDate"));
                }
                if (json.has("dateGT")) {
                    q.setDateGt(json.getString("dateGT"));
                }
                if (json.has("checked")) {
                    q.setCheckState(json.getInt("checked"));
                }
                // Only the presence of the key is logged as missing. The field keeps its empty
                // default when the key is absent.
                if (json.has("imgattribution")) {
                    String attribution = json.getString("imgattribution");
                    q.setImageAttribution(attribution != null ? attribution : "");
                    // Debug logging for one cloud id; it does not affect the result.
                    if (q.getCloudId() == 63035) {
                        AppUtils.INSTANCE.logDebug("hhh has JSON: imgattr: " + q.getImageAttribution());
                    }
                } else {
                    AppUtils.INSTANCE.logDebug("hhh ERROR HAS NO IMG ATTR");
                }

                // Same rule as the Cursor path, but the JSON alt keys use lowercase wa1_alt1 to
                // wa3_alt1. Once q_alt1 is present, all five alt keys are required.
                if (AppSettings.instance.isLoaded() && json.has("q_alt1")) {
                    q.setAltQuestion(json.getString("q_alt1"));
                    q.setAltAnswer(json.getString("a_alt1"));
                    q.setAltWrongAnswer1(json.getString("wa1_alt1"));
                    q.setAltWrongAnswer2(json.getString("wa2_alt1"));
                    q.setAltWrongAnswer3(json.getString("wa3_alt1"));
                }

                if (json.has("imgTitleQ")) {
                    q.setImageTitleQuestion(json.getString("imgTitleQ"));
                }

                if (json.has("attribute")) {
                    q.setAttemptCount(json.getInt("attribute"));
                }

                // Only the exact flag value "pro" sets priority to 1. Every other value leaves
                // priority at 0.
                if (q.getFlags() != null && Intrinsics.areEqual(q.getFlags(), "pro")) {
                    q.setPriority(1);
                }

                // Trims only the question and the four answers; the alt fields and the other
                // strings are left as received.
                q.trimFields();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return q;
        }

        /**
         * Maps a three-letter language code to a country-specific search base URL. The checks run
         * top to bottom, and unknown codes or null fall back to the generic one.
         */
        public final String getGoogleSearchUrl(String language) {
            if (Intrinsics.areEqual(language, "eng")) {
                return "https://www.google.com/search?q=";
            }
            if (Intrinsics.areEqual(language, "ger")) {
                return "https://www.google.de/search?q=";
            }
            if (Intrinsics.areEqual(language, "spa")) {
                return "https://www.google.es/search?q=";
            }
            // This branch also matches when the app-wide language is "fre", whatever the argument.
            // For example, "ita" with app language "fre" returns the French base, because this
            // test runs before the Italian one.
            if (Intrinsics.areEqual(language, "fra") || Intrinsics.areEqual(AppSettings.instance.getLanguage(), "fre")) {
                return "https://www.google.fr/search?q=";
            }
            if (Intrinsics.areEqual(language, "ita")) {
                return "https://www.google.it/search?q=";
            }
            if (Intrinsics.areEqual(language, "rus")) {
                return "https://www.google.ru/search?q=";
            }
            return "https://www.google.com/search?q=";
        }

        /**
         * Same mapping as getGoogleSearchUrl, plus Portuguese. The French branch has the same
         * app-wide check, and unmatched codes return the English base.
         */
        public final String getWikipediaUrl(String language) {
            if (Intrinsics.areEqual(language, "eng")) {
                return "https://en.wikipedia.org/wiki/";
            }
            if (Intrinsics.areEqual(language, "ger")) {
                return "https://de.wikipedia.org/wiki/";
            }
            if (Intrinsics.areEqual(language, "spa")) {
                return "https://es.wikipedia.org/wiki/";
            }
            if (Intrinsics.areEqual(language, "fra") || Intrinsics.areEqual(AppSettings.instance.getLanguage(), "fre")) {
                return "https://fr.wikipedia.org/wiki/";
            }
            if (Intrinsics.areEqual(language, "ita")) {
                return "https://it.wikipedia.org/wiki/";
            }
            if (Intrinsics.areEqual(language, "rus")) {
                return "https://ru.wikipedia.org/wiki/";
            }
            if (Intrinsics.areEqual(language, "por")) {
                return "https://pt.wikipedia.org/wiki/";
            }
            return "https://en.wikipedia.org/wiki/";
        }
    }

    /**
     * Selects how applyEncryption decodes the text. 1 and 4 use ECB, 3 and 5 use CBC. Types 1 and
     * 3 decode the question, the correct answer and wikiLink; 4 and 5 also decode the three wrong
     * answers. Any other value leaves the text unchanged.
     */
    private int encryptionType;

    /**
     * Set from the Cursor _id column; it has no getter.
     */
    private long createdAt;
    private String question = "";
    private String correctAnswer = "";

    private String altQuestion = "";
    private String altAnswer = "";

    private String wrongAnswer1 = "";
    private String wrongAnswer2 = "";
    private String wrongAnswer3 = "";
    private String altWrongAnswer1 = "";
    private String altWrongAnswer2 = "";
    private String altWrongAnswer3 = "";

    private String flags = "";
    private int attemptCount;
    private long cloudId;
    private long parentLangId;
    /**
     * Neutral 50 is used until a stored percentage is read. fromCursor also falls back to it for
     * negative values.
     */
    private int percentCorrect = 50;
    private int wasSeen;
    /**
     * Rating default used when no source value is read.
     */
    private int rating = 1200;
    private String localStatus = "new";
    private String language = "eng";
    private String region = "";
    private String dateGt = "";
    private String wikiLink = "";
    private String searchText = "";
    private String extraText = "";
    private String weeklyChallengeDate = "";
    private int checkState;
    private long priority;
    /**
     * Default 1, but fromCursor always raises timesUpdated to at least 10.
     */
    private long timesUpdated = 1;
    private int sortOrder = -10;

    private String imageTitleQuestion = "";
    private String imageAttribution = "";
    private String category = "";
    private boolean skipped;
    private boolean loaded;
    private boolean playable;
    private boolean pending;
    private boolean local;

    private boolean hidden;
    private boolean marked;

    /**
     * True only for exactly 1; any other value, such as 2, reads as not seen.
     */
    public final boolean isWasSeen() {
        return this.wasSeen == 1;
    }

    public final void setWasSeen(int i) {
        this.wasSeen = i;
    }

    public final long getPriority() {
        return this.priority;
    }

    public final void setPriority(long j) {
        this.priority = j;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final void setSortOrder(int i) {
        this.sortOrder = i;
    }

    public final long getTimesUpdated() {
        return this.timesUpdated;
    }

    public final void setTimesUpdated(long j) {
        this.timesUpdated = j;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setHidden(boolean z) {
        this.hidden = z;
    }

    public final boolean isMarkedFlag() {
        return this.marked;
    }

    public final void setMarked(boolean z) {
        this.marked = z;
    }

    public final int getCheckState() {
        return this.checkState;
    }

    public final void setCheckState(int i) {
        this.checkState = i;
    }

    public final String getWeeklyChallengeDate() {
        return this.weeklyChallengeDate;
    }

    public final void setWeeklyChallengeDate(String str) {
        this.weeklyChallengeDate = str;
    }

    public final String getDateGt() {
        return this.dateGt;
    }

    public final void setDateGt(String str) {
        this.dateGt = str;
    }

    public final String getWikiLink() {
        return this.wikiLink;
    }

    public final void setWikiLink(String str) {
        this.wikiLink = str;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setRegion(String str) {
        this.region = str;
    }

    public final int getPercentCorrect() {
        return this.percentCorrect;
    }

    public final void setPercentCorrect(int i) {
        this.percentCorrect = i;
    }

    /**
     * Negative values print as "0%". For example, 73 gives "73%" and -5 gives "0%".
     */
    public final String getPercentCorrectText() {
        int percent = this.percentCorrect;
        if (percent < 0) {
            return "0%";
        }
        return percent + "%";
    }

    public final int getRating() {
        return this.rating;
    }

    public final void setRating(int i) {
        this.rating = i;
    }

    public final String getLocalStatus() {
        return this.localStatus;
    }

    public final void setLocalStatus(String str) {
        this.localStatus = str;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final void setPending(boolean z) {
        this.pending = z;
    }

    public final boolean isLocal() {
        return this.local;
    }

    public final void setLocal(boolean z) {
        this.local = z;
    }

    public final void setCreatedAt(long j) {
        this.createdAt = j;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final void setQuestion(String str) {
        this.question = str;
    }

    public final String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public final void setCorrectAnswer(String str) {
        this.correctAnswer = str;
    }

    public final String getWrongAnswer1() {
        return this.wrongAnswer1;
    }

    public final void setWrongAnswer1(String str) {
        this.wrongAnswer1 = str;
    }

    public final String getWrongAnswer2() {
        return this.wrongAnswer2;
    }

    public final void setWrongAnswer2(String str) {
        this.wrongAnswer2 = str;
    }

    public final String getWrongAnswer3() {
        return this.wrongAnswer3;
    }

    public final void setWrongAnswer3(String str) {
        this.wrongAnswer3 = str;
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void setLoaded(boolean z) {
        this.loaded = z;
    }

    public final boolean isPlayable() {
        return this.playable;
    }

    public final void setPlayable(boolean z) {
        this.playable = z;
    }

    public final boolean isSkipped() {
        return this.skipped;
    }

    public final void setSkipped(boolean z) {
        this.skipped = z;
    }

    public final int getEncryptionType() {
        return this.encryptionType;
    }

    public final void setEncryptionType(int i) {
        this.encryptionType = i;
    }

    public final String getImageTitleQuestion() {
        return this.imageTitleQuestion;
    }

    public final void setImageTitleQuestion(String str) {
        this.imageTitleQuestion = str;
    }

    /**
     * For image questions, the text field holds a path relative to the media host. It is appended
     * unchanged and passed through QuizServerClient.served. The four answer URL methods below
     * follow the same pattern.
     */
    public final String getQuestionImageUrl() {
        return QuizServerClient.Companion.served("https://media-store.example/" + this.question);
    }

    public final String getCorrectAnswerImageUrl() {
        return QuizServerClient.Companion.served("https://media-store.example/" + this.correctAnswer);
    }

    public final String getWrongAnswer1ImageUrl() {
        return QuizServerClient.Companion.served("https://media-store.example/" + this.wrongAnswer1);
    }

    public final String getWrongAnswer2ImageUrl() {
        return QuizServerClient.Companion.served("https://media-store.example/" + this.wrongAnswer2);
    }

    public final String getWrongAnswer3ImageUrl() {
        return QuizServerClient.Companion.served("https://media-store.example/" + this.wrongAnswer3);
    }

    public final String getAltAnswer() {
        return this.altAnswer;
    }

    public final void setAltAnswer(String str) {
        this.altAnswer = str;
    }

    public final String getAltQuestion() {
        return this.altQuestion;
    }

    public final void setAltQuestion(String str) {
        this.altQuestion = str;
    }

    public final String getAltWrongAnswer1() {
        return this.altWrongAnswer1;
    }

    public final void setAltWrongAnswer1(String str) {
        this.altWrongAnswer1 = str;
    }

    public final String getAltWrongAnswer2() {
        return this.altWrongAnswer2;
    }

    public final void setAltWrongAnswer2(String str) {
        this.altWrongAnswer2 = str;
    }

    public final String getAltWrongAnswer3() {
        return this.altWrongAnswer3;
    }

    public final void setAltWrongAnswer3(String str) {
        this.altWrongAnswer3 = str;
    }

    public final String getFlags() {
        return this.flags;
    }

    public final void setFlags(String str) {
        this.flags = str;
    }

    /** The question and its four answers are all filled in (the editors' check before uploading). */
    public final boolean isComplete() {
        // A null or empty field fails the check. Whitespace-only text passes, because nothing is
        // trimmed here.
        for (String text : new String[]{question, correctAnswer, wrongAnswer1, wrongAnswer2, wrongAnswer3}) {
            if (text == null || text.isEmpty()) return false;
        }
        return true;
    }

    /** The question holds a no-break space (U+00A0 or U+202F). */
    public final boolean hasNonBreakingSpace() {
        return question.contains("\u00A0") || question.contains("\u202F");
    }

    /** Two of the four answers are the same. */
    public final boolean hasDuplicateAnswers() {
        // The set keeps only distinct values, so any exact, case-sensitive match between two
        // answers leaves fewer than 4 entries. For example, "Paris", "paris", "Rome", "Oslo"
        // counts as distinct. Two null answers also collapse into one entry.
        return new java.util.HashSet<>(java.util.Arrays.asList(correctAnswer, wrongAnswer1, wrongAnswer2, wrongAnswer3)).size() < 4;
    }

    public final boolean isImageQuestion() {
        // Exact match on the whole flags string, so a value with extra text, such as "img pro",
        // does not count.
        return Intrinsics.areEqual(this.flags, "img") || Intrinsics.areEqual(this.flags, "weeklyimg");
    }

    public final boolean isImageRevision() {
        return Intrinsics.areEqual(this.flags, "imgrev") || Intrinsics.areEqual(this.flags, "weeklyimgrev");
    }

    public final boolean hasImage() {
        return isImageQuestion() || isImageRevision();
    }

    public final boolean hasImageQuestion() {
        // The title text must also be non-empty and must not be the literal word "null" in any
        // letter case. For example, "NULL" is rejected.
        return isImageQuestion() && AppUtils.INSTANCE.isNonEmpty(this.imageTitleQuestion) && !StringsKt.equals(this.imageTitleQuestion, "null", true);
    }

    public final int getAttemptCount() {
        return this.attemptCount;
    }

    public final void setAttemptCount(int i) {
        this.attemptCount = i;
    }

    public final long getCloudId() {
        return this.cloudId;
    }

    public final void setCloudId(long j) {
        this.cloudId = j;
    }

    public final long getParentLangId() {
        return this.parentLangId;
    }

    public final void setParentLangId(long j) {
        this.parentLangId = j;
    }

    public final String getSearchText() {
        return this.searchText;
    }

    public final void setSearchText(String str) {
        this.searchText = str;
    }

    public final String getExtraText() {
        return this.extraText;
    }

    public final void setExtraText(String str) {
        this.extraText = str;
    }

    /**
     * Priority order: an explicit wikiLink starting with "http" (case-sensitive), then searchText,
     * then the correct answer. English and German apps send searchText to Wikipedia, and other
     * languages to Google search. Values are appended as they are, without URL encoding.
     */
    public final String getWikiOrSearchUrl() {
        String link = this.wikiLink;
        if (AppUtils.INSTANCE.isNonEmpty(link)) {
            if (StringsKt.startsWith(link, "http", false)) {
                return link;
            }
        }

        if (AppUtils.INSTANCE.isNonEmpty(this.searchText)) {
            return AppSettings.instance.isEnglish() || AppSettings.instance.isGerman() ? factory.getWikipediaUrl(AppSettings.instance.getLanguage()) + this.searchText
                    : factory.getGoogleSearchUrl(AppSettings.instance.getLanguage()) + this.searchText;
        } else {
            // Answers shorter than 3 characters, or numeric ones, use an English Wikipedia
            // full-text search instead of an article path. For example, "42" gives a search URL,
            // and "Berlin" gives an article URL.
            return this.correctAnswer.length() < 3 || AppUtils.INSTANCE.isNumeric(this.correctAnswer)
                    ? "https://en.wikipedia.org/w/index.php?title=Special:Search&ns0=1&fulltext=Search&search=" + this.correctAnswer
                    : factory.getWikipediaUrl(AppSettings.instance.getLanguage()) + this.correctAnswer;
        }
    }

    /**
     * The second "§" field, trimmed, is the licence code. For example, "Author§CC BY 4.0" yields
     * "Creative Commons: Attribution 4.0 Unported (CC BY 4.0)". With fewer than two fields, or a
     * blank licence, the result is "".
     */
    public final String formatImageCredit(String imgAttr) {
        List<String> dbAttribution = StringsKt.split(imgAttr, new String[]{"§"}, false, 0);
        if (dbAttribution.size() >= 2) {
            String license = StringsKt.trim((CharSequence) dbAttribution.get(1)).toString();
            if (AppUtils.INSTANCE.isNonEmpty(license)) {
                String strLicenseName = getLicenseName(license);
                if (isCcBy(license)) {
                    return "Creative Commons: " + strLicenseName;
                }
                return strLicenseName;
            }
        }
        return "";
    }

    public final String getImageAttribution() {
        return this.imageAttribution;
    }

    public final String getImageCredit() {
        return formatImageCredit(this.imageAttribution);
    }

    public final String getImageLicenseUrl() {
        return getLicenseUrlFromAttribution(this.imageAttribution);
    }

    public final String getImageAuthor() {
        return getAttributionAuthor(this.imageAttribution);
    }

    /**
     * Multiple attributions are separated by "±", and pos counts from 1. For "A§L1±B§L2", pos 2
     * returns "B§L2", and pos 3 returns "". pos must be at least 1, because idx is only checked
     * against the upper bound.
     */
    public final String getImageAttributionPart(int pos) {
        if (!AppUtils.INSTANCE.isNonEmpty(this.imageAttribution)) return "";

        List<String> temp = StringsKt.split(this.imageAttribution, new String[]{"±"}, false, 0);
        if (temp.isEmpty()) return "";

        int idx = pos - 1;
        return (idx < temp.size()) ? temp.get(idx) : "";
    }

    /**
     * Picks one "±" entry and formats it like getFormattedAttribution.
     */
    public final String getAttributionForPosition(int pos) {
        String rev = getImageAttributionPart(pos);
        AppUtils.INSTANCE.logDebug("hhh attr pos: " + pos + " , imgrev: " + rev);
        return formatAttribution(rev);
    }

    public final void setImageAttribution(String str) {
        this.imageAttribution = str;
    }

    public final String getFormattedAttribution() {
        return formatAttribution(this.imageAttribution);
    }

    /**
     * One "§" field returns the string untrimmed. With two or more fields, only the first two are
     * used, both trimmed. For example, "Author §CC BY 2.0" gives "© Author / CC BY 2.0". With only
     * an author the result is "Author", without the © sign. With only a licence it is "CC BY 2.0".
     * The licence code is shown raw, not through getLicenseName.
     */
    public final String formatAttribution(String attribStr) {
        String result = "";
        if (!AppUtils.INSTANCE.isNonEmpty(attribStr)) return result;

        List<String> dbAttribution = StringsKt.split(attribStr, new String[]{"§"}, false, 0);
        if (dbAttribution.isEmpty()) return result;

        if (dbAttribution.size() == 1) {
            if (AppUtils.INSTANCE.isNonEmpty(dbAttribution.get(0))) {
                result = dbAttribution.get(0);
            }
        } else if (dbAttribution.size() >= 2) {
            String author = StringsKt.trim((CharSequence) dbAttribution.get(0)).toString();

            String license = StringsKt.trim((CharSequence) dbAttribution.get(1)).toString();

            if (AppUtils.INSTANCE.isNonEmpty(author) && AppUtils.INSTANCE.isNonEmpty(license)) {
                result = "© ";
            }

            if (AppUtils.INSTANCE.isNonEmpty(author)) {
                result += author;
            }

            if (AppUtils.INSTANCE.isNonEmpty(author) && AppUtils.INSTANCE.isNonEmpty(license)) {
                result += " / ";
            }

            if (AppUtils.INSTANCE.isNonEmpty(license)) {
                result += license;
            }
        }
        return result;
    }

    /**
     * A string without "§" is treated as author only and returned untrimmed. Otherwise the trimmed
     * first field is returned, or "" if it is blank.
     */
    public final String getAttributionAuthor(String attribStr) {
        if (!AppUtils.INSTANCE.isNonEmpty(attribStr)) return "";

        List<String> dbAttribution = StringsKt.split(attribStr, new String[]{"§"}, false, 0);
        if (dbAttribution.isEmpty()) return "";

        if (dbAttribution.size() == 1) {
            return AppUtils.INSTANCE.isNonEmpty(dbAttribution.get(0)) ? dbAttribution.get(0) : "";
        } else if (dbAttribution.size() >= 2) {
            String author = StringsKt.trim((CharSequence) dbAttribution.get(0)).toString();
            if (AppUtils.INSTANCE.isNonEmpty(author)) {
                return author;
            }
        }
        return "";
    }

    /**
     * Returns the URL for the trimmed second "§" field. It is "" when that field is missing, blank
     * or not in getLicenseUrl's table.
     */
    public final String getLicenseUrlFromAttribution(String attribStr) {
        if (!AppUtils.INSTANCE.isNonEmpty(attribStr)) return "";

        List<String> dbAttribution = StringsKt.split(attribStr, new String[]{"§"}, false, 0);
        if (dbAttribution.size() >= 2) {
            String license = StringsKt.trim((CharSequence) dbAttribution.get(1)).toString();
            if (AppUtils.INSTANCE.isNonEmpty(license)) {
                return getLicenseUrl(license);
            }
        }
        return "";
    }

    /**
     * Decodes fields in place, so it must run once per object; a second call would pass already
     * decoded text to the cipher again. When AppSettings is loaded, the stored text is kept as it
     * is.
     */
    public final void applyEncryption() {
        if (AppSettings.instance.isLoaded()) {
            return;
        }

        if (this.encryptionType == 1) {
            AesCipher cipher = AesCipher.INSTANCE;

            this.question = cipher.decryptEcb(this.question);
            this.correctAnswer = cipher.decryptEcb(this.correctAnswer);

            this.wikiLink = cipher.decryptEcb(this.wikiLink);
        } else if (this.encryptionType == 3) {
            AesCipher cipher = AesCipher.INSTANCE;

            this.question = cipher.decryptCbc(this.question);
            this.correctAnswer = cipher.decryptCbc(this.correctAnswer);

            this.wikiLink = cipher.decryptCbc(this.wikiLink);
        } else if (this.encryptionType == 4) {
            AesCipher cipher = AesCipher.INSTANCE;

            this.question = cipher.decryptEcb(this.question);
            this.correctAnswer = cipher.decryptEcb(this.correctAnswer);

            this.wrongAnswer1 = cipher.decryptEcb(this.wrongAnswer1);
            this.wrongAnswer2 = cipher.decryptEcb(this.wrongAnswer2);
            this.wrongAnswer3 = cipher.decryptEcb(this.wrongAnswer3);

            this.wikiLink = cipher.decryptEcb(this.wikiLink);
        } else if (this.encryptionType == 5) {
            AesCipher cipher = AesCipher.INSTANCE;

            this.question = cipher.decryptCbc(this.question);
            this.correctAnswer = cipher.decryptCbc(this.correctAnswer);

            this.wrongAnswer1 = cipher.decryptCbc(this.wrongAnswer1);
            this.wrongAnswer2 = cipher.decryptCbc(this.wrongAnswer2);
            this.wrongAnswer3 = cipher.decryptCbc(this.wrongAnswer3);

            this.wikiLink = cipher.decryptCbc(this.wikiLink);
        }
    }

    /**
     * Trims each of the five text fields by hand, removing leading and trailing characters with
     * code 32 or lower. That covers spaces and control characters such as tab and newline, but not
     * U+00A0. Null fields are skipped, and the alt fields and wikiLink are not touched.
     */
    public final void trimFields() {
        if (this.question != null) {
            CharSequence string = this.question;

            int length = string.length() - 1;
            int i = 0;
            boolean z = false;

            while (i <= length) {
                // While no non-blank start has been found, the front index is tested. After that,
                // the back index is tested instead.
                boolean z2 = Intrinsics.compare(string.charAt(!z ? i : length), 32) <= 0;

                // Phase one moves the start forward past blanks. The first non-blank character
                // switches to phase two, which moves the end backward until it also hits a
                // non-blank.
                if (!z) {
                    if (!z2) {
                        z = true;
                    } else {
                        i++;
                    }
                } else if (!z2) {
                    break;
                } else {
                    length--;
                }
            }
            // For "  abc \n", the start stops at 2 and the end drops from 6 to 4, which gives
            // "abc". An all-blank string ends with the start past the end, which gives "".
            this.question = string.subSequence(i, length + 1).toString();
        }

        if (this.correctAnswer != null) {
            CharSequence string2 = this.correctAnswer;

            int length2 = string2.length() - 1;
            int i2 = 0;
            boolean z3 = false;

            while (i2 <= length2) {
                boolean z4 = Intrinsics.compare(string2.charAt(!z3 ? i2 : length2), 32) <= 0;

                if (!z3) {
                    if (!z4) {
                        z3 = true;
                    } else {
                        i2++;
                    }
                } else if (!z4) {
                    break;
                } else {
                    length2--;
                }
            }
            this.correctAnswer = string2.subSequence(i2, length2 + 1).toString();
        }

        if (this.wrongAnswer1 != null) {
            CharSequence string3 = this.wrongAnswer1;

            int length3 = string3.length() - 1;
            int i3 = 0;
            boolean z5 = false;

            while (i3 <= length3) {
                boolean z6 = Intrinsics.compare(string3.charAt(!z5 ? i3 : length3), 32) <= 0;

                if (!z5) {
                    if (!z6) {
                        z5 = true;
                    } else {
                        i3++;
                    }
                } else if (!z6) {
                    break;
                } else {
                    length3--;
                }
            }
            this.wrongAnswer1 = string3.subSequence(i3, length3 + 1).toString();
        }

        if (this.wrongAnswer2 != null) {
            CharSequence string4 = this.wrongAnswer2;

            int length4 = string4.length() - 1;
            int i4 = 0;
            boolean z7 = false;

            while (i4 <= length4) {
                boolean z8 = Intrinsics.compare(string4.charAt(!z7 ? i4 : length4), 32) <= 0;

                if (!z7) {
                    if (!z8) {
                        z7 = true;
                    } else {
                        i4++;
                    }
                } else if (!z8) {
                    break;
                } else {
                    length4--;
                }
            }
            this.wrongAnswer2 = string4.subSequence(i4, length4 + 1).toString();
        }

        if (this.wrongAnswer3 != null) {
            CharSequence string5 = this.wrongAnswer3;

            int length5 = string5.length() - 1;
            int i5 = 0;
            boolean z9 = false;

            while (i5 <= length5) {
                boolean z10 = Intrinsics.compare(string5.charAt(!z9 ? i5 : length5), 32) <= 0;

                if (!z9) {
                    if (!z10) {
                        z9 = true;
                    } else {
                        i5++;
                    }
                } else if (!z10) {
                    break;
                } else {
                    length5--;
                }
            }
            this.wrongAnswer3 = string5.subSequence(i5, length5 + 1).toString();
        }
    }

    /**
     * Applies three literal replacements. It does not touch the alt fields, wikiLink or the
     * attribution.
     */
    public final void normalizeTypography() {
        replaceAllText("ß", "ss");
        replaceAllText("„", "«");
        replaceAllText("“", "»");
    }

    public final void replaceAllText(String str, String str2) {
        // Replacement is literal and case-sensitive, and null fields stay null. imageTitleQuestion
        // is included along with the question and answers.
        this.question = this.question != null ? StringsKt.replace(this.question, str, str2, false) : null;
        this.correctAnswer = this.correctAnswer != null ? StringsKt.replace(this.correctAnswer, str, str2, false) : null;
        this.wrongAnswer1 = this.wrongAnswer1 != null ? StringsKt.replace(this.wrongAnswer1, str, str2, false) : null;
        this.wrongAnswer2 = this.wrongAnswer2 != null ? StringsKt.replace(this.wrongAnswer2, str, str2, false) : null;
        this.wrongAnswer3 = this.wrongAnswer3 != null ? StringsKt.replace(this.wrongAnswer3, str, str2, false) : null;

        this.imageTitleQuestion = this.imageTitleQuestion != null ? StringsKt.replace(this.imageTitleQuestion, str, str2, false) : null;
    }

    /**
     * Case-sensitive substring test: "CC BY-SA 4.0" is true, while "cc by 4.0" and "CC0" are
     * false.
     */
    public final boolean isCcBy(String str) {
        return StringsKt.contains(str, "CC BY", false);
    }

    /**
     * Needs an exact code string, so callers trim it first. An unknown code returns "", and
     * callers pass that through as "no link".
     */
    public final String getLicenseUrl(String str) {
        switch (str) {
            case "CC BY-SA 2.1 JP":
                return "https://creativecommons.org/licenses/by-sa/2.1/jp/deed.en";

            case "CC BY-SA 2.0":
                return "https://creativecommons.org/licenses/by-sa/2.0/";

            case "CC BY-ND 4.0":
                return "https://creativecommons.org/licenses/by-nd/4.0/";

            case "CC BY-SA 3.0":
                return "https://creativecommons.org/licenses/by-sa/3.0/";
            case "CC BY-SA 4.0":
                return "https://creativecommons.org/licenses/by-sa/4.0/";
            case "CC BY-SA 5.0":
                return "https://creativecommons.org/licenses/by-sa/5.0/";
            case "CC BY-SA 6.0":
                return "https://creativecommons.org/licenses/by-sa/6.0/";
            case "CC BY-SA 7.0":
                return "https://creativecommons.org/licenses/by-sa/7.0/";
            case "CC BY-SA 8.0":
                return "https://creativecommons.org/licenses/by-sa/8.0/";

            case "CC BY 3.0 BR":
                return "https://creativecommons.org/licenses/by/3.0/br/deed.en";
            case "CC BY 2.0":
                return "https://creativecommons.org/licenses/by/2.0/";
            case "CC BY 3.0":
                return "https://creativecommons.org/licenses/by/3.0/";
            case "CC BY 4.0":
                return "https://creativecommons.org/licenses/by/4.0/";
            case "CC BY 5.0":
                return "https://creativecommons.org/licenses/by/5.0/";
            case "CC BY 6.0":
                return "https://creativecommons.org/licenses/by/6.0/";
            case "CC BY 7.0":
                return "https://creativecommons.org/licenses/by/7.0/";
            case "CC BY 8.0":
                return "https://creativecommons.org/licenses/by/8.0/";

            default:
                return "";
        }
    }

    /**
     * This table has fewer entries than getLicenseUrl. Any code not listed, such as "CC BY-SA
     * 5.0", is returned unchanged as its own display name.
     */
    public final String getLicenseName(String str) {
        switch (str) {
            case "CC BY-SA 2.1 JP":
                return "Attribution-ShareAlike 2.1 Japan";

            case "CC BY-SA 2.0":
                return "Attribution-ShareAlike 2.0 Generic (CC BY-SA 2.0)";
            case "CC BY-ND 4.0":
                return "Attribution-NoDerivatives 4.0 International (CC BY-ND 4.0)";

            case "CC BY-SA 3.0":
                return "Attribution-ShareAlike 3.0 Unported (CC BY-SA 3.0)";
            case "CC BY-SA 4.0":
                return "Attribution-ShareAlike 4.0 Unported (CC BY-SA 4.0)";

            case "CC BY 3.0 BR":
                return "Attribution 3.0 Brazil (CC BY 3.0 BR)";
            case "CC BY 2.0":
                return "Attribution 2.0 Unported (CC BY 2.0)";
            case "CC BY 3.0":
                return "Attribution 3.0 Unported (CC BY 3.0)";
            case "CC BY 4.0":
                return "Attribution 4.0 Unported (CC BY 4.0)";
            case "CC BY 5.0":
                return "Attribution 5.0 Unported (CC BY 5.0)";

            default:
                return str;
        }
    }
}

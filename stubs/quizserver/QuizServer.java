// Stand-in for the quiz game's server (QuizServerClient's www.quizbackend.example/remote/... pages and the
// image hosts of the question pictures): a small HTTP server on 127.0.0.1 that keeps in memory what the
// app posts and answers each request in the form QuizServerClient and SyncScheduler parse. Its questions
// come from the seed data (src/main/seed/questions_<lang>.tsv); any path outside /remote/ is a picture,
// a placeholder PNG with one solid shape whose colour and shape come from the file name.
package quizserver;

import app.quiz.TopicCategory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class QuizServer {
    /** Questions per fetch_questions answer; SyncScheduler asks for the next batch from the highest id. */
    private static final int PAGE = 100;
    /** The languages questions are translated into from English (the admin tools' untranslated counts). */
    private static final List<String> TRANSLATED = Arrays.asList("ger", "spa", "fra", "rus", "ita", "por");
    /** A question report as FeedbackDialog sends it: "Question_Cloud_id: N\n /// Question: text ///\n\ncomment". */
    private static final Pattern REPORT = Pattern.compile("Question_Cloud_id: *(\\d+)\\s*/// Question: (.*?) ///\\s*(.*)", Pattern.DOTALL);
    private static final class Question {
        long id, parentLangId, timesUpdated;
        int rating, percentCorrect = 50, checked = 1, attribute, correct, minRating, maxRating, weeklyNr;
        boolean seed;
        String category, question, answer, wa1, wa2, wa3, language, region = "", flags, wikiLink, searchTerm, imgTitle, attribution = "",
                dateGT, weeklyDate = "", qAlt = "", aAlt = "", wa1Alt = "", wa2Alt = "", wa3Alt = "", created = "", recheckDate = "";

        boolean isImage() { return flags.startsWith("img"); }
        boolean isWeekly() { return flags.startsWith("weekly"); }
    }

    private static final class User { long id; String name = "", googleId = ""; }

    private static final class Match { long id, p1, p2; String name1, name2, questions, category, ans1 = "", ans2 = "", date, updated; }

    private static final class Seek { long id, userId, opponent; String lang, status, questions; final Map<Long, String> answers = new HashMap<>(); }

    private static final class Accept { long inviter, acceptorId; String acceptorName, acceptorGoogleId, time; }

    private static final class WeeklyResult { String date, lang, who, userId, userName; int countSuccess, percent, questions, rating; long millis; }

    private final File seedDir;
    private HttpServer http;
    private long nextQuestionId = 1, nextUserId = 1, nextMatchId = 1;
    private final TreeMap<Long, Question> questions = new TreeMap<>();
    /** How many questions each week's challenge (by week and language) has drawn so far. */
    private final Map<String, Integer> weeklyDrawn = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Match> matches = new LinkedHashMap<>();
    private final Map<Long, Seek> seeks = new LinkedHashMap<>();
    private final Map<String, Long> invites = new HashMap<>();
    private final List<Accept> accepts = new ArrayList<>();
    /** Each rating update's [language, userRating, progScore, maxIntraLevelScore]. */
    private final List<Object[]> ratingReports = new ArrayList<>();
    /** Scores sent with highscore.php, by language and level. */
    private final Map<String, List<Integer>> highscores = new HashMap<>();
    private final List<WeeklyResult> weeklyResults = new ArrayList<>();
    /** The feedback texts; a report's id is its place in the list, from 1. */
    private final List<String> feedback = new ArrayList<>();
    private final Set<Integer> handledFeedback = new HashSet<>();
    /** Each proofreading mistake's [cloudID, tag, text]. */
    private final List<String[]> proofreads = new ArrayList<>();
    /** Questions in each week's challenge (the admin's weekly planner sets it). */
    private int weeklyCount = 15;

    /** Seed data from src/main/seed of the working directory (the project root). */
    public QuizServer() { this(new File("src/main/seed")); }

    public QuizServer(File seedDir) { this.seedDir = seedDir; }

    /** Starts on a free port; returns the address to set as SettingsStore.setServerAddress. */
    public String start() throws IOException { return start(0); }

    public synchronized String start(int port) throws IOException {
        if (questions.isEmpty()) readSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    // Columns: cloud_id, Category, rating, flags, Question, CorrectAnswer, WA1, WA2, WA3, imgTitleQ, wikiLink,
    // the image attribution and an optional attribute; the language is the file name's suffix.
    private void readSeed() throws IOException {
        File[] files = seedDir.listFiles((d, n) -> n.matches("questions_\\w+\\.tsv"));
        if (files == null) throw new IOException("no seed data in " + seedDir.getAbsolutePath());
        for (File file : files) {
            String lang = file.getName().substring(10, file.getName().length() - 4);
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split("\t", -1);
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                Question q = new Question();
                q.id = Long.parseLong(f[0]);
                q.category = f[1];
                q.rating = Integer.parseInt(f[2]);
                q.flags = f[3];
                q.question = f[4];
                q.answer = f[5];
                q.wa1 = f[6];
                q.wa2 = f[7];
                q.wa3 = f[8];
                q.imgTitle = f[9];
                q.wikiLink = "https://en.wikipedia.org/wiki/" + f[10];
                q.attribution = f.length > 11 ? f[11] : "";
                q.attribute = f.length > 12 ? toInt(f[12]) : 0;
                q.searchTerm = q.answer;
                q.language = lang;
                q.dateGT = "2024-01-01 00:00:00";
                q.seed = true;
                questions.put(q.id, q);
                nextQuestionId = Math.max(nextQuestionId, q.id + 1);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body;
        int status = 200;
        try {
            if (!path.startsWith("/remote/")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                body = png(path.substring(path.lastIndexOf('/') + 1));
            } else {
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                String page = path.substring(path.lastIndexOf('/') + 1);
                String out;
                synchronized (this) {
                    out = page.equals("rating_update.php") ? ratingUpdate(in) : answer(page, form(in));
                }
                if (out == null) { status = 404; out = "Not found"; }
                body = out.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private String answer(String page, Map<String, String> f) {
        switch (page) {
            case "feedback.php": feedback.add(f.get("Feedback")); return "OK";
            case "admin.php": return admin(f);
            case "create.php": return create(f);
            case "fetch_questions.php": return f.containsKey("fetchAttributes") ? attributes() : fetchQuestions(f);
            case "fetch_fresh_ratings.php": return freshRatings(f);
            case "rating_stats.php": return ratingStats(f);
            case "highscore.php": return highscore(f);
            case "friends.php": return friends(f);
            case "multiplayer.php": return multiplayer(f);
            case "weeklychallenge.php": return weekly(f);
            default: return null;
        }
    }

    // ── Questions ───────────────────────────────────────────────────────────────────────────────

    /** A new question (or, with cloudID, a change to one); answers its cloud id. */
    private String create(Map<String, String> f) {
        Question q = questions.get(toLong(f.get("cloudID")));
        if (q == null) {
            if (f.get("question").isEmpty()) return "Error";
            q = new Question();
            q.id = nextQuestionId++;
            q.checked = 0;
            q.flags = f.get("flags");
            q.created = now();
            questions.put(q.id, q);
        }
        if ("BAD".equals(f.get("SET_BAD"))) q.flags = "BAD";
        if ("true".equals(f.get("superuser"))) q.checked = 1;
        q.question = f.get("question");
        q.answer = f.get("answer");
        q.wa1 = f.get("WA1");
        q.wa2 = f.get("WA2");
        q.wa3 = f.get("WA3");
        q.category = f.get("category");
        q.region = f.get("region");
        q.language = f.get("lang");
        q.parentLangId = toLong(f.get("parentLangId"));
        // recheckDate: in how many days the question is due for a recheck; a negative number clears it
        if (!f.get("recheckDate").isEmpty()) q.recheckDate = toInt(f.get("recheckDate")) < 0 ? "" : day(toInt(f.get("recheckDate")));
        q.wikiLink = f.get("wikiLink");
        q.searchTerm = f.get("searchTerm");
        q.rating = bounded(q, toInt(f.get("rating")) > 0 ? toInt(f.get("rating")) : 1200);
        q.imgTitle = f.get("imgTitleQ");
        q.qAlt = f.get("q_alt1");
        q.aAlt = f.get("a_alt1");
        q.wa1Alt = f.get("WA1_alt1");
        q.wa2Alt = f.get("WA2_alt1");
        q.wa3Alt = f.get("WA3_alt1");
        q.dateGT = now();
        return String.valueOf(q.id);
    }

    /** Questions changed since lastFetchDate with an id above fromId, in id order, a page at a time. */
    private String fetchQuestions(Map<String, String> f) {
        String lang = f.get("language"), since = f.get("lastFetchDate"), week = thisWeek();
        boolean weekly = on(f, "weekly"), imagesOnly = on(f, "imagesOnly"), regional = on(f, "regional"), alt = on(f, "alt1");
        if (weekly) drawWeekly(week, lang);
        List<Object> list = new ArrayList<>();
        for (Question q : questions.tailMap(toLong(f.get("fromId")), false).values()) {
            if (list.size() >= PAGE) break;
            if (!q.language.equals(lang) || q.dateGT.compareTo(since) < 0) continue;
            if (q.isWeekly() && !(weekly && q.weeklyDate.equals(week) && q.weeklyNr < weeklyCount)) continue;
            if (imagesOnly && !q.isImage() || regional && !q.region.equals(f.get("ctry"))) continue;
            list.add(questionJson(q, alt));
        }
        return json(map("questions", list, "timestamp", now()));
    }

    /** A question as QuizQuestion.fromJson reads it. */
    private static Map<String, Object> questionJson(Question q, boolean alt) {
        Map<String, Object> j = map("_id", q.id, "Category", q.category, "Question", q.question, "CorrectAnswer", q.answer,
                "WA1", q.wa1, "WA2", q.wa2, "WA3", q.wa3, "rating", q.rating, "Language", q.language, "region", q.region,
                "flags", q.flags, "timesUpdated", q.timesUpdated, "wikiLink", q.wikiLink, "searchTerm", q.searchTerm,
                "parentLangID", q.parentLangId, "percentCorrect", q.percentCorrect, "dateGT", q.dateGT, "checked", q.checked,
                "imgattribution", q.attribution, "imgTitleQ", q.imgTitle);
        if (q.isWeekly()) j.put("weeklyChallengeDate", q.weeklyDate);
        if (alt) j.putAll(map("q_alt1", q.qAlt, "a_alt1", q.aAlt, "wa1_alt1", q.wa1Alt, "wa2_alt1", q.wa2Alt, "wa3_alt1", q.wa3Alt));
        return j;
    }

    /** The rating kept within the lowest and highest rating the admin set for the question (0: none). */
    private static int bounded(Question q, int rating) {
        rating = Math.max(rating, q.minRating);
        return q.maxRating > 0 ? Math.min(rating, q.maxRating) : rating;
    }

    /** "cloudId-attribute/" for every question with an attribute. */
    private String attributes() {
        StringBuilder sb = new StringBuilder();
        for (Question q : questions.values()) if (q.attribute > 0) sb.append(q.id).append('-').append(q.attribute).append('/');
        return sb.toString();
    }

    /** The coming Sunday (today on a Sunday), as WeeklyChallenge.formatDate gives it. */
    private static String thisWeek() {
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 8 && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY; i++) c.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * The week's challenge: copies, under new ids, of seed questions drawn by the date; a larger weekly count
     * draws on in the same order, a smaller one serves only the first (fetchQuestions).
     */
    private void drawWeekly(String week, String lang) {
        int drawn = weeklyDrawn.getOrDefault(week + lang, 0);
        List<Question> pool = new ArrayList<>();
        for (Question q : questions.values()) if (q.seed && q.language.equals(lang)) pool.add(q);
        Collections.shuffle(pool, new Random(week.hashCode()));
        weeklyDrawn.put(week + lang, Math.max(drawn, Math.min(weeklyCount, pool.size())));
        for (int i = drawn; i < Math.min(weeklyCount, pool.size()); i++) {
            Question s = pool.get(i), q = new Question();
            q.weeklyNr = i;
            q.id = nextQuestionId++;
            q.category = s.category; q.question = s.question; q.answer = s.answer; q.wa1 = s.wa1; q.wa2 = s.wa2; q.wa3 = s.wa3;
            q.rating = s.rating; q.language = s.language; q.wikiLink = s.wikiLink; q.searchTerm = s.searchTerm; q.imgTitle = s.imgTitle;
            q.flags = "weekly" + s.flags;
            q.weeklyDate = week;
            q.dateGT = now();
            questions.put(q.id, q);
        }
    }

    /** Each listed question's rating moves by its ratingChange; a fall counts as answered correctly. */
    private String ratingUpdate(String in) {
        @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) new Json(in).value();
        for (Object o : (List<?>) j.get("list")) {
            Map<?, ?> item = (Map<?, ?>) o;
            Question q = questions.get(toLong(String.valueOf(item.get("question_id"))));
            if (q == null) continue;
            int change = (int) num(item.get("ratingChange"));
            q.rating = bounded(q, q.rating + change);
            q.timesUpdated++;
            if (change < 0) q.correct++;
            q.percentCorrect = (int) Math.round(100.0 * q.correct / q.timesUpdated);
        }
        ratingReports.add(new Object[]{j.get("language"), num(j.get("userRating")), num(j.get("progScore")), num(j.get("maxIntraLevelScore"))});
        return "OK";
    }

    /** All ratings of the language with fetchAll, else those the updates have changed. */
    private String freshRatings(Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.language.equals(f.get("language")) && (on(f, "fetchAll") || q.timesUpdated > 0)) {
                list.add(map("_id", q.id, "rating", q.rating, "percentCorrect", q.percentCorrect, "timesUpdated", q.timesUpdated));
            }
        }
        return json(map("freshRatings", list));
    }

    /**
     * From the rating updates of the language: the median user rating (progress score with forProgScore),
     * or a distribution [{"tier","count"}] of ratings by 50s, or of half the progress / intra-level scores.
     */
    private String ratingStats(Map<String, String> f) {
        int column = on(f, "fetchIntraLevelScoreDistribution") ? 3 : on(f, "fetchProgScoreDistribution") || on(f, "forProgScore") ? 2 : 1;
        List<Integer> values = new ArrayList<>();
        for (Object[] r : ratingReports) if (String.valueOf(r[0]).equals(f.get("language"))) values.add((int) Math.round((Double) r[column]));
        Collections.sort(values);
        boolean halves = column == 3 || on(f, "fetchProgScoreDistribution");
        if (!halves && !"true".equals(f.get("fetchDistribution"))) return values.isEmpty() ? "0" : String.valueOf(values.get(values.size() / 2));
        Map<Integer, Integer> tiers = new TreeMap<>();
        for (int v : values) tiers.merge(halves ? v / 2 : v / 50 * 50, 1, Integer::sum);
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : tiers.entrySet()) rows.add(map("tier", e.getKey(), "count", e.getValue()));
        return json(rows);
    }

    /** "players§atLeast": how many scores the language's level holds, and how many of them reach this one. */
    private String highscore(Map<String, String> f) {
        int score = toInt(f.get("hscore"));
        List<Integer> scores = highscores.computeIfAbsent(f.get("lang") + "/" + f.get("level"), k -> new ArrayList<>());
        scores.add(score);
        int atLeast = 0;
        for (int s : scores) if (s >= score) atLeast++;
        return scores.size() + "§" + atLeast;
    }

    // ── Admin tools (admin.php: the SuperUser screens; "what" names the request) ───────────────

    private String admin(Map<String, String> f) {
        Question q = questions.get(toLong(f.get("cloudID")));
        List<Object> list = new ArrayList<>();
        switch (f.get("what")) {
            case "fetchCorrections":
                // the feedback not yet handled; a question report names the question's cloud id and text
                for (int i = 0; i < feedback.size(); i++) {
                    if (handledFeedback.contains(i + 1)) continue;
                    Matcher m = REPORT.matcher(feedback.get(i));
                    boolean report = m.find();
                    list.add(map("id", i + 1, "cloudId", report ? toLong(m.group(1)) : 0, "question", report ? m.group(2) : "",
                            "message", report ? m.group(3) : feedback.get(i)));
                }
                return json(list);
            case "correctionHandled":
                handledFeedback.add(toInt(f.get("id")));
                return "OK";
            case "fetchRecheck":
                for (Question r : questions.values()) if (!r.recheckDate.isEmpty() && r.recheckDate.compareTo(day(0)) <= 0) list.add(questionJson(r, false));
                return json(list);
            case "rechecked":
                if (q == null) return "Error";
                q.recheckDate = "";
                return "OK";
            case "untranslatedCount": {
                Set<String> translated = new HashSet<>();
                for (Question t : questions.values()) translated.add(t.language + t.parentLangId);
                Map<String, Object> counts = map();
                for (String lang : TRANSLATED) {
                    int n = 0;
                    for (Question e : questions.values()) if (e.language.equals("eng") && !e.isWeekly() && !translated.contains(lang + e.id)) n++;
                    counts.put(lang, n);
                }
                return json(counts);
            }
            case "countCreatedToday": {
                int n = 0;
                for (Question c : questions.values()) if (c.created.startsWith(day(0))) n++;
                return String.valueOf(n);
            }
            case "setRating":
                if (q == null) return "Error";
                if (f.containsKey("minRating")) q.minRating = toInt(f.get("minRating"));
                if (f.containsKey("maxRating")) q.maxRating = toInt(f.get("maxRating"));
                q.rating = bounded(q, q.rating);
                q.dateGT = now();
                return String.valueOf(q.rating);
            case "weeklyQuestionCount":
                weeklyCount = toInt(f.get("count"));
                return "OK";
            case "proofread": {
                // answers how many mistakes the tag's proofreader now has
                proofreads.add(new String[]{f.get("cloudID"), f.get("tag"), f.get("text")});
                int n = 0;
                for (String[] p : proofreads) if (p[1].equals(f.get("tag"))) n++;
                return String.valueOf(n);
            }
            default:
                return "Error";
        }
    }

    // ── Users, friends and offline matches ──────────────────────────────────────────────────────

    /** The user with this id (or Google id), its name and Google id brought up to date; one with a positive unknown id is taken on. */
    private User user(long id, String name, String googleId) {
        User u = users.get(id);
        if (u == null && googleId != null && !googleId.isEmpty()) {
            for (User v : users.values()) if (googleId.equals(v.googleId)) u = v;
        }
        if (u == null) {
            if (id <= 0) return null;
            u = new User();
            u.id = id;
            users.put(id, u);
            nextUserId = Math.max(nextUserId, id + 1);
        }
        if (name != null && !name.isEmpty()) u.name = name;
        if (googleId != null && !googleId.isEmpty()) u.googleId = googleId;
        return u;
    }

    private User newUser() { return user(nextUserId, null, null); }

    private String friends(Map<String, String> f) {
        long userId = toLong(f.get("userId"));
        if (f.containsKey("initOfflineMatch")) return initOfflineMatch(f);
        if (f.containsKey("friendsWithoutUserId")) return json(map("friendsWO", friendsWithoutUserId(f.get("friendsWithoutUserId"))));
        if (f.containsKey("registerInviteCode")) {
            User u = user(userId, f.get("userName"), f.get("userGoogleID"));
            if (u == null) return "Error";
            invites.put(f.get("registerInviteCode"), u.id);
            return "OK";
        }
        if (f.containsKey("acceptInvite")) {
            User inviter = users.get(invites.get(f.get("acceptInvite")));
            if (inviter == null) return json(map("error", "unknown invite code"));
            User me = user(userId, f.get("userName"), f.get("userGoogleID"));
            Accept a = new Accept();
            a.inviter = inviter.id;
            a.acceptorId = me != null ? me.id : 0;
            a.acceptorName = f.get("userName");
            a.acceptorGoogleId = f.get("userGoogleID");
            a.time = now();
            accepts.add(a);
            return json(map("inviterName", inviter.name, "inviterGoogleID", inviter.googleId, "inviterUserID", inviter.id));
        }
        if (f.containsKey("sendOfflineResults")) {
            Match m = matches.get(toLong(f.get("seekID")));
            if (m != null && (userId == m.p1 || userId == m.p2)) {
                if (userId == m.p1) m.ans1 = f.get("answersString");
                else m.ans2 = f.get("answersString");
                m.updated = now();
            }
            return syncReply(userId, f.get("lastSyncDate"));
        }
        if (f.containsKey("fetchUnsyncedOfflineMatches")) return syncReply(userId, f.get("lastSyncDate"));
        // the user's data sync: a user the server doesn't know by id or Google id gets a new id
        User u = user(userId, f.get("userName"), f.get("userGoogleID"));
        if (u == null) u = user(newUser().id, f.get("userName"), f.get("userGoogleID"));
        Map<String, Object> reply = map();
        if (u.id != userId) reply.put("newUserId", u.id);
        if (f.containsKey("alsoSyncFriendsWithoutUserId")) reply.put("friendsWO", friendsWithoutUserId(f.get("alsoSyncFriendsWithoutUserId")));
        reply.putAll(syncJson(u.id, f.get("lastSyncDate")));
        return json(reply);
    }

    /** The user ids of the listed Google ids (AppDatabase.pendingGoogleIds separates them with "§^§?"). */
    private List<Object> friendsWithoutUserId(String googleIds) {
        List<Object> list = new ArrayList<>();
        for (String g : googleIds.split("§\\^§\\?")) {
            for (User u : users.values()) if (!g.isEmpty() && g.equals(u.googleId)) list.add(map("googleID", g, "user_id", u.id));
        }
        return list;
    }

    /** A match with a friend: its questions drawn from those both players have (ids up to maxCloudId). */
    private String initOfflineMatch(Map<String, String> f) {
        User me = user(toLong(f.get("userId")), f.get("userName"), null);
        User friend = user(toLong(f.get("friendUserId")), f.get("friendName"), null);
        if (me == null || friend == null) return json(map("error", "unknown user"));
        String lang = f.getOrDefault("lang", "eng"), cat = f.get("category");
        Match m = new Match();
        m.id = nextMatchId++;
        m.p1 = me.id;
        m.p2 = friend.id;
        m.name1 = me.name;
        m.name2 = friend.name;
        m.questions = selectQuestions(f, lang, cat);
        m.category = cat;
        m.date = m.updated = now();
        matches.put(m.id, m);
        return json(map("seekID", m.id, "selected_questions", m.questions));
    }

    /** The ids ("-" between them) of a match's questions, drawn from those both players have (ids up to maxCloudId). */
    private String selectQuestions(Map<String, String> f, String lang, String cat) {
        long maxId = toLong(f.get("maxCloudId"));
        List<Question> pool = new ArrayList<>();
        for (Question q : questions.values()) {
            if (!q.language.equals(lang) || q.isWeekly() || "BAD".equals(q.flags) || maxId > 0 && q.id > maxId) continue;
            if (q.isImage() && !on(f, "inclImg")) continue;
            if (cat.isEmpty() || cat.equals("Any") || cat.equals("Other") || TopicCategory.helper.matchesBroadCategory(TopicCategory.BroadCategory.valueOf(cat), q.category)) pool.add(q);
        }
        String difficulty = f.get("difficulty");
        if (difficulty.equals("easy") || difficulty.equals("hard")) {
            pool.sort(Comparator.comparingInt(q -> q.rating));
            int half = (pool.size() + 1) / 2;
            pool = new ArrayList<>(difficulty.equals("easy") ? pool.subList(0, half) : pool.subList(pool.size() - half, pool.size()));
        }
        Collections.shuffle(pool);
        int count = toInt(f.get("nrQ")) > 0 ? toInt(f.get("nrQ")) : 10;
        StringBuilder ids = new StringBuilder();
        for (Question q : pool.subList(0, Math.min(count, pool.size()))) {
            ids.append(ids.length() > 0 ? "-" : "").append(lang.equals("eng") || q.parentLangId <= 0 ? q.id : q.parentLangId);
        }
        return ids.toString();
    }

    private String syncReply(long userId, String since) { return json(syncJson(userId, since)); }

    /** The user's matches and accepted invites changed since the last sync, and the time to sync from next. */
    private Map<String, Object> syncJson(long userId, String since) {
        String from = since == null ? "" : since;
        List<Object> list = new ArrayList<>();
        for (Match m : matches.values()) {
            // the friend sees a match once its starter's answers are in
            if ((m.p1 == userId || m.p2 == userId && !m.ans1.isEmpty()) && m.updated.compareTo(from) >= 0) {
                list.add(map("status", "sent", "_id", m.id, "timeSpentPlayer1", 0, "timeSpentPlayer2", 0,
                        "answersPlayer1", m.ans1, "answersPlayer2", m.ans2, "idPlayer1", m.p1, "idPlayer2", m.p2,
                        "namePlayer1", m.name1, "namePlayer2", m.name2, "date", m.date, "selected_questions", m.questions,
                        "category", m.category));
            }
        }
        List<Object> accepted = new ArrayList<>();
        for (Accept a : accepts) {
            if (a.inviter == userId && a.time.compareTo(from) >= 0) {
                accepted.add(map("acceptorName", a.acceptorName, "acceptorGoogleID", a.acceptorGoogleId, "acceptorUserID", a.acceptorId));
            }
        }
        return map("matches", list, "inviteAccepts", accepted, "timestamp", now());
    }

    // ── Live seeks (multiplayer.php) ────────────────────────────────────────────────────────────

    private String multiplayer(Map<String, String> f) {
        long userId = toLong(f.containsKey("user_id") ? f.get("user_id") : f.get("userID"));
        Seek s = seeks.get(toLong(f.get("seekID")));
        switch (f.get("what")) {
            case "getNextUserId":
                return String.valueOf(newUser().id);
            case "seek":
            case "snf":
                user(userId, f.get("user_name"), null);
                if (s == null) {
                    // a new seek joins another player's open seek of the language, else opens one
                    for (Seek o : seeks.values()) {
                        if (o.status.equals("open") && o.userId != userId && o.lang.equals(f.get("language"))) {
                            o.opponent = userId;
                            o.status = "matched";
                            return seekJson(o, userId);
                        }
                    }
                    s = new Seek();
                    s.id = nextMatchId++;
                    s.userId = userId;
                    s.status = "open";
                    s.lang = f.get("language");
                    s.questions = selectQuestions(f, s.lang, "");
                    seeks.put(s.id, s);
                }
                return seekJson(s, userId);
            case "checkOpponentAnswers":
                if (s == null) return "Error";
                if (f.containsKey("user_answers")) s.answers.put(userId, f.get("user_answers"));
                return seekJson(s, userId);
            case "acceptFriendChallengeOrSeek":
                if (s == null) return "Error";
                user(userId, f.get("user_name"), f.get("userGoogleID"));
                s.opponent = userId;
                s.status = "accepted";
                return seekJson(s, userId);
            case "rematchWithFriend": {
                Seek old = seeks.get(toLong(f.get("oldSeekID")));
                User friend = user(0, null, f.get("friendGoogleID"));
                if (old == null || friend == null) return "Error";
                Seek r = new Seek();
                r.id = nextMatchId++;
                r.userId = old.userId == friend.id ? old.opponent : old.userId;
                r.opponent = friend.id;
                r.lang = old.lang;
                r.status = "rematchPending";
                seeks.put(r.id, r);
                return seekJson(r, r.userId);
            }
            case "confirmationSeekFriendRematch":
                if (s == null) return "Error";
                s.status = "matched";
                return seekJson(s, s.opponent);
            default:
                return "Error";
        }
    }

    /** The seek as its player sees it: status, questions, opponent and the opponent's answers so far. */
    private String seekJson(Seek s, long userId) {
        long other = s.userId == userId ? s.opponent : s.userId;
        User o = users.get(other);
        return json(map("seekID", s.id, "status", s.status, "selected_questions", s.questions, "opponentUserID", other,
                "opponentName", o != null ? o.name : "", "opponentAnswers", s.answers.getOrDefault(other, "")));
    }

    // ── Weekly challenge ────────────────────────────────────────────────────────────────────────

    /** Stores a result (unless fetchResults) and answers the sender's rank among the week's results. */
    private String weekly(Map<String, String> f) {
        String date = f.get("weeklyChallengeDate"), lang = f.get("language");
        String who = f.get("userID").isEmpty() ? "name:" + f.get("userName") : "id:" + f.get("userID");
        if (!f.containsKey("fetchResults")) {
            weeklyResults.removeIf(r -> r.date.equals(date) && r.lang.equals(lang) && r.who.equals(who));
            WeeklyResult r = new WeeklyResult();
            r.date = date; r.lang = lang; r.who = who; r.userId = f.get("userID"); r.userName = f.get("userName");
            r.countSuccess = toInt(f.get("rCountSuccess"));
            r.millis = toLong(f.get("rTotalMillis"));
            r.percent = toInt(f.get("rPercentCorrect"));
            r.questions = toInt(f.get("rTotalQuestions"));
            r.rating = toInt(f.get("userRating"));
            weeklyResults.add(r);
        }
        List<WeeklyResult> week = new ArrayList<>();
        for (WeeklyResult r : weeklyResults) if (r.date.equals(date) && r.lang.equals(lang)) week.add(r);
        Comparator<WeeklyResult> order = Comparator.<WeeklyResult>comparingInt(r -> -r.countSuccess).thenComparingLong(r -> r.millis);
        week.sort(order);
        int rank = 0;
        List<Object> results = new ArrayList<>();
        for (WeeklyResult r : week) {
            int place = 1;
            for (WeeklyResult o : week) if (order.compare(o, r) < 0) place++;
            if (r.who.equals(who)) rank = place;
            results.add(map("rTotalMillis", r.millis, "rCountSuccess", r.countSuccess, "rPercentCorrect", r.percent,
                    "rTotalQuestions", r.questions, "userRating", r.rating, "userName", r.userName, "user_id", r.userId,
                    "rank", place, "weeklyChallengeDate", r.date));
        }
        Map<String, Object> reply = map("rank", rank, "totalPlayers", week.size());
        if (f.containsKey("fetchResults") && !f.containsKey("onlyRankAndTotal")) reply.put("results", results);
        return json(reply);
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────────────────────

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    /** The date in so many days (0: today), yyyy-MM-dd. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static boolean on(Map<String, String> f, String key) {
        String v = f.get(key);
        return v != null && (v.equals("1") || v.equals("true"));
    }

    private static long toLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static int toInt(String s) { return (int) toLong(s); }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return Double.parseDouble(String.valueOf(o)); } catch (RuntimeException e) { return 0; }
    }

    /** The posted fields; a field not sent reads as "". */
    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>() {
            @Override public String get(Object key) { return getOrDefault(key, ""); }
        };
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) sb.append(sb.length() > 0 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return "{" + sb + "}";
        }
        if (o instanceof Collection) {
            for (Object v : (Collection<?>) o) sb.append(sb.length() > 0 ? "," : "").append(json(v));
            return "[" + sb + "]";
        }
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return "\"" + sb + "\"";
    }

    /** Reads the JSON that org.json writes: objects, arrays, strings, numbers, true, false, null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next('}')) return m;
                do { String k = (String) value(); skip(); i++; m.put(k, value()); skip(); } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (next(']')) return l;
                do { l.add(value()); skip(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char d; (d = s.charAt(i++)) != '"'; b.append(d)) {
                    if (d != '\\') continue;
                    d = s.charAt(i++);
                    if (d == 'u') { d = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                    else if ("bfnrt".indexOf(d) >= 0) d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : (Object) Double.valueOf(word);
        }

        private boolean next(char close) {
            i++;
            skip();
            if (s.charAt(i) != close) return false;
            i++;
            return true;
        }

        private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }

    /** A 64-pixel PNG: one solid rectangle, rounded rectangle or circle; colour and shape come from the name. */
    static byte[] png(String name) {
        int size = 64, h = name.hashCode(), shape = Math.floorMod(h >>> 24, 3);
        byte[] pixel = {(byte) (h >> 16), (byte) (h >> 8), (byte) h, (byte) 255}, none = new byte[4];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                double cx = x - size / 2.0 + 0.5, cy = y - size / 2.0 + 0.5, rad = size / 5.0;
                double dx = Math.max(Math.abs(cx) - (size / 2.0 - rad), 0), dy = Math.max(Math.abs(cy) - (size / 2.0 - rad), 0);
                boolean inside = shape == 0 || (shape == 1 ? dx * dx + dy * dy <= rad * rad : cx * cx + cy * cy <= size * size / 4.0);
                raw.writeBytes(inside ? pixel : none);
            }
        }
        try {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) { raw.writeTo(z); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new DataOutputStream(header).writeInt(size);
            new DataOutputStream(header).writeInt(size);
            header.write(new byte[]{8, 6, 0, 0, 0});
            chunk(d, "IHDR", header.toByteArray());
            chunk(d, "IDAT", packed.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

/*
 * Friend record for the multiplayer lists, holding identity strings, user id, online flag, score,
 * pinned state and the DrareVik games played with this friend. FriendFactory.fromCursor builds a
 * Friend from a database row and attaches the matching games from a shared list. The game helpers
 * then read that list, mostly its last element, and FriendComparator uses them to order friends.
 * FriendFactory.acceptFriendCode runs the invite-code flow; it pauses at a name prompt when no
 * user name is stored and resumes through AcceptFriendCodeCallback.
 */
package app.quiz;

import android.database.Cursor;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.QuizServerClient;
import app.util.SettingsStore;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.jvm.internal.Intrinsics;

import drarevik.DrareVik;

import java.util.ArrayList;
import java.util.Comparator;

public final class Friend {
    public static final FriendFactory companion = new FriendFactory(null);

    public String getFriendCode() {
        return this.friendCode;
    }

    /**
     * Like the other String setters, this throws on null, so the string fields stay non-null after
     * the constructor's defaults.
     */
    public void setFriendCode( String friendCode) {
        Intrinsics.checkNotNullParameter(friendCode, "<set-?>");
        this.friendCode = friendCode;
    }

    public String getFlags() {
        return this.flags;
    }

    public void setFlags( String flags) {
        Intrinsics.checkNotNullParameter(flags, "<set-?>");
        this.flags = flags;
    }

    public String getGoogleId() {
        return this.googleId;
    }

    public void setGoogleId( String googleId) {
        Intrinsics.checkNotNullParameter(googleId, "<set-?>");
        this.googleId = googleId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl( String imageUrl) {
        Intrinsics.checkNotNullParameter(imageUrl, "<set-?>");
        this.imageUrl = imageUrl;
    }

    /**
     * Last means last in list order, which is the order fromCursor copied from its game list;
     * returns null when there are no games.
     */
    public final DrareVik getLastGame() {
        if (games.size() > 0) {
            return (DrareVik) games.get(games.size() - 1);
        }
        return null;
    }


    public String getName() {
        return this.name;
    }

    public void setName( String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public ArrayList getGames() {
        return this.games;
    }

    public void setGames( ArrayList games) {
        Intrinsics.checkNotNullParameter(games, "<set-?>");
        this.games = games;
    }

    /**
     * Needs at least two games; with exactly one it returns null, even though getLastGame does
     * not.
     */
    public final DrareVik getSecondLastGame() {
        if (games.size() > 1) {
            return (DrareVik) games.get(games.size() - 2);
        }
        return null;
    }


    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long j) {
        this.userId = j;
    }


    public boolean hasGoogleId() {
        if (AppUtils.INSTANCE.isNonEmpty(getGoogleId())) {
            return true;
        }
        return false;
    }

    public boolean isPinned() {
        return this.pinned;
    }


    private String name;
    private String googleId;
    private String imageUrl;
    private String friendCode;
    private String flags;
    private boolean pinned;

    /**
     * Scans from the front and returns the first game with unsynced answers, unlike
     * isLastGameActive, which looks only at the last game; returns null when no game has any.
     */
    public final DrareVik getActiveGame() {
        for (DrareVik next : (ArrayList<DrareVik>) games) {
            if (next.hasUnsyncedAnswers()) {
                return next;
            }
        }
        return null;
    }

    /**
     * False both when there are no games and when the last game has no match data.
     */
    public final boolean isLastGameFinished() {
        DrareVik lastGame = getLastGame();
        if (lastGame == null || !lastGame.hasMatchData()) {
            return false;
        }
        return true;
    }

    public final boolean isLastGameActive() {
        DrareVik lastGame = getLastGame();
        if (lastGame == null || !lastGame.hasUnsyncedAnswers()) {
            return false;
        }
        return true;
    }

    public boolean hasName() {
        if (!AppUtils.INSTANCE.isNonEmpty(getName())) {
            return false;
        }
        return true;
    }

    public int getIsOnline() {
        return this.isOnline;
    }

    public void setOnline(int i) {
        this.isOnline = i;
    }
    private int score;

    private int isOnline;

    private long userId;

    private ArrayList games;
    public final int getGameCount() {
        return games.size();
    }

    /**
     * The defaults keep every String getter non-null and give each friend its own empty game list;
     * flags start as "ACTIVE".
     */
    public Friend() {
        this.name = "";
        this.googleId = "";
        this.imageUrl = "";
        this.friendCode = "";
        this.flags = "ACTIVE";
        this.games= new ArrayList<DrareVik>();
    }

    /**
     * compare passes its first argument as friend and its second as friend2, and a negative result
     * puts friend first.
     */
    public static final class FriendComparator implements Comparator {
        public int compareFriends( Friend friend,  Friend friend2) {
            Intrinsics.checkNotNullParameter(friend, "f2");
            Intrinsics.checkNotNullParameter(friend2, "f1");
            // A friend whose last game is active ranks ahead; when that ties, a friend with a
            // finished last game ranks behind one whose last game is unfinished.
            if (friend2.isLastGameActive() && !friend.isLastGameActive()) {
                return 1;
            }
            if (friend.isLastGameActive() && !friend2.isLastGameActive()) {
                return -1;
            }
            if (friend2.isLastGameFinished() && !friend.isLastGameFinished()) {
                return -1;
            }
            if (friend.isLastGameFinished() && !friend2.isLastGameFinished()) {
                return 1;
            }
            // Next, the friend with more games ranks first; for example, with friend2 at 5 games
            // and friend at 3 this returns 1.
            if (friend2.getGameCount() > friend.getGameCount()) {
                return 1;
            }
            // With equal counts, a pinned friend ranks ahead of an unpinned one, and two pinned or
            // two unpinned friends compare equal.
            if (friend2.getGameCount() == friend.getGameCount()) {
                if (friend2.isPinned()) {
                    if (friend.isPinned()) {
                        return 0;
                    }
                    return 1;
                } else if (friend.isPinned()) {
                    return -1;
                }
                return 0;
            } else if (friend2.isPinned() && !friend.isPinned()) {
                return 1;
            }
            return -1;
        }
        public FriendComparator() {

        }

        @Override
        public int compare( Object o,  Object o1) {
            return compareFriends((Friend) o, (Friend) o1);
        }
    }

    public static final class FriendFactory {

        private FriendFactory() {
        }

        /**
         * The steps run in this order: create settings from the activity if none exist, turn on
         * friends and premium, then either ask for a name or send the code. Because the name
         * prompt reruns this whole method through AcceptFriendCodeCallback, the first steps repeat
         * on the retry.
         */
        public final void acceptFriendCode( GameLogic logic,  String code) {
            Intrinsics.checkNotNullParameter(logic, "logic");
            Intrinsics.checkNotNullParameter(code, "code");
            if (logic.getSettings() == null && logic.getActivity() != null) {
                logic.setSettings(new SettingsStore(logic.getActivity()));
            }
            SettingsStore settings = logic.getSettings();
            if (settings != null) {
                settings.setUseFriends(true);
            }
            AppSettings.instance.setPremium(true);

            SettingsStore settings2 = logic.getSettings();
            String userName = settings2 != null ? settings2.getUserName() : null;

            AppUtils.INSTANCE.logDebug("±±± acceptFriendCode userName: " + userName);

            // When isNonEmpty rejects the user name, nothing is sent to the server yet; the
            // prompt's callback reruns this method.
            if (!AppUtils.INSTANCE.isNonEmpty(userName)) {
                new MultiplayerMatch(logic.getActivity()).promptPlayerName(new AcceptFriendCodeCallback(logic, code));
                return;
            }
            if (logic.getSyncManager() == null) {
                logic.setSyncManager(new QuizServerClient(logic.getActivity()));
            }
            QuizServerClient syncManager = logic.getSyncManager();
            if (syncManager != null) {
                // Once the server answers, RefreshGameCallback refreshes the friends screen and
                // starts the game timer.
                syncManager.acceptInviteAsync(code, new RefreshGameCallback(logic));
            }
        }

        /**
         * Each named column must exist, or getColumnIndexOrThrow throws, and a NULL in any string
         * column fails the checkNotNullExpressionValue check. The cursor is read at its current
         * row and is not moved.
         */
        public final Friend fromCursor( Cursor cursor,  ArrayList gameList) {
            Intrinsics.checkNotNullParameter(cursor, "c");
            Friend friend = new Friend();
            String string = cursor.getString(cursor.getColumnIndexOrThrow("google_id"));
            Intrinsics.checkNotNullExpressionValue(string, "c.getString(c.getColumnI\u2026row(DBAdapter.GOOGLE_ID))");
            friend.setGoogleId(string);
            friend.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("user_id")));
            String string2 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            Intrinsics.checkNotNullExpressionValue(string2, "c.getString(c.getColumnI\u2026xOrThrow(DBAdapter.NAME))");
            friend.setName(string2);
            String string3 = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
            Intrinsics.checkNotNullExpressionValue(string3, "c.getString(c.getColumnI\u2026row(DBAdapter.IMAGE_URL))");
            friend.setImageUrl(string3);
            friend.setOnline(cursor.getInt(cursor.getColumnIndexOrThrow("isonline")));
            String string4 = cursor.getString(cursor.getColumnIndexOrThrow("flags"));
            Intrinsics.checkNotNullExpressionValue(string4, "c.getString(c.getColumnI\u2026OrThrow(DBAdapter.FLAGS))");
            friend.setFlags(string4);
            friend.setGames(new ArrayList<DrareVik>());
            if (gameList != null) {
                for (DrareVik drareVik : (ArrayList<DrareVik>) gameList) {
                    // A game belongs to this friend if the user ids match and are positive, or if
                    // the google ids match and are non-empty. For example, user id 0 with google
                    // id "g1" still collects a game whose friend has google id "g1". A null
                    // gameList leaves the list empty.
                    if (friend.getUserId() > 0 && drareVik.getFriend().getUserId() == friend.getUserId()
                            || AppUtils.INSTANCE.isNonEmpty(friend.getGoogleId()) && Intrinsics.areEqual(drareVik.getFriend().getGoogleId(), friend.getGoogleId())) {
                        friend.getGames().add(drareVik);
                    }
                }
            }
            return friend;
        }

        public FriendFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

package com.selnevik.quiz.MGame;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The friend challenge in progress (GameLogic.quizController): the seek sent or received, the
 * friend it is with, and whether the user waits for the friend to accept. A pushed match update
 * (accept) runs the action that waitForAccept stored.
 */
public final class SeekController {
    private long seekId;
    private String friendGoogleId = "";
    private long friendUserId;
    private String friendName = "";
    private boolean replyToFriendRequest;
    private boolean friendPending;
    private boolean waitingFriend;
    private Function0<Unit> onAccepted;

    public void resetState() {
        seekId = 0;
        friendGoogleId = "";
        friendUserId = 0;
        friendName = "";
        replyToFriendRequest = false;
        friendPending = false;
        waitingFriend = false;
        onAccepted = null;
    }

    /** True while the user waits for a friend to accept; no level end or weekly offer then. */
    public boolean canWait() {
        return waitingFriend;
    }

    /** True while a friend's challenge waits for the user's answer. */
    public boolean isFriendChallengeActive() {
        return friendPending && replyToFriendRequest;
    }

    public void waitForAccept(Function0<Unit> onAccepted) {
        this.onAccepted = onAccepted;
    }

    /** Runs the stored accept action once; false when nobody waits. */
    public boolean accept() {
        Function0<Unit> action = onAccepted;
        if (!waitingFriend || action == null) return false;
        waitingFriend = false;
        friendPending = false;
        onAccepted = null;
        action.invoke();
        return true;
    }

    public long getSeekId() {
        return seekId;
    }

    public void setSeekId(long seekId) {
        this.seekId = seekId;
    }

    public String getFriendGoogleId() {
        return friendGoogleId;
    }

    public void setFriendGoogleId(String friendGoogleId) {
        this.friendGoogleId = friendGoogleId;
    }

    public long getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setReplyToFriendRequest(boolean replyToFriendRequest) {
        this.replyToFriendRequest = replyToFriendRequest;
    }

    public void setFriendPending(boolean friendPending) {
        this.friendPending = friendPending;
    }

    public void setWaitingFriend(boolean waitingFriend) {
        this.waitingFriend = waitingFriend;
    }
}

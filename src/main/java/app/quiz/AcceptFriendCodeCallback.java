/*
 * Re-entry hook for accepting a friend code: when invoked with any single argument, it ignores the
 * argument and reruns acceptFriendCode with the captured logic and code. That is how the code is
 * retried after the player-name prompt.
 */
package app.quiz;

import com.selnevik.quiz.MGame.GameLogic;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class AcceptFriendCodeCallback extends Lambda implements kotlin.jvm.functions.Function1 {


    final GameLogic logic;
    final String code;
    public final void onAcceptResult(final Object o) {
        final Friend.FriendFactory companion = Friend.companion;
        companion.acceptFriendCode(logic, code);
    }

    @Override
    public Object invoke(final Object o) {
        onAcceptResult(o);
        return Unit.INSTANCE;
    }

    AcceptFriendCodeCallback(final GameLogic logic, final String code) {
        super(1);
        this.logic = logic;
        this.code = code;
    }
}

package app.quiz;

import com.selnevik.quiz.MGame.GameLogic;

import f2.l_2;

import S1.r_2;

final class AcceptFriendCodeCallback extends l_2 implements e2.l_2 {


    final GameLogic logic;
    final String code;
    public final void onAcceptResult(final Object o) {
        final Friend.FriendFactory companion = Friend.companion;
        companion.acceptFriendCode(logic, code);
    }

    @Override
    public Object g(final Object o) {
        onAcceptResult(o);
        return r_2.a;
    }

    AcceptFriendCodeCallback(final GameLogic logic, final String code) {
        super(1);
        this.logic = logic;
        this.code = code;
    }
}

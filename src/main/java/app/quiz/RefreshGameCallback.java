package app.quiz;

import app.friends.FriendsScreen;
import app.quiz.ui2.GameScreen;

import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.MGame.GameViewController;

import f2.l_2;

import S1.r_2;

final class RefreshGameCallback extends l_2 implements e2.l_2 {

    final GameLogic logic;
    public final void onRefreshed(final Object o) {
        final FriendsScreen friendsCheck = logic.getFriendsCheck();
        if (friendsCheck != null) {
            friendsCheck.requestRefresh();
        }
        final GameViewController gameScreen = logic.getGameScreen();
        if (gameScreen != null) {
            final GameScreen gameScreen2 = gameScreen.getGameScreen();
            if (gameScreen2 != null) {
                gameScreen2.startTimer();
            }
        }
    }
    @Override
    public Object g(final Object o) {
        onRefreshed(o);
        return r_2.a;
    }

    RefreshGameCallback(final GameLogic logic) {
        super(1);
        this.logic = logic;
    }
}

/*
 * Completion handler for an accepted invite: it ignores the server's argument and switches to the
 * UI thread. There it asks the friends screen to refresh and starts the timer on the game screen's
 * button bar, skipping whichever is null.
 */
package app.quiz;

import app.friends.FriendsScreen;
import app.quiz.ui2.GameScreen;

import com.selnevik.quiz.MGame.GameLogic;
import com.selnevik.quiz.MGame.GameViewController;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class RefreshGameCallback extends Lambda implements kotlin.jvm.functions.Function1 {

    final GameLogic logic;
    public final void onRefreshed(final Object o) {
        final FriendsScreen friendsCheck = logic.getFriendsCheck();
        if (friendsCheck != null) {
            friendsCheck.requestRefresh();
        }
        final GameViewController gameScreen = logic.getGameScreen();
        if (gameScreen != null) {
            final GameScreen gameScreen2 = gameScreen.getBtnBar();
            if (gameScreen2 != null) {
                gameScreen2.startTimer();
            }
        }
    }
    @Override
    public Object invoke(final Object o) {
        // The server's answer comes on a background thread; the views change on the UI thread.
        logic.getActivity().runOnUiThread(() -> onRefreshed(o));
        return Unit.INSTANCE;
    }

    RefreshGameCallback(final GameLogic logic) {
        super(1);
        this.logic = logic;
    }
}

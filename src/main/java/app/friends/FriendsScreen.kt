package app.friends

import com.selnevik.quiz.MGame.GameLogic

/**
 * The friends check: keeps the friends' data (accepted invites, offline matches) in step with the
 * server.
 */
class FriendsScreen(private val logic: GameLogic) {

    /**
     * Syncs the user's data with the friends included, e.g. after a friend code was accepted.
     */
    fun requestRefresh() {
        logic.syncManager?.syncUserDataAsync(true) {}
    }
}

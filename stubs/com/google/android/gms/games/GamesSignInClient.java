// Stand-in for com.google.android.gms.games.GamesSignInClient: both calls answer with the
// stand-in's sign-in state (signed out unless a test set PlayGames.signedIn).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }
}

// Stand-in for com.google.android.gms.games.AchievementsClient: unlocks are recorded in
// PlayGames.unlocked; the achievements screen is an intent no app here answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String id) {
        PlayGames.unlocked.add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}

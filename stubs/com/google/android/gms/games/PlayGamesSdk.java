// Stand-in for com.google.android.gms.games.PlayGamesSdk (Play Games Services v2): initialize does nothing here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}

// Stand-in for Glide's Glide: with(...) gives the RequestManager that loads images for a context.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;


public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(Activity activity) {
        if (activity.isDestroyed()) throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        return with((Context) activity);
    }
}

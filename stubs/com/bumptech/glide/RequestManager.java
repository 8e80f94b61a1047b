// Stand-in for Glide's RequestManager: starts a request for a model (URL string or Uri) and clears a view's request.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.view.View;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String string) {
        return new RequestBuilder(context, string);
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(context, uri);
    }

    /** Cancels the view's load and empties it. */
    public void clear(View view) {
        RequestBuilder.clear(view);
    }
}

// Stand-in for Glide's RequestBuilder: fetches (http/https, file, asset, content) and decodes an image off the main thread, then on the main thread calls the listener and shows it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decoded images stay in a memory cache keyed by the model, as Glide's memory cache does; there is no disk cache. */
public final class RequestBuilder {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "glide-source");
        thread.setDaemon(true);
        return thread;
    });
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The load each view is waiting for (main thread only); a newer load or clear() cancels the older one. */
    private static final WeakHashMap<View, Load> LOADS = new WeakHashMap<>();

    private final Context context;
    private final Object model;
    private ImageView.ScaleType scaleType;
    private int placeholderId;
    private RequestListener<Drawable> listener;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    /**
     * Only sets the view's scale type, while Glide transforms the bitmap itself and keys its
     * caches by that transformation.
     */
    public RequestBuilder centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestBuilder fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /**
     * The strategy is ignored: there is no disk cache, so a model that is not in memory is fetched
     * again, while Glide caches on disk by default.
     */
    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder listener(RequestListener<Drawable> requestListener) {
        listener = requestListener;
        return this;
    }

    /** Shows the placeholder (or nothing) at once, then the image when it is ready; call on the main thread. */
    public Target<Drawable> into(ImageView view) {
        if (scaleType != null) view.setScaleType(scaleType);
        view.setImageDrawable(placeholderId != 0 ? context.getDrawable(placeholderId) : null);
        return start(view);
    }

    /** Loads the image into the memory cache without showing it; the listener is still called. */
    public Target<Drawable> preload(int width, int height) {
        // Width and height are ignored and the image decodes at full size, while Glide decodes a
        // preload at the given size.
        return start(null);
    }

    static void clear(View view) {
        Load load = LOADS.remove(view);
        if (load != null) load.cancelled = true;
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
    }

    private Target<Drawable> start(ImageView view) {
        Target<Drawable> target = new Target<Drawable>() {
        };
        Load load = new Load();
        if (view != null) {
            Load older = LOADS.put(view, load);
            if (older != null) older.cancelled = true;
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String key = String.valueOf(model);
            // The key is the model alone, whereas Glide's key also holds size and transformations;
            // a memory hit here still goes through the pool and the main handler, while Glide
            // shows it at once inside into.
            Bitmap cached = MEMORY.get(key);
            try {
                Bitmap bitmap = cached != null ? cached : fetch();
                if (cached == null) MEMORY.put(key, bitmap);
                DataSource source = cached != null ? DataSource.MEMORY_CACHE : key.startsWith("http") ? DataSource.REMOTE : DataSource.LOCAL;
                main.post(() -> deliver(load, view, target, bitmap, source, null));
            } catch (Exception e) {
                main.post(() -> deliver(load, view, target, null, null, new GlideException("Failed to load resource", e)));
            }
        });
        return target;
    }

    private void deliver(Load load, ImageView view, Target<Drawable> target, Bitmap bitmap, DataSource source, GlideException failure) {
        if (load.cancelled) return;
        if (view != null) LOADS.remove(view);
        if (failure != null) {
            if (listener != null) listener.onLoadFailed(failure, model, target, true);
            return;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        boolean handled = listener != null && listener.onResourceReady(drawable, model, target, source, true);
        if (!handled && view != null) view.setImageDrawable(drawable);
    }

    private Bitmap fetch() throws IOException {
        if (model == null) throw new IOException("Received null model");
        Uri uri = model instanceof Uri ? (Uri) model : Uri.parse(model.toString());
        String scheme = uri.getScheme();
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) throw new IOException("Request failed with status code: " + connection.getResponseCode());
            in = connection.getInputStream();
        } else if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            in = path.startsWith("/android_asset/") ? context.getAssets().open(path.substring("/android_asset/".length())) : new FileInputStream(path);
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try (InputStream stream = in) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) throw new IOException("Failed to decode image from " + model);
            return bitmap;
        }
    }

    private static final class Load {
        volatile boolean cancelled;
    }
}

/*
 * Stand-in for Glide's request builder. It loads a file path, a
 * content/file/android.resource URI, a drawable resource id or an http(s) URL; URLs are fetched on a
 * background thread and the result is set on the main thread, local models are loaded at once. A view shows
 * the placeholder while loading, and the error resource (or else the placeholder) when the load fails. A
 * view given a newer request ignores the older one's result.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Builds and runs one image load without any memory or disk cache, so every into or submit call
 * fetches and decodes the model again, unlike Glide. into marks the view with a fresh token and
 * shows the placeholder. It then loads local models at once and remote ones on the daemon pool,
 * and deliver drops any result whose token is no longer the view's latest.
 */
public class RequestBuilder<T> {

    static final int DRAWABLE = 0;
    static final int BITMAP = 1;
    static final int GIF = 2;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest request of each view; touched on the main thread only. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private final int kind;
    private Object model;
    private RequestOptions options = new RequestOptions();
    private RequestListener<T> listener;

    RequestBuilder(Context context, int kind, Object model) {
        this.context = context;
        this.kind = kind;
        this.model = model;
    }

    /** Listener told about the result. */
    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Loads a drawable resource. */
    public RequestBuilder<T> load(Integer resId) {
        model = resId;
        return this;
    }

    /** Loads a path or URL. */
    public RequestBuilder<T> load(String path) {
        model = path;
        return this;
    }

    /** Applies options. */
    public RequestBuilder<T> apply(RequestOptions options) {
        // Replaces any earlier options outright, unlike Glide, which merges the given options into
        // those already set.
        this.options = options;
        return this;
    }

    /** Transition (not played). */
    public RequestBuilder<T> transition(DrawableTransitionOptions transition) {
        return this;
    }

    /** Loads into the view; call on the main thread. */
    public void into(final ImageView view) {
        // No main-thread check is made here, unlike Glide, which throws when into is called off
        // the main thread.
        final Object token = new Object();
        LATEST.put(view, token);
        // Only the view's scale type changes, while Glide's centerCrop crops the decoded image
        // itself.
        if (options.isCenterCrop()) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (options.placeholderId() != 0) {
            view.setImageResource(options.placeholderId());
        } else {
            view.setImageDrawable(null);
        }
        if (!isRemote()) {
            deliver(view, token, load());
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // An older remote load still runs to the end and is only dropped in deliver, whereas Glide
        // clears a view's previous request.
        EXECUTOR.execute(() -> {
            final Object result = load();
            main.post(() -> deliver(view, token, result));
        });
    }

    /**
     * Loads in the background; the future gives the resource, scaled to fit within width x height when it is
     * a bitmap, or throws ExecutionException when the load fails.
     */
    public Future<T> submit(final int width, final int height) {
        return EXECUTOR.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Object result = load();
                if (result instanceof GlideException) {
                    throw (GlideException) result;
                }
                if (result instanceof Bitmap) {
                    return (T) fit((Bitmap) result, width, height);
                }
                return (T) result;
            }
        });
    }

    private boolean isRemote() {
        return model instanceof String && (((String) model).startsWith("http://")
                || ((String) model).startsWith("https://"));
    }

    /** The resource of this request's kind, or the GlideException that explains why there is none. */
    private Object load() {
        try {
            Object raw = fetch();
            if (kind == DRAWABLE && raw instanceof Drawable && !options.isCircleCrop()) {
                return raw;
            }
            Bitmap bitmap = raw instanceof Bitmap ? (Bitmap) raw : toBitmap((Drawable) raw);
            if (options.isCircleCrop()) {
                bitmap = circle(bitmap);
            }
            if (kind == BITMAP) {
                return bitmap;
            }
            if (kind == GIF) {
                // The GIF holds one still bitmap, so it never animates, unlike Glide, which
                // decodes every frame of an animated GIF.
                return new GifDrawable(bitmap);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (GlideException e) {
            return e;
        } catch (Exception e) {
            return new GlideException("Failed to load " + model, e);
        }
    }

    /** A Drawable for a resource id, else a decoded Bitmap. */
    private Object fetch() throws Exception {
        if (model instanceof Integer) {
            Drawable drawable = context.getDrawable((Integer) model);
            if (drawable == null) {
                throw new GlideException("No drawable " + model, null);
            }
            return drawable;
        }
        Bitmap bitmap = null;
        if (isRemote()) {
            HttpURLConnection connection = (HttpURLConnection) new URL((String) model).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new GlideException("HTTP " + code + " for " + model, null);
                }
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } else if (model instanceof Uri || model instanceof String && ((String) model).matches(
                "(content|file|android\\.resource)://.*")) {
            Uri uri = model instanceof Uri ? (Uri) model : Uri.parse((String) model);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } else if (model instanceof String && !((String) model).isEmpty()) {
            bitmap = BitmapFactory.decodeFile((String) model);
        } else if (model instanceof File) {
            bitmap = BitmapFactory.decodeFile(((File) model).getPath());
        }
        if (bitmap == null) {
            throw new GlideException("Cannot load " + model, null);
        }
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, Object token, Object result) {
        if (LATEST.get(view) != token) {
            return;
        }
        LATEST.remove(view);
        Target<T> target = new Target<T>() {
        };
        if (result instanceof GlideException) {
            if (listener != null && listener.onLoadFailed((GlideException) result, model, target, true)) {
                return;
            }
            int res = options.errorId() != 0 ? options.errorId() : options.placeholderId();
            if (res != 0) {
                view.setImageResource(res);
            }
            return;
        }
        DataSource source = isRemote() ? DataSource.REMOTE : DataSource.LOCAL;
        if (listener != null && listener.onResourceReady((T) result, model, target, source, true)) {
            return;
        }
        if (result instanceof Bitmap) {
            view.setImageBitmap((Bitmap) result);
        } else {
            view.setImageDrawable((Drawable) result);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The largest centred circle of the bitmap, transparent outside. */
    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** The bitmap scaled, keeping its aspect ratio, to fit within width x height. */
    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}

/*
 * Stand-in for Glide's request manager: starts a RequestBuilder for a
 * drawable (the default), a bitmap or a GIF.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Loads as a Bitmap. */
    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, RequestBuilder.BITMAP, null);
    }

    /** Loads as a GifDrawable. */
    public RequestBuilder<GifDrawable> asGif() {
        return new RequestBuilder<>(context, RequestBuilder.GIF, null);
    }

    /** Loads a path or URL as a Drawable. */
    public RequestBuilder<Drawable> load(String model) {
        return new RequestBuilder<>(context, RequestBuilder.DRAWABLE, model);
    }

    /** Loads a model (String path or URL, Integer resource id, Uri or File) as a Drawable. */
    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(context, RequestBuilder.DRAWABLE, model);
    }
}

/*
 * Stand-in for the obfuscated Glide's request manager (unnamed by callers): starts a RequestBuilder for a
 * drawable (the default), a bitmap or a GIF.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Loads as a Bitmap. */
    public RequestBuilder<Bitmap> c() {
        return new RequestBuilder<>(context, RequestBuilder.BITMAP, null);
    }

    /** Loads as a GifDrawable. */
    public RequestBuilder<com.a.a.c.d.e.c_2> d() {
        return new RequestBuilder<>(context, RequestBuilder.GIF, null);
    }

    /** Loads a path or URL as a Drawable. */
    public RequestBuilder<Drawable> a(String model) {
        return new RequestBuilder<>(context, RequestBuilder.DRAWABLE, model);
    }

    /** Loads a model (String path or URL, Integer resource id, Uri or File) as a Drawable. */
    public RequestBuilder<Drawable> a(Object model) {
        return new RequestBuilder<>(context, RequestBuilder.DRAWABLE, model);
    }
}

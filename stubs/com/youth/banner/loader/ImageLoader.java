/*
 * Stand-in for com.youth.banner.loader.ImageLoader: fills one banner page's view with one image.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    /** Shows image path (as passed to Banner.setImages) in the page view imageView, an ImageView. */
    public abstract void displayImage(Context context, Object path, View imageView);
}

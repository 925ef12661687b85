/*
 * Stand-in for com.tencent.mm.opensdk.modelmsg.WXImageObject: an image to share. It copies the
 * bitmap's pixels when made, as the caller recycles the bitmap right after.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final int width;
    private final int height;
    private final int[] pixels;

    public WXImageObject(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }
}

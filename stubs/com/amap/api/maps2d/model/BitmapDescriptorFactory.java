/*
 * Stand-in for AMap 2D maps' BitmapDescriptorFactory (com.amap.api.maps2d.model): wraps a bitmap
 * as a marker image.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}

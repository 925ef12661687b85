/*
 * Stand-in for Glide's drawable transition options; the cross-fade it
 * asks for is not played.
 */
package com.bumptech.glide.load.resource.drawable;

public class DrawableTransitionOptions {

    private DrawableTransitionOptions() {
    }

    /** Cross-fade transition. */
    public static DrawableTransitionOptions withCrossFade() {
        return new DrawableTransitionOptions();
    }
}

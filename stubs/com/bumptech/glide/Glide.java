/*
 * Stand-in for Glide 4's entry point: gives a RequestManager for a context.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class Glide {

    /** Requests for an activity. */
    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    /** Requests for a context. */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}

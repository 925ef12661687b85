/*
 * Stand-in for the image loader entry point the app calls as com.a.a.c_2 (an obfuscated Glide 4): gives a
 * RequestManager for a context.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;

public class c_2 {

    /** Requests for an activity. */
    public static RequestManager a(Activity activity) {
        return new RequestManager(activity);
    }

    /** Requests for a context. */
    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }
}

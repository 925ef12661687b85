/*
 * Creates one Handler bound to the main Looper on the first call and returns that same instance on
 * every later call. Both the method and the inner block lock MainHandler.class.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

public abstract class MainHandler {
    private static Handler mainHandler = null;

    public static synchronized Handler getMainHandler() {
        Handler handler;
        synchronized (MainHandler.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        return handler;
    }
}

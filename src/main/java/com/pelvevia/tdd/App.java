package com.pelvevia.tdd;

import android.app.Application;

import com.pelvevia.tdd.data.RecvInfo;

/**
 * The application: reachable from anywhere through getInstance(), and holder of the signed-in
 * user's receiving address.
 */
public class App extends Application {
    private static App instance;

    /**
     * When true, ending the session (logout, or an answer saying the session is gone) opens the
     * login screen.
     */
    public static boolean needLogin = true;

    /**
     * The receiving address of the signed-in user, set at sign-in and when the address is saved.
     */
    public static RecvInfo recvInfo;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

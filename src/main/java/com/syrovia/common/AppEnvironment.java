package com.syrovia.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The host application as the printer library sees it: its context, found without being handed
 * in, and whether the app is visible. Each handler in handlers gets message 2 when the visibility
 * changes.
 */
public final class AppEnvironment {
    public enum Visibility {
        Visible,
        Invisible,
    }

    /**
     * Copy-on-write, so updateState can iterate while other threads add handlers. The same handler
     * added twice is kept once.
     */
    public static final Collection<Handler> handlers = new CopyOnWriteArraySet<>();
    private static Application application;
    /**
     * volatile, since it is read and written on different threads. It starts null, so the first
     * updateState always counts as a change.
     */
    private static volatile Visibility visibility;

    /** The running application, or null outside one; its activities' start and stop update the state. */
    public static synchronized Context getContext() {
        Application current;
        try {
            // ActivityThread.currentApplication is a hidden platform method reached by reflection;
            // any reflection failure gives null.
            current = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        // Callbacks are registered once for each Application instance. synchronized keeps two
        // threads from both registering them.
        if (current != null && current != application) {
            application = current;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Only start and stop can change whether the app is visible, so the other
                // callbacks do nothing.
                @Override public void onActivityStarted(Activity activity) { updateState(); }
                @Override public void onActivityStopped(Activity activity) { updateState(); }
                @Override public void onActivityCreated(Activity activity, Bundle state) { }
                @Override public void onActivityResumed(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
        }
        return current;
    }

    public static void addHandler(Handler handler) {
        handlers.add(handler);
    }

    /** Reads the process importance again; a change is sent to the handlers as message 2. */
    public static void updateState() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance means more prominent: foreground (100) and visible (200) count as
        // Visible.
        Visibility now = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                ? Visibility.Visible : Visibility.Invisible;
        // Handlers are told only when the value changes.
        if (now != visibility) {
            visibility = now;
            for (Handler handler : handlers) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    public static Visibility getVisibility() {
        // Refreshes first, so this call can itself send message 2.
        updateState();
        return visibility;
    }
}

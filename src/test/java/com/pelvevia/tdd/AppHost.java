package com.pelvevia.tdd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.pelvevia.tdd.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StandInServer;

/**
 * The host's part of running the app under Robolectric, as Android would: the backend stand-in on a
 * loopback port (api.base points at it), the launcher activity started from the manifest, each
 * activity that the front one starts brought to the front, results handed back, finished ones
 * destroyed, and the main thread run until the app is idle and no answer is awaited. Each host is a
 * new process: the app's singletons, statics and event bus start empty.
 */
public class AppHost {
    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHost() {
        this(StandInServer.start(0, "stubs/server/data.json"));
    }

    public AppHost(StandInServer server) {
        this.server = server;
        // A new process: the app's singletons and statics from an earlier run hold that run's dead
        // contexts and data, and the event bus its subscribers.
        try {
            for (String type : new String[]{"ImageSaveHelper", "ImageShareHelper", "LocationHelper", "OssUploader"}) {
                Field instance = Class.forName("com.pelvevia.tdd.util." + type).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            for (String map : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
                Field field = EventBus.class.getDeclaredField(map);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(EventBus.getDefault())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainActivity.summary = null;
        App.recvInfo = null;
        if (server != null) {
            System.setProperty("api.base", "http://127.0.0.1:" + server.port());
        }
    }

    public void stop() {
        server.stop();
        System.clearProperty("api.base");
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with these extras, as the home screen does. */
    public Activity launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        intent.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(intent);
        return settle();
    }

    /** The activities started and not finished, the front one last. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            activities.add(controller.get());
        }
        return activities;
    }

    /** The activity in front. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread, with the clock, until nothing is left to do and no answer is awaited; starts
     * the activities the app asked for and removes the finished ones, handing results back. Returns the
     * activity in front.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 600 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() == null) {
                    continue;
                }
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                }
                start(next.intent);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(i);
                    if (i > 0 && i == stack.size()) {
                        ShadowActivity shadow = shadowOf(activity);
                        ActivityController<? extends Activity> below = stack.get(i - 1);
                        below.resume();
                        if (shadow.getResultIntent() != null || shadow.getResultCode() != 0) {
                            shadowOf(below.get()).receiveResult(new Intent(below.get(), activity.getClass()),
                                    shadow.getResultCode(), shadow.getResultIntent());
                        }
                    }
                    done.pause().stop().destroy();
                    changed = true;
                }
            }
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || requestsInFlight()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return front();
    }

    /** Whether the app's request queue still awaits an answer (Volley keeps a request until delivered). */
    private static boolean requestsInFlight() {
        try {
            Field queueField = Class.forName("com.pelvevia.tdd.util.http.BaseRequest").getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(null);
            if (queue == null) {
                return false;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view with this id in the front activity, then lets the app settle. */
    public Activity click(int id) {
        View view = front().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("nothing to click: " + front().getResources().getResourceName(id));
        }
        view.performClick();
        return settle();
    }

    /** Clicks the first shown view in the front activity whose text is this (or its clickable parent). */
    public Activity clickText(String text) {
        View view = find(front().getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null || !view.performClick()) {
            throw new IllegalStateException("nothing to click: " + text);
        }
        return settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses Back on the front activity, then lets the app settle. */
    public Activity back() {
        front().onBackPressed();
        return settle();
    }

    /** Types the text into the field with this id of the front activity. */
    public void type(int id, String text) {
        ((TextView) front().findViewById(id)).setText(text);
    }

    /** Signs in on the login screen in front with the seed account, as its user would. */
    public Activity signIn() {
        type(R.id.input_phone, "13800000000");
        type(R.id.input_password, "secret");
        return click(R.id.btn_login);
    }

    /** Every text shown in the front activity, one line each. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        collect(front().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

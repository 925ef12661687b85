package com.pelvevia.tdd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.igexin.sdk.PushManager;
import com.jude.easyrecyclerview.EasyRecyclerView;

import com.pelvevia.tdd.service.IntentService;
import com.pelvevia.tdd.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * The host's part of running the app under Robolectric, as Android would: the backend stand-in on a
 * loopback port (api.base points at it), the launcher activity started from the manifest, each
 * activity that the front one starts brought to the front, results handed back, finished ones
 * destroyed, and the main thread run until the app is idle and no answer is awaited. Each host is a
 * new process: the app's singletons, statics and event bus start empty.
 */
public class AppHost {
    /** The stand-ins' settings (README), which a test sets for its run and stop() clears. */
    private static final String[] SETTINGS = {"location.latitude", "location.longitude", "location.province",
            "location.city", "location.district", "location.buildingId", "scanner.result", "picker.files", "oss.dir"};
    public final StandInServer server;
    /**
     * Ordered like Android's back stack: index 0 is the bottom and the last entry is in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The server's log (System.out while this host runs its own server), where it prints the SMS captchas. */
    private final StringBuffer log = new StringBuffer();
    /**
     * Set only by the no-argument constructor, the one that replaces System.out.
     */
    private PrintStream console;

    public AppHost() {
        this(StandInServer.start(0, "stubs/server/data.json"));
        console = System.out;
        // Autoflush keeps console output in step with the test, and the old stream is kept so
        // stop() can put it back.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                // Only println(String) reaches the log. print calls and println of other types
                // pass through without being recorded.
                log.append(line).append('\n');
                super.println(line);
            }
        });
    }

    /**
     * Takes a server that already runs. This constructor leaves System.out alone, so stop() has no
     * stream to restore.
     */
    public AppHost(StandInServer server) {
        this.server = server;
        // A new process: the app's singletons and statics from an earlier run hold that run's dead
        // contexts and data, and the event bus its subscribers.
        try {
            // Each of these classes keeps its singleton in a static field named instance. Clearing
            // it drops the earlier run's object and the context it holds.
            for (String type : new String[]{"ImageSaveHelper", "ImageShareHelper", "LocationHelper", "OssUploader"}) {
                Field instance = Class.forName("com.pelvevia.tdd.util." + type).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // The default bus is itself static. Clearing these maps removes every subscriber and
            // sticky event while keeping the same bus.
            for (String map : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
                Field field = EventBus.class.getDeclaredField(map);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(EventBus.getDefault())).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails here, at setup, instead of letting state from an earlier run
            // leak into the test.
            throw new IllegalStateException(e);
        }
        // signedIn waits for summary, so a value left from an earlier run would end that wait at
        // once.
        MainActivity.summary = null;
        App.recvInfo = null;
        // A device has its external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server != null) {
            // Set before any activity starts, so the app's requests go to this host's port.
            System.setProperty("api.base", "http://127.0.0.1:" + server.port());
        }
    }

    /** Stops the server and clears api.base and the stand-ins' settings. */
    public void stop() {
        server.stop();
        System.clearProperty("api.base");
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        // Only a host that wrapped System.out restores it.
        if (console != null) {
            System.setOut(console);
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with these extras, as the home screen does. */
    public Activity launch(Intent extras) {
        // The package limits the lookup to this app, and the first match is taken. With no
        // launcher activity in the manifest, get(0) throws.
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
            // Only explicit intents get here. setup() runs create, start, postCreate, resume and
            // visible.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The leaving activity pauses before the new one resumes, the order Android keeps.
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
        // Ends once 600 ms of wall time pass with nothing changing, or after 30 s in all,
        // whichever comes first.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 600 && System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock by 20 ms and runs what falls due, so
            // delayed posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // Takes every activity start recorded since the last round.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() == null) {
                    // An intent with no component names no activity class to build here, so it is
                    // dropped.
                    continue;
                }
                // CLEAR_TASK destroys the whole stack from the front down before the new activity
                // starts.
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                }
                start(next.intent);
                changed = true;
            }
            // Walking from the front down keeps the lower indexes valid after a removal.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(i);
                    // Only a finishing front activity resumes the one below it and returns its
                    // result. One finishing further down is simply removed.
                    if (i > 0 && i == stack.size()) {
                        ShadowActivity shadow = shadowOf(activity);
                        ActivityController<? extends Activity> below = stack.get(i - 1);
                        below.resume();
                        // A result is passed on when there is data or a code other than 0
                        // (RESULT_CANCELED). The intent names the finished activity's class so the
                        // shadow can match it to the startActivityForResult call that started it.
                        if (shadow.getResultIntent() != null || shadow.getResultCode() != 0) {
                            shadowOf(below.get()).receiveResult(new Intent(below.get(), activity.getClass()),
                                    shadow.getResultCode(), shadow.getResultIntent());
                        }
                    }
                    // Destroyed after the one below resumes, the order Android keeps when the
                    // front activity finishes.
                    done.pause().stop().destroy();
                    changed = true;
                }
            }
            // A change, pending looper work or a request still in flight restarts the 600 ms quiet
            // window.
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
            // A null queue means the app has made no request yet.
            Field queueField = Class.forName("com.pelvevia.tdd.util.http.BaseRequest").getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(null);
            if (queue == null) {
                return false;
            }
            // Volley locks this set when it adds and removes requests, so it is read under the
            // same lock.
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
        // A view that is not shown is refused, since a user could not click it.
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("nothing to click: " + front().getResources().getResourceName(id));
        }
        view.performClick();
        return settle();
    }

    /** Settles until the condition holds (an answer can outlast one settle), at most 30 s; returns the front. */
    public Activity until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // The limit is checked only between settles, and one settle can take up to 30 s itself, so
        // the wait can run past 30 s.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + front() + (front() == null ? "" : ":\n" + screenText()));
            }
            settle();
        }
        return front();
    }

    /** Settles until an activity of this type is in front; returns it. */
    public <T extends Activity> T await(Class<T> type) {
        return type.cast(until(() -> type.isInstance(front())));
    }

    /** Settles until the front activity shows all these texts; returns it. */
    public Activity shows(String... texts) {
        // The screen text is read again on each check. contains matches substrings, so "12" is
        // also found in "123".
        return until(() -> Arrays.stream(texts).allMatch(screenText()::contains));
    }

    /** Settles until the latest toast is this text. */
    public void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Launches, signs in and settles until MainActivity is in front with its summary; returns it. */
    public Activity signedIn() {
        launch(null);
        signIn();
        // summary being set means MainActivity has its data, not only that it is in front.
        return until(() -> front() instanceof MainActivity && MainActivity.summary != null);
    }

    /** Checks the tab with this id (a radio button: it reports no click of its own), then settles. */
    public Activity tab(int id) {
        // Unlike click, the view is not checked for being shown, and a missing id throws
        // NullPointerException.
        front().findViewById(id).performClick();
        return settle();
    }

    /** Sends this message through the push stand-in and runs the app's IntentService as the push SDK starts it. */
    public Activity push(String json) {
        Application app = RuntimeEnvironment.getApplication();
        if (!PushManager.getInstance().transmit(app, json.getBytes(StandardCharsets.UTF_8))) {
            throw new AssertionError("push is not running");
        }
        Intent started;
        // Every recorded service start is taken. Only the app's IntentService is run, with start
        // id 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (new ComponentName(app, IntentService.class).equals(started.getComponent())) {
                Robolectric.buildService(IntentService.class, started).create().startCommand(0, 1);
            }
        }
        return settle();
    }

    /** The code the server logged for the last SMS captcha of this type (settles until there is one). */
    public String loggedCode(String type) {
        // type goes into the pattern as is, so it must hold no regex metacharacters.
        Pattern pattern = Pattern.compile("SMS captcha \\(type \"" + type + "\"\\): (\\d{6})");
        until(() -> pattern.matcher(log).find());
        Matcher matcher = pattern.matcher(log);
        String code = null;
        // The last match wins, because earlier captchas of the same type stay in the log.
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /** The text of the front activity's view with this id. */
    public String text(int id) {
        return text(front().getWindow().getDecorView(), id);
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        // A missing view throws NullPointerException and a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many rows the front activity's list view with this id holds. */
    public int rows(int id) {
        return ((ListView) front().findViewById(id)).getAdapter().getCount();
    }

    /** The row at this position of the front activity's list (R.id.recycler_view). */
    public View row(int position) {
        // getChildAt counts only laid-out rows, so position counts from the first row on screen.
        return list(front().getWindow().getDecorView()).getChildAt(position);
    }

    /** The row of the list (R.id.recycler_view) under root that shows this text. */
    public static View row(View root, String text) {
        ViewGroup list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static ViewGroup list(View root) {
        return ((EasyRecyclerView) root.findViewById(R.id.recycler_view)).getRecyclerView();
    }

    /** The latest showing dialog that shows this text, or null. */
    public Dialog dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, skipping dialogs dismissed since they were shown.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && find(dialogs.get(i).getWindow().getDecorView(), text) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Clicks the item of this name in the latest list dialog, then settles. */
    public Activity choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their String.valueOf form.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return settle();
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The latest popup window. */
    public PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the shown text in the latest popup (or its clickable parent), then settles. */
    public Activity clickInPopup(String text) {
        return clickIn(popup().getContentView(), text);
    }

    /** Clicks the first shown view in the front activity whose text is this (or its clickable parent). */
    public Activity clickText(String text) {
        return clickIn(front().getWindow().getDecorView(), text);
    }

    private Activity clickIn(View root, String text) {
        View view = find(root, text);
        // Climbs to the nearest clickable ancestor, as a touch on a row's label reaches the row.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // performClick returns false when no click listener ran, and that counts as nothing
        // clicked.
        if (view == null || !view.performClick()) {
            throw new IllegalStateException("nothing to click: " + text);
        }
        return settle();
    }

    /** The first shown view under view whose text is this, or null. */
    public static View find(View view, String text) {
        // contentEquals compares characters only, so styled or spanned text matches as well.
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first shown view under view that is wanted, or null. */
    public static View find(View view, Predicate<View> wanted) {
        // A view that is not VISIBLE hides its whole subtree, so the search does not go into it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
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

    /** Registers a new promoter with this phone from the login screen in front, as its user would. */
    public Activity register(String phone) {
        click(R.id.btn_register);
        type(R.id.input_phone, phone);
        click(R.id.btn_get_verification_code);
        // Waits until the server has logged a "reg" captcha and takes the newest one.
        type(R.id.input_verification_code, loggedCode("reg"));
        type(R.id.input_username, "李新");
        type(R.id.input_password, "secret1");
        click(R.id.btn_register);
        return await(MainActivity.class);
    }

    /** Every text shown in the front activity, one line each. */
    public String screenText() {
        return screenText(front().getWindow().getDecorView());
    }

    /** Every text shown under root, one line each. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line, so blank fields leave no empty lines.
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

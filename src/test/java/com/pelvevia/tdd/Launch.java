package com.pelvevia.tdd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * The host-side launcher of the README's start command (not a test): starts the app's launcher
 * activity against the backend at api.base, lets it run until idle, prints the activity in front
 * and its text, and saves the screen to target/screen.png. The app's preferences are kept in
 * target/launch-prefs.properties between starts, as a device keeps its data, so a saved session
 * survives. With -Dlaunch.signIn=true it signs in with the seed account on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * The app's preferences live here between starts, one property per entry, named
     * "file/Type/key".
     */
    private static final File PREFS = new File("target/launch-prefs.properties");
    /**
     * Only these two preference files are saved and restored; entries in any other file do not
     * outlast a start.
     */
    private static final String[] FILES = {"user_file", "setting_file"};

    @Test
    public void run() throws IOException {
        // This runs before the host launches anything, so the launcher activity already sees a
        // session saved by an earlier start.
        restorePrefs();
        AppHost host = new AppHost(null);
        Activity front = host.launch(null);
        if (Boolean.getBoolean("launch.signIn")) {
            front = host.signIn();
        }
        System.out.println("Front: " + front.getClass().getName());
        System.out.println(host.screenText());
        View screen = front.getWindow().getDecorView();
        // The bitmap takes the decor view's size after launch. NATIVE graphics mode is what lets
        // draw() put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Saving comes last so that a sign-in made during this start is kept for the next one.
        savePrefs();
    }

    private static void restorePrefs() throws IOException {
        if (!PREFS.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(PREFS)) {
            saved.load(in);
        }
        for (String name : saved.stringPropertyNames()) {
            // The limit of 3 keeps any "/" inside the key, e.g. "user_file/String/a/b" gives
            // user_file, String and a/b. Every name needs at least two slashes.
            String[] key = name.split("/", 3);
            SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                    .getSharedPreferences(key[0], Context.MODE_PRIVATE).edit();
            String value = saved.getProperty(name);
            // The type names are the getSimpleName() values written by savePrefs; any other name
            // is put back as a string.
            switch (key[1]) {
                case "Boolean": editor.putBoolean(key[2], Boolean.parseBoolean(value)); break;
                case "Integer": editor.putInt(key[2], Integer.parseInt(value)); break;
                case "Long": editor.putLong(key[2], Long.parseLong(value)); break;
                case "Float": editor.putFloat(key[2], Float.parseFloat(value)); break;
                default: editor.putString(key[2], value);
            }
            // Each entry is committed synchronously, before the next one is read.
            editor.commit();
        }
    }

    private static void savePrefs() throws IOException {
        Properties saved = new Properties();
        for (String file : FILES) {
            for (Map.Entry<String, ?> entry : RuntimeEnvironment.getApplication()
                    .getSharedPreferences(file, Context.MODE_PRIVATE).getAll().entrySet()) {
                // Records the value's class, e.g. "setting_file/Boolean/x", so restorePrefs can
                // put it back as the same type.
                saved.setProperty(file + "/" + entry.getValue().getClass().getSimpleName() + "/" + entry.getKey(),
                        String.valueOf(entry.getValue()));
            }
        }
        try (FileOutputStream out = new FileOutputStream(PREFS)) {
            saved.store(out, "the app's preferences, kept between starts");
        }
    }
}

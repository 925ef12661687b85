/*
 * Stand-in for PictureSelector's com.luck.picture.lib.PictureSelector (with its selection model): a plain
 * picker that shows no screen. forResult answers the way a finished picker activity would: it posts the
 * result to the main thread and hands it to the activity's onActivityResult. The files "chosen" are the
 * paths the system property picker.files names (comma-separated, at most maxSelectNum); when it is not
 * set the picker is cancelled (RESULT_CANCELED, no data).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    /** Intent extra holding the chosen paths. */
    private static final String EXTRA_PATHS = "com.luck.picture.lib.paths";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    /** Starts a selection for the given activity, which receives the result. */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Opens the gallery for the given media type (PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        // The mime type is ignored here, while the library's gallery lists only media of that
        // type.
        return new PictureSelectionModel(activity);
    }

    /** The media in a picker result intent; empty when there is none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_PATHS);
        if (paths != null) {
            for (String path : paths) {
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }

    /** The options of one selection; theme, crop and preselection change nothing in the stand-in. */
    public static class PictureSelectionModel {
        private final Activity activity;
        private int maxSelectNum = 9;

        private PictureSelectionModel(Activity activity) {
            this.activity = activity;
        }

        /** Picker screen style; there is no screen. */
        public PictureSelectionModel theme(int themeStyleId) {
            return this;
        }

        /** Most files returned (default 9). */
        public PictureSelectionModel maxSelectNum(int maxSelectNum) {
            this.maxSelectNum = maxSelectNum;
            return this;
        }

        /** Media shown as already selected; the result is still the files the setting names. */
        public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
            return this;
        }

        /** Cropping after selection; the files are returned uncropped. */
        public PictureSelectionModel enableCrop(boolean enableCrop) {
            return this;
        }

        /** Delivers the result to the activity's onActivityResult with this request code, on the main thread. */
        public void forResult(final int requestCode) {
            // No screen is started, unlike the library, which opens its picker activity for a
            // result; the paths are read now, before the post.
            final ArrayList<String> paths = chosenPaths(maxSelectNum);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (paths.isEmpty()) {
                        deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
                    } else {
                        Intent data = new Intent();
                        data.putStringArrayListExtra(EXTRA_PATHS, paths);
                        deliver(activity, requestCode, Activity.RESULT_OK, data);
                    }
                }
            });
        }
    }

    /** The paths named by picker.files, blanks skipped, at most max of them. */
    private static ArrayList<String> chosenPaths(int max) {
        ArrayList<String> paths = new ArrayList<>();
        String setting = System.getProperty("picker.files");
        if (setting != null) {
            for (String part : setting.split(",")) {
                String path = part.trim();
                if (!path.isEmpty() && paths.size() < max) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * Calls Activity.onActivityResult, the documented SDK method a finished activity's result ends in.
     * It is protected, so it is reached by reflection; the call dispatches to the caller's override.
     */
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            // The activity's own failure: rethrow it as it is.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot deliver the picker result", e);
        }
    }
}

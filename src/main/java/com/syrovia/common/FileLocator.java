package com.syrovia.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds a file put beside the app, such as a font: in the app's files folder or at the top of
 * external storage.
 */
public final class FileLocator {

    /** The file's path, or null when it is in neither place; flags is not read. */
    public static String find(String fileName, int flags) {
        Context context = AppEnvironment.getContext();
        // The app's files folder is checked before external storage. Without a context, only
        // external storage is searched.
        File[] folders = {context == null ? null : context.getFilesDir(), Environment.getExternalStorageDirectory()};
        for (File folder : folders) {
            // isFile skips a folder that has the same name.
            if (folder != null && new File(folder, fileName).isFile()) {
                return new File(folder, fileName).getPath();
            }
        }
        return null;
    }
}

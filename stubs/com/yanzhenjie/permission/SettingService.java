/*
 * Stand-in for AndPermission's settings handle: opens the app's page in system settings, or does nothing.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingService {

    private final Context context;

    SettingService(Context context) {
        this.context = context;
    }

    /** Opens the app's details page in system settings, where permissions are granted. */
    public void execute() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No settings app: nothing to open.
        }
    }

    /** Declines to open settings. */
    public void cancel() {
    }
}

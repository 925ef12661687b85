/*
 * Stand-in for AndPermission's entry point: permission requests answered from Android's own permission state.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public final class AndPermission {

    private AndPermission() {
    }

    /** A new permission request for the context. */
    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    /**
     * True when one of the permissions is denied and Android would not show a rationale for it
     * (Activity.shouldShowRequestPermissionRationale is false, or the context is no activity): only the
     * settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !(context instanceof Activity
                    && ((Activity) context).shouldShowRequestPermissionRationale(permission))) {
                return true;
            }
        }
        return false;
    }

    /** The settings handle for the context's app. */
    public static SettingService permissionSetting(Context context) {
        return new SettingService(context);
    }
}

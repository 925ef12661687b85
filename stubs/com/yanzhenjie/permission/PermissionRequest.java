/*
 * Stand-in for AndPermission's permission request (a type the app never names; AndPermission.with(Context)
 * returns it). start() reads each permission's state with Context.checkSelfPermission, synchronously: all granted runs the
 * granted action with the whole group. Otherwise, with a rationale set, the rationale is asked with the
 * denied ones and its executor continues (state read again, then granted or denied) or cancels (denied);
 * without one, the denied action runs with the denied ones. No system dialog is shown.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private Rationale rationale;
    private Action onGranted;
    private Action onDenied;

    PermissionRequest(Context context) {
        this.context = context;
    }

    /** The permissions to ask for (a Permission.Group). */
    public PermissionRequest permission(String[] group) {
        permissions.addAll(Arrays.asList(group));
        return this;
    }

    /** Asked before giving up on denied permissions. */
    public PermissionRequest rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    /** Runs when every permission is granted. */
    public PermissionRequest onGranted(Action onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    /** Runs with the denied permissions otherwise. */
    public PermissionRequest onDenied(Action onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    /** Starts the request. */
    public void start() {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            grant();
        } else if (rationale != null) {
            rationale.showRationale(context, denied, new RequestExecutor(this));
        } else {
            deny();
        }
    }

    /** Reads the state again and ends with the granted or denied action. */
    void finish() {
        if (denied().isEmpty()) {
            grant();
        } else {
            deny();
        }
    }

    /** Ends with the denied action for the permissions still denied. */
    void deny() {
        if (onDenied != null) onDenied.onAction(denied());
    }

    private void grant() {
        if (onGranted != null) onGranted.onAction(new ArrayList<>(permissions));
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}

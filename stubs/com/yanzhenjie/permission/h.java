/*
 * Stand-in for AndPermission's request executor, under the obfuscated name the app calls
 * (com.yanzhenjie.permission.h): handed to the rationale to continue or cancel the pending request.
 */
package com.yanzhenjie.permission;

public class h {

    private final PermissionRequest request;

    h(PermissionRequest request) {
        this.request = request;
    }

    /** Continues: the permission state is read again and the granted or denied callback runs. */
    public void b() {
        request.finish();
    }

    /** Cancels: the request ends with the denied callback for the permissions still denied. */
    public void c() {
        request.deny();
    }
}

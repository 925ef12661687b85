/*
 * Stand-in for AndPermission's request executor: handed to the rationale to continue or cancel the pending request.
 */
package com.yanzhenjie.permission;

public class RequestExecutor {

    private final PermissionRequest request;

    RequestExecutor(PermissionRequest request) {
        this.request = request;
    }

    /** Continues: the permission state is read again and the granted or denied callback runs. */
    public void execute() {
        request.finish();
    }

    /** Cancels: the request ends with the denied callback for the permissions still denied. */
    public void cancel() {
        request.deny();
    }
}

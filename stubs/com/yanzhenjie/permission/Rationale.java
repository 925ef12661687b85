/*
 * Stand-in for AndPermission's rationale: asked to explain the denied permissions; it then continues
 * (RequestExecutor.execute()) or cancels (RequestExecutor.cancel()) the request.
 */
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    /** Shows why the denied permissions are needed and answers through the executor. */
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}

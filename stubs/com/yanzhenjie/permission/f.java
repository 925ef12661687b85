/*
 * Stand-in for AndPermission's rationale, under the obfuscated name the app calls (com.yanzhenjie.permission.f):
 * asked to explain the denied permissions; it then continues (h.b()) or cancels (h.c()) the request.
 */
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface f {

    /** Shows why the denied permissions are needed and answers through the executor. */
    void a(Context context, List<String> permissions, h executor);
}

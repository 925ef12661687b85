/*
 * Stand-in for AndPermission's permission-result action, under the obfuscated name the app calls
 * (com.yanzhenjie.permission.a_2): called with the granted or the denied permissions.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface a_2 {

    /** The permissions this result is about. */
    void a(List<String> permissions);
}

/*
 * Stand-in for AndPermission's permission-result action: called with the granted or the denied permissions.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {

    /** The permissions this result is about. */
    void onAction(List<String> permissions);
}

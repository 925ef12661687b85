/*
 * Finds the first view of a given class in a view tree. The parent itself is returned if it
 * matches; otherwise its children are searched depth-first, in child order. A null parent or class
 * gives null.
 */
package com.syrovia.view;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.Logger;

public abstract class ViewUtils {
    static {
        Logger.getLogger("DzView");
        new NoOpClickListener();
        new Object();
    }

    public static <V extends View> V findView(View parent, Class<V> qcls) {
        V rtn = null;
        if (!(parent == null || qcls == null)) {
            // isAssignableFrom also accepts subclasses, so asking for ViewGroup can return the
            // parent itself.
            rtn = qcls.isAssignableFrom(parent.getClass()) ? (V) parent : findViewRecursively(parent, qcls, true);
        }
        return rtn;
    }

    private static <V extends View> V findViewRecursively(View parent, Class<V> qcls, boolean recursion) {
        if (parent != null && qcls != null && (parent instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) parent;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child != null) {
                    // A child is tested before its subtree, and its whole subtree is searched
                    // before the next sibling. A match deep under child 0 therefore wins over a
                    // direct match at child 1.
                    if (qcls.isAssignableFrom(child.getClass())) {
                        return (V) child;
                    }
                    if (recursion) {
                        View hit = findViewRecursively(child, qcls, true);
                        if (hit != null) {
                            return (V) hit;
                        }
                    }
                }
            }
        }
        return null;
    }
}

/*
 * Finds and finishes activities by reading hidden framework window classes through reflection.
 * getWindowManager obtains the global window manager object, and getViewInfos wraps each entry of
 * its mRoots field in a ViewInfo. The top and bottom helpers scan that list from the end or from
 * the start for the first entry backed by an Activity. finishActivitiesAboveBottom uses the same
 * list to finish activities above the bottom one. Every call rebuilds the list from the live
 * windows, and failures are logged and reported as null or 0.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.Logger;
import com.syrovia.common.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public abstract class WindowHelper {
    public static final Logger LOG = Logger.getLogger("DzWindow");

    /**
     * Snapshot of one root entry. Its mAppVisible and mView fields are read by name, and the
     * Context comes from the root view's first child when there is one. activity and title stay
     * null unless that Context is an Activity.
     */
    public static class ViewInfo {
        public final Object window;
        public final View view;
        public final Context context;
        public final Activity activity;
        public final CharSequence title;
        public final boolean appVisible;

        public ViewInfo(Object wm) {
            View child = null;
            this.window = wm;
            this.appVisible = ReflectionUtils.getBooleanField(this.window, "mAppVisible");
            // If mView is null, the getContext call below throws. getViewInfos catches this and
            // leaves the entry out.
            this.view = (View) ReflectionUtils.getFieldValue(this.window, "mView");
            if (this.view instanceof ViewGroup) {
                child = ((ViewGroup) this.view).getChildAt(0);
            }
            // 优先取根视图第一个子视图的Context
            this.context = (child == null ? this.view : child).getContext();
            this.activity = this.context instanceof Activity ? (Activity) this.context : null;
            this.title = this.activity != null ? this.activity.getTitle() : null;
        }

        /**
         * Returns 0 when no Activity backs this window.
         */
        public int getTaskId() {
            return this.activity == null ? 0 : this.activity.getTaskId();
        }

        @Override
        public String toString() {
            String simpleName;
            if (this.context == null) {
                simpleName = null;
            } else {
                simpleName = this.context.getClass().getSimpleName();
            }
            return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]", new Object[] {simpleName, Integer.valueOf(getTaskId()), this.title, Boolean.valueOf(this.appVisible)});
        }
    }

    /**
     * Tries WindowManagerGlobal.getInstance() first and falls back to
     * WindowManagerImpl.getDefault() only when the first class cannot be found. A missing method,
     * a failed invoke or a null result is logged and returns null.
     */
    public static Object getWindowManager() {
        Class<?> cls = null;
        Object wmObj = null;
        try {
            cls = Class.forName("android.view.WindowManagerGlobal");
            LOG.debug("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
        } catch (ClassNotFoundException e) {
            LOG.debug("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
        }
        Method getInstance = null;
        if (cls != null) {
            getInstance = ReflectionUtils.getMethod(cls, "getInstance", null);
            if (getInstance == null) {
                LOG.error("DzWindow.getWindowManager() failed for getInstance failed.");
                return null;
            }
            try {
                // Both lookups are static methods, so they are invoked with a null receiver and no
                // arguments.
                wmObj = getInstance.invoke(null, new Object[0]);
            } catch (IllegalArgumentException e) {
                LOG.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                LOG.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                LOG.error("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
                return null;
            }
        } else {
            try {
                cls = Class.forName("android.view.WindowManagerImpl");
            } catch (ClassNotFoundException e) {
                LOG.error("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
                return null;
            }
            getInstance = ReflectionUtils.getMethod(cls, "getDefault", null);
            if (getInstance == null) {
                LOG.error("DzWindow.getWindowManager() failed for getDefault failed.");
                return null;
            }
            try {
                wmObj = getInstance.invoke(null, new Object[0]);
            } catch (IllegalArgumentException e) {
                LOG.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                LOG.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                LOG.error("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
                return null;
            }
        }
        if (wmObj == null) {
            LOG.error("DzWindow.getWindowManager() failed for return value is null.");
            return null;
        }
        return wmObj;
    }

    /**
     * Returns null when the window manager cannot be obtained or reading mRoots fails. Returns an
     * empty list when mRoots is null. An entry whose ViewInfo constructor throws is logged and
     * skipped, and the rest are kept.
     */
    public static ArrayList<ViewInfo> getViewInfos() {
        ArrayList<ViewInfo> rtn = null;
        Object wmObj = getWindowManager();
        if (wmObj != null) {
            rtn = new ArrayList();
            try {
                Object olObj = ReflectionUtils.getFieldValue(wmObj, "mRoots");
                if (olObj != null) {
                    // mRoots is walked as an Iterable when it is one and is otherwise cast to
                    // Object[]. If it is neither, the cast throws and the whole result becomes
                    // null.
                    if (olObj instanceof Iterable) {
                        for (Object wm : (Iterable) olObj) {
                            try {
                                rtn.add(new ViewInfo(wm));
                            } catch (Throwable e) {
                                LOG.debugf("DzWindow.getViewInfos() new ViewInfo(%s) failed.", wm);
                            }
                        }
                    } else {
                        for (Object wm : (Object[]) olObj) {
                            try {
                                rtn.add(new ViewInfo(wm));
                            } catch (Throwable e) {
                                LOG.debugf("DzWindow.getViewInfos() new ViewInfo(%s) failed.", wm);
                            }
                        }
                    }
                }
            } catch (ClassCastException e) {
                rtn = null;
                LOG.info("DzWindow.getViewInfos() failed for %s", e.toString());
            } catch (Throwable e) {
                rtn = null;
                LOG.info("DzWindow.getViewInfos() failed for %s", e.toString());
            }
        }
        return rtn;
    }

    /**
     * Scans from the end of the list. For entries [A, B, X], where X has no Activity, it returns
     * B.
     */
    public static ViewInfo getTopViewInfo() {
        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null || infos.size() <= 0) {
            return null;
        }
        for (int i = infos.size() - 1; i >= 0; i--) {
            ViewInfo vi = infos.get(i);
            if (vi.activity != null) {
                return vi;
            }
        }
        return null;
    }

    public static Activity getTopActivity() {
        ViewInfo vi = getTopViewInfo();
        return vi != null ? vi.activity : null;
    }

    /**
     * Scans from the start of the list. For entries [X, A, B], where X has no Activity, it returns
     * A.
     */
    public static ViewInfo getBottomViewInfo() {
        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null || infos.size() <= 0) {
            return null;
        }
        for (int i = 0; i < infos.size(); i++) {
            ViewInfo vi = infos.get(i);
            if (vi.activity != null) {
                return vi;
            }
        }
        return null;
    }

    public static Activity getBottomActivity() {
        ViewInfo vi = getBottomViewInfo();
        return vi != null ? vi.activity : null;
    }

    /**
     * Finds the first entry with an Activity, then walks back from the end to just above it,
     * finishing each entry that has an Activity. For [A, X, B, C], where X has no Activity,
     * bottomIndex is 0; C and then B are finished, and the method returns 2. Entries are not
     * deduplicated, so an Activity that owns several windows is finished and counted once per
     * window.
     */
    public static int finishActivitiesAboveBottom() {
        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos == null || infos.size() <= 0) {
            return 0;
        }
        int bottomIndex = -1;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).activity != null) {
                bottomIndex = i;
                break;
            }
        }
        if (bottomIndex < 0) {
            return 0;
        }
        int rtn = 0;
        for (int i = infos.size() - 1; i > bottomIndex; i--) {
            ViewInfo vi = infos.get(i);
            if (vi.activity != null) {
                try {
                    // A failed finish is printed and still counted, so the result counts attempts,
                    // not successes.
                    vi.activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rtn++;
            }
        }
        return rtn;
    }
}

/*
 * Describes one entry that links an image resource and a title to an Activity class. It also
 * carries an optional action string and an unread flag that the caller sets after construction.
 */
package com.pelvevia.tdd.data;

import android.app.Activity;

public class FunctionBean {

    private String action;
    /**
     * An int resource id; the class never checks that it refers to an existing resource.
     */
    private int imgRes;
    private String title;
    /**
     * Neither constructor sets this flag, so each new bean starts unmarked until
     * setHasUnread(true) is called.
     */
    private boolean hasUnread;
    private Class<? extends Activity> activityClass;

    public FunctionBean(int imgRes, String title, Class<? extends Activity> activityClass, String action) {
        this.imgRes = imgRes;
        this.title = title;
        this.activityClass = activityClass;
        this.action = action;
    }

    /**
     * Leaves action null. Use the four-argument constructor when an action string is needed.
     */
    public FunctionBean(int imgRes, String title, Class<? extends Activity> activityClass) {
        this.imgRes = imgRes;
        this.title = title;
        this.activityClass = activityClass;
    }

    public String getAction() {
        return action;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasUnread() {
        return hasUnread;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

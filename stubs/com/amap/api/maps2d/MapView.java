/*
 * Stand-in for AMap 2D maps' MapView (com.amap.api.maps2d), a renderer: a plain FrameLayout from
 * XML that owns one AMap. The lifecycle calls are accepted and draw nothing.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The activity's state save; the stand-in has no map state of its own to write. */
    public void onSaveInstanceState(Bundle outState) {
    }
}

/*
 * Stand-in for CameraKit's com.wonderkiln.camerakit.CameraView. The camera is a device, so this is a plain
 * view (usable from XML) with no preview: start() and stop() only mark the preview running, shown as a
 * black background, or stopped, shown as no background.
 */
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the (absent) camera preview. */
    public void start() {
        setBackgroundColor(Color.BLACK);
    }

    /** Stops the preview. */
    public void stop() {
        setBackground(null);
    }
}

/*
 * Stand-in for AMap 2D maps' UiSettings (com.amap.api.maps2d): keeps whether the zoom buttons and
 * the compass are shown (the stand-in draws neither).
 */
package com.amap.api.maps2d;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}

/*
 * Stand-in for AMap location's listener (com.amap.api.location): receives each report of an
 * AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    /** Called on the main thread with a fix, or with a location whose error code is non-zero. */
    void onLocationChanged(AMapLocation location);
}

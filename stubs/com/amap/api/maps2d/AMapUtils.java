/*
 * Stand-in for AMap 2D maps' AMapUtils (com.amap.api.maps2d): the straight-line (great-circle)
 * distance between two points, computed for real.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class AMapUtils {

    private static final double EARTH_RADIUS_M = 6371000;

    private AMapUtils() {
    }

    /** Great-circle distance in metres on a sphere of radius 6371000 m (haversine formula). */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        h = Math.min(1, h); // rounding can push antipodal points just past 1
        double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        return (float) (EARTH_RADIUS_M * c);
    }
}

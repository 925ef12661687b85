/*
 * Stand-in for AMap search's LatLonPoint (com.amap.api.services.core): a point in degrees, read
 * through the obfuscated getters the app calls: b() is the latitude, a() the longitude.
 */
package com.amap.api.services.core;

public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The longitude. */
    public double a() {
        return longitude;
    }

    /** The latitude. */
    public double b() {
        return latitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}

/*
 * Stand-in for AMap search's LatLonPoint (com.amap.api.services.core): a point in degrees, read
 * through getLatitude() and getLongitude().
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
    public double getLongitude() {
        return longitude;
    }

    /** The latitude. */
    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}

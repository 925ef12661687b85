/*
 * Stand-in for AMap 2D maps' MarkerOptions (com.amap.api.maps2d.model): keeps a marker's position
 * and icon.
 */
package com.amap.api.maps2d.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}

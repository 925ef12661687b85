/*
 * Bundles a location label with a latitude and a longitude, all kept as strings, into one mutable
 * event object; the setters let a receiver rewrite any part after construction.
 */
package com.pelvevia.tdd.eventBus;

/**
 * 定位信息更新事件
 *
 */
public class UpdateLocateEvent {
    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLocate() {
        return mLocate;
    }

    public void setLocate(String locate) {
        mLocate = locate;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    private String mLocate;
    private String mLatitude;
    private String mLongitude;

    /**
     * Arguments come in label, latitude, longitude order.
     */
    public UpdateLocateEvent(String locate, String latitude, String longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLocate = locate;
    }
}

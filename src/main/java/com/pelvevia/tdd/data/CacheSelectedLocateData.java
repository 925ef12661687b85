/*
 * Holds one chosen location: an AMap LatLonPoint plus province, city and district names. Each
 * value has a plain getter and setter, with no checks.
 */
package com.pelvevia.tdd.data;

import com.amap.api.services.core.LatLonPoint;

public class CacheSelectedLocateData {
    /**
     * Null until setLatLonPoint is called. The setter stores the reference it is given, with no
     * copy.
     */
    private LatLonPoint mLatLonPoint;
    private String mProvince;
    private String mCity;
    private String mDistrict;

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setDistrict(String district) {
        this.mDistrict = district;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.mLatLonPoint = latLonPoint;
    }

    public void setProvince(String province) {
        this.mProvince = province;
    }
}

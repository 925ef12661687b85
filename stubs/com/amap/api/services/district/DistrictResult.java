/*
 * Stand-in for AMap search's DistrictResult (com.amap.api.services.district): the districts found
 * (getDistrict()) and the search status (getAMapException()).
 */
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.List;

public class DistrictResult {

    private final List<DistrictItem> districts;
    private final AMapException status;

    DistrictResult(List<DistrictItem> districts, AMapException status) {
        this.districts = districts;
        this.status = status;
    }

    /** The districts found. */
    public List<DistrictItem> getDistrict() {
        return districts;
    }

    /** The status: getErrorCode() is 1000 on success, another code on failure. */
    public AMapException getAMapException() {
        return status;
    }
}

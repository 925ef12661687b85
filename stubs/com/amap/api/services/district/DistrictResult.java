/*
 * Stand-in for AMap search's DistrictResult (com.amap.api.services.district): the districts found
 * (a()) and the search status (c()).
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
    public List<DistrictItem> a() {
        return districts;
    }

    /** The status: d() is 1000 on success, another code on failure. */
    public AMapException c() {
        return status;
    }
}

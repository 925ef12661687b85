/*
 * Stand-in for AMap search's DistrictItem (com.amap.api.services.district): a district with its
 * name (a(), set by c(String)), centre (b(), set by setCenter) and sub-districts (c()).
 */
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DistrictItem {

    private String name;
    private LatLonPoint center;
    private final List<DistrictItem> subDistricts = new ArrayList<>();

    public DistrictItem() {
    }

    DistrictItem(String name, LatLonPoint center) {
        this.name = name;
        this.center = center;
    }

    /** The name. */
    public String a() {
        return name;
    }

    /** The centre. */
    public LatLonPoint b() {
        return center;
    }

    /** The sub-districts one level down; empty, never null, when there are none. */
    public List<DistrictItem> c() {
        return subDistricts;
    }

    /** Sets the name. */
    public void c(String name) {
        this.name = name;
    }

    public void setCenter(LatLonPoint center) {
        this.center = center;
    }

    @Override
    public String toString() {
        return "DistrictItem{name=" + name + ", center=" + center + ", subDistricts=" + subDistricts.size() + "}";
    }
}

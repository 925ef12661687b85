/*
 * Stand-in for AMap search's DistrictItem (com.amap.api.services.district): a district with its
 * name, centre and sub-districts.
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
    public String getName() {
        return name;
    }

    /** The centre. */
    public LatLonPoint getCenter() {
        return center;
    }

    /** The sub-districts one level down; empty, never null, when there are none. */
    public List<DistrictItem> getSubDistrict() {
        return subDistricts;
    }

    /** Sets the name. */
    public void setName(String name) {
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

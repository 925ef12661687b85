/*
 * Stand-in for AMap search's DistrictSearchQuery (com.amap.api.services.district): the keyword of
 * a district search, set through setKeywords(String).
 */
package com.amap.api.services.district;

public class DistrictSearchQuery {

    String keywords;

    /** Sets the keyword: a district's name, or "" for the country. */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}

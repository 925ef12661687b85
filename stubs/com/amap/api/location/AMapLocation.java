/*
 * Stand-in for AMap location's result (com.amap.api.location): a fix read from Java system
 * properties, or an error when none is set. Settings: location.latitude, location.longitude
 * (both required), and optional location.province, location.city, location.district,
 * location.buildingId.
 */
package com.amap.api.location;

public class AMapLocation {

    /** The error code reported when no fix is set (AMap's "location failed, no source"). */
    static final int ERROR_NO_FIX = 13;

    private final int errorCode;
    private final String errorInfo;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String buildingId;

    private AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** Reads the settings now: a fix when both coordinates are set and numeric, else an error. */
    static AMapLocation fromSettings(boolean needAddress) {
        Double lat = parse(System.getProperty("location.latitude"));
        Double lng = parse(System.getProperty("location.longitude"));
        if (lat == null || lng == null) {
            return new AMapLocation(ERROR_NO_FIX, "定位失败: no fix set"
                    + " (system properties location.latitude and location.longitude)");
        }
        AMapLocation fix = new AMapLocation(0, "success");
        fix.latitude = lat;
        fix.longitude = lng;
        fix.buildingId = System.getProperty("location.buildingId", "");
        if (needAddress) {
            fix.province = System.getProperty("location.province", "");
            fix.city = System.getProperty("location.city", "");
            fix.district = System.getProperty("location.district", "");
        }
        return fix;
    }

    private static Double parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 0 for a fix; non-zero when no fix is set. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getBuildingId() {
        return buildingId;
    }
}

/*
 * Stand-in for AMap location's client options (com.amap.api.location): keeps the mode, the
 * once-location flags and whether the address is wanted, for AMapLocationClient to read.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Positioning modes; the stand-in has one source (the settings), so the mode is only kept. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /** true: one report per start; false: a report every interval until stopLocation. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    /** Like setOnceLocation(true): one report per start. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
        return this;
    }

    /** false leaves province, city and district out of the reported fix. */
    public AMapLocationClientOption setNeedAddress(boolean need) {
        this.needAddress = need;
        return this;
    }

    boolean isOnce() {
        return onceLocation || onceLocationLatest;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}

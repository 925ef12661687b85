/*
 * Stand-in for AMap location's DPoint (com.amap.api.location): a latitude/longitude pair that
 * the app passes in bundles, so it is Parcelable.
 */
package com.amap.api.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable latitude/longitude pair written to a Parcel as two doubles, latitude first, and
 * read back in that order.
 */
public class DPoint implements Parcelable {

    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<DPoint> CREATOR = new Creator<DPoint>() {
        @Override
        public DPoint createFromParcel(Parcel source) {
            return new DPoint(source.readDouble(), source.readDouble());
        }

        @Override
        public DPoint[] newArray(int size) {
            return new DPoint[size];
        }
    };
}

/*
 * Hands a place to an installed third-party map app. Each method builds that app's URI scheme,
 * checks by package name that the app exists and starts an Activity, showing a toast when the app
 * is absent. openBaiduMap first converts its coordinates with gcj02ToBd09, and buildGeoUri builds
 * a generic geo: URI. The static coordinate fields are plain shared holders.
 */
package com.pelvevia.tdd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.text.DecimalFormat;

public class MapNavigator {

    /** Building id of the last device fix (may be empty). */
    public static String buildingId;
    /** Longitude of the last device fix, as a decimal string. */
    public static String longitude;
    /** Latitude of the last device fix, as a decimal string. */
    public static String latitude;

    /**
     * Coordinates are printed with at most six decimals and no trailing zeros. Latitude
     * 22.5431234567, longitude 114.0579 and label "A" give
     * geo:22.543123,114.0579?q=22.543123,114.0579(+A+)?z=15.
     */
    public static Uri buildGeoUri(double latitude, double longitude, String label) {
        DecimalFormat df = new DecimalFormat("###.######");
        StringBuffer locationBuff = new StringBuffer();
        locationBuff.append("geo:");
        locationBuff.append(df.format(latitude));
        locationBuff.append(',');
        locationBuff.append(df.format(longitude));
        locationBuff.append("?q=");
        locationBuff.append(df.format(latitude));
        locationBuff.append(",");
        locationBuff.append(df.format(longitude));
        locationBuff
                .append("(+")
                .append(label)
                .append("+)");
        locationBuff.append("?z=15");
        return Uri.parse(locationBuff.toString());
    }

    /**
     * Returns true only once startActivity has been called; a missing app or a URISyntaxException
     * from parsing the string gives false. lat and lng go into the query exactly as passed.
     */
    public static boolean openAmap(Activity activity, String addressName, String lat, String lng) {
        boolean isOpenAmap = false;
        try {
            if (isAppInstalled(activity, "com.autonavi.minimap")) {
                Intent intent = Intent.getIntent("androidamap://viewMap?"
                        + "sourceApplication=" + "糖多多" + "&poiname=" + addressName + "&lat=" + lat
                        + "&lon=" + lng + "&dev=" + 0);
                activity.startActivity(intent);
                isOpenAmap = true;
            } else {
                Toast.makeText(activity, "高德地图未安装", Toast.LENGTH_SHORT).show();
                Log.e("GasStation", "没有安装高德地图客户端");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return isOpenAmap;
    }

    /**
     * 用百度地图客户端打开标记点，坐标先转换为 bd09 坐标
     */
    public static boolean openBaiduMap(Activity activity, String addressName, String city, String lat, String lng) {
        // Starts as true and is cleared only in the not-installed branch.
        boolean isOpenBdMap = true;
        //百度地图使用bd09坐标，需要先转换经纬度
        double[] location09 = gcj02ToBd09(Double.valueOf(lng), Double.valueOf(lat));
        if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
            Uri uri = MapNavigator.buildGeoUri(location09[1], location09[0], addressName);
            Intent intent = new Intent();
            // The location parameter takes latitude first, hence index 1 before index 0.
            String baiduMapStr = "baidumap://map/marker?location=" + location09[1] + "," + location09[0] + "&title=" +
                    addressName + "&content=" + city + "&traffic=on";
            intent.setData(Uri.parse(baiduMapStr));
            activity.startActivity(intent);
            Log.e("GasStation", "百度地图客户端已经安装");
        } else {
            Toast.makeText(activity, "百度地图未安装", Toast.LENGTH_SHORT).show();
            Log.e("GasStation", "没有安装百度地图客户端");
            isOpenBdMap = false;
        }
        return isOpenBdMap;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false
     * here.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 将gcj02 坐标转换成 bd09 经纬度坐标，返回 {经度, 纬度}
     */
    public static double[] gcj02ToBd09(double lng, double lat) {
        // Takes the point's polar radius and angle, nudges each by a small sine or cosine term,
        // converts back and adds fixed offsets of 0.0065 and 0.006. For (114.0, 22.5) the result
        // is roughly (114.0065, 22.506), moved by at most about 0.0004 by the nudges.
        double x = lng, y = lat;
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        double[] doubleArr = new double[2];
        doubleArr[0] = bd_lng;
        doubleArr[1] = bd_lat;
        return doubleArr;
    }

    /**
     * 用腾讯地图客户端规划到目的地的驾车路线
     */
    public static void openTencentMap(Activity activity, String lat, String lng, String poiname) {
        // Asks for a driving route to the given point. Nothing is returned, so callers cannot tell
        // whether the app opened.
        Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + poiname + "&tocoord=" + lat + "," + lng);
        Intent intent = new Intent();
        intent.setData(uri);
        if (isAppInstalled(activity, "com.tencent.map")) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "腾讯地图未安装", Toast.LENGTH_SHORT).show();
        }
    }

}

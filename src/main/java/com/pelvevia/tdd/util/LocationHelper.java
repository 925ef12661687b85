/*
 * Wraps an AMap location client as a process-wide singleton that asks for the location permission
 * group and fetches one high-accuracy fix with an address. locateWithPermission starts an
 * asynchronous AndPermission request, and only its granted branch builds the client in initClient.
 * A rationale or settings dialog is shown on the way when the user refuses. Callers then call
 * startLocation, and the client delivers the fix to onLocationChanged, which hands it to the
 * registered LocationCallback. Until a grant has arrived, startLocation and stopLocation do
 * nothing because locationClient is still null.
 */
package com.pelvevia.tdd.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;

public class LocationHelper implements AMapLocationListener {

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * volatile together with the double check in getInstance keeps a second thread from seeing a
     * partly built instance. The lock is taken only while instance is null.
     */
    private volatile static LocationHelper instance = null;
    /**
     * Only one callback is held: setting a new one replaces the old, and null leaves fixes
     * undelivered.
     */
    public LocationCallback locationCallback;

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call makes a new client and option set and points the client's listener at this helper.
     * It does not start locating.
     */
    private LocationHelper initClient(Context context) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per startLocation call, after which the client stops locating.
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        return this;
    }

    /**
     * Returns at once, before the user answers. The grant, and with it initClient, happens later
     * on the permission callback, so a startLocation called straight after may find no client yet.
     */
    public LocationHelper locateWithPermission(final Context context) {
        com.yanzhenjie.permission.Rationale permissionRationale = new com.yanzhenjie.permission.Rationale() {
            @Override
            public void showRationale(Context requestContext, List<String> permissions, final com.yanzhenjie.permission.RequestExecutor rationaleRequest) {
                // The dialog is built on the context passed to locateWithPermission, not on
                // requestContext, so that context has to be one a dialog can be shown from, such
                // as an Activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("请打开系统设置中“隐私-定位服务”,允许“糖多多”使用您的位置");
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        //重试请求该权限
                        rationaleRequest.execute();
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        //取消请求该权限
                        rationaleRequest.cancel();
                    }
                });
                builder.show();
            }
        };
        com.yanzhenjie.permission.AndPermission.with(context)
                .permission(com.yanzhenjie.permission.Permission.Group.LOCATION)
                .rationale(permissionRationale)
                .onGranted(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        initClient(context);
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Only a permanent refusal gets the settings dialog. An ordinary denial
                        // ends the request silently and leaves no client.
                        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            final com.yanzhenjie.permission.SettingService permissionSetting = com.yanzhenjie.permission.AndPermission.permissionSetting(context);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("请打开系统设置中“隐私-定位服务”,允许“糖多多”使用您的位置");
                            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Opens the system settings for the app. Nothing here re-runs
                                    // the permission request afterwards.
                                    permissionSetting.execute();
                                }
                            });
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    permissionSetting.cancel();
                                }
                            });
                            builder.show();
                        }
                    }
                })
                .start();
        return this;
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void startLocation() {
        if (locationClient != null)
            locationClient.startLocation();
    }

    public void stopLocation() {
        if (locationClient != null)
            locationClient.stopLocation();
    }

    /**
     * Called by the client with each result, which is forwarded unchanged, so any error check on
     * the AMapLocation is up to the callback.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationCallback != null) {
            locationCallback.onLocated(aMapLocation);
        }
    }

    public interface LocationCallback {
        void onLocated(AMapLocation aMapLocation);
    }

}

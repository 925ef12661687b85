/*
 * Shows a map centred on a shop position passed in by the caller and lets the user check in there.
 * onCreate reads the DPoint, shop id and address from the intent extras. It then starts a location
 * request whose callback stores the device's latitude, longitude and building id in static
 * MapNavigator fields, binds the views, stamps the current time and draws the shop marker. Tapping
 * the check-in row posts the shop id with the stored coordinates, and a response code of "0" opens
 * CheckInActivity with the points, address and time. The MapView is forwarded each lifecycle
 * callback the activity receives.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CheckInData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.LocationHelper;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 到店签到页面
 */

public class NearByShopCheckInActivity extends BaseActivity {

    /**
     * The MapView needs the activity's lifecycle calls (onCreate in initMap, then onResume,
     * onPause, onSaveInstanceState and onDestroy below) to render its map and release it.
     */
    private MapView mapView;
    private View spaceView;
    private TextView checkText;
    private ImageView checkInIcon;
    private TextView describeText;
    private RelativeLayout checkInLayout;
    private TextView currentTimeText;
    /**
     * Filled from the "TYPE_LOCATE" extra in onCreate; initMap reads its latitude and longitude,
     * so the caller is expected to supply it.
     */
    private DPoint location; //传入的经纬度
    private String shopkeeperId; //门店id
    private String shopAddress; //店铺地址
    /**
     * Formatted once in initViews and later passed to CheckInActivity, so it holds the time the
     * screen opened, not the time of the tap.
     */
    private String currentTime; //当前时间
    /**
     * Kept so the Intent built inside the request callback has a Context, since `this` there is
     * the anonymous callback.
     */
    private Context context;

    private UiSettings uiSettings;
    private AMap aMap;

    /**
     * 地图初始化，并标记传入的位置
     */
    private void initMap(Bundle savedInstanceState) {
        // This must be the first MapView call, before getMap. It receives the saved state so the
        // map can restore itself after the activity is recreated.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        MarkerOptions markerOptions = new MarkerOptions();

        // LatLng takes latitude first, so a DPoint of latitude 30.1 and longitude 120.2 puts the
        // marker at (30.1, 120.2).
        LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
        //marker 显示在地图上的经纬度信息
        markerOptions.position(cenpt);  //设置marker的经纬度
        //设置marker的样式
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.kiskis_maintain_icon_details_positioning_red)));
        aMap.addMarker(markerOptions);

        //移动到什么位置和缩放比例
        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(cenpt, 18, 30, 0));
        // CameraPosition takes the target, zoom 18, tilt 30 degrees and bearing 0, centring the
        // view on the shop marker.
        aMap.moveCamera(camera);
        //缩放比例
        // This second update re-applies zoom 18, so the zoom stays at 18 even if the first call is
        // changed.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
    }

    private void initViews() {

        mapView = this.findViewById(R.id.mapView);
        spaceView = findViewById(R.id.space);
        checkText = findViewById(R.id.tvCheck);
        checkInIcon = findViewById(R.id.ivCheckInIcon);
        describeText = findViewById(R.id.tvDescribe);
        checkInLayout = findViewById(R.id.rlCheckin);
        currentTimeText = findViewById(R.id.tvCurrentTime);

        // Calendar.getInstance uses the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minite = calendar.get(Calendar.MINUTE);
        // The numbers are not zero-padded, so 09:05 becomes "9点5分" and 14:30 becomes "14点30分".
        currentTime = hour + "点" + minite + "分";

        currentTimeText.setText(currentTime);
    }

    /**
     * 监听
     */
    private void setListeners() {

        // Each tap calls submitCheckIn again and builds a new request.
        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitCheckIn();
            }
        });
    }

    /**
     * 签到
     */
    private void submitCheckIn() {
        // Both values are the static strings written by startLocation's callback. They stay empty
        // until a successful fix is stored, and because they are static they also keep a value
        // stored before this screen opened.
        if (TextUtils.isEmpty(MapNavigator.latitude) || TextUtils.isEmpty(MapNavigator.longitude)) {
            showToast("定位失败，请重新进入");
            return;
        }
        // Hidden again in the callback's onFinish.
        showProgressDialog("提交中...");

        Map<String, Object> params = new HashMap<>();
        params.put("shopkeeperId", shopkeeperId);
        // MapNavigator.latitude holds the latitude string and longitude holds the longitude
        // string, as written in startLocation. Both are parsed here, so submitting before a fix
        // has arrived sends the last fix stored, and nothing while there is none.
        params.put("latitude", Double.parseDouble(MapNavigator.latitude));
        params.put("longitude", Double.parseDouble(MapNavigator.longitude));

        // ApiRequest.buildParams turns the map into the request body, which addRequest then sends
        // to the sign endpoint together with this callback.
        String body = ApiRequest.buildParams(params, this);
        ApiCallback callback = new ApiCallback<String>(this){
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String response) {
                super.onSuccess(url, response);

                // The whole response is parsed as CheckInData. Only code "0" leads to the next
                // screen; for any other code this method takes no further step.
                CheckInData checkInData = new Gson().fromJson(response, CheckInData.class);
                if (checkInData.getCode().equals("0")) {

                    // Uses the saved `context`, because `this` here refers to the ApiCallback.
                    Intent intent = new Intent(context, CheckInActivity.class);
                    Bundle bundle = new Bundle();
                    // The string from getData is passed on as the points value under "TAG_POINT",
                    // next to the address and time read from this screen.
                    bundle.putString("TAG_POINT", checkInData.getData()); //签到积分
                    bundle.putString("TAG_LOCATE", shopAddress);
                    bundle.putString("TAG_TIME", currentTime);

                    intent.putExtras(bundle);
                    startActivity(intent);

                }

            }
        };

        ApiRequest apiRequest = new ApiRequest("https://api.shop-app.example/api/v1/shop/sign", body, callback);
        addRequest(apiRequest);
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // The callback is set before startLocation is called, so the first fix already has a
        // receiver.
        LocationHelper.getInstance()
                .locateWithPermission(this)
                .setLocationCallback(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocated(AMapLocation amapLocation) {
                        // A null location or a non-zero error code leaves the MapNavigator fields
                        // as they were.
                        if (amapLocation != null) {
                            if (amapLocation.getErrorCode() == 0) {
                                // 定位成功回调信息，设置相关消息
                                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                                // Latitude goes into latitude and longitude into longitude.
                                // submitCheckIn and NearByShopLocateActivity read them in that
                                // same order, so the fields must change together with their
                                // readers.
                                MapNavigator.latitude = String.valueOf(latLng.latitude);
                                MapNavigator.longitude = String.valueOf(latLng.longitude);
                                // buildingId receives the building id, not a coordinate.
                                MapNavigator.buildingId = amapLocation.getBuildingId();
                                // Location stops after the first good fix, so the coordinates are
                                // not refreshed while the user stays on this screen.
                                LocationHelper.getInstance().stopLocation();

                                Log.e("NearByShopCheckIn--->" + "位置", amapLocation.getLatitude() + " " + amapLocation.getLongitude());
                            } else {
                                // 记录错误信息ErrCode是错误码，errInfo是错误信息
                                Log.e("AmapError", "location Error, ErrCode:"
                                        + amapLocation.getErrorCode() + ", errInfo:"
                                        + amapLocation.getErrorInfo());
                            }
                        }
                    }
                });
        LocationHelper.getInstance().startLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_nearby_shop_check_in);
        setToolbarTitle("到店签到");

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {

            Bundle bundle = intent.getExtras();
            // Without extras, location, shopkeeperId and shopAddress stay null.
            location = bundle.getParcelable("TYPE_LOCATE");
            shopkeeperId = bundle.getString("TYPE_SHOPPER_ID");
            shopAddress = bundle.getString("TYPE_SHOPPER_ADDRESS");
        }


        // Location starts first so the fix can arrive while the screen is set up. initMap runs
        // last because it needs mapView from initViews and location from the extras.
        startLocation(); //开启定位
        initViews(); //控件初始化
        setListeners();  //设置监听
        initMap(savedInstanceState); //地图初始化
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // A fix still to come no longer reaches this screen.
        LocationHelper.getInstance().stopLocation();
        // Clearing the callback on the shared LocationHelper drops its reference to this
        // activity's anonymous callback.
        LocationHelper.getInstance().setLocationCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /*须重写，保存地图当前的状态*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map state in outState, which initMap hands back to mapView.onCreate when the
        // activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

}

/*
 * Shows one shop on a map with its details and offers calling and navigation. onCreate binds the
 * map, then the views and click handlers. showShopInfo then fills the views and markers from
 * intent extras, and showNavPopup builds a popup whose three entries pass the shop name and
 * coordinates to MapNavigator. The shop position comes from the "TAG_LOCATE" extra. The user's own
 * position is read from static MapNavigator fields, which the check-in screen's location callback
 * writes. The phone array from the extras sets the call button's look and feeds the dial chooser,
 * and the MapView is forwarded each lifecycle callback.
 */
package com.pelvevia.tdd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pelvevia.tdd.ui.adapter.NavAppAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.MapNavigator;
import com.hmy.popwindow.PopWindow;
import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * 定位门店页面
 */

public class NearByShopLocateActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    private TextView shopTagText;  //商店标签
    private ImageView avatarImage;  //商店Logo
    private TextView shopperNameText;  //店主名字
    private TextView shopperPhoneText;  //店主手机
    private TextView shopNameText;   //商店名字
    private TextView shopLocateText; //商店地址
    private TextView navButton;  //开始导航
    private TextView callButton;  //拨打电话
    private EasyRecyclerView navRecycler; //弹窗中的列表
    private TextView closeText;  //关闭按钮
    /**
     * Null until showNavPopup runs; onClick checks for null, so taps on the navigation views do
     * nothing before then.
     */
    private PopWindow.Builder popup; //弹窗
    private NavAppAdapter navAdapter; //导航应用列表的适配器

    private Context context;
    private UiSettings uiSettings;
    private AMap aMap;

    /**
     * The navigation listeners read this when an entry is clicked, not when the popup is built, so
     * they use the value set in showShopInfo.
     */
    private LatLng shopLatLng; //商店经纬度
    /**
     * Set true when the "TAG_SHOP_PHONE" array is missing or empty. onClick checks it before
     * calling showPhoneChoices, which repeats the same test on shopPhones.
     */
    private boolean noPhone; //是否没有电话号码
    /**
     * The same array supplies the dial chooser's items, and a click on item `which` dials
     * shopPhones[which].
     */
    private String[] shopPhones;  //电话号码的数组

    /**
     * Clicks on this icon are handled the same way as clicks on the navigation button.
     */
    private ImageView uselessIcon;


    /**
     * 地图初始化
     */
    private void initMap(Bundle savedInstanceState) {
        // initMap looks up the MapView itself because onCreate calls it before initViews.
        mapView = this.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
    }

    /**
     * 控件初始化
     */
    private void initViews() {

        uselessIcon = this.findViewById(R.id.ivUseless);
        // Assigns the toolbar field that BaseActivity declares, since this class declares none.
        toolbar = this.findViewById(R.id.toolbar);
        shopTagText = this.findViewById(R.id.tvShopTag);  // 店铺标签
        avatarImage = this.findViewById(R.id.img_avatar); // 商店logo
        shopperNameText = this.findViewById(R.id.tvShopperName); // 店主名字
        shopperPhoneText = this.findViewById(R.id.tvShopperPhone); // 店主手机
        shopNameText = this.findViewById(R.id.tvShopName); // 商店名称
        shopLocateText = this.findViewById(R.id.tvShopLocate); // 商店地址
        navButton = this.findViewById(R.id.tvNav); //导航
        callButton = this.findViewById(R.id.tvCall); //打电话

    }

    /**
     * 拨打电话
     *
     * @param phone 需要拨打的电话号码
     */
    private void dialPhone(String phone) {

        // ACTION_DIAL opens the dialer with the number filled in, for example "tel:123", but does
        // not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * 监听
     */
    private void setListeners() {

        // All three views share this activity's onClick, which tells them apart by view id.
        callButton.setOnClickListener(this);
        navButton.setOnClickListener(this);
        uselessIcon.setOnClickListener(this);

    }

    /**
     * 显示商店信息
     */

    private void showShopInfo() {

        // Without extras no views are filled, shopLatLng stays null and no marker is added.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {

            Bundle bundle = intent.getExtras();
            ImageLoader2.loadCircleImage(this,bundle.getString("TAG_IMG"),R.mipmap.ic_circle_store_default,avatarImage);
            // A missing key gives 0, which hides the tag unless the explored-display flag is set.
            int status = bundle.getInt("TAG_STATUS", 0);   //topbar商店状态及开发情况
            boolean isExploredDisplay = bundle.getBoolean("TAG_IS_EXPLORED_DISPLAY");

            // When this flag is true the status value is ignored, and the tag shows only developed
            // or undeveloped.
            if (isExploredDisplay) {   //显示开发状态
                shopTagText.setVisibility(View.VISIBLE);
                boolean isExplored = bundle.getBoolean("TAG_IS_EXPLORED");
                if (isExplored) { //商店是否开发
                    shopTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_near_by_merchant_developed));
                    shopTagText.setText("已开发");
                } else {
                    shopTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_near_by_merchant_undeveloped));
                    shopTagText.setText("未开发");
                }

            } else {

                // Statuses 1 and 2 use the undeveloped background and 3 uses the developed one.
                if (status > 0) { //按状态显示标签

                    if (status == 1) { //未抢单
                        shopTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_near_by_merchant_undeveloped));
                        shopTagText.setText("未抢单");

                    } else if (status == 2) {//已抢单
                        shopTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_near_by_merchant_undeveloped));
                        shopTagText.setText("已抢单");
                    } else if (status == 3) {// 已开发
                        shopTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_near_by_merchant_developed));
                        shopTagText.setText("已开发");
                    }
                } else {  //状态为0时不显示标签
                    shopTagText.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(bundle.getString("TAG_SHOPPER_NAME"))) {
                shopperNameText.setText(bundle.getString("TAG_SHOPPER_NAME"));
            } else {
                shopperNameText.setVisibility(View.GONE);
            }

            shopPhones = bundle.getStringArray("TAG_SHOP_PHONE");

            if (shopPhones != null && shopPhones.length > 0) {

                shopperPhoneText.setVisibility(View.VISIBLE);
                // Each number gets a trailing "或", and the last one is cut off below. For example
                // {"123","456"} becomes "123或456或", then "123或456".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < shopPhones.length; i++) {
                    buffer.append(shopPhones[i] + "或");
                }
                if (TextUtils.isEmpty(buffer)) {  //门店手机号为空时
                    shopperPhoneText.setText("");
                } else {
                    shopperPhoneText.setText(buffer.substring(0, buffer.length() - 1));
                }
                // With numbers the call button is white on the round background; without numbers
                // it is black on the grey one.
                callButton.setTextColor(getResources().getColor(R.color.white));
                callButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_bg));

                noPhone = false;

            } else {  //无门店电话

                shopperPhoneText.setVisibility(View.GONE);
                callButton.setTextColor(getResources().getColor(R.color.black));
                callButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_round_bg));
                noPhone = true;
            }

            shopNameText.setText(bundle.getString("TAG_SHOP_NAME"));
            shopLocateText.setText(bundle.getString("TAG_ADDRESS"));

            // This LatLng is the shop marker position, the camera target and the destination for
            // every navigation entry.
            shopLatLng = bundle.getParcelable("TAG_LOCATE"); // 门店经纬度

            //门店marker点
            MarkerOptions shopOptions = new MarkerOptions();
            shopOptions.position(shopLatLng);
            shopOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.kiskis_maintain_icon_details_positioning_red)));
            //自己定位点
            MarkerOptions myLocationOptions = new MarkerOptions();
            // The own-position marker reads latitude from latitude and longitude from
            // longitude; while no fix has been stored there is no such marker.
            boolean located = !TextUtils.isEmpty(MapNavigator.latitude) && !TextUtils.isEmpty(MapNavigator.longitude);
            // Double.valueOf parses the stored strings; the own-position marker is added only when
            // both strings are present.
            if (located) {
                myLocationOptions.position(new LatLng(Double.valueOf(MapNavigator.latitude), Double.valueOf( MapNavigator.longitude)));
            }
            myLocationOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.kiskis_maintain_icon_details_positioning_blue)));
            //添加marker标记
            aMap.addMarker(shopOptions);
            if (located) {
                aMap.addMarker(myLocationOptions);
            }
            //移动到什么位置和缩放比例
            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(shopLatLng, 18, 30, 0));
            // Centres on the shop with tilt 30 and bearing 0, so the user's marker may be off
            // screen.
            aMap.moveCamera(camera);
            //缩放比例
            // The follow-up zoom sets the visible zoom to 15, which overrides the 18 above, so
            // both markers are more likely to fit on screen.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    /**
     * 弹出信息框
     */
    private void showNavPopup() {

        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_nav, null);
        closeText = view.findViewById(R.id.tvClose);
        navRecycler = view.findViewById(R.id.recycler_view);

        // The three labels are added in the order that the first, second and third item callbacks
        // below expect, so reordering them also means swapping the listener bodies.
        navAdapter = new NavAppAdapter(this);
        navAdapter.add("高德地图(推荐)");
        navAdapter.add("腾讯地图");
        navAdapter.add("百度地图");

        navRecycler.setAdapter(navAdapter);
        navRecycler.setLayoutManager(new LinearLayoutManager(this));

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popup != null) {
                    popup.a().a(); //关闭
                }
            }
        });

        navAdapter.setListener(new NavAppAdapter.NavActionListener() {
            @Override
            public void onFirstItemClick() { //高德地图导航
                // The three MapNavigator calls take their arguments in different orders. openAmap
                // takes name, latitude, longitude; openTencentMap takes latitude, longitude, name;
                // openBaiduMap takes name, an empty string, latitude, longitude.
                MapNavigator.openAmap(NearByShopLocateActivity.this, shopNameText.getText().toString(),
                        String.valueOf(shopLatLng.latitude), String.valueOf(shopLatLng.longitude));
            }

            @Override
            public void onSecondItemClick() { //腾讯地图导航
                MapNavigator.openTencentMap(NearByShopLocateActivity.this,
                        String.valueOf(shopLatLng.latitude),
                        String.valueOf(shopLatLng.longitude),
                        shopNameText.getText().toString());
            }

            @Override
            public void onThirdItemClick() { //百度地图导航
                MapNavigator.openBaiduMap(NearByShopLocateActivity.this,
                        shopNameText.getText().toString(),
                        "",
                        String.valueOf(shopLatLng.latitude),
                        String.valueOf(shopLatLng.longitude));
            }
        });

        // Once popup is assigned here, the null checks in onClick pass.
        popup = new PopWindow.Builder(this);
        popup.a(PopWindow.PopWindowStyle.PopUp)
                .a(false)
                .a(view);

    }

    /**
     * 电话选择框
     */
    private void showPhoneChoices() {

        // Shows the same toast as the noPhone branch in onClick.
        if (shopPhones == null || shopPhones.length == 0) { //无可选电话
            showToast("暂无该店铺联系方式");

        } else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("请选择要拨打的电话");
            // Not cancelable, so only picking a number or tapping 取消 closes it.
            dialog.setCancelable(false);
            dialog.setItems(shopPhones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    NearByShopLocateActivity.this.dialPhone(shopPhones[which]);
                }
            });
            // A null listener only dismisses the dialog.
            dialog.setNegativeButton("取消", null);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvCall: //拨打电话

                // noPhone was set in showShopInfo from the same extras that filled shopPhones.
                if (!noPhone) { //有电话

                    showPhoneChoices();
                } else {

                    showToast("暂无该店铺联系方式");
                }
                break;

            case R.id.tvNav: //开始导航
                if (popup != null) {
                    popup.b(); //展示导航列表
                }
                break;

            case R.id.ivUseless:
                if (popup != null) {
                    popup.b(); //展示导航列表
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_near_by_shop_locate);
        setToolbarTitle("附近零售店");

        // initMap comes before showShopInfo, which adds markers to aMap. initViews comes before
        // setListeners and showShopInfo, which use the bound views.
        initMap(savedInstanceState); //初始化地图
        initViews();  //控件初始化
        setListeners();  //设置监听
        showShopInfo(); //上传的数据展示
        showNavPopup(); //导航弹框设置

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map resources after the activity's own teardown.
        mapView.onDestroy();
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
        // Stores the map state in outState so that initMap can pass it back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}

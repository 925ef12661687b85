/*
 * Lists nearby shops for a location in a pull-to-refresh list that pages by cursor, with a banner
 * header above it. The position comes from a device fix through LocationHelper or from an
 * UpdateLocateEvent on EventBus. Both paths store currentLatLng, empty the cursor and call
 * loadShops, and a device fix also calls loadBanners. loadShops appends each page to shopAdapter
 * and keeps the last shop's cursor for the next load-more request, while loadBanners refills the
 * banners list that the header shares. currentLatLng must be set before loadShops runs, and the
 * fragment stays registered with EventBus from onCreate until onDestroy.
 */
package com.pelvevia.tdd.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.BannerData;
import com.pelvevia.tdd.data.NearByShopData;
import com.pelvevia.tdd.data.Summary;
import com.pelvevia.tdd.eventBus.UpdateLocateEvent;
import com.pelvevia.tdd.ui.KisKisWebActivity;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.NearByShopLocateActivity;
import com.pelvevia.tdd.ui.SelectLocateActivity;
import com.pelvevia.tdd.ui.adapter.BannerAdapter;
import com.pelvevia.tdd.ui.adapter.NearByShopAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.LocationHelper;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.GuideDialog;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevelopmentFragment extends BaseFragment implements View.OnClickListener,
        RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    /**
     * Shows the located city and district, or the place name from an UpdateLocateEvent; tapping it
     * opens SelectLocateActivity.
     */
    private TextView locateText;
    private MyEasyRecyclerView recyclerView;
    /**
     * Coordinates sent with every shop request; stays null until the first successful fix or
     * location event, so loadShops cannot run before then.
     */
    private LatLng currentLatLng;
    private NearByShopAdapter shopAdapter;
    /**
     * Paging token taken from the last shop received; when it is empty or null, the next loadShops
     * asks for the first page and clears the list when the reply arrives.
     */
    private String cursor;
    /**
     * The same list instance is handed to the BannerAdapter header in onCreateView, so loadBanners
     * fills it in place rather than replacing it.
     */
    private List<BannerData> banners = new ArrayList<>();
    // 每页加载数量
    private int pageSize = 20;
    // 是否使用选择的经纬度
    public boolean useCustomLocation = false;

    /**
     * Sets a callback and then starts the locator; the callback stops location after its first
     * successful fix, so each call leads to one list reload.
     */
    private void locate() {
        LocationHelper.getInstance().locateWithPermission(getActivity()).setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // An error code of 0 marks a successful AMap fix; any other code is only
                    // logged, which leaves the list and the refresh spinner as they were.
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        locateText.setText(aMapLocation.getCity() + aMapLocation.getDistrict());
                        currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // 保存当前定位
                        MapNavigator.latitude = String.valueOf(currentLatLng.latitude);
                        MapNavigator.longitude = String.valueOf(currentLatLng.longitude);
                        MapNavigator.buildingId = aMapLocation.getBuildingId();
                        // A new fix lists its shops from the first page.
                        cursor = "";
                        loadShops();
                        loadBanners();
                        // shopAdapter is only built in onCreateView, so this check skips the
                        // update when a fix arrives without an adapter.
                        if (shopAdapter != null) {
                            shopAdapter.setLocation(currentLatLng);
                        }
                        LocationHelper.getInstance().stopLocation();
                        Log.e("develope call--->位置", aMapLocation.getLatitude() + " " + aMapLocation.getLongitude());
                    } else {
                        // 定位失败，输出错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });
        LocationHelper.getInstance().startLocation();
    }

    /**
     * Asks for the development-tab banners and replaces the header contents; notifying shopAdapter
     * redraws the header row along with the shops. Both this request and loadShops stop the
     * refresh spinner when they succeed.
     */
    private void loadBanners() {
        Map<String, Object> params = new HashMap<>();
        params.put("showType", "appDevelopTab");
        String requestUrl = GetRequest.buildUrl("https://api.vendor.example/api/v1/banner/list", params);
        addRequest(new GetRequest(getActivity(), requestUrl, new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onSuccess(String code, String response) {
                super.onSuccess(code, response);
                // This local list shadows the field, which is why the lines below qualify the
                // field as DevelopmentFragment.this.banners.
                List<BannerData> banners = new JsonParser<>(BannerData.class).parseList(response, "data");
                if (DevelopmentFragment.this.banners != null) {
                    DevelopmentFragment.this.banners.clear();
                    DevelopmentFragment.this.banners.addAll(banners);
                    shopAdapter.notifyDataSetChanged();
                    recyclerView.stopRefresh();
                }
            }
        }).setShowProgress(true));
    }

    // 未认证或尚无客户时不再继续加载
    private boolean canShowShopList() {
        // Returns true while no summary is loaded, so paging is not cut short before MainActivity
        // has one; otherwise the user must be verified (isVerfy not 0) and have at least one
        // client. Example: isVerfy 1 with clients "0" gives false, so loadShops stops after the
        // first page. Clients must be a decimal integer string, because Integer.parseInt throws on
        // anything else.
        Summary summary = MainActivity.summary;
        return (summary == null || summary.getSummary() == null) ||
                (    summary.getSummary().getIsVerfy() != 0
                && Integer.parseInt(summary.getSummary().getClients()) >= 1);
    }


    /**
     * Shows the development guide once per user: the flag defaults to true, and only a tap on the
     * guide view clears it, because the dialog cannot be cancelled with the back key.
     */
    private void showGuide() {
        if ((Boolean) Prefs.getUserValue("isDevelopGuid", true)) {
            final GuideDialog dialog = new GuideDialog(getActivity());
            View view = View.inflate(getActivity(), R.layout.layout_develop_guid, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Prefs.saveUserValue("isDevelopGuid", false);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onItemClick(int position) {
        // Every field below is copied into a Bundle that NearByShopLocateActivity reads by these
        // tag keys.
        NearByShopData selectedShop = shopAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), NearByShopLocateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("TAG_IMG", selectedShop.getImage());
        // The shopkeeper name is sent only for an explored shop (explored == 1); any other value
        // sends TAG_IS_EXPLORED false and no name.
        if (selectedShop.getExplored() == 1) {
            bundle.putString("TAG_SHOPPER_NAME", selectedShop.getShopkeeperName());
            bundle.putBoolean("TAG_IS_EXPLORED", true);
        } else {
            bundle.putBoolean("TAG_IS_EXPLORED", false);
        }
        bundle.putBoolean("TAG_IS_EXPLORED_DISPLAY", true);
        bundle.putStringArray("TAG_SHOP_PHONE", selectedShop.getPhone());
        bundle.putString("TAG_SHOP_NAME", selectedShop.getShopName());
        bundle.putString("TAG_ADDRESS", selectedShop.getAddress());
        bundle.putParcelable("TAG_LOCATE", new LatLng(selectedShop.getLatitude(), selectedShop.getLongitude()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fetches one page of pageSize shops near currentLatLng and sends the cursor only when it is
     * set, so an empty cursor gets the first page. It runs after a new fix, after a location
     * event, on a refresh with a chosen location and from the adapter's load-more listener.
     */
    public void loadShops() {
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", currentLatLng.longitude);
        params.put("latitude", currentLatLng.latitude);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        String requestUrl = GetRequest.buildUrl("https://api.vendor.example/api/v1/shop/nearby", params);
        addRequest(new GetRequest(getActivity(), requestUrl, new ApiCallback<String>(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String message) {
                super.onError(message);
                // The error view is shown only when nothing is listed yet; when a refresh or a
                // later page fails, the rows already loaded stay visible and the spinner and the
                // loading footer go.
                if (shopAdapter.getCount() == 0) {
                    recyclerView.showError();
                } else {
                    recyclerView.stopRefresh();
                    shopAdapter.pauseMore();
                }
            }

            @Override
            protected void onSuccess(String code, String response) {
                super.onSuccess(code, response);
                recyclerView.stopRefresh();
                List<NearByShopData> shops = new JsonParser<>(NearByShopData.class).parseList(response, "data");
                // An empty cursor means this reply is the first page, so the old rows go and the
                // guide check runs once per fresh load.
                if (TextUtils.isEmpty(cursor)) {
                    // 从头加载数据，应该清空原来的缓存
                    shopAdapter.clear();
                    showGuide();
                }
                shopAdapter.addAll(shops);
                // Paging stops on an empty page, or when canShowShopList is false, so an
                // unverified user sees one page followed by the no-more footer. Otherwise the last
                // shop's cursor becomes the token: with 20 shops returned, the next onLoadMore
                // sends the 20th shop's cursor.
                if (shops.size() == 0 || !canShowShopList()) {
                    shopAdapter.stopMore();
                } else {
                    cursor = shops.get(shops.size() - 1).getCursor();
                }
                shopAdapter.notifyDataSetChanged();
            }
        }));
    }

    @Override
    public void onRefresh() {
        // With a chosen location, the stored coordinates are reused and the cursor is reset here;
        // without one, locate resets the cursor and loads both lists inside its callback.
        if (useCustomLocation) {
            cursor = "";
            loadBanners();
            loadShops();
        } else {
            locate();
        }
    }

    /**
     * Called by MainActivity to reload the list; the same as a pull-to-refresh.
     */
    public void reload() {
        onRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits for a device fix, which can only start once the activity exists.
        locate();
    }

    @Override
    public void onClick(View v) {
        // 选择位置
        switch (v.getId()) {
            case R.id.tvCurrentLocate:
                Intent intent = new Intent(getActivity(), SelectLocateActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered from creation to destruction rather than only while visible,
        // so a location chosen on another screen still reloads this list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_development, container, false);
        locateText = view.findViewById(R.id.tvCurrentLocate);
        recyclerView = view.findViewById(R.id.recycler_view);
        locateText.setOnClickListener(this);
        shopAdapter = new NearByShopAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(shopAdapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_promotions_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无商户信息");
        recyclerView.setRefreshListener(this);
        // The load-more footer calls loadShops, which continues from the stored cursor.
        shopAdapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadShops();
            }
        });
        // A tap on the error view shows progress again and retries exactly as a pull-to-refresh
        // does.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                onRefresh();
            }
        });
        // Default no-more footer; the code below replaces it with a message footer when the
        // summary says the user is unverified or has no clients, the same cases in which
        // canShowShopList returns false.
        shopAdapter.setNoMore(R.layout.layout_nomore);
        shopAdapter.setOnItemClickListener(this);
        // The header reads the shared banners list, so loadBanners only has to notify shopAdapter.
        shopAdapter.addHeader(new BannerAdapter(getActivity(), banners, 18));
        // The summary is read once, when the view is built, so the footer choice does not follow
        // later changes to MainActivity.summary.
        Summary summary = MainActivity.summary;
        View footerView = View.inflate(getActivity(), R.layout.layout_nomore, null);
        TextView textViewFooter = footerView.findViewById(R.id.tv_nomore);
        if (summary != null && summary.getSummary() != null) {
            if (summary.getSummary().getIsVerfy() == 0) {
                // 还不是认证推广员
                textViewFooter.setText("你还不是认证推广员，赶紧去完成新手教程吧");
                shopAdapter.setNoMore(footerView, new RecyclerArrayAdapter.OnNoMoreListener() {
                    @Override
                    public void onNoMoreShow() {
                    }

                    @Override
                    public void onNoMoreClick() {
                        Intent intent = new Intent(getActivity(), KisKisWebActivity.class);
                        intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.vendor.example/tutorial/index.html");
                        // Opens the tutorial page for a result, with request code 1001.
                        startActivityForResult(intent, 1001);
                    }
                });
            } else if (Integer.parseInt(summary.getSummary().getClients()) < 1) {
                // 客户数量为0,需要先开发第一家店铺
                textViewFooter.setText("你需要成功开发一个店铺,才能打开更多权限");
                shopAdapter.setNoMore(footerView, new RecyclerArrayAdapter.OnNoMoreListener() {
                    @Override
                    public void onNoMoreShow() {

                    }

                    @Override
                    public void onNoMoreClick() {

                    }
                });
            }
        }
        setToolbarTextButton(view, "说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KisKisWebActivity.class);
                intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.vendor.example/bindshop/index.html");
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLocateEvent(UpdateLocateEvent event) {
        locateText.setText(event.getLocate());
        if (!TextUtils.isEmpty(event.getLatitude()) && !TextUtils.isEmpty(event.getLongitude())) {
            // 经纬度不为空，使用自定义定位
            currentLatLng = new LatLng(
                    Double.parseDouble(event.getLatitude()),
                    Double.parseDouble(event.getLongitude())
            );
            useCustomLocation = true;
        } else {
            useCustomLocation = false;
            currentLatLng = new LatLng(Double.parseDouble(MapNavigator.latitude),
                    Double.parseDouble(MapNavigator.longitude));
        }
        cursor = "";
        loadShops();
    }


}

/*
 * A three-column province, city and district picker that starts from a single AMap location fix
 * and ends by posting an UpdateLocateEvent on the default EventBus and then finishing. onCreate
 * builds the three list adapters over shared lists and then starts location. onLocationChanged
 * fires three asynchronous district searches, and searchDistrict routes each one, by level, to the
 * adapter that doubles as its callback; that adapter refills its list and marks the row whose name
 * matches the fix. Clicking a province searches its cities, and clicking a city searches its
 * districts. Clicking a district, the current-location row, the 台湾省 row, or a city whose search
 * returns no sub-districts posts the joined names with centre coordinates. selectedLocate,
 * currentCity and currentLocationItem carry the choices from one step to the next.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CacheSelectedLocateData;
import com.pelvevia.tdd.eventBus.UpdateLocateEvent;
import com.pelvevia.tdd.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyLocateActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * These three lists are the same objects the adapters hold, so the search callbacks clear and
     * refill them in place and then call notifyDataSetChanged to redraw.
     */
    private List<AreaItem> provinces;
    private List<AreaItem> cities;
    private List<AreaItem> districts;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private DistrictAdapter districtAdapter;
    private ListView provinceList;
    private ListView cityList;
    private ListView districtList;
    private ImageView closeButton;
    private TextView currentLocateText;
    private TextView reLocateButton;

    //高德定位客户端
    private AMapLocationClient locationClient = null;
    //高德定位。参数封装
    private AMapLocationClientOption clientOption = null;
    //当前定位结果
    private AMapLocation currentLocation;
    //事件总线传递的数据:省市区
    private UpdateLocateEvent updateEvent;
    //上下文
    private Context context;

    private LinearLayout rootLayout;
    /**
     * Prefix for the district event name; it is set from the fix and replaced on every city click.
     */
    private String currentCity;
    /**
     * Synthetic row built from the fix; every province refill puts it back at index 0, which the
     * province click handler treats as "use the current location".
     */
    private AreaItem currentLocationItem;
    /**
     * Created afresh on each click of a province other than row 0 and completed by a city click;
     * the district callback reads it when a city has no sub-districts.
     */
    private CacheSelectedLocateData selectedLocate;

    /**
     * 查询省市区信息
     *
     * @param keywords 查询关键字
     * @param level    0：省
     *                 1：市
     *                 2：区县
     */
    private void searchDistrict(String keywords, int level) {
        // Each call makes its own DistrictSearch, so the three searches started together keep
        // separate listeners and do not overwrite each other's callback.
        DistrictSearch district = new DistrictSearch(this);
        DistrictSearchQuery query = new DistrictSearchQuery();
        //设置查询关键字
        query.setKeywords(keywords);
        //设置城市检索条件
        district.setQuery(query);
        //指定district的查询回调接口
        switch (level) {
            // The level only chooses which adapter receives the result; the keyword alone decides
            // what is searched.
            case 0:
                district.setOnDistrictSearchListener(provinceAdapter);
                break;
            case 1:
                district.setOnDistrictSearchListener(cityAdapter);
                break;
            case 2:
                district.setOnDistrictSearchListener(districtAdapter);
                break;
        }
        //启动查询
        district.searchDistrictAsyn();
    }

    private void initViews() {

        // The lists must exist before the adapters are built, because each adapter keeps this
        // exact list object; assigning new lists to these fields later would detach them from the
        // adapters.
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        districts = new ArrayList<>();
        rootLayout = findViewById(R.id.llLocateRoot);
        provinceAdapter = new ProvinceAdapter(this, provinces);
        cityAdapter = new CityAdapter(this, cities);
        districtAdapter = new DistrictAdapter(this, districts);

        closeButton = findViewById(R.id.ivCloseBtn);
        currentLocateText = findViewById(R.id.tvCurrentLocate);
        reLocateButton = findViewById(R.id.tvReLocate);
        provinceList = findViewById(R.id.lvProvince);
        cityList = findViewById(R.id.lvCity);
        districtList = findViewById(R.id.lvDistrict);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        districtList.setAdapter(districtAdapter);
    }

    private void initListeners() {
        closeButton.setOnClickListener(this);
        reLocateButton.setOnClickListener(this);
    }

    /**
     * Shows the loading view until onLocationChanged gets a fix or its error.
     */
    private void initLocation() {
        // rootLayout must already be found by initViews, which onCreate runs first; the matching
        // hide happens in both branches of onLocationChanged.
        showLoadingView(rootLayout);
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        clientOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        clientOption.setOnceLocation(true);
        //获取最近精度最高的一次定位结果
        clientOption.setOnceLocationLatest(true);
        //设置定位参数
        locationClient.setLocationOption(clientOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Serves as both the province list's adapter and the callback for level-0 searches; items and
     * provinces refer to the same list.
     */
    class ProvinceAdapter extends ArrayAdapter<AreaItem> implements DistrictSearch.OnDistrictSearchListener {
        //省
        private List<AreaItem> items;

        public ProvinceAdapter(Context context, List<AreaItem> provinces) {
            super(context, 0, provinces);
            items = provinces;
        }

        //行政区查询回调
        @Override
        public void onDistrictSearched(DistrictResult districtResult) {
            // Only a result whose status code is 1000 and that names a district refills the list;
            // any other result leaves the old rows and only logs.
            if (districtResult.getAMapException().getErrorCode() == 1000 && !districtResult.getDistrict().isEmpty()) {
                // Only the children of the first returned district become rows.
                List<DistrictItem> list = districtResult.getDistrict().get(0).getSubDistrict();
                // Clearing and then re-adding currentLocationItem first keeps the current-location
                // row at index 0 on every refill.
                provinces.clear();
                provinces.add(currentLocationItem);
                for (int i = 0; i < list.size(); i++) {
                    AreaItem item = new AreaItem();
                    item.setDistrictItem(list.get(i));
                    // A row is preselected only on an exact name match with the fix's province.
                    if (list.get(i).getName().equals(currentLocation.getProvince())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    provinces.add(item);
                }
                notifyDataSetChanged();
            }
            // These logs run for every result, including failures, which name no district.
            Log.e("area", districtResult.getDistrict().toString());
            Log.e("search error", districtResult.getAMapException().getErrorMessage() + "  " + districtResult.getAMapException().getErrorCode());
        }

        @Override
        public int getCount() {
            // The size of the shared list, so the row count follows every clear and refill.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            ProvinceViewHolder holder;
            if (view == null) {
                // Rows are inflated once and reused; the holder stored in the tag saves a second
                // lookup of the text view.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locate_text, null);
                holder = new ProvinceViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ProvinceViewHolder) view.getTag();
            }
            holder.getTextView().setText(items.get(pos).getDistrictItem().getName());
            // The province column shows selection by both background and text colour, while the
            // city and district columns change only the text colour.
            if (items.get(pos).isSelected()) {
                holder.getTextView().setBackgroundColor(Color.parseColor("#6392FC"));
                holder.getTextView().setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.getTextView().setBackgroundColor(Color.parseColor("#F6F6F6"));
                holder.getTextView().setTextColor(Color.parseColor("#FF000000"));
            }
            // A new listener is attached on every bind so that it captures this row's current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection: after the loop only the clicked row is flagged.
                    for (int i = 0; i < items.size(); i++) {
                        if (i != pos) {
                            items.get(i).setSelected(false);
                        } else {
                            items.get(i).setSelected(true);
                        }
                    }
                    /**
                     * 如果是台湾省，直接返回结果;否则，查询城市信息
                     */
                    if (items.get(pos).getDistrictItem().getName().equals("台湾省")) {
                        //发送事件广播:省市区参数，经纬度参数
                        updateEvent = new UpdateLocateEvent(items.get(pos).getDistrictItem().getName(),
                                String.valueOf(items.get(pos).getDistrictItem().getCenter().getLatitude()),
                                String.valueOf(items.get(pos).getDistrictItem().getCenter().getLongitude()));
                        // Both coordinate strings come from the item centre, with the latitude
                        // before the longitude in every event built here.
                        EventBus.getDefault().post(updateEvent);
                        finish();
                    } else {
                        // Row 0 is the synthetic current-location row, so only real provinces
                        // start a city search.
                        if (pos != 0) {
                            searchDistrict(items.get(pos).getDistrictItem().getName(), 1);
                            //更新已选择城市信息
                            selectedLocate = new CacheSelectedLocateData();
                            selectedLocate.setProvince(items.get(pos).getDistrictItem().getName());
                            // Clearing the districts stops rows that belong to the previously
                            // chosen province from showing while its cities load.
                            districts.clear();
                            districtAdapter.notifyDataSetChanged();
                        } else {
                            // For row 0 the event name is the label shown on screen, which is the
                            // fix's city plus its district, and the coordinates are the fix's,
                            // because row 0's centre was built from them.
                            updateEvent = new UpdateLocateEvent(currentLocateText.getText().toString(),
                                    String.valueOf(items.get(pos).getDistrictItem().getCenter().getLatitude()),
                                    String.valueOf(items.get(pos).getDistrictItem().getCenter().getLongitude()));
                            EventBus.getDefault().post(updateEvent);
                            finish();
                        }
                    }
                    //更新列表
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * Looks up the text view lazily, once for each inflated row view.
         */
        class ProvinceViewHolder {
            View itemView;
            TextView textView;

            public ProvinceViewHolder(View view) {
                this.itemView = view;
            }

            public TextView getTextView() {
                if (textView == null) {
                    textView = itemView.findViewById(R.id.tvLocate);
                }
                return textView;
            }

        }

    }

    /**
     * Adapter for the city list and callback for level-1 searches; unlike the province list it has
     * no current-location row.
     */
    class CityAdapter extends ArrayAdapter<AreaItem> implements DistrictSearch.OnDistrictSearchListener {
        //市
        private List<AreaItem> items;

        public CityAdapter(Context context, List<AreaItem> cities) {
            super(context, 0, cities);
            items = cities;
        }

        //行政区查询回调
        @Override
        public void onDistrictSearched(DistrictResult districtResult) {
            // Uses the same guard as the province callback: error code 1000 and at least one
            // district, otherwise the rows stay as they were.
            if (districtResult.getAMapException().getErrorCode() == 1000 && !districtResult.getDistrict().isEmpty()) {
                List<DistrictItem> list = districtResult.getDistrict().get(0).getSubDistrict();
                cities.clear();
                for (int i = 0; i < list.size(); i++) {
                    AreaItem item = new AreaItem();
                    item.setDistrictItem(list.get(i));
                    // A city is preselected when its name equals the fix's city.
                    if (list.get(i).getName().equals(currentLocation.getCity())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    cities.add(item);
                }
                notifyDataSetChanged();
            }
            Log.e("area", districtResult.getDistrict().toString());
            Log.e("search error", districtResult.getAMapException().getErrorMessage() + "  " + districtResult.getAMapException().getErrorCode());
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            CityViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locate_text, null);
                holder = new CityViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder) view.getTag();
            }
            holder.getTextView().setText(items.get(position).getDistrictItem().getName());
            if (items.get(position).isSelected()) {
                // Selection here changes only the text colour, and the background stays as
                // inflated.
                holder.getTextView().setTextColor(Color.parseColor("#6392FC"));
            } else {
                holder.getTextView().setTextColor(Color.parseColor("#FF000000"));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < items.size(); i++) {
                        if (i != position) {
                            items.get(i).setSelected(false);
                        } else {
                            items.get(i).setSelected(true);
                        }
                    }
                    // Remembered as the prefix of the district event name; for example, choosing
                    // city "A" and then district "B" posts "AB".
                    currentCity = items.get(position).getDistrictItem().getName();
                    //查询区域信息
                    searchDistrict(items.get(position).getDistrictItem().getName(), 2);
                    //更新已选择城市信息
                    if (selectedLocate != null) {
                        selectedLocate.setCity(items.get(position).getDistrictItem().getName());
                        selectedLocate.setLatLonPoint(items.get(position).getDistrictItem().getCenter());
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class CityViewHolder {
            View itemView;
            TextView textView;

            public CityViewHolder(View view) {
                this.itemView = view;
            }

            public TextView getTextView() {
                if (textView == null) {
                    textView = itemView.findViewById(R.id.tvLocate);
                }
                return textView;
            }

        }

    }

    /**
     * Adapter for the district list and callback for level-2 searches; it also finishes the picker
     * when a city turns out to have no districts.
     */
    class DistrictAdapter extends ArrayAdapter<AreaItem> implements DistrictSearch.OnDistrictSearchListener {
        //区县
        private List<AreaItem> items;

        public DistrictAdapter(Context context, List<AreaItem> districts) {
            super(context, 0, districts);
            items = districts;
        }

        //行政区查询回调
        @Override
        public void onDistrictSearched(DistrictResult districtResult) {
            if (districtResult.getAMapException().getErrorCode() == 1000 && !districtResult.getDistrict().isEmpty()) {
                List<DistrictItem> list = districtResult.getDistrict().get(0).getSubDistrict();
                // A non-empty child list refills the rows; an empty one means the chosen city has
                // no sub-districts, so the picker stops at city level.
                if (list.size() > 0) {
                    districts.clear();
                    for (int i = 0; i < list.size(); i++) {
                        AreaItem item = new AreaItem();
                        item.setDistrictItem(list.get(i));
                        if (list.get(i).getName().equals(currentLocation.getDistrict())) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        districts.add(item);
                    }
                    notifyDataSetChanged();
                } else if (selectedLocate != null) {
                    // The name is the province and city joined with no separator, and the
                    // coordinates are the city centre saved on the city click.
                    updateEvent = new UpdateLocateEvent(selectedLocate.getProvince() + selectedLocate.getCity(),
                            String.valueOf(selectedLocate.getLatLonPoint().getLatitude()),
                            String.valueOf(selectedLocate.getLatLonPoint().getLongitude()));
                    EventBus.getDefault().post(updateEvent);
                    finish();
                }
            }
            Log.e("area", districtResult.getDistrict().toString());
            Log.e("search error", districtResult.getAMapException().getErrorMessage() + "  " + districtResult.getAMapException().getErrorCode());
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            DistrictViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locate_text, null);
                holder = new DistrictViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (DistrictViewHolder) view.getTag();
            }
            holder.getTextView().setText(items.get(position).getDistrictItem().getName());
            if (items.get(position).isSelected()) {
                holder.getTextView().setTextColor(Color.parseColor("#6392FC"));
            } else {
                holder.getTextView().setTextColor(Color.parseColor("#FF000000"));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < items.size(); i++) {
                        if (i != position) {
                            items.get(i).setSelected(false);
                        } else {
                            items.get(i).setSelected(true);
                        }
                    }
                    //发送事件广播:省市区参数，经纬度参数
                    updateEvent = new UpdateLocateEvent(currentCity + items.get(position).getDistrictItem().getName(),
                            String.valueOf(items.get(position).getDistrictItem().getCenter().getLatitude()),
                            String.valueOf(items.get(position).getDistrictItem().getCenter().getLongitude()));
                    EventBus.getDefault().post(updateEvent);
                    notifyDataSetChanged();
                    finish();
                }
            });
            return view;
        }

        class DistrictViewHolder {
            View itemView;
            TextView textView;

            public DistrictViewHolder(View view) {
                this.itemView = view;
            }

            public TextView getTextView() {
                if (textView == null) {
                    textView = itemView.findViewById(R.id.tvLocate);
                }
                return textView;
            }

        }

    }

    /**
     * Pairs an AMap DistrictItem with a selection flag; the flag only drives the colours in
     * getView.
     */
    class AreaItem {
        //高德地图SDK行政区对象
        private DistrictItem districtItem;
        //选中标记
        private boolean selected;

        public DistrictItem getDistrictItem() {
            return districtItem;
        }

        public void setDistrictItem(DistrictItem districtItem) {
            this.districtItem = districtItem;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    @Override
    public void onClick(View view) {
        // The close button only finishes the screen. Relocate restarts the same client, whose
        // option still asks for a single fix, so onLocationChanged runs again and repeats the
        // three searches.
        switch (view.getId()) {
            case R.id.ivCloseBtn:
                finish();
                break;
            case R.id.tvReLocate:
                //重新定位
                if (locationClient != null) {
                    locationClient.startLocation();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_locate);
        initViews();
        initListeners();
        initLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only after initLocation; destroying it here releases the location
        // client together with the activity.
        if (locationClient != null) {
            //销毁高德定位
            locationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null result is ignored and leaves the loading view as it is.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                /**
                 * 更新定位信息:省市区
                 */
                searchDistrict("", 0);//查询省信息
                searchDistrict(aMapLocation.getProvince(), 1);//查询市信息
                searchDistrict(aMapLocation.getCity(), 2);//查询区县信息
                //缓存当前定位:省市区
                currentLocation = aMapLocation;
                // The city and district are joined with no separator, and this text later becomes
                // the event name for province row 0.
                currentLocateText.setText(aMapLocation.getCity() + aMapLocation.getDistrict());
                hideLoadingView(rootLayout);
                /**
                 * 当前定位的城市名称：更新选择城市信息
                 */
                currentCity = aMapLocation.getCity();
                // Builds the synthetic current-location row from the fix's coordinates; it starts
                // unselected and is inserted by the next province refill.
                currentLocationItem = new AreaItem();
                DistrictItem item = new DistrictItem();
                item.setCenter(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                item.setName("当前位置");
                currentLocationItem.setDistrictItem(item);
                currentLocationItem.setSelected(false);
                if (locationClient != null) {
                    // Location stops as soon as one fix arrives; relocating has to call
                    // startLocation again.
                    locationClient.stopLocation();
                }

            } else {
                // On a location error the loading view is hidden and the error code and info are
                // logged, while the lists keep whatever they held.
                hideLoadingView(rootLayout);
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }
}

/*
 * Lets the user choose a location from a province, city and district tree read from an asset JSON
 * file, or use the device's current position, and posts the choice as an UpdateLocateEvent on
 * EventBus. On create it starts a one-shot location request and fills the province list. A
 * successful fix fills locateCache, inserts a current-position row at the top and preselects the
 * matching province, city and district. Tapping an entry that has children fills the next list.
 * Tapping a district, or an entry with no children, starts an asynchronous district search for
 * coordinates, and onDistrictSearched posts the event and closes the screen. The selection
 * handlers and that callback share locateCache and searchLevel, so searchLevel must be set before
 * each search starts.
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
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.citylibrary.util.AssetReader;
import com.pelvevia.tdd.citylibrary.util.GenericJsonParser;
import com.pelvevia.tdd.citylibrary.model.AddressEntity;
import com.pelvevia.tdd.data.CacheSelectedLocateData;
import com.pelvevia.tdd.eventBus.UpdateLocateEvent;
import com.pelvevia.tdd.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectLocateActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, DistrictSearch.OnDistrictSearchListener {

    private Context context;
    private LinearLayout rootLayout;
    private ListView provinceListView, cityListView, districtListView;
    private TextView currentLocateText, reLocateButton;
    private ImageView closeButton;

    /**
     * Backing lists for the three adapters. Each adapter keeps a reference to the same list
     * object, so handlers change these lists in place and call notifyDataSetChanged instead of
     * assigning new lists.
     */
    private List<SelectLocateActivity.LocateItem> provinces, cities, districts;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private DistrictAdapter districtAdapter;
    private UpdateLocateEvent locateEvent;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * addressList is the parsed tree of top-level entries. cityEntities and districtEntities hold
     * the children of the province and city most recently expanded.
     */
    private List<AddressEntity> addressList, cityEntities, districtEntities;
    /**
     * Tells onDistrictSearched which cached names to join into the event text: 0 uses the
     * province, 1 uses province plus city, 2 uses city plus district.
     */
    private int searchLevel;
    /**
     * Names of the current choice. A fix fills all three, and each tap then overwrites the name
     * for its own level.
     */
    private CacheSelectedLocateData locateCache;
    /**
     * Non-null once a successful fix has arrived. ProvinceAdapter uses it to decide whether row 0
     * is the current-position row.
     */
    private AMapLocation location;
    /**
     * Kept so the next fix can remove the old current-position row before inserting a new one.
     */
    private SelectLocateActivity.LocateItem currentPositionItem;

    private void initView() {
        // The lists are created before the adapters because each adapter keeps the list it is
        // given.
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

        provinceListView = findViewById(R.id.lvProvince);
        cityListView = findViewById(R.id.lvCity);
        districtListView = findViewById(R.id.lvDistrict);

        provinceListView.setAdapter(provinceAdapter);
        cityListView.setAdapter(cityAdapter);
        districtListView.setAdapter(districtAdapter);

    }

    /**
     * Each call creates a new DistrictSearch that delivers its result asynchronously to
     * onDistrictSearched. That callback reads searchLevel when the result arrives, which is why
     * callers set searchLevel before calling this.
     */
    private void searchDistrict(String keyword) {
        DistrictSearch districtSearch = new DistrictSearch(this);

        DistrictSearchQuery districtAreaSearchQuery = new DistrictSearchQuery();
        districtAreaSearchQuery.setKeywords(keyword);
        districtSearch.setQuery(districtAreaSearchQuery);
        districtSearch.setOnDistrictSearchListener(this);//设置数据返回的监听器
        districtSearch.searchDistrictAsyn();
    }

    /**
     * Every province row whose name equals the tapped name is marked selected, and all other rows
     * are cleared. If that province has children, the city list is rebuilt from them, unselected,
     * and the district list is emptied. If it has none, a level-0 search on the province name
     * follows, and the event text is the province name alone.
     */
    private void onProvinceSelected(String location) {
        locateCache.setProvince(location);
        for (int i = 0; i < provinces.size(); i++) {
            if (location.equals(provinces.get(i).getAddress().getName())) {
                provinces.get(i).setSelected(true);
                cityEntities = provinces.get(i).getAddress().getList();
                if (cityEntities != null && cityEntities.size() > 0) {
                    cities.clear();
                    districts.clear();
                    for (int j = 0; j < cityEntities.size(); j++) {
                        SelectLocateActivity.LocateItem cityItem = new SelectLocateActivity.LocateItem();
                        cityItem.setAddress(cityEntities.get(j));
                        cityItem.setSelected(false);
                        cities.add(cityItem);
                    }
                } else {
                    searchLevel = 0;
                    searchDistrict(location);
                }
            } else {
                provinces.get(i).setSelected(false);
            }
        }

        // All three lists are refreshed because the city and district lists may just have been
        // cleared or rebuilt.
        provinceAdapter.notifyDataSetChanged();
        cityAdapter.notifyDataSetChanged();
        districtAdapter.notifyDataSetChanged();
    }

    /**
     * Works like onProvinceSelected one level down. The district list is cleared only when the
     * tapped city has children. A city without children is searched at level 1, so the event text
     * becomes province plus city.
     */
    private void onCitySelected(String location) {
        locateCache.setCity(location);
        for (int i = 0; i < cities.size(); i++) {
            if (location.equals(cities.get(i).getAddress().getName())) {
                cities.get(i).setSelected(true);
                districtEntities = cities.get(i).getAddress().getList();
                if (districtEntities != null && districtEntities.size() > 0) {
                    districts.clear();
                    for (int j = 0; j < districtEntities.size(); j++) {
                        SelectLocateActivity.LocateItem districtItem = new SelectLocateActivity.LocateItem();
                        districtItem.setAddress(districtEntities.get(j));
                        districtItem.setSelected(false);
                        districts.add(districtItem);
                    }
                } else {
                    searchLevel = 1;
                    searchDistrict(locateCache.getCity());
                }
            } else {
                cities.get(i).setSelected(false);
            }
        }

        cityAdapter.notifyDataSetChanged();
        districtAdapter.notifyDataSetChanged();
    }

    /**
     * A district is always the last level, so a tap goes straight to a search whose result closes
     * the screen.
     */
    private void onDistrictSelected(String location) {
        locateCache.setDistrict(location);
        searchLevel = 2; // 2 : 区域落到区县
        searchDistrict(locateCache.getDistrict());
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        reLocateButton.setOnClickListener(this);
    }

    /**
     * Creates a new locateCache and wraps each top-level parsed entry as an unselected row
     * appended to provinces. onLocationChanged and the selection handlers read both of these.
     */
    private void loadAddressData() {
        locateCache = new CacheSelectedLocateData();

        String addressJson = AssetReader.readAsset(this, "address.txt");
        System.out.println("addressJson ====== " + addressJson);
        GenericJsonParser<AddressEntity> addressJsonParser = new GenericJsonParser<>(AddressEntity.class);
        addressList = addressJsonParser.parseList(addressJson);
        for (int i = 0; i < addressList.size(); i++) {
            SelectLocateActivity.LocateItem item = new SelectLocateActivity.LocateItem();
            item.setAddress(addressList.get(i));
            item.setSelected(false);
            provinces.add(item);
        }
    }

    /**
     * One high-accuracy fix is requested. The loading view stays until the fix, or its error,
     * arrives.
     */
    private void startLocation() {
        showLoadingView(rootLayout);
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The client delivers a single fix and then stops, so a fresh startLocation call is needed
        // for another fix.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Builds the event from the first result's coordinates and the names cached for the current
     * searchLevel. On any code other than 1000, or no district found, no event is posted, but the
     * screen still closes.
     */
    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        // Only the first returned district is used. Its center latitude and longitude are passed
        // to the event as strings.
        if (districtResult.getAMapException().getErrorCode() == 1000 && !districtResult.getDistrict().isEmpty()) {//1000为返回成功
            switch (searchLevel) {
                case 0:
                    locateEvent = new UpdateLocateEvent(locateCache.getProvince(), String.valueOf(districtResult.getDistrict().get(0).getCenter().getLatitude()), String.valueOf(districtResult.getDistrict().get(0).getCenter().getLongitude()));
                    break;

                case 1:
                    locateEvent = new UpdateLocateEvent(locateCache.getProvince() + locateCache.getCity(), String.valueOf(districtResult.getDistrict().get(0).getCenter().getLatitude()), String.valueOf(districtResult.getDistrict().get(0).getCenter().getLongitude()));
                    break;

                case 2:
                    locateEvent = new UpdateLocateEvent(locateCache.getCity() + locateCache.getDistrict(), String.valueOf(districtResult.getDistrict().get(0).getCenter().getLatitude()), String.valueOf(districtResult.getDistrict().get(0).getCenter().getLongitude()));
                    break;

                default:
                    break;

            }
            org.greenrobot.eventbus.EventBus.getDefault().post(locateEvent);
            Log.e("area", districtResult.getDistrict().get(0).toString());
        }
        // Logged on every result, including successful ones.
        Log.e("search error", districtResult.getAMapException().getErrorMessage() + "  " + districtResult.getAMapException().getErrorCode() + "");
        // The screen closes whether or not an event was posted.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_locate);
        initView();
        setListeners();

        // Location is started first. loadAddressData then sets up the locateCache and provinces
        // that onLocationChanged reads.
        startLocation();
        loadAddressData();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means the fix succeeded. On any other code the loading view is hidden,
            // the error is logged and the lists are left unchanged.
            if (aMapLocation.getErrorCode() == 0) {
                location = aMapLocation;
                // This city-plus-district text is also what gets posted when the user taps the
                // current-position row.
                currentLocateText.setText(aMapLocation.getCity() + aMapLocation.getDistrict());
                hideLoadingView(rootLayout);

                locateCache.setProvince(aMapLocation.getProvince());
                locateCache.setCity(aMapLocation.getCity());
                locateCache.setDistrict(aMapLocation.getDistrict());

                // A new fix replaces the current-position row and the lists an earlier fix filled.
                provinces.remove(currentPositionItem);
                cities.clear();
                districts.clear();
                currentPositionItem = new SelectLocateActivity.LocateItem();
                AddressEntity addressEntity = new AddressEntity();
                addressEntity.setName("当前位置");
                currentPositionItem.setAddress(addressEntity);
                currentPositionItem.setSelected(false);

                if (locationClient != null) {
                    // The client is stopped once a usable fix arrives.
                    locationClient.stopLocation();
                }
                // Inserting at index 0 shifts every real province down by one, so a province at
                // parsed index 2 appears at list position 3.
                provinces.add(0, currentPositionItem);

                // The loop selects the province named by the fix, rebuilds the city list from its
                // children and selects the matching city. It then rebuilds the district list from
                // that city's children, selecting the matching district. Any province name that
                // matches nothing leaves the city and district lists empty.
                for (int i = 0; i < provinces.size(); i++) {
                    if (aMapLocation.getProvince().equals(provinces.get(i).getAddress().getName())) {
                        provinces.get(i).setSelected(true);
                        final int finalI = i;
                        // Scrolling is posted 300 ms later so it runs after the
                        // notifyDataSetChanged calls below have refreshed the lists.
                        provinceListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                provinceListView.setSelection(finalI);
                            }
                        }, 300);
                        cityEntities = provinces.get(i).getAddress().getList();
                        // cities was cleared above, so index j in cities is the row just built
                        // from cityEntities.get(j).
                        for (int j = 0; cityEntities != null && j < cityEntities.size(); j++) {
                            SelectLocateActivity.LocateItem cityItem = new SelectLocateActivity.LocateItem();
                            cityItem.setAddress(cityEntities.get(j));
                            cityItem.setSelected(false);
                            cities.add(cityItem);
                            if (aMapLocation.getCity().equals(cities.get(j).getAddress().getName())) {
                                cities.get(j).setSelected(true);
                                final int finalJ = j;
                                cityListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cityListView.setSelection(finalJ);
                                    }
                                }, 300);
                                districtEntities = cities.get(j).getAddress().getList();
                                for (int k = 0; districtEntities != null && k < districtEntities.size(); k++) {
                                    SelectLocateActivity.LocateItem districtItem = new SelectLocateActivity.LocateItem();
                                    districtItem.setAddress(districtEntities.get(k));
                                    // The district is matched against the entity name directly,
                                    // and the row is added whether it matches or not.
                                    if (aMapLocation.getDistrict().equals(districtEntities.get(k).getName())) {
                                        districtItem.setSelected(true);
                                        final int finalK = k;
                                        cityListView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                districtListView.smoothScrollToPosition(finalK);
                                            }
                                        }, 300);
                                    } else {
                                        districtItem.setSelected(false);
                                    }
                                    districts.add(districtItem);
                                }
                            }

                        }
                    }
                }
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();
                districtAdapter.notifyDataSetChanged();
            } else {
                hideLoadingView(rootLayout);
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Releases the location client created in startLocation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing this way finishes without posting any event.
            case R.id.ivCloseBtn:
                finish();
                break;

            // Restarts with the existing client; the fix replaces the current-position row.
            case R.id.tvReLocate:
                if (locationClient != null) {
                    locationClient.startLocation();
                }
                break;

            default:

                break;
        }
    }

    /**
     * Wraps one AddressEntity with the selected flag that the adapters use to highlight the row.
     */
    class LocateItem {
        private AddressEntity address;
        private boolean selected;

        public AddressEntity getAddress() {
            return address;
        }

        public void setAddress(AddressEntity address) {
            this.address = address;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Renders the province list. A selected row gets a filled blue background with white text, and
     * other rows get a light grey background with black text. A tap marks only the tapped row
     * selected, then either expands the province or posts the current position.
     */
    class ProvinceAdapter extends ArrayAdapter<SelectLocateActivity.LocateItem> {
        private List<SelectLocateActivity.LocateItem> items;

        public ProvinceAdapter(Context context, List<SelectLocateActivity.LocateItem> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            // items is the activity's provinces list, so changes made by the handlers show after a
            // notify.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                // A new row view is inflated only when there is no recycled one, and its holder is
                // stored as the tag for reuse.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locate_text, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.getTextView().setText(items.get(position).getAddress().getName());


            if (items.get(position).isSelected()) {
                holder.getTextView().setBackgroundColor(Color.parseColor("#6392FC"));
                holder.getTextView().setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.getTextView().setBackgroundColor(Color.parseColor("#F6F6F6"));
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

                    // Position 0 is the current-position row inserted by onLocationChanged once a
                    // fix arrives. Choosing it posts the shown location text with empty coordinates
                    // and closes; before a fix, position 0 is a real province.
                    if (position != 0 || location == null) {
                        onProvinceSelected(items.get(position).getAddress().getName());
                    } else {

                        locateEvent = new UpdateLocateEvent(currentLocateText.getText().toString(), "", "");
                        org.greenrobot.eventbus.EventBus.getDefault().post(locateEvent);
                        finish();
                    }

                    notifyDataSetChanged();
                }
            });

            return view;
        }

        /**
         * Looks up the row's TextView on first use and caches it for recycled views.
         */
        class ViewHolder {
            View itemView;
            TextView textView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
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
     * Renders the city list, showing selection only by blue text colour. A tap marks the tapped
     * row and calls onCitySelected.
     */
    class CityAdapter extends ArrayAdapter<SelectLocateActivity.LocateItem> {
        private List<SelectLocateActivity.LocateItem> items;

        public CityAdapter(Context context, List<SelectLocateActivity.LocateItem> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locate_text, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.getTextView().setText(items.get(position).getAddress().getName());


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

                    // onCitySelected may rebuild the district list or start a search that closes
                    // the screen.
                    onCitySelected(items.get(position).getAddress().getName());
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            View itemView;
            TextView textView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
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
     * Renders the district list the same way as CityAdapter. Any tap leads to onDistrictSelected,
     * whose search result closes the screen.
     */
    class DistrictAdapter extends ArrayAdapter<SelectLocateActivity.LocateItem> {
        private List<SelectLocateActivity.LocateItem> items;

        public DistrictAdapter(Context context, List<SelectLocateActivity.LocateItem> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locate_text, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.getTextView().setText(items.get(position).getAddress().getName());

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

                    // The tapped district name goes into locateCache before the level-2 search
                    // starts.
                    onDistrictSelected(items.get(position).getAddress().getName());
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            View itemView;
            TextView textView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
            }

            public TextView getTextView() {
                if (textView == null) {
                    textView = itemView.findViewById(R.id.tvLocate);
                }
                return textView;
            }
        }

    }

}

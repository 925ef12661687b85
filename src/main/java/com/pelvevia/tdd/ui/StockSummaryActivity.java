/*
 * Builds one stock summary tab for each platform returned by the platform list endpoint. Each
 * fragment gets the platform id together with the shopkeeperId and promoterId extras, and the
 * toolbar title depends on which of those extras is set. The tabs scroll horizontally, since the
 * number of platforms is known only from the reply.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.PlatfromData;
import com.pelvevia.tdd.ui.adapter.FragmentTabAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.ui.home.StockSummaryFragment;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;

import java.util.List;

public class StockSummaryActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;

    private String shopkeeperId;
    private String promoterId;

    private void loadPlatforms() {
        String params = ApiRequest.buildParams(null, this);
        ApiCallback<String> callback = new ApiCallback<String>(this) {

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);

                // The reply is parsed from its "data" member into rows. An empty row list still
                // sets an adapter, just with no pages.
                PlatfromData responseData = new JsonParser<>(PlatfromData.class).parse(data, "data");
                List<PlatfromData.Platfrom> list = responseData.getRows();

                for (int i = 0; i < list.size(); i++) {
                    PlatfromData.Platfrom platfrom = list.get(i);
                    pagerAdapter.addFragment(StockSummaryFragment.newInstance(platfrom.getPlatformId(), shopkeeperId, promoterId), platfrom.getName());
                }
                // The adapter is set only after all fragments are added. Until then the ViewPager
                // bound to the tab layout in onCreate has no adapter and no tabs.
                viewPager.setAdapter(pagerAdapter);
            }
        };

        ApiRequest request = new ApiRequest("https://api.shop.example/api/v1/platform/list", params, callback);
        addRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        shopkeeperId = getIntent().getStringExtra("shopkeeperId");
        promoterId = getIntent().getStringExtra("promoterId");
        // shopkeeperId takes priority over promoterId, so with both set the title is "店铺库存".
        if (!TextUtils.isEmpty(shopkeeperId)) {
            setToolbarTitle("店铺库存");
        } else if (!TextUtils.isEmpty(promoterId)) {
            setToolbarTitle("配货选择");
        } else {
            setToolbarTitle("我的库存");
        }

        tabLayout = this.findViewById(R.id.tabs);
        viewPager = this.findViewById(R.id.viewpager);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        loadPlatforms();
    }
}

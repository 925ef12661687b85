/*
 * Lists repeat-order statistics for shopkeepers in a pull-to-refresh list, optionally filtered to
 * one promoter. onCreate reads the promoter id. initView then sets up the list and the refresh
 * listener, and initAdapter creates ReturnRateAdapter and makes the first request. onRefresh
 * repeats the same request, and each successful response replaces the whole adapter content.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ReturnRateMainItemData;
import com.pelvevia.tdd.ui.adapter.ReturnRateAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class ReturnRateActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    public MyEasyRecyclerView recyclerView;
    private ReturnRateAdapter adapter;
    private String promoterId;
    /**
     * The same object as this, assigned in onCreate before the adapter is built with it.
     */
    private Context context;

    //初始化列表控件
    private void initView() {
        recyclerView = this.findViewById(R.id.recycler_view);
        setToolbarTitle("返单率");

        recyclerView.setRefreshListener(ReturnRateActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Must run after initView, because the adapter is installed on recyclerView; it also triggers
     * the first load.
     */
    private void initAdapter() {
        adapter = new ReturnRateAdapter(context, promoterId);
        recyclerView.setAdapterWithProgress(adapter);
        loadRepeatOrders();
    }

    private void loadRepeatOrders() {

        Map<String, Object> params = new HashMap<>();
        // An empty or missing promoter id leaves the parameter out rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(promoterId)) {
            params.put("promoterId", promoterId);
        }
        String url = GetRequest.buildUrl("https://api.app.example/api/v1/shopkeeper/repeatOrder", params);

        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String message) {
                super.onError(message);
                // A failure only logs and stops the refresh indicator; the list keeps whatever it
                // showed before.
                Log.e("abc", message);
                recyclerView.setRefreshing(false);
            }

            @Override
            protected void onSuccess(String message, String json) {
                super.onSuccess(message, json);
                JsonParser<ReturnRateMainItemData> parser = new JsonParser<>(ReturnRateMainItemData.class);
                // The one-argument parse reads the "data" object of the response.
                ReturnRateMainItemData data = parser.parse(json);
                if (adapter != null) {
                    // Every load rebuilds the list: it is cleared, two empty String entries take
                    // the first two positions, and one entry per shopkeeper follows. The whole
                    // response object is also handed to the adapter through setData.
                    adapter.clear();
                    adapter.add(new String());
                    adapter.add(new String());
                }
                if (data != null) {
                    adapter.setData(data);
                    if (data.getRepeatOrderShopkeeperList() != null && data.getRepeatOrderShopkeeperList().size() > 0) {
                        for (ReturnRateMainItemData.RepeatOrderShopkeeperListBean itemData : data.getRepeatOrderShopkeeperList()) {
                            adapter.add(itemData);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                // Ends the pull-to-refresh indicator; onError ends it too.
                recyclerView.setRefreshing(false);
            }
        };
        GetRequest apiRequest = new GetRequest(this, url, callback);
        addRequest(apiRequest);
    }

    @Override
    public void onRefresh() {
        loadRepeatOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_return_rate);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Without extras promoterId stays null; with extras but no such key it becomes "".
            // Either way, no promoterId is sent.
            promoterId = intent.getExtras().getString("TAG_PROMOTER_ID", "");
        }
        initView();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

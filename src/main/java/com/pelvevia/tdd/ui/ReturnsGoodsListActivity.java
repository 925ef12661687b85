/*
 * Pages through orders whose status is refund or change, with pull-to-refresh, load-more and
 * tap-to-open detail. loadOrders posts the status filter, the page size and a cursor. The cursor
 * field holds the shared paging state: empty means the first page, and each non-empty page stores
 * its last item's cursor for the next call. onRefresh resets the cursor, load-more and the error
 * view reuse it, and tapping an item opens ReturnGoodsDetailActivity.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.OrderData;
import com.pelvevia.tdd.ui.adapter.ReturnGoodsAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.Map;

public class ReturnsGoodsListActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private ReturnGoodsAdapter adapter;
    private String shopkeeperId;

    /**
     * Cursor of the last loaded order; null or empty requests the first page.
     */
    private String cursor;
    private int pageSize = 20;

    //加载退/换货订单列表
    private void loadOrders() {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(shopkeeperId)) {
            params.put("shopkeeperId", shopkeeperId);
        }
        // The status filter is sent as a JSON array inside "query", as
        // {"status":["refund","change"]}.
        JsonObject query = new JsonObject();
        JsonArray statuses = new JsonArray();
        statuses.add("refund");
        statuses.add("change");
        query.add("status", statuses);
        params.put("query", query);
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);
        String bodyParams = ApiRequest.buildParams(params, this);

        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onError(String message) {
                super.onError(message);
                // The error view replaces the list only when nothing has been loaded; a failed
                // load-more keeps the rows already shown.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String message, String json) {
                super.onSuccess(message, json);
                JsonParser<OrderData> orderDataJsonParser = new JsonParser<>(OrderData.class);
                OrderData data = orderDataJsonParser.parse(json, "data");
                // A first-page response replaces the list and later pages append to it. For
                // example, the first call with no cursor clears the adapter, adds 20 orders and
                // stores the 20th order's cursor, which the next load-more then sends.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(data.getList());
                // An empty page ends paging with the no-more footer and leaves the cursor
                // unchanged.
                if (data.getList().size() == 0) {
                    adapter.stopMore();
                } else if (data.getList().size() > 0) {
                    cursor = data.getList().get(data.getList().size() - 1).getCursor();
                }
            }
        };
        ApiRequest apiRequest = new ApiRequest("https://api.app.example/api/v1/order/list", bodyParams, callback);
        addRequest(apiRequest);
    }

    @Override
    public void onItemClick(int position) {
        // Each item is read as a MsgBody. A status of "refund" gives the return title, and any
        // other status gives the exchange title.
        MsgBody msgBody = (MsgBody) adapter.getItem(position);
        Intent intent = new Intent(ReturnsGoodsListActivity.this, ReturnGoodsDetailActivity.class);
        intent.putExtra("orderId", msgBody.getOrderId());
        if (TextUtils.equals(msgBody.getStatus(), "refund")) {
            intent.putExtra("title", "退货申请详情");
        } else {
            intent.putExtra("title", "换货申请详情");
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes the next response replace the list instead of appending to it.
        cursor = "";
        loadOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("退/换货申请列表");

        shopkeeperId = getIntent().getStringExtra("shopkeeperId");
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new ReturnGoodsAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_returns_nothing);
        ((TextView)recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无退/换货数据");
        recyclerView.setRefreshListener(this);
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });
        // Retrying from the error view shows the progress view and repeats the request with the
        // current cursor.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadOrders();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);
        adapter.setOnItemClickListener(this);

        loadOrders();
    }
}

/*
 * Shows one promoter's orders as a paged list, fetched page by page from the order list API with a
 * cursor. onCreate reads the promoter id from the intent extra "promoterId" and sets up the list,
 * adapter and empty view. It then routes pull-to-refresh, load-more and error-view retry to
 * loadOrders and makes the first request. loadOrders and its success callback share the cursor
 * field: an empty cursor means a first page that replaces the rows, and a set cursor means a page
 * that is appended.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.OrderData;
import com.pelvevia.tdd.ui.adapter.OrderListAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;

/**
 * 推广员订单列表
 */
public class PromoterOrderListActivity extends BaseActivity{

    private MyEasyRecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * Paging position for the next request. It is null before the first load and set to empty by
     * pull-to-refresh; both count as "first page".
     */
    private String cursor;
    /**
     * Every request asks for 20 items.
     */
    private int pageSize = 20;
    private String promoterId;

    private void loadOrders(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("promoterId",promoterId);
        // On the first load (null) and after a refresh (empty) the cursor is left out of the
        // parameters, so the server is asked for the first page.
        if(!TextUtils.isEmpty(cursor))
            map.put("cursor",cursor);
        map.put("pageSize",pageSize);

        String params = ApiRequest.buildParams(map,this);
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String code) {
                super.onError(code);
                // The error view replaces the list only when no rows are shown yet; rows already
                // loaded stay on screen after a failed load-more.
                if (adapter.getCount() == 0) {
                    recyclerView.showErrorState();
                }
            }

            @Override
            protected void onSuccess(String msg, String json) {
                super.onSuccess(msg, json);
                OrderData datas = new JsonParser<>(OrderData.class).parse(json, "data");

                // The cursor field has not yet been advanced by this response, so an empty value
                // here means this response answers a first-page request and the old rows must go.
                if(TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }

                adapter.addAll(datas.getList());
                // An empty page ends paging; otherwise the last item's cursor becomes the start of
                // the next request.
                if(datas.getList().size() == 0){
                    adapter.stopMore();
                }else if(datas.getList().size() > 0){
                    cursor = datas.getList().get(datas.getList().size()-1).getCursor();
                }
            }
        };

        ApiRequest request = new ApiRequest("https://api.shop.example/api/v1/order/list",params,callback);
        addRequest(request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        promoterId = getIntent().getStringExtra("promoterId");
        setToolbarTitle("订单明细");
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderListAdapter(this,3);
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_order_nothing);
        ((TextView)recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无订单明细");
        recyclerView.setRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the cursor makes loadOrders omit it and makes the success handler clear
                // the adapter, so a refresh reloads from the top.
                cursor = "";
                loadOrders();
            }
        });

        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });

        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                recyclerView.showLoadingState();
                // The retry shows the loading state first and then repeats the request with the
                // unchanged cursor.
                loadOrders();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);

        // First load; the cursor is still null here, so the request asks for the first page.
        loadOrders();


    }
}

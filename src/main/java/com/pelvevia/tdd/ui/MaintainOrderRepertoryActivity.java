/*
 * Shows a paged list of stock records for one shopkeeper, whose id arrives in the launching
 * intent's extras. onCreate sets the layout and title, then initStockList wires up the list, its
 * empty and error views, pull-to-refresh and load-more, and sends the first request. Every load
 * goes through loadStockList, which sends the shopkeeper id, the shared cursor and the page size.
 * A successful reply appends its rows and moves the cursor to the last row's cursor. Refreshing
 * resets the cursor to empty, so the next reply counts as a first page and replaces the rows.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.ui.adapter.StockAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存记录
 */
public class MaintainOrderRepertoryActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    private MyEasyRecyclerView recyclerView;
    private StockAdapter adapter;//库存列表
    /**
     * Read from the TAG_SHOPPER_ID extra; it stays null when the intent has no extras and is then
     * sent as it is in every request.
     */
    private String shopkeeperId;
    /**
     * Empty means the next request asks for the first page; after each non-empty page it holds
     * that page's last row cursor, so the next load-more continues from there.
     */
    private String cursor = "";//拉到最顶/底部时获取数据的游标
    private int pageSize = 20;//每页请求的数据量

    /**
     * Sets up the stock list and issues the first request; it must run
     * after setContentView so the views exist.
     */
    private void initStockList() {
        recyclerView = findViewById(R.id.recycler_view);

        Intent intent = getIntent();
        if (intent!=null && intent.getExtras()!=null){
            shopkeeperId = intent.getExtras().getString("TAG_SHOPPER_ID");
        }

        adapter = new StockAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached with a progress view, which the first reply or error then
        // replaces.
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty)
                .setBackgroundResource(R.mipmap.ic_news_promotions_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无库存记录");
        recyclerView.setRefreshListener(this);
        // Load-more sends the current cursor, so it continues after the last row received so far.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStockList(shopkeeperId);
            }
        });

        // Tapping the error view shows progress again and repeats the request with the cursor
        // unchanged.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadStockList(shopkeeperId);
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        loadStockList(shopkeeperId);
    }

    /**
     * 获取库存列表内容
     */
    private void loadStockList(String shopkeeperId) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopkeeperId", shopkeeperId);
        params.put("cursor", cursor);
        params.put("pageSize", pageSize);

        String url = GetRequest.buildUrl("https://api.store.example/api/v1/shopkeeper/stockList", params);
        // Decided from the cursor when the request is built, not when the reply arrives, so the
        // reply handler knows whether to clear the old rows.
        final boolean firstPage = TextUtils.isEmpty(cursor);
        GetRequest request = new GetRequest(MaintainOrderRepertoryActivity.this, url,
                new ApiCallback<String>(MaintainOrderRepertoryActivity.this) {
                    @Override
                    protected void onSuccess(String url, String json) {
                        super.onSuccess(url, json);
                        // Rows are read from the list under the reply's data key.
                        List<StockData> datas = new JsonParser<>(StockData.class).parseList(json, "data");

                        // A first page (asked for with an empty cursor) clears old rows so a refresh
                        // does not duplicate them.
                        if (firstPage) {
                            adapter.clear();
                        }
                        adapter.addAll(datas);
                        // An empty page ends paging and leaves the cursor unchanged; for example,
                        // a page of 20 rows sets the cursor to the 20th row's cursor, and the next
                        // load-more sends that value.
                        if (datas.size() == 0) {
                            adapter.stopMore();
                        } else {
                            cursor = datas.get(datas.size() - 1).getCursor();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void onError(String message) {
                        super.onError(message);
                        // With nothing shown the error view (and its retry) replaces the progress;
                        // with rows shown they stay, and a refresh or a next page ends.
                        if (adapter.getCount() == 0) {
                            recyclerView.showError();
                        } else {
                            recyclerView.setRefreshing(false);
                            adapter.pauseMore();
                        }
                    }

                    @Override
                    protected void onError(String message, String statusCode) {
                        super.onError(message, statusCode);
                        // Besides the base handling, the message is logged under the onFail tag.
                        Log.e("onFail", message);
                    }

                    @Override
                    protected void onRequestError(String e) {
                        super.onRequestError(e);
                        Log.e("onRequestError", e);
                    }
                });

        addRequest(request.setShowProgress(true));
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes loadStockList mark the request as a first page, so its reply
        // replaces the shown rows instead of being appended.
        cursor = "";
        loadStockList(shopkeeperId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("库存记录");
        initStockList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

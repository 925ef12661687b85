/*
 * Pages through the stock movement records of one SKU from a cursor-based list endpoint, above the
 * stock count passed in by the caller. Every request shares the cursor field: an empty cursor
 * means the first page, and after each non-empty reply the field takes the last row's cursor.
 * onCreate wires the list's progress, empty, error and footer views, then loads the first page.
 * Pull-to-refresh resets the cursor, while load-more and the error view's retry go on from it.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockFlowData;
import com.pelvevia.tdd.ui.adapter.StockFlowAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockFlowActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener{

    private String skuId;
    /**
     * Empty means "first page", so the first load in onCreate is treated as one.
     */
    private String cursor = "";
    private int pageSize = 20;

    private TextView stockNumView;
    private MyEasyRecyclerView recyclerView;

    private StockFlowAdapter adapter;


    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("skuId", skuId);
        params.put("cursor", cursor);
        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/stock/stockflow", params);
        // Captured when the request is built, so the callback decides by the cursor the request
        // was sent with and not by its value when the reply arrives.
        final boolean firstPage = TextUtils.isEmpty(cursor);
        GetRequest request = new GetRequest(this, url,new ApiCallback<String>(this){
            @Override public void onFinish() {
                super.onFinish();

            }

            @Override
            protected void onError(String errorMsg) {
                super.onError(errorMsg);
                // With nothing shown the error view (and its retry) replaces the progress; with
                // rows shown they stay, and a refresh or a next page ends.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                } else {
                    recyclerView.setRefreshing(false);
                    adapter.pauseMore();
                }
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);

                List<StockFlowData> list = new JsonParser<>(StockFlowData.class).parseList(data, "data");
                // A first-page response replaces the list and does not append to it; a refresh
                // resets the cursor while a next page may still be on its way.
                if (firstPage) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Only an empty page stops paging, because a short page still moves the cursor on.
                // With 45 rows the replies hold 20, 20, 5 and then 0 rows, and only the fourth
                // calls stopMore.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else {
                    cursor = list.get(list.size() - 1).getCursor();
                }
                adapter.notifyDataSetChanged();
            }
        });

        addRequest(request.setShouldCache(true));
    }

    @Override
    public void onRefresh() {
        cursor = "";
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_flow);
        setToolbarTitle("库存流水");

        skuId = getIntent().getStringExtra("skuId");
        String stockNum = getIntent().getStringExtra("stock_num");
        stockNumView = findViewById(R.id.tv_num);
        recyclerView = findViewById(R.id.recycler_view);
        stockNumView.setText(stockNum);
        adapter = new StockFlowAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 0.5dp line in the line_2 color, inset 16dp on each side. It is drawn under the last
        // row too, but not around a header or footer.
        DividerDecoration divider = new DividerDecoration(getResources().getColor(R.color.line_2),
                ScreenUtils.dip2px(this, 0.5f), ScreenUtils.dip2px(this, 16f), ScreenUtils.dip2px(this, 16f));
        divider.setDrawLastItem(true);
        divider.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(divider);
        // The progress view stays up until the adapter gets its first data.
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_promotions_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无流水记录");
        recyclerView.setRefreshListener(this);

        adapter.setMore(R.layout.layout_load_more,new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                loadData();
            }
        });
        // The retry keeps the current cursor, so after a first-page failure it asks for the first
        // page again.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                recyclerView.showProgress();
                loadData();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);

        loadData();
    }
}

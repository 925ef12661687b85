/*
 * Shows a paged list of cash-flow rows for the promoter id passed in the launching intent, fetched
 * with a cursor. loadData is the only fetch path, called from onCreate, pull-to-refresh, the
 * load-more footer and the error view. Whether a request is a first page is fixed when it is
 * built, from whether the cursor is empty. On success, a first page clears the adapter and adds
 * the parsed response object ahead of its rows, and every non-empty page moves the cursor on so
 * the next call continues after it.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowData;
import com.pelvevia.tdd.ui.adapter.CashFlowAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.Map;

public class TABringIncomeActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    private String promoterId;
    /**
     * Null or empty means "first page". onRefresh empties it and each non-empty reply advances it.
     */
    private String cursor;
    private int pageSize = 20;
    private CashFlowAdapter adapter;
    private MyEasyRecyclerView recyclerView;

    private void loadData(){
        Map<String, Object> params = new HashMap<>();
        params.put("promoterId", promoterId);
        if(!TextUtils.isEmpty(cursor)){
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/account/bringsAmontList", params);
        // Captured as final before the request goes out, so the callback judges the page by the
        // cursor the request was built with, not by whatever the field holds when the reply
        // arrives.
        final boolean firstPage = TextUtils.isEmpty(cursor);

        addRequest(new GetRequest(TABringIncomeActivity.this, url, new ApiCallback<String>(TABringIncomeActivity.this) {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String errorMessage) {
                super.onError(errorMessage);

                // An error only swaps to the error view while nothing is shown; with rows already
                // loaded the list stays as it is, and a refresh or a next page ends.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                } else {
                    recyclerView.setRefreshing(false);
                    adapter.pauseMore();
                }
            }

            @Override
            protected void onSuccess(String statusCode, String data) {
                super.onSuccess(statusCode, data);

                CashFlowData cashFlowData = new JsonParser<>(CashFlowData.class).parse(data, "data");

                // On a first page the whole response object is added as an item before its list
                // rows, after the old contents are cleared.
                if (firstPage) {
                    adapter.clear();
                    adapter.add(cashFlowData);
                }
                adapter.addAll(cashFlowData.getList());

                // Only an empty later page stops load-more; an empty first page leaves it as it
                // is. Any non-empty page, first or not, takes the last row's cursor: rows with
                // cursors a, b, c leave the cursor at c.
                if (!firstPage && cashFlowData.getList().size() == 0) {
                    adapter.stopMore();  // 暂无更多数据
                } else if (cashFlowData.getList().size() > 0) {
                    cursor = cashFlowData.getList().get(cashFlowData.getList().size() - 1).getCursor();
                }
            }
        }));
    }

    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(true);
        // Emptying the cursor before loadData makes the request a first page, so its reply
        // replaces the list instead of appending to it.
        cursor = "";
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        promoterId = getIntent().getStringExtra("promoterId");
        setToolbarTitle("Ta带给我的收入明细");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(TABringIncomeActivity.this));
        adapter = new CashFlowAdapter(TABringIncomeActivity.this, 3);
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_order_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无收入明细");

        recyclerView.setRefreshListener(this);
        // Load-more reuses loadData; the cursor left by the last successful page selects the next
        // one.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Retrying from the error view shows the progress view, then reloads with the current
        // cursor.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadData();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        // The cursor is still null here, so this first request is a first page.
        loadData();
    }
}

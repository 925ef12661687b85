/*
 * Shows the user's withdrawal cash-flow records in a paged list with pull-to-refresh. loadData
 * posts the type "withdraw" and a page size of 20, and adds the cursor when one is set. That
 * cursor is taken from the last item of the previous page, and an empty cursor means the first
 * page, so a successful first-page load replaces everything shown. Each page goes both into
 * cashFlowList, which backs the sticky headers, and into the adapter, which backs the rows.
 * onCreate, refresh, load-more and a tap on the error view all call loadData.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowBody;
import com.pelvevia.tdd.data.CashFlowData;
import com.pelvevia.tdd.ui.adapter.CashFlowHeaderAdapter;
import com.pelvevia.tdd.ui.adapter.WithdrawalsAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalsHistoryActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    private WithdrawalsAdapter adapter;
    private MyEasyRecyclerView recyclerView;
    private List<CashFlowBody> cashFlowList = new ArrayList<>();
    /**
     * Null before the first load; TextUtils.isEmpty treats null and "" alike, so both mean the
     * first page.
     */
    private String cursor;
    private int pageSize = 20;

    // Loads the next page of withdrawals; an empty cursor starts from the first page
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "withdraw");
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);
        String requestBody = ApiRequest.buildParams(params, this);
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            protected void onError(String message) {
                super.onError(message);
                // The error view appears only when no rows are shown; a failed load-more leaves
                // the existing rows in place.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String msg, String rawData) {
                super.onSuccess(msg, rawData);
                CashFlowData data = new JsonParser<>(CashFlowData.class).parse(rawData, "data");
                // Both lists are cleared together so that the header adapter and the rows stay
                // index-aligned.
                if (TextUtils.isEmpty(cursor)) {
                    cashFlowList.clear();
                    adapter.clear();
                }
                cashFlowList.addAll(data.getList());
                adapter.addAll(data.getList());
                // An empty page after a cursor ends paging; an empty first page leaves the adapter
                // empty.
                if (!TextUtils.isEmpty(cursor) && data.getList().size() == 0) {
                    adapter.stopMore();
                } else if (data.getList().size() > 0) {
                    // Example: a page of 20 items sets the cursor to the 20th item's cursor, which
                    // the next request then sends.
                    cursor = data.getList().get(data.getList().size() - 1).getCursor();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        addRequest(new ApiRequest("https://api.service.example/api/v1/account/cashflow", requestBody, apiCallback));
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes the next successful response replace the list instead of
        // appending to it.
        cursor = "";
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("提现明细");
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new WithdrawalsAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header adapter holds this same list instance, so it sees the items that loadData
        // adds later.
        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(new CashFlowHeaderAdapter(this, cashFlowList));
        headerDecoration.setIncludeHeader(false);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_order_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无提现记录");
        recyclerView.setRefreshListener(this);
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadData();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);
        // The first load runs with a null cursor, so it requests the first page.
        loadData();
    }
}

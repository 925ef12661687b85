/*
 * Lists a shopkeeper's products awaiting distribution page by page and returns the tapped one to
 * the caller. Pages are fetched by cursor: loadData sends the current cursor, an empty cursor
 * marks the first page, and each non-empty reply moves the cursor to its last row's cursor.
 * Pull-to-refresh resets the cursor and reloads, and scrolling to the end calls loadData again. A
 * tap on an item with stock turns it into a StockData that is returned with RESULT_OK under
 * stockData.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.ui.adapter.DistributionAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistributionListActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private DistributionAdapter adapter;
    private int pageSize = 20;
    private String shopkeeperId;

    /**
     * Paging position; it is null on the first load and empty after a refresh, and both count as
     * the first page.
     */
    private String cursor;

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("shopkeeperId", shopkeeperId);
        params.put("cursor", cursor);
        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.store.example/api/v1/stock/developList", params);
        // Taken when the request is built, so the reply is judged by the cursor it was asked with,
        // even if a refresh resets the field meanwhile.
        final boolean firstPage = TextUtils.isEmpty(cursor);
        addRequest(new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String message) {
                super.onError(message);
                // With nothing shown the error view replaces the progress; with rows shown they
                // stay, and a refresh or a next page ends.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                } else {
                    recyclerView.setRefreshing(false);
                    adapter.pauseMore();
                }
            }

            @Override
            protected void onSuccess(String url, String msg) {
                super.onSuccess(url, msg);
                List<MsgBody> list = new JsonParser<>(MsgBody.class).parseList(msg, "data");
                // The list is cleared only when the first page is loaded (asked for with an empty
                // cursor), so a refresh replaces the old rows and load-more appends to them.
                if (firstPage) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // An empty page ends paging and shows the no-more footer; otherwise, if the last
                // row's cursor is c, the next load-more sends c.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else {
                    cursor = list.get(list.size() - 1).getCursor();
                }
            }
        }));
    }

    @Override
    public void onItemClick(int position) {
        MsgBody data = adapter.getItem(position);
        // Only the exact string 0 is refused; any other value, including null, lets the item be
        // picked.
        if (TextUtils.equals("0", data.getStockNum())) {
            showToast("当前库存不足");
        } else {
            Intent intent = new Intent();
            StockData stockData = new StockData();
            stockData.setName(data.getProductName());
            stockData.setImage(data.getImage());
            stockData.setProductId(data.getProductId());
            stockData.setSkuId(data.getSkuId());
            // The count handed back is getNum, which DistributionActivity shows as available stock
            // and copies into its locked amount field.
            stockData.setNum(data.getNum());
            intent.putExtra("stockData", stockData);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Empty rather than null, but both make loadData treat the reply as the first page and
        // clear the list.
        cursor = "";
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        shopkeeperId = getIntent().getStringExtra("shopkeeperId");
        setToolbarTitle("待配货商品");

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new DistributionAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_ship_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无铺货列表");

        recyclerView.setRefreshListener(this);

        // Runs when the list reaches the load-more footer and reuses the cursor left by the last
        // successful page.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        adapter.setOnItemClickListener(this);
        // First load, sent with a null cursor.
        loadData();
    }
}

/*
 * Lists clients page by page from the server, either as a plain client list or, when a keyword
 * extra is present, as search results for that keyword. The promoterId and keyword extras are read
 * once in onCreate and added to every request. The keyword also picks the title and empty-state
 * text, and it enables opening a client's detail page on tap. Paging uses a cursor field shared by
 * loadData and its callback, which pull-to-refresh resets to empty.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ClientBody;
import com.pelvevia.tdd.data.ClientData;
import com.pelvevia.tdd.ui.adapter.ClientAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryClientsDetailsActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private ClientAdapter adapter;

    private String cursor;
    private int pageSize = 20;

    private String promoterId;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_clients_details);

        // Either extra may be absent; loadData sends each one only when it is non-empty.
        promoterId = getIntent().getStringExtra("promoterId");
        keyword = getIntent().getStringExtra("keyword");
        String emptyText;
        if (TextUtils.isEmpty(keyword)) {
            setToolbarTitle("客户明细");
            emptyText = "暂无客户明细";
        } else {
            setToolbarTitle("客户搜索结果");
            emptyText = "暂无搜索结果";
        }

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new ClientAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.kiskis_management_icon_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText(emptyText);
        recyclerView.setRefreshListener(this);
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadData();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);

        adapter.setOnItemClickListener(this);

        // The position held as strings in MapNavigator is passed to the adapter only when both
        // coordinates are set. Double.parseDouble throws NumberFormatException if either one is
        // not a number.
        if (!TextUtils.isEmpty(MapNavigator.latitude) && !TextUtils.isEmpty(MapNavigator.longitude)) {
            adapter.setLocation(new LatLng(Double.parseDouble(MapNavigator.latitude), Double.parseDouble(MapNavigator.longitude)));
        }

        loadData();
    }

    @Override
    public void onRefresh() {
        // An empty cursor makes the next response replace the list instead of appending to it.
        cursor = "";
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Fixed query options are sent on every page, alongside the optional cursor, keyword and
        // promoterId.
        params.put("query.option", "all");
        params.put("query.sort", "-1");
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(promoterId)) {
            params.put("promoterId", promoterId);
        }

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/shopkeeper/list", params);
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String errorMsg) {
                super.onError(errorMsg);
                // The error view appears only while the list is empty. A failure with rows already
                // on screen leaves those rows in place.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String result, String data) {
                super.onSuccess(result, data);
                // The response's data field is an object whose list holds this page's clients.
                ClientData clientData = new JsonParser<>(ClientData.class).parse(data, "data");
                List<ClientBody> list = clientData.getList();

                // An empty cursor means the first page was loaded
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }

                adapter.addAll(list);
                // A page with no rows ends paging. Otherwise the last row's cursor is sent with
                // the next request, so a page of 20 rows stores the 20th row's cursor.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else {
                    cursor = list.get(list.size() - 1).getCursor();
                }
            }
        };

        addRequest(new GetRequest(this, url, callback));
    }

    @Override
    public void onItemClick(int position) {
        // Only search results respond to taps. The tapped client's shopkeeper id opens
        // NearByShopDetailActivity with TAG_IS_CTA_SHOW on and TAG_IS_FROM_SECONDARY off.
        if (!TextUtils.isEmpty(keyword)) {
            ClientBody body = (ClientBody) adapter.getItem(position);
            Intent intent = new Intent(SecondaryClientsDetailsActivity.this, NearByShopDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TAG_SHOPPER_ID", body.getShopkeeperId());
            bundle.putBoolean("TAG_IS_CTA_SHOW", true);
            bundle.putBoolean("TAG_IS_FROM_SECONDARY", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}

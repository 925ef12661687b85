/*
 * Shows a paged list of secondary-return source records, each page fetched by a GET request whose
 * response is parsed into SecondaryReturnData items. The cursor field links the pages. It is empty
 * on the first load and after a pull-to-refresh, so the next successful response replaces the
 * list. Otherwise it holds the cursor of the last item loaded, so load-more appends the next page.
 * The error view appears only when nothing is shown yet, and tapping it shows progress and retries
 * the same request.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.SecondaryReturnData;
import com.pelvevia.tdd.ui.adapter.SecondaryReturnAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryReturnActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    private MyEasyRecyclerView recyclerView;
    private SecondaryReturnAdapter adapter;
    private Context context;
    /**
     * Cursor of the last item received so far. Null or empty means the next request asks for the
     * first page, and its result replaces the list instead of being appended.
     */
    private String cursor;
    /**
     * Sent as the page size on every request. Paging stops only when a page comes back empty, not
     * when it holds fewer than this many items.
     */
    private int pageSize = 20;

    private void initRecyclerView() {
        adapter = new SecondaryReturnAdapter(context);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.setRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        TextView emptyView = recyclerView.getEmptyView().findViewById(R.id.tv_empty);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.kiskis_home_icon_returnrate_nothing);
        emptyView.setText("暂无二次返单数据来源明细");

        recyclerView.setRefreshListener(this);
        // The load-more footer calls loadData with the current cursor, so it continues from the
        // last loaded item.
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
        // The first request goes out with a null cursor, so it fetches the first page.
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("type","am");
        // The cursor is left out when it is null or empty, as on the first load and after
        // onRefresh sets it to "".
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/shopkeeper/repeatOrderShopkeeperList", params);
        addRequest(new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String errorMsg) {
                super.onError(errorMsg);
                // A failed request leaves any rows already shown in place and shows the error view
                // only when the list is empty.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String code, String response) {
                super.onSuccess(code, response);
                JsonParser<SecondaryReturnData> jsonParser = new JsonParser<>(SecondaryReturnData.class);
                List<SecondaryReturnData> data = jsonParser.parseList(response, "data");
                // The adapter is cleared only for a first-page response, so a refresh replaces the
                // rows and later pages are added below them.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(data);
                // An empty page ends paging through stopMore. Otherwise the cursor moves to the
                // last item of this page: for a page of 20 items it becomes the cursor of the
                // 20th.
                if (data.size() == 0) {
                    adapter.stopMore();
                } else {
                    cursor = data.get(data.size() - 1).getCursor();

                }
            }
        }));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_secondary_return);
        recyclerView = findViewById(R.id.recycler_view);
        setToolbarTitle("二次返单数据来源明细");
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes loadData fetch the first page and clear the adapter on
        // success.
        cursor = "";
        loadData();
    }
}

/*
 * Shows a paged, pull-to-refresh list of "onRoad" messages from the message list endpoint, and
 * opens OrderInfoActivity for a tapped row. The initial load in onActivityCreated, the adapter's
 * load-more callback and onRefresh all go through loadMessages. These callers share the cursor
 * field, which decides whether a response replaces the rows or is appended to them. A null or
 * empty cursor means a first page, so the success handler clears the adapter first; otherwise rows
 * are appended and the cursor moves to the last row's cursor. An empty page ends load-more.
 */
package com.pelvevia.tdd.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.ui.OrderInfoActivity;
import com.pelvevia.tdd.ui.adapter.OnRoadAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnRoadFragment extends BaseFragment implements RecyclerRefreshLayout.OnRefreshListener,
        com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener {
    private MyEasyRecyclerView recyclerView;
    private OnRoadAdapter adapter;
    /**
     * Paging cursor taken from the last loaded item; null before the first load and "" after a
     * refresh, and TextUtils.isEmpty treats both as a first-page request.
     */
    private String cursor;
    /**
     * Sent with every request; the returned count is never compared with it, so only an empty page
     * stops paging.
     */
    private int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new OnRoadAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_enroute_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无在途商品");
        recyclerView.setRefreshListener(this);
        // When the list is scrolled to its end the library shows layout_load_more and calls back
        // here to fetch the next page with the current cursor.
        adapter.setMore(R.layout.layout_load_more, new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });
        // Footer that replaces the load-more one once stopMore is called on an empty page.
        adapter.setNoMore(R.layout.layout_nomore);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadMessages() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "onRoad");
        params.put("cursor", cursor);
        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/message/list", params);
        ApiCallback apiCallback = new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onSuccess(String message, String data) {
                super.onSuccess(message, data);
                // The rows are read from the "data" key of the response body.
                List<MsgData> list = new JsonParser<MsgData>(MsgData.class).parseList(data, "data");
                // Checked when the response arrives: a first page or a refresh replaces the old
                // rows instead of appending to them.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Example: pages of 20, 20 and then 0 items leave 40 rows, with the cursor at the
                // 40th row's cursor, and the empty third page switches the footer to the no-more
                // layout.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else {
                    cursor = list.get(list.size() - 1).getCursor();
                }
            }
        };
        GetRequest req = new GetRequest(getActivity(), url, apiCallback);
        // Handed to the base fragment's addRequest rather than sent from here.
        addRequest(req);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here with the cursor still null, so it fills the list from scratch.
        loadMessages();
    }

    @Override
    public void onRefresh() {
        // Resetting to "" makes the next success clear the list before it adds the new first page.
        cursor = "";
        loadMessages();
    }

    @Override
    public void onItemClick(int position) {
        // Every adapter item is a MsgData added by loadMessages, and its body is forwarded under
        // the "orderData" extra.
        MsgData msgData = (MsgData) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        intent.putExtra("orderData", msgData.getBody());
        startActivity(intent);
    }
}

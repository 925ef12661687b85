/*
 * Shows the paged list of received orders and opens an order's detail when a row is tapped.
 * onCreateView builds the list and wires the refresh, load-more and click callbacks, and
 * onActivityCreated loads the first page. The cursor field carries paging state between requests.
 * It is empty before the first load or after a refresh, so the reply replaces the rows; otherwise
 * it holds the cursor of the last row received, so the reply is appended.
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
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.ui.OrderInfoActivity;
import com.pelvevia.tdd.ui.adapter.ReceivingMsgAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceivedOrderFragment extends BaseFragment implements RecyclerRefreshLayout.OnRefreshListener, OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private ReceivingMsgAdapter adapter;
    private int pageSize = 20;
    /**
     * Null until the first page arrives and "" after a refresh; both count as empty, which makes
     * the next reply clear the list.
     */
    private String cursor;


    /**
     * Asks the order list for the received type: one page of pageSize rows after the current
     * cursor.
     */
    private void loadReceivedOrders() {

        Map map = new HashMap();
        map.put("type", "recv");
        map.put("cursor", cursor);
        map.put("pageSize", pageSize);

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/stock/orderList", map);
        addRequest(new GetRequest(
                getActivity(),
                url,
                new ApiCallback<String>(getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void onSuccess(String tag, String jsonString) {
                        super.onSuccess(tag, jsonString);
                        // Parses the "data" array of the reply into order bodies.
                        List orderList = new JsonParser(MsgBody.class).parseList(jsonString, "data");

                        // An empty cursor means first page, so old rows are dropped before the new
                        // ones are added.
                        if (TextUtils.isEmpty(cursor)) {
                            adapter.clear();
                        }
                        adapter.addAll(orderList);

                        // A page with no rows stops paging and shows the no-more footer; a
                        // non-empty page moves the cursor to its last row, e.g. a 20-row page
                        // hands row 20's cursor to the next load.
                        if (orderList.size() == 0) {
                            adapter.stopMore();
                        } else {
                             MsgBody body = (MsgBody) orderList.get(orderList.size() - 1);
                            cursor = body.getCursor();
                        }
                    }

                }));
    }

    @Override
    public void onItemClick(int position) {
        MsgBody body = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        // Sends the whole order body to the detail screen, along with the same stock flag the
        // in-transit list sets.
        intent.putExtra("orderData", body);
        intent.putExtra("isStock",true);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the reply replace the list rather than extend it.
        cursor = "";
        loadReceivedOrders();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has created the adapter that the reply writes into.
        loadReceivedOrders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = contentView.findViewById(R.id.recycler_view);

        adapter = new ReceivingMsgAdapter(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_ship_nothing);
        ((TextView) (recyclerView.getEmptyView().findViewById(R.id.tv_empty))).setText("暂无收货信息");

        recyclerView.setRefreshListener(this);

        // Load-more reuses the same fetch; the stored cursor selects the next page.
        adapter.setMore(R.layout.layout_load_more, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReceivedOrders();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);
        adapter.setOnItemClickListener(this);

        return contentView;

    }

}

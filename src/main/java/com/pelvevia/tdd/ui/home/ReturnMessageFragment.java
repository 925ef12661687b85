/*
 * Shows the paged list of return and exchange messages and opens the matching request detail for a
 * tapped row. onCreateView builds the list and wires refresh, load-more, row clicks and a retry on
 * the error view, and onActivityCreated loads the first page. Paging follows the shared cursor:
 * when it is empty the reply replaces the list. Otherwise the reply is appended and the cursor
 * moves to the last message's value.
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
import com.pelvevia.tdd.ui.ReturnGoodsDetailActivity;
import com.pelvevia.tdd.ui.adapter.MessageAdapter;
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

public class ReturnMessageFragment extends BaseFragment
        implements RecyclerRefreshLayout.OnRefreshListener, OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private MessageAdapter adapter;
    private int pageSize = 20;
    /**
     * Null before the first load and "" after a refresh; both make the next reply clear the list.
     */
    private String cursor;

    /**
     * Requests one page of the message list filtered to the refund-and-exchange type, starting
     * after the current cursor.
     */
    private void loadMessages() {

        Map map = new HashMap();
        map.put("type", "refundChange");
        map.put("cursor", cursor);
        map.put("pageSize", pageSize);

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/message/list", map);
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
                        // Parses the reply's "data" array into message records, each wrapping a
                        // body.
                        List orderList = new JsonParser(MsgData.class).parseList(jsonString, "data");

                        // An empty cursor marks the first page, so stale rows are removed before
                        // adding.
                        if (TextUtils.isEmpty(cursor)) {
                            adapter.clear();
                        }
                        adapter.addAll(orderList);

                        // An empty page shows the no-more footer and keeps the cursor; otherwise
                        // the last message's cursor becomes the start of the next page, e.g. after
                        // 20 messages the 20th one's cursor is sent next.
                        if (orderList.size() == 0) {
                            adapter.stopMore();
                        } else {
                            MsgData data = (MsgData) orderList.get(orderList.size() - 1);
                            cursor = data.getCursor();
                        }
                    }

                }));
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
        MsgData data = (MsgData) adapter.getItem(position);
        // The detail screen gets only the order id from the message body, plus a title.
        intent.putExtra("orderId", data.getBody().getOrderId());
        // Only a body type exactly equal to "refund" picks the return title; any other value, null
        // included, gets the exchange title.
        if (TextUtils.equals(data.getBody().getType(), "refund")) {
            intent.putExtra("title", "退货申请详情");
        } else {
            intent.putExtra("title", "换货申请详情");
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the reply replace the list.
        cursor = "";
        loadMessages();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter exists when the reply arrives.
        loadMessages();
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

        adapter = new MessageAdapter(getActivity(), true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_returns_nothing);
        ((TextView) (recyclerView.getEmptyView().findViewById(R.id.tv_empty))).setText("暂无退/换货消息");

        // Repeats the two setup calls above on the same adapter. The empty-view text set above
        // stays in place.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.setRefreshListener(this);
        adapter.setOnItemClickListener(this);

        // Load-more reuses the same fetch; the stored cursor picks the next page.
        adapter.setMore(R.layout.layout_load_more, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);

        // Tapping the error view switches back to the progress view and retries with the cursor
        // unchanged, so the same page is requested again.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadMessages();
            }
        });

        return contentView;

    }

}

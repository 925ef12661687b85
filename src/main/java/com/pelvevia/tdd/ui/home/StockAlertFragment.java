/*
 * Shows the paged list of restock reminder messages and opens the shop behind a tapped message.
 * onCreateView builds the list and wires the refresh, load-more and row-click callbacks, and
 * onActivityCreated loads the first page. The cursor field holds paging state: when it is empty
 * the next reply replaces the rows. Otherwise the reply is appended and the cursor moves to the
 * last message's value.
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
import com.pelvevia.tdd.ui.NearByShopDetailActivity;
import com.pelvevia.tdd.ui.adapter.StockMsgAdapter;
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

public class StockAlertFragment extends BaseFragment
        implements OnItemClickListener, RecyclerRefreshLayout.OnRefreshListener {
    private MyEasyRecyclerView recyclerView;
    private StockMsgAdapter adapter;

    private int pageSize = 20;
    /**
     * Null before the first load and "" after a refresh; both make the next reply clear the list.
     */
    private String cursor;

    /**
     * Requests one page of the message list with the stock type, after the current cursor.
     */
    private void loadMessages() {
        Map map = new HashMap();
        map.put("type", "stock");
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

                        List msgList = new JsonParser(MsgData.class).parseList(jsonString, "data");

                        // An empty cursor means first page, so old rows are cleared before adding.
                        if (TextUtils.isEmpty(cursor)) {
                            adapter.clear();
                        }
                        adapter.addAll(msgList);

                        // An empty page stops paging with the no-more footer; a page of 20 instead
                        // moves the cursor to its 20th message, so load-more continues from there.
                        if (msgList.size() == 0) {
                            adapter.stopMore();
                        } else {
                            MsgData data = (MsgData) msgList.get(msgList.size() - 1);
                            cursor = data.getCursor();
                        }

                    }

                }));
    }

    @Override
    public void onItemClick(int position) {
        // The adapter's items are message records, read here without a cast.
        MsgData msgData = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), NearByShopDetailActivity.class);
        // Only the shopkeeper id from the message body is passed on, under the key TAG_SHOPPER_ID.
        intent.putExtra("TAG_SHOPPER_ID", msgData.getBody().getShopkeeperId());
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

        adapter = new StockMsgAdapter(getActivity());
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_stock_nothing);
        ((TextView) (recyclerView.getEmptyView().findViewById(R.id.tv_empty))).setText("暂无需要提醒进货的商品");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.setRefreshListener(this);
        adapter.setOnItemClickListener(this);

        // Load-more reuses the same fetch; the stored cursor selects the next page.
        adapter.setMore(R.layout.layout_load_more, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);

        return contentView;

    }

}

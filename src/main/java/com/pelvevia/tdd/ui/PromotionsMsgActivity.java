/*
 * Lists promotion messages page by page from the message list API and opens a tapped message in
 * KisKisWebActivity. The activity itself is the refresh and item-click listener. onCreate wires
 * these, a load-more handler and an error-view retry to loadMessages, then makes the first
 * request. loadMessages and its success callback share the cursor field: an empty cursor marks a
 * first page, which clears the adapter, and each non-empty page moves the cursor to its last
 * item's cursor.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.ui.adapter.MsgListAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家优惠界面
 */
public class PromotionsMsgActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener{

    private MyEasyRecyclerView recyclerView;
    private MsgListAdapter adapter;
    /**
     * Null before the first load and empty after a refresh; either value makes the success handler
     * replace the rows instead of appending.
     */
    private String cursor;
    private int pageSize = 20;

    private void loadMessages(){
        Map<String,Object> map = new HashMap<>();
        map.put("type","promotion");
        // The cursor is put in the map every time, even when null or empty; how that appears in
        // the URL depends on GetRequest.buildUrl.
        map.put("cursor",cursor);
        map.put("pageSize",pageSize);

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/message/list",map);

        // No onError override here, so a failed request gets only ApiCallback's default handling
        // and the error view is never shown from this callback.
        GetRequest request = new GetRequest(this, url,new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onSuccess(String msg, String json) {
                super.onSuccess(msg, json);
                // The "data" member is parsed directly as a list of messages.
                List<MsgData> datas = new JsonParser<>(MsgData.class).parseList(json,"data");

                if(TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }

                adapter.addAll(datas);
                // An empty page stops load-more and leaves the cursor as it was; a non-empty page
                // moves it to the last message's cursor.
                if(datas.size() == 0){
                    adapter.stopMore();
                }else {
                    cursor = datas.get(datas.size()-1).getCursor();
                }
            }
        });

        addRequest(request);
    }

    @Override
    public void onRefresh() {
        // Emptying the cursor makes the success handler clear the adapter, so a refresh reloads
        // from the first page.
        cursor = "";
        loadMessages();
    }

    @Override
    public void onItemClick(int position) {
        // The message body's title and content are passed as extras under the web activity's own
        // keys.
        MsgData data = (MsgData) adapter.getItem(position);
        Intent intent = new Intent(this,KisKisWebActivity.class);
        intent.putExtra(KisKisWebActivity.PAGE_TITLE_KEY,data.getBody().getTitle());
        intent.putExtra(KisKisWebActivity.PAGE_CONTENT_KEY,data.getBody().getContent());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("促销消息");

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new MsgListAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_promotions_nothing);
        ((TextView)recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无促销活动");
        recyclerView.setRefreshListener(this);

        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });

        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The retry shows the loading state and repeats the request with the current
                // cursor.
                recyclerView.showLoadingState();
                loadMessages();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        adapter.setOnItemClickListener(this);

        // First load, with the cursor still null.
        loadMessages();
    }
}

/*
 * Lists stock rows in one of three modes chosen from the fragment arguments, and either opens a
 * row's stock flow or hands the row back to the host activity. newInstance stores the ids,
 * onCreateView reads them back and builds the list, and onActivityCreated triggers loadStock,
 * which picks the endpoint from those ids. With a shopkeeper id it shows the shopkeeper's stock
 * list. With only a promoter id the delivery list acts as a single-page picker, and with neither
 * id the general stock list is shown.
 */
package com.pelvevia.tdd.ui.home;

import android.app.Activity;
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
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.ui.StockFlowActivity;
import com.pelvevia.tdd.ui.adapter.StockSummaryAdapter;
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

public class StockSummaryFragment extends BaseFragment
        implements RecyclerRefreshLayout.OnRefreshListener, OnItemClickListener {
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ARG_PLATFORM_ID = "platformId";
    private static final String ARG_SHOPKEEPER_ID = "shopkeeperId";
    private static final String ARG_PROMOTER_ID = "promoterId";

    private MyEasyRecyclerView recyclerView;
    private StockSummaryAdapter adapter;
    private String platformId;
    private String shopkeeperId;
    private String promoterId;
    private int pageSize = 20;
    private String cursor;

    /**
     * Empty constructor for the framework; callers use newInstance, since onCreateView reads the
     * arguments bundle without a null check.
     */
    public StockSummaryFragment() {
    }

    /**
     * Any id may be null or empty; onCreateView and loadStock treat empty and null alike.
     */
    public static StockSummaryFragment newInstance(String platformId, String shopkeeperId, String promoterId) {
        Bundle args = new Bundle();
        args.putString(ARG_PLATFORM_ID, platformId);
        args.putString(ARG_SHOPKEEPER_ID, shopkeeperId);
        args.putString(ARG_PROMOTER_ID, promoterId);
        StockSummaryFragment fragment = new StockSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Platform id, cursor and page size go with every request; the extra id and the endpoint
     * depend on which id is set.
     */
    private void loadStock() {

        Map map = new HashMap();
        map.put("platformId", platformId);
        map.put("cursor", cursor);
        map.put("pageSize", pageSize);

        String url;

        // The shopkeeper id is checked first, and the promoter branch runs only without it, which
        // onCreateView also ensures by clearing the promoter id.
        if (!TextUtils.isEmpty(shopkeeperId)) {
            /* 有shopkeeperId */
            map.put("shopkeeperId", shopkeeperId);
            url = GetRequest.buildUrl("https://api.shop.example/api/v1/shopkeeper/stockList", map);
        } else if (!TextUtils.isEmpty(promoterId)) {
            /* 有promoterId */
            map.put("promoterId", promoterId);
            url = GetRequest.buildUrl("https://api.shop.example/api/v1/stock/deliverList", map);
        } else {
            /* 无shopkeeperId */
            url = GetRequest.buildUrl("https://api.shop.example/api/v1/stock/stockList", map);
        }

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

                        List stockData = new JsonParser(StockData.class).parseList(jsonString, "data");

                        // An empty cursor means first page, so old rows are cleared before the new
                        // ones are added.
                        if (TextUtils.isEmpty(cursor)) {
                            adapter.clear();
                        }
                        adapter.addAll(stockData);
                        // In picker mode the cursor never moves and stopMore is never called, so
                        // every load is a fresh first page; a refresh there always replaces the
                        // whole list.
                        if (TextUtils.isEmpty(promoterId)) {
                            if (stockData.size() == 0) {
                                adapter.stopMore();
                            } else {
                                StockData data = (StockData) stockData.get(stockData.size() - 1);
                                cursor = data.getCursor();
                            }
                        }
                    }
                }));
    }


    @Override
    public void onItemClick(int position) {
        StockData stockData = adapter.getItem(position);


        // Picker mode: the chosen row goes back to the host activity as RESULT_OK under
        // "stockData", and the host is finished.
        if (!TextUtils.isEmpty(promoterId)) {
            Intent intent = new Intent();
            intent.putExtra("stockData", stockData);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            // Otherwise opens the stock flow for the row's SKU and passes its current count along
            // with it.
            Intent intent = new Intent(getActivity(), StockFlowActivity.class);
            intent.putExtra("skuId", stockData.getSkuId());
            intent.putExtra("stock_num", stockData.getNum());
            startActivity(intent);
        }

    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the reply replace the list.
        cursor = "";
        loadStock();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the ids and the adapter are set before loadStock reads them.
        loadStock();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read here, before the first loadStock call in onActivityCreated, which
        // depends on them.
        platformId = getArguments().getString(ARG_PLATFORM_ID);
        shopkeeperId = getArguments().getString(ARG_SHOPKEEPER_ID);
        // A shopkeeper id takes priority, so with one the promoter id is not kept: no picker.
        promoterId = TextUtils.isEmpty(shopkeeperId) ? getArguments().getString(ARG_PROMOTER_ID) : null;

        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = contentView.findViewById(R.id.recycler_view);

        adapter = new StockSummaryAdapter(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_ship_nothing);
        ((TextView) (recyclerView.getEmptyView().findViewById(R.id.tv_empty))).setText("暂无库存汇总");

        recyclerView.setRefreshListener(this);

        // Only non-picker modes get the load-more and no-more footers, matching loadStock, which
        // advances the cursor only outside picker mode.
        if (TextUtils.isEmpty(promoterId)) {
            adapter.setMore(R.layout.layout_load_more, new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadStock();
                }
            });
            adapter.setNoMore(R.layout.layout_nomore);
        }
        adapter.setOnItemClickListener(this);

        return contentView;

    }

}

/*
 * Lists a shopkeeper's clients with pull-to-refresh and cursor-based paging. The three filter
 * labels set queryOption, and a drop-down of amount sorts sets both queryOption and sortType;
 * either path then calls onRefresh, which clears the cursor and reloads. loadClients sends a GET
 * with the option, the sort, the cursor and pageSize. The first page replaces the list and puts
 * the total in the toolbar, and later pages append until an empty page ends paging. Tapping a
 * client opens its shop detail screen.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ClientBody;
import com.pelvevia.tdd.data.ClientData;
import com.pelvevia.tdd.ui.adapter.ClientAdapter;
import com.pelvevia.tdd.ui.adapter.TimeChooseAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.hmy.popwindow.PopWindow;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户列表
 *
 */
public class ClientActivity extends BaseActivity implements View.OnClickListener,
        RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private TextView orderNumsView;
    private TextView lastOrderView;
    private TextView joinTimeView;
    private TextView sortText;
    private ImageView dropDownIcon;
    private LinearLayout sortLayout;

    private MyEasyRecyclerView recyclerView;
    private ClientAdapter adapter;

    /**
     * An empty cursor means the first page. It is set to the last received item's cursor after
     * each non-empty page and reset to "" by onRefresh.
     */
    private String cursor;
    /**
     * Sent unchanged as pageSize with every request.
     */
    private int pageSize = 20;
    /**
     * Built in initSortPopup before the first load; the sort-layout click passes sortLayout to its
     * b method.
     */
    private PopWindow.Builder sortPopup;

    /********************** 查询参数 *********************/
    /**
     * 查询条件：
     * all:所有用户
     * orderNums:下单数
     * lastOrderTime:最近下单时间
     * joinTime:加入时间
     */
    private String queryOption = "all";
    /**
     * 默认值 -1
     * 升序：1
     */
    private int sortType = -1;

    /**
     * Turns all three filter labels grey and then highlights one: 1 is order count, 2 is last
     * order, 3 is join time. Any other value, such as the 0 passed from the popup, leaves all
     * three grey.
     */
    private void updateSortColors(int type) {
        orderNumsView.setTextColor(getResources().getColor(R.color.gray));
        lastOrderView.setTextColor(getResources().getColor(R.color.gray));
        joinTimeView.setTextColor(getResources().getColor(R.color.gray));

        if (type == 1) {
            orderNumsView.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (type == 2) {
            lastOrderView.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (type == 3) {
            joinTimeView.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void initSortPopup() {
        // The popup content is a list built in code with three fixed entries, and each entry's
        // position indexes sortTypes.
        final EasyRecyclerView rv = new EasyRecyclerView(this);
        rv.setBackgroundColor(getResources().getColor(R.color.white));
        final TimeChooseAdapter sortChooseAdapter = new TimeChooseAdapter(this);
        sortChooseAdapter.add("全部");
        sortChooseAdapter.add("金额升序");
        sortChooseAdapter.add("金额降序");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        // Draws 0.5dp dividers inset 16dp on each side, but none after the last item or around the
        // header and footer.
        DividerDecoration dividerDecoration = new DividerDecoration(getResources().getColor(R.color.line_2), ScreenUtils.dip2px(this, 0.5F), ScreenUtils.dip2px(this, 16), ScreenUtils.dip2px(this, 16));
        dividerDecoration.setDrawLastItem(false);
        dividerDecoration.setDrawHeaderFooter(false);
        rv.addItemDecoration(dividerDecoration);
        rv.setAdapter(sortChooseAdapter);

        // Maps the popup position to query[sort]. Position 0 (全部) and position 2 (金额降序) send -1;
        // position 1 (金额升序) sends 1, which the field comment gives as ascending.
        final int[] sortTypes = {-1, 1, -1};
        sortChooseAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                sortChooseAdapter.setSelectedPosition(position);
                // 全部 asks for "all", the two amount entries for "totalAmount" (as MaintainFragment's).
                queryOption = position == 0 ? "all" : "totalAmount";
                // Passing 0 removes the highlight from all three filter labels, because the popup
                // choice replaces their option.
                updateSortColors(0);
                sortText.setText(sortChooseAdapter.getItem(position));
                sortType = sortTypes[position];
                sortPopup.a().a();
                // Reloads from the first page with the new option and sort.
                onRefresh();
            }
        });

        sortPopup = new PopWindow.Builder(this);
        sortPopup.a(PopWindow.PopWindowStyle.PopDown).a(false).a(rv)
                .a(dropDownIcon, R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);
        // The registered callback receives a showing flag. While the popup is shown, the label
        // turns blue and the arrow icon switches to its blue version; otherwise both are grey.
        sortPopup.a().a(new PopWindow.b_2() {
            @Override
            public void a(boolean isShowing) {
                if (isShowing) {
                    sortText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    dropDownIcon.setBackgroundResource(R.mipmap.ic_drop_down_blue);
                } else {
                    sortText.setTextColor(getResources().getColor(R.color.gray));
                    dropDownIcon.setBackgroundResource(R.mipmap.ic_drop_down);
                }
            }
        });
    }

    private void loadClients() {

        Map<String, Object> params = new HashMap<>();
        params.put("query[option]", queryOption);
        // In this code sortType only ever holds -1 or 1, so query[sort] is always sent.
        if (sortType != 0) {
            params.put("query[sort]", sortType);
        }
        // An empty cursor leaves out the parameter. The first-page branch in onSuccess uses the
        // same emptiness test.
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);

        String url = GetRequest.buildUrl("https://api.vendor.example/api/v1/shopkeeper/list", params);
        GetRequest request = new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String data) {
                super.onError(data);
                // An error after rows are already shown keeps the list. The error view appears
                // only when nothing has loaded, and tapping it reloads.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                JsonParser<ClientData> jsonParser = new JsonParser<>(ClientData.class);
                ClientData clientData = jsonParser.parse(data, "data");
                // The cursor is checked when the response arrives. On the first page the old rows
                // are cleared and the title shows the total, so a total of 35 gives "总客户数(35)".
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                    toolbar.setTitle("总客户数(" + clientData.getTotal() + ")");
                }
                adapter.addAll(clientData.getList());
                // An empty page calls stopMore, which ends paging. Otherwise the cursor moves to
                // the last item's cursor, so a 20-item page continues from the 20th item's value.
                if (clientData.getList().size() == 0) {
                    adapter.stopMore();
                } else {
                    cursor = clientData.getList().get(clientData.getList().size() - 1).getCursor();
                }
            }
        });
        addRequest(request);
    }

    @Override
    public void onItemClick(int position) {
        // Each item is cast to ClientBody. The detail screen receives the shopkeeper id,
        // TAG_IS_CTA_SHOW set to true and TAG_IS_FROM_SECONDARY set to false.
        ClientBody clientBody = (ClientBody) adapter.getItem(position);
        Intent intent = new Intent(this, NearByShopDetailActivity.class);
        intent.putExtra("TAG_SHOPPER_ID", clientBody.getShopkeeperId());
        intent.putExtra("TAG_IS_CTA_SHOW",true);
        intent.putExtra("TAG_IS_FROM_SECONDARY",false);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Shows the refresh spinner for refreshes started from code as well as by pull. Clearing
        // the cursor makes the next response replace the list.
        recyclerView.setRefreshing(true);
        cursor = "";
        loadClients();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sort:
                sortPopup.b(sortLayout);
                break;
            case R.id.tv_order_nums:
                // Each filter label sets its own option and highlight, then restarts from the
                // first page. sortType keeps whatever the popup last chose.
                queryOption = "orderNums";
                updateSortColors(1);
                onRefresh();
                break;
            case R.id.tv_last_order:
                queryOption = "lastOrderTime";
                updateSortColors(2);
                onRefresh();
                break;
            case R.id.tv_join_time:
                queryOption = "joinTime";
                updateSortColors(3);
                onRefresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        setToolbarTitle("总客户数");

        sortLayout = findViewById(R.id.layout_sort);
        sortText = findViewById(R.id.tv_sort);
        dropDownIcon = findViewById(R.id.time_drop_down);
        orderNumsView = findViewById(R.id.tv_order_nums);
        lastOrderView = findViewById(R.id.tv_last_order);
        joinTimeView = findViewById(R.id.tv_join_time);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClientAdapter(this);
        // The progress view shows until data arrives. The empty view is given the nothing icon and
        // the text "暂无客户".
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.kiskis_management_icon_nothing);
        TextView emptyText = recyclerView.getEmptyView().findViewById(R.id.tv_empty);
        emptyText.setText("暂无客户");
        recyclerView.setRefreshListener(this);

        // Load-more reuses the current cursor, so it continues from the last page instead of
        // starting over.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadClients();
            }
        });

        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadClients();
            }
        });
        // This footer is shown once stopMore has been called after an empty page.
        adapter.setNoMore(R.layout.layout_nomore);

        adapter.setOnItemClickListener(this);

        sortLayout.setOnClickListener(this);
        orderNumsView.setOnClickListener(this);
        lastOrderView.setOnClickListener(this);
        joinTimeView.setOnClickListener(this);

        // The adapter gets a location only when both static coordinates are non-empty, and
        // parseDouble throws if either one is not a number.
        if (!TextUtils.isEmpty(MapNavigator.latitude)
                && !TextUtils.isEmpty(MapNavigator.longitude)) {
            adapter.setLocation(new LatLng(Double.parseDouble(MapNavigator.latitude),
                    Double.parseDouble(MapNavigator.longitude)));
        }
        // The popup is built before the first load so that it exists before any sort-layout click.
        initSortPopup();
        loadClients();
    }
}

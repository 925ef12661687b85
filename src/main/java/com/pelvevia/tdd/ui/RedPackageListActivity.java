/*
 * Shows a paged list of red packages for the activity id stored in the user prefs and lets the
 * promoter claim one. loadRedPackages fetches pages by cursor. Pull-to-refresh and the refresh
 * event clear the cursor so the next result replaces the list, while load-more and the error-view
 * retry continue from the stored cursor. Tapping an item with status 1 asks for confirmation, then
 * robRedPackage marks it as status 2 and, on success, opens the shop location screen. Event
 * delivery is registered at the end of onCreate and released in onDestroy.
 */
package com.pelvevia.tdd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.data.RedPackageData;
import com.pelvevia.tdd.ui.adapter.RedPackageAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.TimeUtils;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RedPackageListActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private RedPackageAdapter adapter;
    private int pageSize = 20;
    /**
     * Cursor of the last item received. Empty or null means the next load fetches the first page
     * and replaces the list.
     */
    private String cursor;
    private String activityId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("红包明细");
        activityId = (String) Prefs.getUserValue("activityId", "");
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new RedPackageAdapter(this);
        // The adapter gets a location only when both stored coordinate strings are non-empty.
        if (!TextUtils.isEmpty(MapNavigator.latitude) && !TextUtils.isEmpty(MapNavigator.longitude)) {
            adapter.setLocation(new LatLng(Double.parseDouble(MapNavigator.latitude), Double.parseDouble(MapNavigator.longitude)));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration divider = new DividerDecoration(getResources().getColor(R.color.line_2), ScreenUtils.dip2px(this, 0.5f));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_red_package_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无用户领取红包");
        recyclerView.setRefreshListener(this);

        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRedPackages();
            }
        });
        // The retry reuses the current cursor, so after a failed load-more it asks for the same
        // page again.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadRedPackages();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);

        adapter.setOnItemClickListener(this);
        loadRedPackages();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(true);
        // Clearing the cursor makes the next successful load empty the adapter before adding the
        // first page.
        cursor = "";
        loadRedPackages();
    }

    @Override
    public void onItemClick(int position) {
        final RedPackageData data = (RedPackageData) adapter.getItem(position);

        // Only status 1 can be claimed. Statuses 2 and 3 show a toast, and any other status does
        // nothing.
        if (data.getStatus() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("点击抢单可获得用户联系方式，需在" + TimeUtils.formatDuration(data.getExploreLimit()) + "内完成绑定，否则用户会被重新分配喔！")
                    .setPositiveButton("抢单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            robRedPackage(data);
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (data.getStatus() == 2) {
            showToast("该用户已被抢单，请选择其他的未抢单用户");
        } else if (data.getStatus() == 3) {
            showToast("该用户已被开发成功，请选择其他的未抢单用户");

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyData data) {
        // Only this action triggers a reload; other NotifyData events are ignored.
        if (TextUtils.equals("system.refreshRedPackage", data.getAction())) {
            onRefresh();
        }
    }

    /**
     * 抢单领取红包
     */
    private void robRedPackage(final RedPackageData data) {
        showProgressDialog("抢单中...");
        Map<String, Object> body = new HashMap<>();
        body.put("shopkeeperId", data.getShopkeeperId());
        body.put("activityId", data.getActivityId());
        String auth = ApiRequest.buildParams(body, this);
        ApiCallback callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String result) {
                super.onSuccess(url, result);
                try {
                    // Only a data value of 1 counts as a claim. The item then becomes status 2
                    // with the current promoter's id, so the screen opened next receives status 2.
                    if (new JSONObject(result).getInt("data") == 1) {
                        data.setStatus(2);
                        data.setRobPromoterId((String) Prefs.getUserValue("promoterId", ""));
                        adapter.notifyDataSetChanged();
                        showToast("抢单成功");
                        openShopLocate(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(String message, String code) {
                super.onError(message, code);
                // super.onError runs first for every code. Code 600002 updates the item like a
                // success, including the promoter id, but opens no screen. Code 600003 marks it
                // status 2 without setting a promoter id.
                if (TextUtils.equals(code, "600002")) {
                    data.setStatus(2);
                    data.setRobPromoterId((String) Prefs.getUserValue("promoterId", ""));
                    adapter.notifyDataSetChanged();
                } else if (TextUtils.equals(code, "600003")) {
                    data.setStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        addRequest(new ApiRequest("https://api.promoter.example/api/v1/activity/robShopkeeper", auth, callback));
    }

    /**
     * 开启店铺定位页
     */
    private void openShopLocate(RedPackageData data) {
        Intent intent = new Intent(this, NearByShopLocateActivity.class);
        intent.putExtra("TAG_IMG", data.getShopkeeperAvatar());
        intent.putExtra("TAG_STATUS", data.getStatus());
        // The single phone number is passed as a one-element array.
        intent.putExtra("TAG_SHOP_PHONE", new String[]{data.getShopkeeperPhone()});
        intent.putExtra("TAG_SHOPPER_NAME", data.getShopkeeperName());
        intent.putExtra("TAG_ADDRESS", data.getShopkeeperAddress());
        intent.putExtra("TAG_LOCATE", new LatLng(data.getLatitude(), data.getLongitude()));
        startActivity(intent);
    }

    /**
     * 加载红包列表
     */
    private void loadRedPackages() {
        Map<String, Object> params = new HashMap<>();
        params.put("activityId", activityId);
        // The cursor is sent only when non-empty, so the first page is requested without it.
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);

        String url = GetRequest.buildUrl("https://api.promoter.example/api/v1/activity/redPackageList", params);
        addRequest(new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                List<RedPackageData> list = new JsonParser<>(RedPackageData.class).parseList(data, "data");
                // The cursor is checked when the response arrives, so a refresh that reset it
                // replaces the list instead of appending.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // An empty page ends load-more. Otherwise the last item's cursor becomes the start
                // of the next page; e.g. 20 items leave the cursor of the twentieth.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else if (list.size() > 0) {
                    cursor = list.get(list.size() - 1).getCursor();
                }
            }

            @Override
            protected void onError(String message, String code) {
                // These codes end paging without an error view. Other failures report and show the
                // error view only when adapter.getCount() returns 0.
                if (TextUtils.equals(code, "600001") || TextUtils.equals(code, "600004")) {
                    recyclerView.showNoMore();
                } else {
                    if (adapter.getCount() == 0) {
                        super.onError(message, code);
                        recyclerView.showError();
                    }
                }

            }
        }));
    }
}

/*
 * Shows the paged list of in-transit orders and lets the user confirm receipt of one. onCreateView
 * builds the list and wires the refresh, load-more, row-click and confirm callbacks, and
 * onActivityCreated then fetches the first page. Each fetch sends the shared cursor, and each
 * non-empty page moves the cursor to its last item's cursor. Refresh resets the cursor to empty,
 * so the next reply replaces the list. Confirming goes through a dialog, then a request with the
 * order id, then removal of the row when the server reports success.
 */
package com.pelvevia.tdd.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.pelvevia.tdd.ui.adapter.OnroadGoodsAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnRoadOrderFragment extends BaseFragment implements RecyclerRefreshLayout.OnRefreshListener, OnroadGoodsAdapter.ConfirmListener, OnItemClickListener{

    private MyEasyRecyclerView recyclerView;
    private OnroadGoodsAdapter adapter;
    /**
     * Page size sent with every list request; the client does not check how many rows come back.
     */
    private int pageSize = 20;
    /**
     * Paging cursor: null before the first load and "" after a refresh, both of which make the
     * next reply clear the list; otherwise the cursor of the last row received.
     */
    private String cursor;

    /**
     * Reads the row's order id at call time, shows a progress dialog and posts the confirm
     * request; position is the index captured when the confirm button was tapped.
     */
    private void confirmReceipt(final int position) {
        MsgBody body = adapter.getItem(position);

        showProgressDialog("确认收货中...");
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", body.getOrderId());

        String requestParams = ApiRequest.buildParams(params, getActivity());
        ApiCallback apiCallback = new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Closing the dialog here, not in onSuccess, keeps it from depending on the
                // success branch or on a JSON parse error.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String tag, String jsonString) {
                super.onSuccess(tag, jsonString);
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // The reply's "data" must be an integer; 1 counts as confirmed and any other
                    // number shows the failure toast, while a missing or non-integer field lands
                    // in the catch with no toast.
                    int dataNum = obj.getInt("data");
                    if (dataNum == 1) {
                        showToast("确认收货成功");
                        // Removes the row at the stored index, so the confirmed order drops out of
                        // the list without a reload.
                        adapter.remove(position);
                    }else {
                        showToast("确认收货失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addRequest(new ApiRequest("https://api.shop.example/api/v1/stock/confirmRecv", requestParams, apiCallback));
    }

    private void loadOnRoadOrders() {

        Map map = new HashMap();
        map.put("type", "onRoad");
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

                        // An empty cursor means this reply is the first page (initial load or
                        // refresh), so the old rows are dropped before adding.
                        if (TextUtils.isEmpty(cursor)) {
                            adapter.clear();
                        }
                        adapter.addAll(orderList);

                        // An empty page ends paging by showing the no-more footer; e.g. pages of
                        // 20, 20, then 0 rows stop after the third request, and the cursor stays
                        // at the 40th row's value.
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
        // Passes the whole order body to the detail screen, so it must be serializable or
        // parcelable for this call to compile.
        intent.putExtra("orderData", body);
        intent.putExtra("isStock",true);
        startActivity(intent);
    }

    @Override
    public void onConfirmClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确认收货吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                confirmReceipt(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes the reply replace the list instead of appending to it.
        cursor = "";
        loadOnRoadOrders();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter the reply writes into already exists.
        loadOnRoadOrders();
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

        adapter = new OnroadGoodsAdapter(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setOnItemClickListener(this);

        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_enroute_nothing);
        ((TextView) (recyclerView.getEmptyView().findViewById(R.id.tv_empty))).setText("暂无在途商品");

        recyclerView.setRefreshListener(this);

        // Load-more repeats the same fetch; the stored cursor is what makes it ask for the next
        // page.
        adapter.setMore(R.layout.layout_load_more, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOnRoadOrders();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        // Registers this fragment as the adapter's confirm listener, routing its confirm callbacks
        // to onConfirmClick.
        adapter.setListener(this);
        return contentView;

    }
}

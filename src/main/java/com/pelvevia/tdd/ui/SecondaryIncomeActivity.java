/*
 * Shows a paged commission cash-flow list, where the first response also supplies a summary item
 * and the total amounts. loadData builds a nested query from the filter fields (order option,
 * start time and end time), adds the cursor and page size, and turns everything into a request
 * body with ApiRequest.buildParams. onCreate hides the filter bar and the amount line before the
 * first load. Pull-to-refresh, load-more and the error view's retry all reuse loadData, and
 * confirming a custom time range reloads from the first page.
 */
package com.pelvevia.tdd.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowData;
import com.pelvevia.tdd.ui.adapter.CashFlowAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.google.gson.JsonObject;
import com.hmy.popwindow.PopWindow;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SecondaryIncomeActivity extends BaseActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {

    private LinearLayout layoutOption;
    private TextView timeText;
    private TextView customizeText;
    private TextView amountView;

    private MyEasyRecyclerView recyclerView;
    private CashFlowAdapter adapter;

    private PopWindow.Builder customPopup;
    private PopWindow.Builder timePopup;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    private TextView startTimeText;
    private TextView endTimeText;

    /**
     * Filter state read by loadData. An empty orderOption and zero times are left out of the
     * query, so the default request carries no filters.
     */
    private String orderOption;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private long startTime;
    private long endTime;

    private String cursor;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        setToolbarTitle("二级总收入");

        layoutOption = findViewById(R.id.layout_option);
        timeText = findViewById(R.id.tv_time);
        customizeText = findViewById(R.id.tv_customize);
        amountView = findViewById(R.id.tv_amount);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CashFlowAdapter(this, 3);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_order_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无二级总收入");
        recyclerView.setRefreshListener(this);
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadData();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);

        timeText.setOnClickListener(this);
        customizeText.setOnClickListener(this);

        // The filter bar and totals line start hidden, although the totals text is still set on
        // each first page.
        layoutOption.setVisibility(View.GONE);
        amountView.setVisibility(View.GONE);

        loadData();
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is turned on explicitly because onRefresh is also called from the
        // confirm button, not only from a swipe.
        recyclerView.setRefreshing(true);
        cursor = "";
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "commission");
        // Filters go into a JSON object that is sent as the single query parameter, and each
        // filter is added only when it is set.
        JsonObject query = new JsonObject();
        if (!TextUtils.isEmpty(orderOption)) {
            query.addProperty("option", orderOption);
        }
        if (startTime > 0) {
            query.addProperty("startTime", startTime);
        }
        if (endTime > 0) {
            query.addProperty("endTime", endTime);
        }
        params.put("query", query);
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);

        // The parameters, including the nested query object, become a request body string passed
        // with the URL to ApiRequest, rather than URL query parameters as in the other screens.
        String body = ApiRequest.buildParams(params, this);
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String errorMsg) {
                super.onError(errorMsg);
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String result, String data) {
                super.onSuccess(result, data);
                // data holds a CashFlowData object that carries the totals together with this
                // page's rows.
                CashFlowData cashFlowData = new JsonParser<>(CashFlowData.class).parse(data, "data");
                // An empty cursor means the first page was loaded
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                    adapter.add(cashFlowData);
                    amountView.setText("订单总金额：¥" + cashFlowData.getTotalOrderAmount() + "  合计收入：¥" + cashFlowData.getTotalAmount());
                }

                adapter.addAll(cashFlowData.getList());
                // stopMore runs only for a later page (cursor already set) that comes back empty.
                // A non-empty page stores its last row's cursor for the next load; for example, 20
                // rows store the 20th row's cursor. A first page with no rows takes neither
                // branch.
                if (!TextUtils.isEmpty(cursor) && cashFlowData.getList().size() == 0) {
                    adapter.stopMore();
                } else if (cashFlowData.getList().size() > 0) {
                    cursor = cashFlowData.getList().get(cashFlowData.getList().size() - 1).getCursor();
                }
            }
        };

        addRequest(new ApiRequest("https://api.shop.example/api/v1/manage/juniorCashflow", body, callback));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                timePopup.b(timeText);
                break;
            case R.id.tv_customize:
                customPopup.b(customizeText);
                break;
            case R.id.tv_starttime:
                startDatePicker.show();
                break;
            case R.id.tv_endtime:
                endDatePicker.show();
                break;
            case R.id.btn_reset:
                // Reset clears the range: new Calendar instances at the current time, empty labels
                // and zero times, so the next load sends no time filter.
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
                startTimeText.setText("");
                endTimeText.setText("");
                customizeText.setText("");
                startTime = 0;
                endTime = 0;
                break;
            case R.id.btn_confirm:
                // Confirm reloads only when at least one bound is set. It then shows the range,
                // clears the order option so that only the time range filters, and onRefresh
                // restarts from the first page.
                if (startTime != 0 || endTime != 0) {
                    customizeText.setText(startTimeText.getText() + "-" + endTimeText.getText());

                    orderOption = "";
                    timeText.setText("");
                    onRefresh();
                }
                customPopup.a().a();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a paged list of orders in one of two modes, chosen by the "type" extra: 0 for sales
 * amount, and anything else for order count. The list can be filtered by a preset time range or by
 * a custom start and end date. onCreate wires the list, the two drop-down popups and the two date
 * pickers, then calls loadOrders for the first page. loadOrders builds its request from the shared
 * fields timeOption, startTimeMillis, endTimeMillis and cursor. Its callback replaces the rows
 * when cursor is empty and appends them otherwise, then moves cursor to the last row's cursor.
 * Picking a preset or confirming a custom range goes through onRefresh, which empties cursor so
 * the next response starts a fresh list.
 */
package com.pelvevia.tdd.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.OrderData;
import com.pelvevia.tdd.ui.adapter.OrderListAdapter;
import com.pelvevia.tdd.ui.adapter.TimeChooseAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.google.gson.JsonObject;
import com.hmy.popwindow.PopWindow;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SecondaryOrderListActivity extends BaseActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {
    /**
     * Read from the "type" extra in onCreate and passed to OrderListAdapter; every check here is
     * against 0, so any other value behaves as the order-count mode.
     */
    private int orderType = 0;  //0 代表总销售额 1 代表总订单数

    private TextView timeRangeView;

    private TextView customizeView;
    private TextView amountView;

    private MyEasyRecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * Paging key sent with the request; empty or null means the first page. After a non-empty
     * response it holds the last row's cursor, so the next loadOrders continues from there.
     */
    private String cursor;
    private int pageSize = 20;
    private PopWindow.Builder timePopup;
    private PopWindow.Builder customizePopup;

    /**
     * One of the keys in initTimePopup's timeOptions array, or empty when a custom range is in
     * use. Choosing one kind of filter clears the other, so a request carries either option or
     * start/end times.
     */
    private String timeOption;
    /**
     * Epoch milliseconds from the date pickers; 0 means unset, and loadOrders then leaves the
     * field out of the query.
     */
    private long startTimeMillis;
    private long endTimeMillis;

    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Both start at the moment they are created, and the pickers change only year, month and day.
     * A picked day therefore keeps the time of day at which its Calendar was made.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;

    /**
     * Inflates the custom-range panel and sends clicks on both date fields and both buttons to
     * onClick, so every action in the panel is handled in one switch. The builder is kept in
     * customizePopup so onClick can reach it later.
     */
    private void initCustomizePopup() {
        View contentView = View.inflate(this, R.layout.popwindow_customize_time, null);

        startTimeView = contentView.findViewById(R.id.tv_starttime);
        endTimeView = contentView.findViewById(R.id.tv_endtime);
        Button btnReset = contentView.findViewById(R.id.btn_reset);
        Button btnConfirm = contentView.findViewById(R.id.btn_confirm);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        customizePopup = new PopWindow.Builder(this);
        customizePopup.a(PopWindow.PopWindowStyle.PopDown)
                .a(false)
                .a(contentView)
                .a(findViewById(R.id.customize_drop_down),
                        R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);
    }

    /**
     * Builds the preset list. The labels added to the adapter match timeOptions by index, for
     * example position 2 shows the third label and sends "threeMonths", so the two lists must be
     * changed together.
     */
    private void initTimePopup() {
        final EasyRecyclerView time_recyclerView = new EasyRecyclerView(this);
        time_recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        final TimeChooseAdapter timeChooseAdapter = new TimeChooseAdapter(this);
        timeChooseAdapter.add("全部");
        timeChooseAdapter.add("最近一周");
        timeChooseAdapter.add("最近三个月");
        timeChooseAdapter.add("最近半年");
        time_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider's thickness and side insets are given in dp and converted to pixels for the
        // current screen.
        DividerDecoration dividerDecoration = new DividerDecoration(getResources().getColor(R.color.line_2),
                ScreenUtils.dip2px(this, 0.5f), ScreenUtils.dip2px(this, 16), ScreenUtils.dip2px(this, 16));
        dividerDecoration.setDrawLastItem(false);
        dividerDecoration.setDrawHeaderFooter(false);

        time_recyclerView.addItemDecoration(dividerDecoration);
        time_recyclerView.setAdapter(timeChooseAdapter);
        final String[] timeOptions = new String[]{"all", "oneWeek", "threeMonths", "sixMonths"};
        timeChooseAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {


            @Override
            public void onItemClick(int position) {
                timeChooseAdapter.setSelectedPosition(position);
                timeOption = timeOptions[position];
                timeRangeView.setText(timeChooseAdapter.getItem(position));
                timePopup.a().a();
                // The custom range is zeroed before onRefresh because loadOrders reads these
                // fields right away; a leftover startTime would otherwise be sent along with the
                // preset option.
                startTimeMillis = 0;
                endTimeMillis = 0;
                onRefresh();
                customizeView.setText("");

            }
        });
        timePopup = new PopWindow.Builder(this);
        timePopup.a(PopWindow.PopWindowStyle.PopDown)
                .a(false)
                .a(time_recyclerView)
                .a(findViewById(R.id.time_drop_down),
                        R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);

    }

    /**
     * Both dialogs open on today's date. Each listener writes the chosen day into its Calendar,
     * shows it as year/month/day, and stores its millis for loadOrders. A picked date is only
     * staged here; the list reloads when the confirm button is pressed.
     */
    private void initDatePickers() {

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                startCalendar.set(Calendar.YEAR, year);
                startCalendar.set(Calendar.MONTH, month);
                startCalendar.set(Calendar.DAY_OF_MONTH, day);
                // DatePicker months are 0-based, hence the +1, and single digits get a leading
                // zero. For example, month index 2 with day 5 is shown as "03" and "05".
                startTimeView.setText(year + "/" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "/" + (day < 10 ? "0" + day : day));
                startTimeMillis = startCalendar.getTimeInMillis();

            }
        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, month);
                endCalendar.set(Calendar.DAY_OF_MONTH, day);
                endTimeView.setText(year + "/" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "/" + (day < 10 ? "0" + day : day));
                endTimeMillis = endCalendar.getTimeInMillis();


            }
        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * setContentView must come first because the popup builders look up their anchor views by id.
     * The adapter needs orderType, and loadOrders runs last, so the first request goes out with
     * every filter unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        orderType = getIntent().getIntExtra("type", 0);
        if (orderType == 0) {
            setToolbarTitle("总销售额");
        } else {
            setToolbarTitle("总订单数");
        }
        timeRangeView = findViewById(R.id.tv_time);
        customizeView = findViewById(R.id.tv_customize);
        amountView = findViewById(R.id.tv_amount);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderListAdapter(this, orderType);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_order_nothing);
        TextView emptyText = recyclerView.getEmptyView().findViewById(R.id.tv_empty);
        if (orderType == 0) {
            emptyText.setText("暂无销售额");
        } else {
            emptyText.setText("暂无订单数");
        }
        recyclerView.setRefreshListener(this);
        // Load-more reuses loadOrders as is; because cursor is non-empty by then, the response is
        // appended.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });
        // Tapping the error view shows progress and retries with the same cursor and filters.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadOrders();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        timeRangeView.setOnClickListener(this);
        customizeView.setOnClickListener(this);
        initTimePopup();
        initCustomizePopup();
        initDatePickers();
        loadOrders();

    }

    /**
     * The filters go inside a nested "query" JSON object, while cursor and pageSize sit beside it;
     * unset filters are left out rather than sent as empty or zero. For example, the preset
     * "oneWeek" on the first page sends query {option: oneWeek}, pageSize 20 and no cursor.
     */
    private void loadOrders() {
        Map<String, Object> params = new HashMap<>();
        JsonObject query = new JsonObject();
        if (!TextUtils.isEmpty(timeOption)) {
            query.addProperty("option", timeOption);
        }
        if (startTimeMillis > 0) {
            query.addProperty("startTime", startTimeMillis);
        }
        if (endTimeMillis > 0) {
            query.addProperty("endTime", endTimeMillis);
        }
        params.put("query", query);
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);
        String body = ApiRequest.buildParams(params, this);
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            protected void onError(String message) {
                super.onError(message);
                // The error view replaces the list only when no rows are shown; if a later page
                // fails, the rows already loaded stay.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String state, String message) {
                super.onSuccess(state, message);
                OrderData orderData = new JsonParser<>(OrderData.class).parse(message, "data");
                // An empty cursor marks this response as page one, so the total line is rewritten
                // and old rows are cleared. Later pages leave the total unchanged.
                if (TextUtils.isEmpty(cursor)) {
                    if (orderType == 0) {
                        amountView.setText("合计：¥" + orderData.getTotalAmount());
                    } else {
                        amountView.setText("合计：" + orderData.getTotalOrders() + "笔(" + orderData.getTotalNum() + "件)");
                    }
                    adapter.clear();
                }

                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(orderData.getList());
                // An empty page stops load-more. Otherwise cursor moves to the last row's cursor,
                // so the next load continues after it.
                if (orderData.getList().size() == 0) {
                    adapter.stopMore();
                } else if (orderData.getList().size() > 0) {
                    cursor = orderData.getList().get(orderData.getList().size() - 1).getCursor();
                }
            }
        };
        ApiRequest orderRequest = new ApiRequest("https://api.shop.example/api/v1/manage/juniorOrderList", body, apiCallback);
        addRequest(orderRequest);
    }

    /**
     * Resets paging before loading. Callers set the filter fields first, since loadOrders reads
     * them immediately.
     */
    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(true);
        cursor = "";
        loadOrders();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time://选择时间区间

                timePopup.b(timeRangeView);
                break;
            case R.id.tv_customize://自定义时间

                customizePopup.b(customizeView);
                break;
            case R.id.tv_starttime://开始时间

                startDatePicker.show();
                break;
            case R.id.tv_endtime://结束时间

                endDatePicker.show();
                break;
            case R.id.btn_reset://重置

                // Reset clears only the staged custom range and its labels; it sends no request,
                // so the list keeps its current rows until a filter is applied.
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
                startTimeView.setText("");
                endTimeView.setText("");
                customizeView.setText("");
                startTimeMillis = 0;
                endTimeMillis = 0;
                break;
            case R.id.btn_confirm://确认

                // The range is applied only if at least one date was picked, and the preset is
                // cleared so the request carries start and end times without option. If neither
                // date was picked, the list is not reloaded.
                if (startTimeMillis != 0 || endTimeMillis != 0) {
                    customizeView.setText(startTimeView.getText() + "-" + endTimeView.getText());
                    timeOption = "";
                    timeRangeView.setText("");
                    onRefresh();
                }
                customizePopup.a().a();
                break;
        }
    }
}

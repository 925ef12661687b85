/*
 * Lists commission cash-flow records, paged by a cursor, with an optional date filter. The type
 * extra picks the mode. Type 0 shows a preset-period popup, a custom date-range popup with two
 * date pickers and a totals line; any other type hides these and puts the reply's summary object
 * at the top of the list. Every load goes through loadCashFlow, which builds its query from the
 * shared option, startTime, endTime and cursor fields, and onRefresh clears the cursor so the
 * reply replaces the rows. Choosing a preset clears the custom dates, and confirming custom dates
 * clears the preset, so a request carries one kind of filter.
 */
package com.pelvevia.tdd.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowData;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.ui.adapter.CashFlowAdapter;
import com.pelvevia.tdd.ui.adapter.TimeChooseAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.TimeUtils;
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

/**
 * 我的收入明细
 */

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener,
        RecyclerRefreshLayout.OnRefreshListener {
    private TextView tvTime;
    private ImageView ivTimeDropDown;
    private TextView tvCustomize;
    private ImageView ivCustomizeDropDown;
    private LinearLayout layoutOption;
    private TextView tvAmount;
    private MyEasyRecyclerView recyclerView;
    private CashFlowAdapter mAdapter;
    /**
     * 0 is the filterable own-income view, 1 is what the bonus screen passes, and 2 switches the
     * title and empty text to another person's income; a missing extra gives 0.
     */
    private int type;
    /**
     * Read from the promoterId extra and sent only when non-empty.
     */
    private String promoterId;

    //筛选项
    private TextView tvStartTime;
    private TextView tvEndTime;
    private PopWindow.Builder mPopWindowCustomize;
    private PopWindow.Builder mPopWindowTime;
    private TimeChooseAdapter adapter;
    private DatePickerDialog mStartDatePickerDialog;
    private DatePickerDialog mEndDatePickerDialog;

    /**
     * Bounds of the custom range in epoch milliseconds; 0 means unset and keeps the bound out of
     * the query.
     */
    private long startTime;
    private long endTime;
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * Preset key sent in the query. It is all by default, one of the four preset keys after a
     * preset is chosen, and empty after a custom range is confirmed, in which case it is left out.
     */
    private String option = "all";
    /**
     * Null before the first load and reset to empty by onRefresh; in both cases it is left out of
     * the request.
     */
    private String cursor;//分页游标，取上一次请求结果中最后一个数据的游标
    private int pageSize = 20;

    /**
     * Builds the custom-range popup from its layout, with the two date labels and both buttons
     * handled by this activity's onClick. The callback below receives a shown flag: true turns the
     * tab text to the primary colour and the arrow blue, and false turns them back to gray.
     */
    private void initCustomizePopup() {
        View view = View.inflate(this, R.layout.popwindow_customize_time, null);
        tvStartTime = view.findViewById(R.id.tv_starttime);
        tvEndTime = view.findViewById(R.id.tv_endtime);
        Button btnReset = view.findViewById(R.id.btn_reset);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        mPopWindowCustomize = new PopWindow.Builder(this);
        mPopWindowCustomize.a(PopWindow.PopWindowStyle.PopDown)
                .a(false)
                .a(view)
                .a(ivCustomizeDropDown,
                        R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);

        PopWindow newPopAnimation = mPopWindowCustomize.a();
        newPopAnimation.a(new PopWindow.b_2() {
            @Override
            public void a(boolean isShown) {
                if (isShown) {
                    tvCustomize.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivCustomizeDropDown.setBackgroundResource(R.mipmap.ic_drop_down_blue);
                } else {
                    tvCustomize.setTextColor(getResources().getColor(R.color.gray));
                    ivCustomizeDropDown.setBackgroundResource(R.mipmap.ic_drop_down);
                }
            }
        });
    }

    /**
     * Builds the preset-period list. The four labels added here match the options array below by
     * index, so a new label needs a key at the same position.
     */
    private void initTimePopup() {
        EasyRecyclerView timeList = new EasyRecyclerView(this);
        timeList.setBackgroundColor(getResources().getColor(R.color.white));
        adapter = new TimeChooseAdapter(this);

        adapter.add("全部");
        adapter.add("最近一周");
        adapter.add("最近三个月");
        adapter.add("最近半年");

        timeList.setLayoutManager(new LinearLayoutManager(this));
        // Divider sizes are given in dp and converted to pixels; with last-item and header/footer
        // drawing turned off below, lines appear only between rows.
        DividerDecoration itemDecoration = new DividerDecoration(
                getResources().getColor(R.color.line_2),
                ScreenUtils.dip2px(this, 0.5f),
                ScreenUtils.dip2px(this, 16),
                ScreenUtils.dip2px(this, 16));

        itemDecoration.setDrawLastItem(false);
        itemDecoration.setDrawHeaderFooter(false);
        timeList.addItemDecoration(itemDecoration);
        timeList.setAdapter(adapter);

        final String[] options = {"all", "oneWeek", "threeMonths", "sixMonths"};
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing a preset records its key, shows its label on the tab, zeroes the custom
                // range so only the preset is sent, and reloads from the first page; for example,
                // position 2 sends option threeMonths with no start or end time.
                adapter.setSelectedPosition(position);
                option = options[position];

                tvTime.setText(adapter.getItem(position));

                mPopWindowTime.a().a();
                startTime = 0;
                endTime = 0;
                onRefresh();

                // The custom tab and date labels are cleared after the reload has been sent, which
                // is fine because the request was built from startTime and endTime, not from these
                // labels.
                tvCustomize.setText("自定义");
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        });

        mPopWindowTime = new PopWindow.Builder(this);
        mPopWindowTime.a(PopWindow.PopWindowStyle.PopDown)
                .a(false)
                .a(timeList)
                .a(ivTimeDropDown,
                        R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);

        PopWindow newPopAnimation = mPopWindowTime.a();
        newPopAnimation.a(new PopWindow.b_2() {
            @Override
            public void a(boolean isShown) {
                if (isShown) {
                    tvTime.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivTimeDropDown.setBackgroundResource(R.mipmap.ic_drop_down_blue);
                } else {
                    tvTime.setTextColor(getResources().getColor(R.color.gray));
                    ivTimeDropDown.setBackgroundResource(R.mipmap.ic_drop_down);
                }
            }
        });
    }

    /**
     * Both dialogs open on the date held by fresh Calendars at build time. Picking a date writes
     * the year, month and day into the matching Calendar while keeping its time of day, shows it
     * as yyyy/MM/dd and stores its epoch milliseconds.
     */
    private void initDatePickers() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        mStartDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                startCalendar.set(Calendar.YEAR, year);
                startCalendar.set(Calendar.MONTH, month);
                startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The picker's month is zero-based, so 1 is added before zero-padding; for
                // example, month 2 and day 5 show as 03 and 05.
                tvStartTime.setText(year + "/" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "/" +
                        (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
                startTime = startCalendar.getTimeInMillis();
            }
        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

        mEndDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, month);
                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                tvEndTime.setText(year + "/" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "/" +
                        (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
                endTime = endCalendar.getTimeInMillis();
            }
        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 获取现金流内容
     */
    private void loadCashFlow() {
        Map<String, Object> params = new HashMap<>();

        // The shopkeeper id is read again from the intent on each load and, like promoterId, is
        // sent only when non-empty.
        String shopkeeperId = getIntent().getStringExtra("shopkeeperId");

        //只获取佣金收入
        params.put("type", "commission");
        if (!TextUtils.isEmpty(promoterId)) {
            params.put("promoterId", promoterId);
        }
        if (!TextUtils.isEmpty(shopkeeperId)) {
            params.put("shopkeeperId", shopkeeperId);
        }

        // Filters go in a nested JSON object under query. Option is added only when non-empty and
        // each bound only when positive, so after a custom confirm the query holds just startTime
        // and endTime.
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(option)) {
            jsonObject.addProperty("option", option);
        }
        if (startTime > 0) {
            jsonObject.addProperty("startTime", startTime);
        }
        if (endTime > 0) {
            jsonObject.addProperty("endTime", endTime);
        }
        params.put("query", jsonObject);

        // The cursor is left out when null or empty, which marks a first-page request.
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }

        params.put("pageSize", pageSize);

        ApiCallback callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onRequestError(String e) {
                super.onRequestError(e);
                // A request failure shows the error view only when no rows are shown; rows already
                // shown stay.
                if (mAdapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String url, String json) {
                super.onSuccess(url, json);
                CashFlowData data = new JsonParser<>(CashFlowData.class)
                        .parse(json, "data");
                // An empty cursor marks a first-page reply, so the old rows are cleared. For type
                // above 0 the summary object itself becomes the first row. Otherwise an income
                // notification with show flag 1 is posted on the EventBus and the totals line is
                // filled.
                if (TextUtils.isEmpty(cursor)) {
                    mAdapter.clear();
                    if (type > 0) {
                        mAdapter.add(data);
                    } else { //发送收入通知并显示合计金额
                        NotifyData notifyData = new NotifyData("home.income", 0);
                        notifyData.setIsShow(1);
                        org.greenrobot.eventbus.EventBus.getDefault().post(notifyData);

                        tvAmount.setText("订单总金额：¥" + data.getTotalOrderAmount() +
                                "  合计收入：¥" + data.getTotalAmount());
                    }
                }
                // A later page with no rows ends paging, but an empty first page does not. The
                // cursor moves to the last row's cursor whenever rows arrive; for example, a first
                // page of 20 rows sets it to the 20th row's cursor, which the next load-more
                // sends.
                mAdapter.addAll(data.getList());
                if (!TextUtils.isEmpty(cursor) && data.getList().size() == 0) {
                    mAdapter.stopMore();
                } else {
                    if (data.getList().size() > 0) {
                        cursor = data.getList().get(data.getList().size() - 1).getCursor();
                    }
                }
            }
        };
        ApiRequest request = new ApiRequest("https://api.store.example/api/v1/account/cashflow",
                ApiRequest.buildParams(params, this), callback);
        addRequest(request);
    }

    @Override
    public void onRefresh() {
        // Shows the refresh spinner, clears the cursor so the reply replaces the rows, and
        // reloads; pull-to-refresh, preset choice and custom confirm all come through here.
        recyclerView.setRefreshing(true);
        cursor = "";
        loadCashFlow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                mPopWindowTime.b(tvTime);
                break;
            case R.id.tv_customize:
                mPopWindowCustomize.b(tvCustomize);
                break;
            case R.id.tv_starttime:
                mStartDatePickerDialog.show();
                break;
            case R.id.tv_endtime:
                // The end date can be picked only after a start date has been set, since a
                // startTime of 0 means unset.
                if (startTime == 0) {
                    showToast("请先选择开始时间");
                } else {
                    mEndDatePickerDialog.show();
                }
                break;
            // Reset clears the custom range and its labels without reloading, so the list keeps
            // its current filter until a preset is chosen or a range is confirmed.
            case R.id.btn_reset:
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
                tvStartTime.setText("");
                tvEndTime.setText("");
                tvCustomize.setText("");
                startTime = 0;
                endTime = 0;
                break;
            case R.id.btn_confirm:
                // Confirm applies the range when either bound is set. It deselects the preset with
                // position -1 and blanks option so it is not sent. A missing end is filled from
                // endCalendar, which still holds the moment it was created in initDatePickers or
                // the last reset; picking only a start therefore gives a range from that start to
                // that moment.
                if (startTime != 0 || endTime != 0) {
                    adapter.setSelectedPosition(-1);
                    tvTime.setText("无");
                    option = "";

                    if (endTime == 0) {
                        endTime = endCalendar.getTimeInMillis();
                        tvEndTime.setText(TimeUtils.formatDateWithPattern(
                                String.valueOf(endTime), "yyyy/MM/dd"));
                    }
                    tvCustomize.setText(tvStartTime.getText() + "-" +
                            tvEndTime.getText());
                    onRefresh();
                }
                // This runs whether or not a range was applied.
                mPopWindowCustomize.a().a();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);

        type = getIntent().getIntExtra("type", 0);
        promoterId = getIntent().getStringExtra("promoterId");
        if (type == 2) {
            setToolbarTitle("TA的收入明细");
        } else {
            setToolbarTitle("收入收益");
        }

        layoutOption = findViewById(R.id.layout_option);
        tvTime = findViewById(R.id.tv_time);
        ivTimeDropDown = findViewById(R.id.time_drop_down);
        tvCustomize = findViewById(R.id.tv_customize);
        ivCustomizeDropDown = findViewById(R.id.customize_drop_down);
        tvAmount = findViewById(R.id.tv_amount);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new CashFlowAdapter(this, type);
        recyclerView.setAdapterWithProgress(mAdapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty)
                .setBackgroundResource(R.mipmap.ic_order_nothing);
        TextView tv = recyclerView.getEmptyView().findViewById(R.id.tv_empty);
        if (type == 2) {
            tv.setText("TA暂无收入明细");
        } else {
            tv.setText("暂无收入明细");
        }

        recyclerView.setRefreshListener(this);
        // Load-more sends the current cursor and filters, continuing after the last row received.
        mAdapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCashFlow();
            }
        });

        // Tapping the error view shows progress again and repeats the load with the current cursor
        // and filters.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadCashFlow();
            }
        });

        mAdapter.setNoMore(R.layout.layout_nomore);

        tvTime.setOnClickListener(this);
        tvCustomize.setOnClickListener(this);

        // The filter bar, totals line, popups and date pickers are set up only for type 0; other
        // types hide the bar and the totals line.
        if (type == 0) {
            layoutOption.setVisibility(View.VISIBLE);
            tvAmount.setVisibility(View.VISIBLE);
            initTimePopup();
            initCustomizePopup();

            initDatePickers();
        } else {
            layoutOption.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
        }

        // The first load runs with a null cursor and option all, so it is a first-page request
        // covering the whole period.
        loadCashFlow();
    }
}

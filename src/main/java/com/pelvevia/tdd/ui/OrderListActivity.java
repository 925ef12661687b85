/*
 * Lists orders page by page, with a totals header, filtered either by a preset period or by a
 * custom start and end date. loadOrders builds a JSON body from the optional shopkeeper and
 * promoter ids, the time filter, the cursor and the page size. A request sent with an empty cursor
 * counts as the first page: it replaces the totals and clears the rows. Each non-empty page moves
 * the cursor to its last item, and an empty page stops load-more. A preset popup and a
 * custom-range popup share the filter fields; choosing one clears the other's state, and onRefresh
 * resets the cursor and reloads. The intent's type picks amount wording (0) or count wording
 * (anything else).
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
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.OrderData;
import com.pelvevia.tdd.ui.adapter.OrderListAdapter;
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

public class OrderListActivity extends BaseActivity
    implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {

  private TextView timeText;
  private ImageView timeDropDown;
  private TextView customizeText;
  private ImageView customizeDropDown;
  private TextView amountText;
  private MyEasyRecyclerView recyclerView;
  private OrderListAdapter orderAdapter;

  /**
   * 0 selects amount totals and wording; any other value selects order and item counts.
   */
  private int type;
  private PopWindow.Builder timePopup;
  private TimeChooseAdapter timeOptionAdapter;
  private PopWindow.Builder customizePopup;
  private TextView startTimeText;
  private TextView endTimeText;
  private DatePickerDialog startDatePicker;
  private DatePickerDialog endDatePicker;

  /**
   * Starts at "all". Confirming a custom range sets it to "", which leaves "option" out of the
   * query.
   */
  private String timeOption = "all";
  /**
   * Null or empty means the next request fetches the first page; otherwise it holds the last
   * received item's cursor.
   */
  private String cursor;
  /**
   * 0 means unset; an unset bound is not sent. startMillis and endMillis are both reset to 0 when
   * a preset is chosen or reset is pressed.
   */
  private long startMillis;
  private long endMillis;
  private Calendar startCalendar;
  private Calendar endCalendar;
  private int pageSize = 20;
  /**
   * shopkeeperId and promoterId come from the intent and are sent only when non-empty.
   */
  private String shopkeeperId;
  private String promoterId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_list);

    type = getIntent().getIntExtra("type", 0);
    shopkeeperId = getIntent().getStringExtra("shopkeeperId");
    promoterId = getIntent().getStringExtra("promoterId");

    if (type == 0) {
      setToolbarTitle("总订单金额");
    } else {
      setToolbarTitle("总订单数");
    }

    timeText = findViewById(R.id.tv_time);
    timeDropDown = findViewById(R.id.time_drop_down);
    customizeText = findViewById(R.id.tv_customize);
    customizeDropDown = findViewById(R.id.customize_drop_down);
    amountText = findViewById(R.id.tv_amount);

    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    orderAdapter = new OrderListAdapter(this, type);
    // The list shows its progress view until the first data or error arrives.
    recyclerView.setAdapterWithProgress(orderAdapter);
    recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_order_nothing);
    TextView text = recyclerView.getEmptyView().findViewById(R.id.tv_empty);
    if (type == 0) {
      text.setText("暂无订单金额");
    } else {
      text.setText("暂无订单单数");
    }
    recyclerView.setRefreshListener(this);

    // Load-more calls loadOrders with the current cursor, which continues after the last row
    // received.
    orderAdapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
      @Override public void onLoadMore() {
        loadOrders();
      }
    });

    // Retry shows progress again and reloads. The cursor only changes on success, so after a
    // failed first page this still loads the first page.
    recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        recyclerView.showProgress();
        loadOrders();
      }
    });

    orderAdapter.setNoMore(R.layout.layout_nomore);

    timeText.setOnClickListener(this);
    customizeText.setOnClickListener(this);

    // Order matters: initCustomizePopup creates startTimeText and endTimeText, which the preset handler
    // clears, and both popups must exist before any click.
    initTimePopup();
    initCustomizePopup();
    initDatePickers();
    loadOrders();
  }

  /**
   * Inflates the custom-range panel and routes its four controls to this activity's onClick. The
   * open-state listener tints the "customize" label and arrow blue while the popup is open and
   * gray when it is not.
   */
  private void initCustomizePopup() {
    View popView = View.inflate(this, R.layout.popwindow_customize_time, null);
    startTimeText = popView.findViewById(R.id.tv_starttime);
    endTimeText = popView.findViewById(R.id.tv_endtime);
    Button resetBtn = popView.findViewById(R.id.btn_reset);
    Button confirmBtn = popView.findViewById(R.id.btn_confirm);

    startTimeText.setOnClickListener(this);
    endTimeText.setOnClickListener(this);
    resetBtn.setOnClickListener(this);
    confirmBtn.setOnClickListener(this);

    customizePopup = new PopWindow.Builder(this);
    customizePopup.a(PopWindow.PopWindowStyle.PopDown)
        .a(false)
        .a(popView)
        .a(customizeDropDown, R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);
    customizePopup.a().a(new PopWindow.b_2() {
      @Override public void a(boolean isOpen) {
        if (isOpen) {
          customizeText.setTextColor(getResources().getColor(R.color.colorPrimary));
          customizeDropDown.setBackgroundResource(R.mipmap.ic_drop_down_blue);
        } else {
          customizeText.setTextColor(getResources().getColor(R.color.gray));
          customizeDropDown.setBackgroundResource(R.mipmap.ic_drop_down);
        }
      }
    });
  }

  /**
   * Builds the preset list popup. Its entries are matched by position to the query values declared
   * below.
   */
  private void initTimePopup() {
    EasyRecyclerView easyRecyclerView = new EasyRecyclerView(this);
    easyRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    timeOptionAdapter = new TimeChooseAdapter(this);
    timeOptionAdapter.add("全部");
    timeOptionAdapter.add("最近一周");
    timeOptionAdapter.add("最近三个月");
    timeOptionAdapter.add("最近半年");
    easyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    DividerDecoration itemDecoration =
        new DividerDecoration(getResources().getColor(R.color.line_2), ScreenUtils.dip2px(this, 0.5f),
            ScreenUtils.dip2px(this, 16), ScreenUtils.dip2px(this, 16));
    itemDecoration.setDrawHeaderFooter(true);
    easyRecyclerView.addItemDecoration(itemDecoration);
    easyRecyclerView.setAdapter(timeOptionAdapter);

    // query values for the entries above, in the same order
    final String[] options = { "all", "oneWeek", "threeMonths", "sixMonths" };

    timeOptionAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
      @Override public void onItemClick(int position) {
        // Example: tapping position 2 sets timeOption to "threeMonths" and the label to "最近三个月".
        timeOptionAdapter.setSelectedPosition(position);
        timeOption = options[position];
        timeText.setText(timeOptionAdapter.getItem(position));
        timePopup.a().a();
        // Clearing both bounds means the reload sends only the preset option.
        startMillis = 0;
        endMillis = 0;

        // The refresh reads the fields just set; the label updates after it only tidy the custom
        // panel.
        OrderListActivity.this.onRefresh();

        startTimeText.setText("");
        endTimeText.setText("");
        customizeText.setText("自定义");
      }
    });
    timePopup = new PopWindow.Builder(this);
    timePopup.a(PopWindow.PopWindowStyle.PopDown)
        .a(false)
        .a(easyRecyclerView)
        .a(timeDropDown, R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);
    timePopup.a().a(new PopWindow.b_2() {
      @Override public void a(boolean isOpen) {
        if (isOpen) {
          timeText.setTextColor(getResources().getColor(R.color.colorPrimary));
          timeDropDown.setBackgroundResource(R.mipmap.ic_drop_down_blue);
        } else {
          timeText.setTextColor(getResources().getColor(R.color.gray));
          timeDropDown.setBackgroundResource(R.mipmap.ic_drop_down);
        }
      }
    });
  }

  private void initDatePickers() {
    startCalendar = Calendar.getInstance();
    endCalendar = Calendar.getInstance();

    // The start bound is midnight of the picked day. The month index is zero-based, so monthOfYear
    // 2 with day 5 shows "year/03/05".
    startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        startCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        startTimeText.setText(
            year + "/" + (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : monthOfYear + 1) + "/"
                + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
        // The range starts at the start of the picked day.
        startMillis = startCalendar.getTimeInMillis();
      }
    }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
        startCalendar.get(Calendar.DAY_OF_MONTH));

    endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date parts are replaced, so endMillis keeps the time of day at which
        // endCalendar was created or last reset.
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, monthOfYear);
        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        endTimeText.setText(
            year + "/" + (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : monthOfYear + 1) + "/"
                + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
        endMillis = endCalendar.getTimeInMillis();
      }
    }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
        endCalendar.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * Builds a body such as {shopkeeperId, query:{option:"oneWeek"}, cursor, pageSize:20}. Keys
   * whose values are empty or 0 are left out, and startTime and endTime are sent as epoch
   * milliseconds.
   */
  private void loadOrders() {
    Map<String, Object> params = new HashMap<String, Object>();
    JsonObject query = new JsonObject();

    if (!TextUtils.isEmpty(shopkeeperId)) {
      params.put("shopkeeperId", shopkeeperId);
    }
    if (!TextUtils.isEmpty(promoterId)) {
      params.put("promoterId", promoterId);
    }

    if (!TextUtils.isEmpty(timeOption)) {
      query.addProperty("option", timeOption);
    }
    if (startMillis > 0) {
      query.addProperty("startTime", startMillis);
    }
    if (endMillis > 0) {
      query.addProperty("endTime", endMillis);
    }
    params.put("query", query);

    if (!TextUtils.isEmpty(cursor)) {
      params.put("cursor", cursor);
    }
    params.put("pageSize", pageSize);

    String body = ApiRequest.buildParams(params, this);
    // Captured before sending, because a success sets cursor. The callback must judge the request
    // as it was sent, not the cursor's current value.
    final boolean firstPage = TextUtils.isEmpty(cursor);

    ApiCallback apiCallback = new ApiCallback<String>(this) {
      @Override public void onFinish() {
        super.onFinish();
      }

      @Override protected void onError(String apiMsg) {
        super.onError(apiMsg);
        // The error view appears only when nothing has loaded yet; a failed later page or refresh
        // keeps the existing rows and ends loading.
        if (orderAdapter.getCount() == 0) {
          recyclerView.showError();
        } else {
          recyclerView.setRefreshing(false);
          orderAdapter.pauseMore();
        }
      }

      @Override protected void onSuccess(String status, String response) {
        super.onSuccess(status, response);
        JsonParser jsonParser = new JsonParser(OrderData.class);
        OrderData orderData = (OrderData) jsonParser.parse(response, "data");

        // a request sent with an empty cursor got the first page: refresh totals and clear old rows
        if (firstPage) {
          if (type == 0) {
            // Amount mode shows the total amount. Count mode shows orders and items, for example
            // "合计：3笔(5件)".
            amountText.setText("合计：¥" + orderData.getTotalAmount());
          } else {
            amountText.setText("合计：" + orderData.getTotalOrders() + "笔" + "(" + orderData.getTotalNum() + "件" + ")");
          }
          orderAdapter.clear();
        }

        orderAdapter.addAll(orderData.getList());

        // An empty page ends load-more. Otherwise the cursor moves to the last item's cursor, so
        // the next call continues after it.
        if (orderData.getList().size() == 0) {
          orderAdapter.stopMore();
        } else if (orderData.getList().size() > 0) {
          cursor = orderData.getList().get(orderData.getList().size() - 1).getCursor();
        }
      }
    };

    String url = "https://api.shop.example/api/v1/order/list";
    ApiRequest apiRequest = new ApiRequest(url, body, apiCallback);
    addRequest(apiRequest);
  }

  /**
   * Emptying the cursor makes the next response count as a first page, which clears the old rows
   * and totals.
   */
  @Override public void onRefresh() {
    recyclerView.setRefreshing(true);
    cursor = "";
    loadOrders();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_time:
        // Each popup is shown anchored to the label that was tapped.
        timePopup.b(timeText);
        break;
      case R.id.tv_customize:
        customizePopup.b(customizeText);
        break;
      case R.id.tv_starttime:
        startDatePicker.show();
        break;
      case R.id.tv_endtime:
        // The end date cannot be picked until a start date is set.
        if (startMillis == 0) {
          showToast("请先选择开始时间");
          return;
        }
        endDatePicker.show();
        break;
      // Fresh calendars reset the default end time. The listeners read these fields at call time,
      // so later picks land in the new instances. The list is not reloaded here.
      case R.id.btn_reset:
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startTimeText.setText("");
        endTimeText.setText("");
        customizeText.setText("");
        startMillis = 0;
        endMillis = 0;
        break;
      case R.id.btn_confirm:
        // With neither bound set, confirming sends no request.
        if (startMillis == 0 && endMillis == 0) {
          customizePopup.a().a();
          return;
        }
        // A custom range deselects the preset, and the empty option is left out of the query.
        timeOptionAdapter.setSelectedPosition(-1);
        timeText.setText("无");
        timeOption = "";

        // With only a start picked, the end falls back to endCalendar's current value, which is
        // the time it was created or last reset.
        if (endMillis == 0) {
          endMillis = endCalendar.getTimeInMillis();
          endTimeText.setText(TimeUtils.formatDateWithPattern(endMillis + "", "yyyy/MM/dd"));
        }

        // The label becomes "start-end" from the two date texts, for example "2/03/05-2/04/01"
        // style "yyyy/MM/dd" values.
        customizeText.setText(startTimeText.getText() + "-" + endTimeText.getText());
        onRefresh();
        customizePopup.a().a();
        break;
    }
  }
}

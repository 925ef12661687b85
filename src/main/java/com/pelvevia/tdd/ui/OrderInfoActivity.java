/*
 * Shows an order summary from the MsgBody passed in the intent, then sends two requests keyed by
 * its order id: one for shipment tracking and one for the full order detail. The tracking response
 * fills the express row and decides whether that row reacts to taps. The detail response is only
 * stored, so it can be handed to the detail screen later. A tap on the express row opens the
 * tracking screen with the parsed tracking data. A tap on the order row opens the detail screen,
 * but only for non-stock orders.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ExpressQueryData;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.OrderDetail;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

  private RelativeLayout expressLayout;
  private ImageView transportImage;
  private TextView titleText;
  private TextView timeText;

  private LinearLayout orderLayout;
  private ImageView productImage;
  private TextView productNameText;
  private TextView specText;
  private TextView orderIdText;
  private TextView amountText;
  private TextView createTimeText;
  private TextView numsText;

  private ExpressQueryData expressData;
  private MsgBody msgBody;
  /**
   * Read from the intent; it picks the detail endpoint and turns off navigation from the order
   * row.
   */
  private boolean isStock;

  /**
   * Holds the parsed detail response; it is null until loadOrderDetail succeeds.
   */
  private OrderDetail orderDetail;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_info);

    setToolbarTitle("订单详情");

    expressLayout = findViewById(R.id.layout_express);
    transportImage = findViewById(R.id.img_transport);
    titleText = findViewById(R.id.tv_title);
    timeText = findViewById(R.id.tv_time);

    orderLayout = findViewById(R.id.layout_order);
    productImage = findViewById(R.id.image_view);
    productNameText = findViewById(R.id.tv_product_name);
    specText = findViewById(R.id.tv_spec);
    orderIdText = findViewById(R.id.tv_order_id);
    amountText = findViewById(R.id.tv_amount);
    createTimeText = findViewById(R.id.tv_create_time);
    numsText = findViewById(R.id.tv_nums);

    // The "orderData" extra must be a MsgBody, because every field below is read from it without a
    // check.
    msgBody = (MsgBody) getIntent().getSerializableExtra("orderData");
    isStock = getIntent().getBooleanExtra("isStock", false);

    ImageLoader2.loadImageDefault(this, msgBody.getImage(), productImage);
    productNameText.setText(msgBody.getProductName());
    specText.setText(msgBody.getSpec());
    orderIdText.setText(msgBody.getOrderNo());
    // An empty amount is written back into msgBody as "0", so the label shows "¥0" rather than a
    // bare "¥".
    if (TextUtils.isEmpty(msgBody.getAmount())) {
      msgBody.setAmount("0");
    }
    amountText.setText("¥" + msgBody.getAmount());
    createTimeText.setText(TimeUtils.formatDate(msgBody.getCreateTime()));
    // Concatenating with an empty string hands setText text rather than a number.
    numsText.setText(msgBody.getNum() + "");

    expressLayout.setOnClickListener(this);
    // setOnClickListener makes a view clickable, so this must come after it. The row stays inert
    // until tracking arrives with at least one message.
    expressLayout.setClickable(false);
    orderLayout.setOnClickListener(this);

    loadExpress();

    // Fetches the full detail; orderDetail stays null until it succeeds, so an early tap on the
    // order row passes null onward with the order id, by which OrderDetailActivity fetches it.
    loadOrderDetail();
  }

  private void loadOrderDetail() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("orderId", msgBody.getOrderId());
    String url;
    // stock orders are served by a separate endpoint
    if (isStock) {
      url = GetRequest.buildUrl("https://api.shop.example/api/v1/stock/orderInfo", params);
    } else {
      url = GetRequest.buildUrl("https://api.shop.example/api/v1/order/detail", params);
    }

    GetRequest getRequest = new GetRequest(this, url, new ApiCallback<String>(this) {
      @Override public void onFinish() {
        super.onFinish();
      }

      @Override protected void onSuccess(String status, String response) {
        super.onSuccess(status, response);
        JsonParser parser = new JsonParser(OrderDetail.class);
        // The detail is read from the "data" key by name; the express response's one-argument
        // parse finds its "data" object too.
        orderDetail = (OrderDetail) parser.parse(response, "data");
      }
    });

    addRequest(getRequest);
  }

  private void loadExpress() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("orderId", msgBody.getOrderId());

    String url = GetRequest.buildUrl("https://api.shop.example/api/v1/order/expressQuery", params);
    GetRequest getRequest = new GetRequest(this, url, new ApiCallback<String>(this) {
      @Override public void onFinish() {
        super.onFinish();
      }

      @Override protected void onSuccess(String status, String response) {
        super.onSuccess(status, response);

        JsonParser parser = new JsonParser(ExpressQueryData.class);
        // This response is parsed with the one-argument form, unlike the detail and list
        // responses, which name their "data" key.
        expressData = (ExpressQueryData) parser.parse(response);

        if (expressData != null) {
          ImageLoader2.loadImage(OrderInfoActivity.this, expressData.getIcon(),
              R.mipmap.ic_order_transport, transportImage);
          // Only the first message in the list is shown. A non-null, non-empty list is the one
          // case that enables the row.
          if (expressData.getMessages() != null && expressData.getMessages().size() > 0) {
            titleText.setText(expressData.getMessages().get(0).getText());
            timeText.setText(expressData.getMessages().get(0).getTime());
            expressLayout.setClickable(true);
          } else {
            titleText.setText("暂无物流信息");
            timeText.setText("");
            expressLayout.setClickable(false);
          }
        } else {
          // A response that parses to null is handled the same way as one with no messages.
          titleText.setText("暂无物流信息");
          timeText.setText("");
          expressLayout.setClickable(false);
        }
      }
    });
    addRequest(getRequest);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_express:
        Intent intent = new Intent(this, ExpressQueryActivity.class);
        // This is reachable only after expressData was parsed with messages, because the row is
        // clickable only then.
        intent.putExtra("expressQueryData", expressData);
        startActivity(intent);
        break;
      case R.id.layout_order:
        // Taps on the order row of a stock order do nothing.
        if (!isStock) {
          Intent detailIntent = new Intent(this, OrderDetailActivity.class);
          detailIntent.putExtra("orderDetail", orderDetail);
          detailIntent.putExtra("orderId", msgBody.getOrderId());
          startActivity(detailIntent);
        }
        break;
    }
  }
}

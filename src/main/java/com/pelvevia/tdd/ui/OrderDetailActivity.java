/*
 * Shows one order's recipient, product, status, timestamps and amounts. onCreate binds the views,
 * then uses an OrderDetail passed as the serializable "orderDetail" extra if there is one.
 * Otherwise it fetches the order by the "orderId" extra with a GET request and parses the
 * response's "data" member into OrderDetail. Both paths end in showDetail, which writes every
 * shown value from the orderDetail field, so it must run after the views are bound and the field
 * is set.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.OrderDetail;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.StatusLabels;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Read from the "orderId" extra; it is used only when no OrderDetail was passed in.
     */
    private String orderId;
    private TextView contactText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView productImage;
    private TextView productNameText;
    private TextView specText;
    private TextView priceText;
    private TextView statusText;
    private TextView orderIdText;
    private TextView createTimeText;
    private TextView payTimeText;
    private TextView sendTimeText;
    private TextView doneTimeText;
    private TextView expressText;
    private TextView amountText;
    private TextView fullCutText;
    private TextView discountText;
    private TextView expressFeeText;
    private TextView deductionText;
    private TextView actualPaymentText;

    /**
     * Set either from the intent extra or from the parsed response, and read by showDetail.
     */
    private OrderDetail orderDetail;

    private void loadOrderDetail(){
        showProgressDialog("加载中...");
        Map params = new HashMap<>();
        params.put("orderId", orderId);
        // GetRequest.buildUrl combines the endpoint with the orderId parameter.
        String url = GetRequest.buildUrl("https://api.shop-app.example/api/v1/order/detail", params);
        GetRequest request = new GetRequest(this, url, new ApiCallback<String>(this){
            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the dialog shown at the start of loadOrderDetail.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String type, String response) {
                super.onSuccess(type, response);

                JsonParser jsonParser = new JsonParser<>(OrderDetail.class);
                // The parser reads the response's "data" member. A null result skips showDetail
                // and leaves the views as the layout defines them.
                orderDetail = (OrderDetail) jsonParser.parse(response, "data");
                if (orderDetail != null) {
                    showDetail();
                }
            }
        });
        addRequest(request);
    }

    private void showDetail(){
        contactText.setText("收件人：" + orderDetail.getRecvInfo().getContact());
        phoneText.setText(orderDetail.getRecvInfo().getPhone());
        addressText.setText("收货地址：" + orderDetail.getRecvInfo().getAddress());
        ImageLoader2.loadImageDefault(this, orderDetail.getProductInfo().getImages(), productImage);
        productNameText.setText(orderDetail.getProductInfo().getName());
        specText.setText(orderDetail.getProductInfo().getSpec());
        // Amounts are shown exactly as received with a "¥" prefix, so a price of "12.5" appears as
        // "¥12.5".
        priceText.setText("¥" + orderDetail.getPrice());
        // StatusLabels turns the order status into the label text.
        statusText.setText(StatusLabels.getLabel(orderDetail.getStatus()));
        orderIdText.setText(orderDetail.getOrderId());
        createTimeText.setText(orderDetail.getCreateTime());
        sendTimeText.setText(orderDetail.getCreateTime());
        doneTimeText.setText(orderDetail.getCreateTime());
        expressText.setText(orderDetail.getExpress());
        amountText.setText("¥" + orderDetail.getAmount());
        // Optional amounts fall back to "0", because TextUtils.isEmpty is true for null and "".
        // For example an empty fullCut shows "¥0" and "10" shows "¥10".
        fullCutText.setText("¥" + (TextUtils.isEmpty(orderDetail.getFullCut()) ? "0" : orderDetail.getFullCut()));
        discountText.setText("¥" + (TextUtils.isEmpty(orderDetail.getDiscount()) ? "0" : orderDetail.getDiscount()));
        expressFeeText.setText("¥" + (TextUtils.isEmpty(orderDetail.getExpressFee()) ? "0" : orderDetail.getExpressFee()));
        deductionText.setText("¥" + (TextUtils.isEmpty(orderDetail.getDeduction()) ? "0" : orderDetail.getDeduction()));
        actualPaymentText.setText("¥" + orderDetail.getActualAmount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setToolbarTitle("订单详情");

        contactText = findViewById(R.id.tv_contact);
        phoneText = findViewById(R.id.tv_phone);
        addressText = findViewById(R.id.tv_address);
        productImage = findViewById(R.id.image_view);
        productNameText = findViewById(R.id.tv_product_name);
        specText = findViewById(R.id.tv_spec);
        priceText = findViewById(R.id.tv_price);
        statusText = findViewById(R.id.tv_order_status);
        orderIdText = findViewById(R.id.tv_order_id);
        createTimeText = findViewById(R.id.tv_create_time);
        payTimeText = findViewById(R.id.tv_pay_time);
        sendTimeText = findViewById(R.id.tv_send_time);
        doneTimeText = findViewById(R.id.tv_done_time);
        expressText = findViewById(R.id.tv_express);
        amountText = findViewById(R.id.tv_amount);
        fullCutText = findViewById(R.id.tv_full_cut);
        discountText = findViewById(R.id.tv_discount);
        expressFeeText = findViewById(R.id.tv_express_fee);
        deductionText = findViewById(R.id.tv_deduction);
        actualPaymentText = findViewById(R.id.tv_actual_payment);

        // Both extras are read after the views are bound, because showDetail may run right away.
        orderId = getIntent().getStringExtra("orderId");
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");


        // A passed-in detail is shown without any network request or progress dialog.
        if(orderDetail != null){
            showDetail();
        }else {
            loadOrderDetail();
        }

    }
}

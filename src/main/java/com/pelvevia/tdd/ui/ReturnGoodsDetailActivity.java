/*
 * Shows one return or exchange application and lets the user approve or reject it. onCreate reads
 * the order id and toolbar title from the intent, binds the views, and immediately loads the order
 * detail with a GET request. bindOrderDetail then fills the screen from the parsed OrderDetail and
 * its custom-service record. The agree and refuse buttons post the decision, with an optional
 * remark, to the deal endpoint, and the activity closes on success.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CustomServiceInfo;
import com.pelvevia.tdd.data.OrderDetail;
import com.pelvevia.tdd.data.ProductInfo;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.StatusLabels;
import com.pelvevia.tdd.util.TimeUtils;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class ReturnGoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplied by the caller as the "orderId" extra and sent with both the detail request and the
     * decision.
     */
    private String orderId;
    /**
     * Null until the detail request succeeds; bindOrderDetail reads all of its data from this
     * field.
     */
    private OrderDetail orderDetail;

    private ImageView avatarView;
    private TextView titleView;
    private TextView statusView;
    private TextView infoView;
    private ImageView productImageView;
    private TextView productNameView;
    private TextView specView;
    private LinearLayout reasonLayout;
    private TextView returnReasonView;
    private LinearLayout returnAmountLayout;
    private TextView returnAmountView;
    private TextView returnCountView;
    private TextView applyTimeView;
    private TextView returnIdView;
    private LinearLayout remarkLayout;
    private TextView remarkView;
    private LinearLayout approvalLayout;
    private TextView approvalView;
    private LinearLayout dealLayout;
    private EditText remarkInput;
    private TextView agreeButton;
    private TextView refuseButton;

    //加载订单详情
    private void loadOrderDetail() {
        showProgressDialog("加载中...");

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // GetRequest.buildUrl appends the order id to the URL as a query parameter for the GET
        // request.
        String url = GetRequest.buildUrl("https://api.app.example/api/v1/order/detail", params);

        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String message, String json) {
                super.onSuccess(message, json);
                JsonParser<OrderDetail> orderDetailJsonParser = new JsonParser<>(OrderDetail.class);
                // The "data" object of the response becomes orderDetail, and the views are filled
                // right away inside the callback.
                orderDetail = orderDetailJsonParser.parse(json, "data");
                bindOrderDetail();
            }
        };
        GetRequest apiRequest = new GetRequest(this, url, callback);
        addRequest(apiRequest);
    }

    /**
     * option is "agree" or "reject", as chosen in onClick. The remark is sent only when the field
     * is non-empty; it is not trimmed, so a remark made only of spaces is still sent.
     */
    private void submitDeal(String option) {
        showProgressDialog("提交中...");

        Map<String, Object> params = new HashMap<>();
        String remark = remarkInput.getText().toString();
        params.put("orderId", orderId);
        params.put("option", option);
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        String bodyParams = ApiRequest.buildParams(params,this);

        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String message, String json) {
                super.onSuccess(message, json);
                showToast("提交成功");
                // The screen closes only on success; on failure it stays open for another attempt,
                // and onFinish still dismisses the dialog.
                finish();
            }
        };
        ApiRequest apiRequest = new ApiRequest("https://api.app.example/api/v1/order/deal", bodyParams, callback);
        addRequest(apiRequest);
    }

    private void bindOrderDetail() {
        ImageLoader2.loadCircleImage(this, orderDetail.getAvatar(), R.mipmap.ic_avatar_default, avatarView);
        titleView.setText(orderDetail.getTitle());

        // The product image, name and spec are filled only when productInfo is present; otherwise
        // those views keep their layout defaults.
        ProductInfo productInfo = orderDetail.getProductInfo();
        if (productInfo != null) {
            ImageLoader2.loadImageDefault(this, productInfo.getImages(), productImageView);
            productNameView.setText(productInfo.getName());
            specView.setText(productInfo.getSpec());
        }

        CustomServiceInfo customServiceInfo = orderDetail.getCustomService();

        // An order status of "refund" marks a return, and the reason, amount and remark rows are
        // shown. Any other status is treated as an exchange and those rows are hidden, though
        // their text views are still filled below.
        if (TextUtils.equals(orderDetail.getStatus(), "refund")) {
            infoView.setText("退货信息");
            reasonLayout.setVisibility(View.VISIBLE);
            returnAmountLayout.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
        } else {
            infoView.setText("换货信息");

            reasonLayout.setVisibility(View.GONE);
            returnAmountLayout.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        }

        returnReasonView.setText(customServiceInfo.getReason());
        returnAmountView.setText(customServiceInfo.getAmount());
        returnCountView.setText(customServiceInfo.getNum());
        applyTimeView.setText(TimeUtils.formatDate(customServiceInfo.getApplyTime()));
        returnIdView.setText(customServiceInfo.getNo());
        remarkView.setText(customServiceInfo.getRemark());
        // StatusLabels maps the custom-service status code to its display label.
        statusView.setText(StatusLabels.getLabel(customServiceInfo.getStatus()));

        // Only an application still in "verifying" shows the remark input and decision buttons.
        // Once it has been decided, the buttons are hidden and the feedback row appears only if
        // the server returned feedback text.
        if (TextUtils.equals(customServiceInfo.getStatus(), "verifying")) {
            dealLayout.setVisibility(View.VISIBLE);
            approvalLayout.setVisibility(View.GONE);
        } else {
            dealLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(customServiceInfo.getFeedback())) {
                approvalLayout.setVisibility(View.GONE);
            } else {
                approvalLayout.setVisibility(View.VISIBLE);
                approvalView.setText(customServiceInfo.getFeedback());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two buttons differ only in the option string passed to submitDeal.
        switch (v.getId()) {
            case R.id.tv_agree:
                submitDeal("agree");
                break;
            case R.id.tv_refuse:
                submitDeal("reject");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_goods_detail);
        // Both extras are set by ReturnsGoodsListActivity's onItemClick, which picks the title
        // from the order status.
        orderId = getIntent().getStringExtra("orderId");
        String title = getIntent().getStringExtra("title");
        setToolbarTitle(title);
        avatarView = findViewById(R.id.img_avatar);
        titleView = findViewById(R.id.tv_title);
        statusView = findViewById(R.id.tv_status);
        infoView = findViewById(R.id.tv_info);
        productImageView = findViewById(R.id.image_view);
        productNameView = findViewById(R.id.tv_product_name);
        specView = findViewById(R.id.tv_spec);
        reasonLayout = findViewById(R.id.layout_reason);
        returnReasonView = findViewById(R.id.tv_return_reason);
        returnAmountLayout = findViewById(R.id.layout_return_amount);
        returnAmountView = findViewById(R.id.tv_return_amount);
        returnCountView = findViewById(R.id.tv_return_count);
        applyTimeView = findViewById(R.id.tv_apply_time);
        returnIdView = findViewById(R.id.tv_return_id);
        remarkLayout = findViewById(R.id.layout_return_remark);
        remarkView = findViewById(R.id.tv_return_remark);
        approvalLayout = findViewById(R.id.layout_approval);
        approvalView = findViewById(R.id.tv_approval);
        dealLayout = findViewById(R.id.layout_deal);
        remarkInput = findViewById(R.id.et_remark);
        agreeButton = findViewById(R.id.tv_agree);
        refuseButton = findViewById(R.id.tv_refuse);

        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

        // Loading starts only after every view is bound, because bindOrderDetail writes into them.
        loadOrderDetail();
    }
}

/*
 * Shows one promoter's profile and statistics, identified by the "TYPE_SHOPPER_ID" extra, and
 * opens detail screens for that promoter. onCreate reads the id, binds the views and listeners,
 * then requests the summary with a GET. The success callback fills the text fields and keeps the
 * parsed result in summary. onClick mostly forwards promoterId to another screen, posts an urge
 * request, or opens a call dialog that needs summary to have loaded. promoterId is the state
 * shared by every request and by most of the intents.
 */
package com.pelvevia.tdd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.Summary;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SecondaryPersonalDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when the intent has no extras, and is then passed on to requests and intents
     * unchecked.
     */
    private String promoterId;
    private ImageView avatarView;
    private TextView nameView;
    private TextView levelView;
    private ImageView levelIcon;
    private TextView incomeView;
    private TextView clientsView;
    private TextView ordersView;
    private TextView phoneView;
    private TextView distributionView;
    private TextView notifyView;
    private TextView callView;
    private TextView peopleCountView, salesView, ordersCountView, rateView;
    private RelativeLayout layoutIncomeDetails, layoutClientDetails, layoutOrderDetails, layoutCall, layoutBringIncome;
    private LinearLayout layoutReturnRate, layoutAmount, layoutOrder;

    //带来收益
    private TextView bringIncomeText;
    /**
     * Null until loadSummary succeeds with a body that parses; showCallDialog checks this before
     * reading the phone number.
     */
    private Summary summary;
    private boolean canUrge;
    /**
     * The activity itself, kept so that anonymous callbacks and dialog listeners can use it as a
     * Context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_secondary_personal_details);
        setToolbarTitle("个人详情");
        Intent intent = getIntent();
        // Both checks are needed because getExtras() returns null for an intent started without
        // extras, and getString would then fail.
        if (intent != null && intent.getExtras() != null) {
            promoterId = intent.getExtras().getString("TYPE_SHOPPER_ID");
        }
        // initView must run before bindClickListeners, which uses the fields it fills. loadSummary
        // comes last so its callback finds every view in place.
        initView();
        bindClickListeners();
        loadSummary();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * After looking up the views, it shows the distribution entry only when the stored user value
     * "status" equals "district". Any other or missing status hides it, and a hidden view gets no
     * taps, so its onClick case is not reached.
     */
    private void initView() {
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tvName);
        levelView = findViewById(R.id.tvLevel);
        levelIcon = findViewById(R.id.ivLevelIcon);
        incomeView = findViewById(R.id.tvInCome);
        clientsView = findViewById(R.id.tvClientDetails);
        ordersView = findViewById(R.id.tvDetailsOrder);
        phoneView = findViewById(R.id.tvDetailsCall);
        distributionView = findViewById(R.id.tv_distribution);
        notifyView = findViewById(R.id.tvNotifyOrder);
        callView = findViewById(R.id.tvCall);
        peopleCountView = findViewById(R.id.tvSecondaryPeopleCount);
        layoutAmount = findViewById(R.id.layout_amount);
        salesView = findViewById(R.id.tvSecondarySales);
        layoutOrder = findViewById(R.id.layout_order);
        ordersCountView = findViewById(R.id.tvSecondaryOrders);
        rateView = findViewById(R.id.tvSecondaryRate);
        layoutIncomeDetails = findViewById(R.id.rlIncomeDetails);
        layoutClientDetails = findViewById(R.id.rlClientDetails);
        layoutOrderDetails = findViewById(R.id.rlOrderDetails);
        layoutCall = findViewById(R.id.rlCall);
        layoutReturnRate = findViewById(R.id.llSecondaryReturnRate);
        bringIncomeText = findViewById(R.id.tvBringIncomeDetail);
        layoutBringIncome = findViewById(R.id.rlBringIncomeDetails);
        String shopperType = (String) Prefs.getUserValue("status", "");
        if (TextUtils.equals(shopperType, "district")) {
            distributionView.setVisibility(View.VISIBLE);
        } else {
            distributionView.setVisibility(View.GONE);
        }
    }

    /**
     * Every view registered here shares onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        layoutAmount.setOnClickListener(this);
        layoutOrder.setOnClickListener(this);
        layoutIncomeDetails.setOnClickListener(this);
        layoutClientDetails.setOnClickListener(this);
        layoutOrderDetails.setOnClickListener(this);
        layoutCall.setOnClickListener(this);
        layoutReturnRate.setOnClickListener(this);
        layoutBringIncome.setOnClickListener(this);
        distributionView.setOnClickListener(this);
        notifyView.setOnClickListener(this);
        callView.setOnClickListener(this);
    }

    /**
     * Puts promoterId into the URL of a GET through GetRequest.buildUrl, whereas urgeOrder posts
     * it in a body built by ApiRequest.buildParams.
     */
    private void loadSummary() {
        Map params = new HashMap<>();
        params.put("promoterId", promoterId);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/account/summary", params);
        addRequest(new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            protected void onSuccess(String state, String message) {
                super.onSuccess(state, message);
                JsonParser<Summary> parser = new JsonParser<>(Summary.class);
                summary = parser.parse(message);
                // If parsing gives null, every view keeps its layout default and summary stays
                // null, so the call dialog does nothing.
                if (summary != null) {
                    ImageLoader2.loadImage(context, summary.getSummary().getAvatar(), R.mipmap.ic_avatar_default, avatarView);
                    nameView.setText(summary.getSummary().getName());
                    // Levels 1 to 4 each set a label and a badge; any other level leaves both as
                    // the layout had them.
                    switch (summary.getSummary().getLevel()) {
                        case 1:
                            levelView.setText("等级：铜牌");
                            levelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.kiskis_user_icon_description_copper_big));
                            break;
                        case 2:
                            levelView.setText("等级：银牌");
                            levelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.kiskis_user_icon_description_platinum_big));
                            break;
                        case 3:
                            levelView.setText("等级：金牌");
                            levelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.kiskis_user_icon_description_gold_big));
                            break;
                        case 4:
                            levelView.setText("等级：钻石");
                            levelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.kiskis_user_icon_description_diamond_big));
                            break;
                    }
                    peopleCountView.setText(summary.getSummary().getJuniors());
                    salesView.setText(summary.getSummary().getTotalAmount());
                    ordersCountView.setText(summary.getSummary().getOrderNums());
                    // The percent sign and the currency signs are added here in the client, around
                    // whatever values the summary holds.
                    rateView.setText(summary.getSummary().getRepeatOrderPercent() + "%");
                    bringIncomeText.setText("￥" + summary.getSummary().getBringsAmount());

                    incomeView.setText("￥" + summary.getSummary().getBouns());
                    clientsView.setText(summary.getSummary().getClients());
                    ordersView.setText(summary.getSummary().getOrderNums());
                    phoneView.setText(summary.getSummary().getPhone());
                    canUrge = summary.getSummary().isCanUrge();
                }
            }
        }));
    }


    /**
     * The sales and order rows open the same list screen and differ only in the "type" extra, 0 or
     * 1. Most branches pass promoterId under the key "promoterId".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_amount://销售额

                Intent amountIntent = new Intent(context, OrderListActivity.class);
                amountIntent.putExtra("type", 0);
                amountIntent.putExtra("promoterId", promoterId);
                startActivity(amountIntent);
                break;
            case R.id.layout_order://订单数

                Intent orderIntent = new Intent(context, OrderListActivity.class);
                orderIntent.putExtra("type", 1);
                orderIntent.putExtra("promoterId", promoterId);
                startActivity(orderIntent);
                break;
            case R.id.rlIncomeDetails://收益详情

                Intent incomeDetailsIntent = new Intent(this, MyIncomeActivity.class);
                incomeDetailsIntent.putExtra("type", 2);
                incomeDetailsIntent.putExtra("promoterId", promoterId);
                startActivity(incomeDetailsIntent);
                break;
            case R.id.rlClientDetails://客流详情

                Intent clientsIntent = new Intent(context, SecondaryClientsDetailsActivity.class);
                clientsIntent.putExtra("promoterId", promoterId);
                startActivity(clientsIntent);
                break;
            case R.id.rlOrderDetails://订单列表

                Intent orderListIntent = new Intent(this, PromoterOrderListActivity.class);
                orderListIntent.putExtra("promoterId", promoterId);
                startActivity(orderListIntent);
                break;
            case R.id.llSecondaryReturnRate://复购率

                // This screen receives the id under "TAG_PROMOTER_ID" inside a Bundle, not under
                // the "promoterId" extra used by the other branches.
                Intent returnRateIntent = new Intent(context, ReturnRateActivity.class);
                Bundle returnRateBundle = new Bundle();
                returnRateBundle.putString("TAG_PROMOTER_ID", promoterId);
                returnRateIntent.putExtras(returnRateBundle);
                startActivity(returnRateIntent);
                break;
            case R.id.rlBringIncomeDetails://带来收益详情
                Intent bringsAmountDetailsIntent = new Intent(this, TABringIncomeActivity.class);
                bringsAmountDetailsIntent.putExtra("promoterId", promoterId);
                startActivity(bringsAmountDetailsIntent);
                break;
            case R.id.tv_deduction:
                // Opens the distribution screen without a promoterId, unlike the tv_distribution
                // case below.
                Intent deductionIntent = new Intent(this, DistributionActivity.class);

                startActivity(deductionIntent);
                break;
            case R.id.tv_distribution://个人配货

                Intent distributionIntent = new Intent(this, DistributionActivity.class);
                distributionIntent.putExtra("promoterId", promoterId);
                startActivity(distributionIntent);
                break;
            case R.id.tvNotifyOrder://提醒下单

                urgeOrder();
                break;
            case R.id.tvCall://拨打电话

                showCallDialog();
                break;

        }
    }

    /**
     * Shows a progress dialog, then posts promoterId. The dialog is dismissed in onFinish rather
     * than onSuccess, and onSuccess adds nothing beyond the base ApiCallback handling.
     */
    private void urgeOrder() {
        showProgressDialog("提交中...");
        Map<String, Object> params = new HashMap<>();
        params.put("promoterId", promoterId);
        String body = ApiRequest.buildParams(params, this);
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String state, String message) {
                super.onSuccess(state, message);
            }
        };
        ApiRequest urgeRequest = new ApiRequest("https://api.shop.example/api/v1/manage/urge", body, apiCallback);
        addRequest(urgeRequest);
    }

    /**
     * Does nothing until loadSummary has a summary: a tap on the call row before it succeeds, or
     * after it parsed to null, has no number to call.
     */
    private void showCallDialog() {
        if (summary == null) {
            return;
        }
        // The title shows the phone number and the message shows the name. On confirm, the number
        // is read from summary again and passed to ACTION_DIAL, which opens the dialer with the
        // number filled in but does not place the call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(summary.getSummary().getPhone());
        builder.setMessage("确认要呼叫" + summary.getSummary().getName() + "吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                String phoneNumber = summary.getSummary().getPhone();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

}

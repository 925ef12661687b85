/*
 * Shows the signed-in user's profile page: name, level, introducer, avatar, order figures taken
 * from MainActivity.summary, and a grid of message entries with unread markers. Views are looked
 * up and wired once in onCreateView, and every onResume refreshes them from Prefs and requests a
 * message summary whose result replaces the grid's unread flags. A single onClick switch routes
 * taps either to other screens or to in-page flows: WeChat bind and unbind, dialing customer
 * service, and binding an introducer by scanning a code. The scan flow runs as a chain: camera
 * permission, scan, promoter lookup, confirmation dialog, bind request. EventBus handlers on the
 * main thread set unread flags and feed the WeChat authorization code into the bind request, and
 * each request callback except the summary load dismisses the progress dialog in onFinish.
 */
package com.pelvevia.tdd.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.FunctionBean;
import com.pelvevia.tdd.data.MessageSummaryData;
import com.pelvevia.tdd.data.MyQrCode;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.data.SummaryData;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.eventBus.BindWechatEvent;
import com.pelvevia.tdd.ui.ClientActivity;
import com.pelvevia.tdd.ui.IntroducerActivity;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.MyMessageActivity;
import com.pelvevia.tdd.ui.OrderListActivity;
import com.pelvevia.tdd.ui.PromotionsMsgActivity;
import com.pelvevia.tdd.ui.ReceivingAddressActivity;
import com.pelvevia.tdd.ui.ReturnRateActivity;
import com.pelvevia.tdd.ui.ScoreSystemActivity;
import com.pelvevia.tdd.ui.SettingActivity;
import com.pelvevia.tdd.ui.SystemNewsActivity;
import com.pelvevia.tdd.ui.UserInfoActivity;
import com.pelvevia.tdd.ui.adapter.FunctionAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.RsaEncryptor;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.GuideDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserFragment extends BaseFragment implements View.OnClickListener {

    private ImageView avatarView;

    private TextView usernameView;
    private LinearLayout degreeLayout;
    private TextView degreeText;
    private ImageView degreeIcon;
    private TextView amountText;
    private TextView orderText;
    private TextView clientText;
    private TextView orderBackText;

    private RecyclerView recyclerView;
    private RecyclerView stockRecyclerView;

    private LinearLayout bindWechatLayout;
    private TextView bindWechatText;

    private LinearLayout customerServiceLayout;
    private LinearLayout introducerLayout;
    private ImageView scanIcon;
    private TextView introducerText;
    private TextView addressText;
    private TextView settingText;

    /**
     * Grid entries in display order; the adapter is filled from this list in the same order, so a
     * grid position is used directly as an index here, and unread flags are changed on these
     * objects before notifyDataSetChanged redraws.
     */
    private List<FunctionBean> functionList;

    private FunctionAdapter functionAdapter;

    /**
     * Bound state as last read from Prefs in onResume or set by a bind or unbind success handler;
     * it decides whether tapping the bind row asks to unbind or starts a login request.
     */
    private boolean wechatBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the container attaches
        // it itself.
        View view = inflater.inflate(R.layout.fragment_main_user, container, false);

        avatarView = view.findViewById(R.id.iv_avatar);

        usernameView = view.findViewById(R.id.tv_username);
        degreeLayout = view.findViewById(R.id.layout_degree);
        degreeText = view.findViewById(R.id.tv_degree);
        degreeIcon = view.findViewById(R.id.iv_degree);
        amountText = view.findViewById(R.id.tv_amount);
        orderText = view.findViewById(R.id.tv_order);
        clientText = view.findViewById(R.id.tv_client);
        orderBackText = view.findViewById(R.id.tv_order_back);

        recyclerView = view.findViewById(R.id.recycler_view);
        stockRecyclerView = view.findViewById(R.id.stock_recycler_view);

        bindWechatLayout = view.findViewById(R.id.bind_wechat);
        bindWechatText = view.findViewById(R.id.tv_bind_wechat);

        customerServiceLayout = view.findViewById(R.id.customer_service);
        introducerLayout = view.findViewById(R.id.layout_introducer);
        scanIcon = view.findViewById(R.id.iv_scan);
        introducerText = view.findViewById(R.id.tv_introducer);
        addressText = view.findViewById(R.id.tv_address);
        settingText = view.findViewById(R.id.setting);

        // All clickable views share this fragment as their listener, and onClick tells them apart
        // by view id.
        avatarView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        degreeLayout.setOnClickListener(this);
        amountText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        clientText.setOnClickListener(this);
        orderBackText.setOnClickListener(this);

        bindWechatLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        introducerLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
        settingText.setOnClickListener(this);

        // Must run after the lookups above, since it sets the layout manager and adapter on
        // recyclerView.
        initFunctionGrid();

        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_username:
                // 个人信息
                intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_degree:
                // 分数构成
                intent = new Intent(getActivity(), ScoreSystemActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_amount:
                // 总订单金额
                intent = new Intent(getActivity(), OrderListActivity.class);
                // Both the amount and the order-count figures open OrderListActivity and differ
                // only in this extra: 0 from the amount text, 1 from the order count.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_order:
                // 总订单数
                intent = new Intent(getActivity(), OrderListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_client:
                // 客户
                intent = new Intent(getActivity(), ClientActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_order_back:
                // 返单率
                intent = new Intent(getActivity(), ReturnRateActivity.class);
                startActivity(intent);
                break;

            case R.id.bind_wechat:
                // 绑定微信
                if (wechatBound) {
                    confirmUnbindWechat();
                } else {
                    ImageSaveHelper.getInstance(getActivity()).sendLoginRequest();
                }

                break;

            case R.id.customer_service:
                // 客服电话
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog cannot be cancelled, so the user must pick a button; the negative
                // button has no listener and only closes the dialog, while the positive one opens
                // the dialer with a tel: URI. ACTION_DIAL fills in the number without placing the
                // call.
                builder.setMessage("确定拨打客服电话：13000000000吗？")
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "13000000000"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null);
                builder.setCancelable(false);
                builder.create().show();
                break;
            case R.id.layout_introducer:
                // 绑定推广员
                if (scanIcon.getVisibility() == View.VISIBLE) {
                    requestCameraPermission(getActivity());
                } else {
                    intent = new Intent(getActivity(), IntroducerActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_address:
                // 收货地址
                intent = new Intent(getActivity(), ReceivingAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initFunctionGrid() {
        if (functionList == null) {
            // Created only when null; the entries are then appended to whatever the list already
            // holds.
            functionList = new ArrayList<>();
        }
        // The last argument is the action key. updateUnreadStatus compares it with
        // MessageSummaryData.getType(), and onNotifyEvent compares it with NotifyData.getAction().
        // The first five entries open the same activity and are told apart only by the position
        // extra.
        functionList.add(new FunctionBean(R.mipmap.ic_onroad, "货物在途", MyMessageActivity.class, "onRoad"));
        functionList.add(new FunctionBean(R.mipmap.ic_user_receiving, "物流信息", MyMessageActivity.class, "receive"));
        functionList.add(new FunctionBean(R.mipmap.ic_user_reminders, "催单提醒", MyMessageActivity.class, "urge"));
        functionList.add(new FunctionBean(R.mipmap.ic_stock, "库存提醒", MyMessageActivity.class, "stock"));
        functionList.add(new FunctionBean(R.mipmap.ic_user_difficult, "退/换货", MyMessageActivity.class, "refundChange"));
        functionList.add(new FunctionBean(R.mipmap.ic_user_news, "促销消息", PromotionsMsgActivity.class, "promotion"));
        functionList.add(new FunctionBean(R.mipmap.ic_system_news, "系统消息", SystemNewsActivity.class, "am"));

        // Four columns, so the seven entries lay out as one row of four and one row of three.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        functionAdapter = new FunctionAdapter(getActivity());
        functionAdapter.addAll(functionList);
        functionAdapter.setOnItemClickListener(new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The "position" extra is the grid index; for example, tapping the stock entry
                // sends 3 to MyMessageActivity, and the five entries that share that activity send
                // 0 through 4.
                FunctionBean item = functionList.get(position);
                Intent intent = new Intent(getActivity(), item.getActivityClass());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(functionAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read fresh on every resume, so values changed while another screen was on top show up
        // when the user returns.
        UserData userData = Prefs.loadUserData();
        usernameView.setText(userData.getName());
        introducerText.setText(userData.getIntroducer());
        // A null or empty introducerId shows the scan icon, which makes the next tap on the
        // introducer row start scanning rather than open IntroducerActivity.
        if (!TextUtils.isEmpty(userData.getIntroducerId())) {
            scanIcon.setVisibility(View.GONE);
        } else {
            scanIcon.setVisibility(View.VISIBLE);
        }
        // Levels outside 1 to 4 leave the label and icon as they were.
        updateLevel(userData.getLevel());

        ImageLoader2.loadCircleImage(getActivity(), userData.getAvatar(), R.mipmap.ic_avatar_default, avatarView);

        // MainActivity.summary is a static field shared with the activity; while it or its summary
        // is null, the four figures keep their previous text. For example, totalAmount 1200 and
        // repeatOrderPercent 35 give "¥1200" and "35%" above their captions.
        if (MainActivity.summary != null) {
            SummaryData summaryData = MainActivity.summary.getSummary();
            if (summaryData != null) {
                amountText.setText("¥" + summaryData.getTotalAmount() + "\n总订单金额");
                orderText.setText(summaryData.getOrderNums() + "\n总订单数");
                clientText.setText(summaryData.getClients() + "\n总客户数");
                orderBackText.setText(summaryData.getRepeatOrderPercent() + "%\n返单率");
            }
        }

        // Requested on every resume, so unread markers reflect the server state each time the page
        // returns to the front.
        loadMessageSummary();

        // check wechat bind status
        wechatBound = (Boolean) Prefs.getUserValue("isBindWechat", false);
        if (wechatBound) {
            // Nickname saved by a successful bind and cleared to an empty string by a successful
            // unbind.
            String nickname = (String) Prefs.getUserValue("wechatNickname", "");
            bindWechatText.setText("已绑定微信：" + nickname);
        } else {
            bindWechatText.setText("去绑定");
        }
    }

    private void loadMessageSummary() {
        // The summary endpoint takes no query parameters, so an empty map is passed to buildUrl.
        Map<String, Object> params = new HashMap<>();
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/message/summary", params);
        addRequest(new GetRequest(getActivity(), url, new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String error) {
                super.onError(error);
            }

            @Override
            protected void onSuccess(String url, String response) {
                super.onSuccess(url, response);
                JsonParser<MessageSummaryData> parser = new JsonParser<>(MessageSummaryData.class);
                // The response's "data" field is parsed as a list of per-type summaries and handed
                // to updateUnreadStatus.
                List<MessageSummaryData> dataList = parser.parseList(response, "data");
                updateUnreadStatus(dataList);
            }
        }));
    }

    /**
     * Every entry is first reset to not-unread, then takes the flag of the first summary whose
     * type equals its action key; entries without a match stay false. For example, summaries for
     * "stock" (unread) and "am" (read) light only the stock entry and clear all others.
     */
    private void updateUnreadStatus(List<MessageSummaryData> dataList) {
        for (int i = 0; i < functionList.size(); i++) {
            FunctionBean functionBean = functionList.get(i);
            functionBean.setHasUnread(false);
            for (int j = 0; j < dataList.size(); j++) {
                MessageSummaryData summary = dataList.get(j);
                if (TextUtils.equals(functionBean.getAction(), summary.getType())) {
                    functionBean.setHasUnread(summary.getHasUnread());
                    break;
                }
            }
        }
        // One redraw after all flags are set, not one per entry.
        functionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here (once: a recreated view comes here again) and unregistered in onDestroy,
        // so notify and bind events also arrive while the fragment is not resumed. Both handlers
        // run on the main thread because they touch views.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Called on each onActivityCreated; the guide appears only while the stored flag is still
        // true.
        showUserGuide();
    }

    private void showUserGuide() {
        // Defaults to true, so the guide shows until the user taps it once. The dialog cannot be
        // cancelled, so back does not close it, and the flag stays true until that tap.
        boolean isUserGuide = (boolean) Prefs.getSettingValue("isUserGuid", true);
        if (isUserGuide) {
            final GuideDialog guideDialog = new GuideDialog(getActivity());
            View view = View.inflate(getActivity(), R.layout.layout_user_guid, null);
            guideDialog.setContentView(view);
            guideDialog.setCancelable(false);
            guideDialog.show();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before dismissing, so the guide is not shown again on later activity
                    // creation.
                    Prefs.saveSettingValue("isUserGuid", false);
                    guideDialog.dismiss();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyData data) {
        // Marks only the first entry whose action matches the event and redraws; an unknown action
        // changes nothing. Flags set here are only cleared by the next updateUnreadStatus run.
        for (int i = 0; i < functionList.size(); i++) {
            FunctionBean functionBean = functionList.get(i);
            if (TextUtils.equals(functionBean.getAction(), data.getAction())) {
                functionBean.setHasUnread(true);
                functionAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindWechatEvent(BindWechatEvent event) {
        // A null event or an empty code is ignored, so no request is sent.
        if (event != null && !TextUtils.isEmpty(event.getCode())) {
            bindWechat(event.getCode());
        }
    }

    private void bindWechat(String code) {
        // The code is wrapped as a JSON object with a single "code" key, encrypted with
        // RsaEncryptor and the public key below, and sent as the "data" parameter. getBytes with
        // no charset uses the platform default, which on Android is UTF-8.
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        String json = new Gson().toJson(map);
        String data = RsaEncryptor.encrypt(json.getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApzQ1uAqCLQ8zgoWveZz/YRsvES2TuFziSkDplmuAqpRK1R8lGRjdG1OkYnlZpKSsWmc9gsFMbJlfPSzK4O3rx0oKzUyW/dABFKL4ARlPo+bbAV4/ljVT3fgcSyl+rNIdXaz779G8HTIUVVgT8Do3PlxjxEwXzExm/zC/N/YfZaaI6BS6qdmJ7DsKYZ2WmuBBSXkSkBGk8E0tE5EObh5JWy2NiLD1wnMJBWYn0HucQoCtqjMQvrIk2vlDU6m1qyppxEk9Ee9lWTcLAmi8JE/k9MPAYRzT7OZKK6ISXTdn714wld0MnPNtGlJm49k98zHymYxSYC+BNfIICTpAVvXflQIDAQAB");

        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        String body = ApiRequest.buildParams(params, getActivity());
        ApiCallback<String> callback = new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String response) {
                super.onSuccess(url, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server returns the nickname in "data"; an empty one is treated as
                    // failure. A missing key or unparseable body throws, and the catch only logs
                    // it, so no toast is shown in that case.
                    String wechatNickname = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(wechatNickname)) {
                        // The field, both Prefs keys and the label are updated together, so the
                        // next tap on the bind row offers to unbind and the next onResume shows
                        // the same state.
                        wechatBound = true;
                        // The bound flag and the nickname are written through two different Prefs
                        // calls. onResume reads both back through Prefs.getUserValue.
                        Prefs.savePreference("user_file", "isBindWechat", true);
                        Prefs.saveUserValue("wechatNickname", wechatNickname);
                        bindWechatText.setText("已绑定微信：" + wechatNickname);
                        showToast("绑定成功");
                    } else {
                        showToast("绑定失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addRequest(new ApiRequest("https://api.shop.example/api/v1/promoter/bindWechat", body, callback));
    }

    private void confirmUnbindWechat() {
        // Only the positive button starts the unbind request; the negative one just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定进行微信解绑操作？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindWechat();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The endpoint takes no parameters, so the body is what buildParams makes of null: {}. The
     * server reports success as data == 1; any other number counts as failure.
     */
    private void unbindWechat() {
        // Shown before the request and dismissed in onFinish.
        showProgressDialog("微信解绑中...");

        String body = ApiRequest.buildParams(null, getActivity());
        ApiCallback<String> callback = new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String response) {
                super.onSuccess(url, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws if "data" is missing or not numeric; the catch logs it and no
                    // toast is shown.
                    int data = jsonObject.getInt("data");
                    if (data == 1) {
                        // Clears the field, the stored flag and the nickname, and resets the
                        // label, so onResume and later taps agree that nothing is bound.
                        wechatBound = false;
                        Prefs.savePreference("user_file", "isBindWechat", false);
                        Prefs.saveUserValue("wechatNickname", "");
                        bindWechatText.setText("去绑定");
                        showToast("解绑成功");
                    } else {
                        showToast("解绑失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addRequest(new ApiRequest("https://api.shop.example/api/v1/promoter/unbindWechat", body, callback));
    }

    /**
     * 绑定推广员扫码
     */
    private void startQrScan() {
        // The builder options configure the scanner screen's look and behaviour; the decoded text
        // arrives in onScanSuccess below.
        QrConfig qrConfig = new QrConfig.Builder()
                .setShowLight(true)// 显示灯光
                .setCornerColor(Color.parseColor("#6392FC"))// 设置扫描框颜色
                .setLineColor(Color.parseColor("#6392FC"))// 设置扫描线颜色
                .setLineSpeed(2000)
                .setDesText("扫描推广员名片，加入TA的团队")
                .setScanType(1)
                .setScanViewType(1)// 扫描框样式
                .setCustombarcodeformat(25)
                .setPlaySound(true)
                .setIsOnlyCenter(true)
                .create();

        QrManager.getInstance()
                .init(qrConfig).startScan(getActivity(), new QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(String result) {
                // Only results starting with "TDD@" go on, and the whole string including the
                // prefix is sent to the server; for example, "TDD@abc" is passed unchanged, and
                // any other text only shows a toast.
                if (result.startsWith("TDD@")) {
                    fetchPromoterInfo(result);
                } else {
                    showToast("请扫描糖多多app有效的二维码");
                }
            }
        });
    }

    private void fetchPromoterInfo(String qrCode) {
        // Shown here and dismissed in this request's onFinish.
        showProgressDialog("正在获取推广员信息...");
        Map<String, Object> params = new HashMap<>();
        params.put("data", qrCode);

        String body = ApiRequest.buildParams(params, getActivity());
        ApiCallback<String> callback = new ApiCallback<String>(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String response) {
                super.onSuccess(url, response);
                JsonParser<MyQrCode> parser = new JsonParser<>(MyQrCode.class);
                final MyQrCode qrCode = parser.parse(response, "data");
                // A null parse result or an empty promoter number shows nothing and ends the flow
                // silently. Otherwise a non-cancellable dialog asks for confirmation, and the
                // confirm button hands the same parsed object to bindIntroducer.
                if (qrCode != null && !TextUtils.isEmpty(qrCode.getPromoterNo())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("绑定一级推广员");
                    builder.setMessage("你通过扫码，将要绑定【" + qrCode.getName() + "ID：" + qrCode.getPromoterNo() + "】作为你的一级推广员")
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    bindIntroducer(qrCode);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        };
        addRequest(new ApiRequest("https://api.shop.example/api/v1/system/scanPromoterQR", body, callback));
    }

    private void bindIntroducer(final MyQrCode qrCode) {
        showProgressDialog("正在绑定...");
        Map<String, Object> params = new HashMap<>();
        // The server gets the promoter's id, not its displayed number, as introducerId.
        params.put("introducerId", qrCode.getPromoterId());
        String body = ApiRequest.buildParams(params, getActivity());
        ApiCallback<String> callback = new ApiCallback<String>(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String response) {
                super.onSuccess(url, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int data = jsonObject.getInt("data");
                    // Success is reported as data == 1; any other number shows the failure toast,
                    // and a parse error is only logged.
                    if (data == 1) {
                        // 绑定成功
                        Prefs.saveUserValue("introducer", qrCode.getName());
                        Prefs.saveUserValue("introducerId", qrCode.getPromoterId());
                        Prefs.saveUserValue("introducerNo", qrCode.getPromoterNo());

                        showToast("绑定成功");
                        introducerText.setText(qrCode.getName());
                        // Hidden right away so the next tap on the introducer row opens
                        // IntroducerActivity without waiting for onResume.
                        scanIcon.setVisibility(View.GONE);

                    } else {
                        // 绑定失败
                        showToast("绑定失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addRequest(new ApiRequest("https://api.shop.example/api/v1/promoter/bindIntroducer", body, callback));
    }

    /**
     * Called from onClick with the hosting activity as context. A successful grant leads straight
     * to startQrScan.
     */
    public void requestCameraPermission(final Context context) {
        com.yanzhenjie.permission.Rationale rationale = new com.yanzhenjie.permission.Rationale() {
            @Override
            public void showRationale(Context requestContext, List<String> permissions, final com.yanzhenjie.permission.RequestExecutor request) {
                // Shown when the permission library reports that a rationale is needed; "设置"
                // resumes the request through execute, and "关闭" cancels it, which leads to
                // onDenied.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setMessage("请打开系统设置中“多媒体相关-相机”,允许“糖多多”使用您的摄像头");
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        request.execute();
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        request.cancel();
                    }
                });
                builder.show();
            }
        };

        com.yanzhenjie.permission.AndPermission.with(context)
                .permission(com.yanzhenjie.permission.Permission.Group.CAMERA)
                .rationale(rationale)
                .onGranted(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> data) {
                        startQrScan();
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> data) {
                        // Only a permanent denial gets the dialog offering the system settings
                        // page; an ordinary denial does nothing, and the user can tap the row
                        // again to be asked again.
                        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, data)) {
                            final com.yanzhenjie.permission.SettingService setting = com.yanzhenjie.permission.AndPermission.permissionSetting(context);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setMessage("请打开系统设置中“多媒体相关-相机”,允许“糖多多”使用您的摄像头");
                            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens the app's permission settings through the library's
                                    // SettingService; the cancel button on the other side only
                                    // closes it.
                                    setting.execute();
                                }
                            });
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setting.cancel();
                                }
                            });
                            builder.show();
                        }
                    }
                })
                .start();
    }

    /**
     * Maps levels 1 to 4 to a label and icon; any other value leaves both unchanged.
     */
    private void updateLevel(int level) {
        switch (level) {
            case 1:
                degreeText.setText("等级:铜牌");
                degreeIcon.setImageResource(R.mipmap.kiskis_home_icon_copper);
                break;
            case 2:
                degreeText.setText("等级:银牌");
                degreeIcon.setImageResource(R.mipmap.kiskis_home_icon_platinum);
                break;
            case 3:
                degreeText.setText("等级:金牌");
                degreeIcon.setImageResource(R.mipmap.kiskis_home_icon_gold);
                break;
            case 4:
                degreeText.setText("等级:钻石");
                degreeIcon.setImageResource(R.mipmap.kiskis_home_icon_diamond);
                break;
        }
    }

    /**
     * Public so callers can push freshly loaded summary figures without waiting for onResume; the
     * formatting matches onResume. If MainActivity.summary is null or the views do not exist yet,
     * the exception is caught and logged and nothing changes.
     */
    public void refreshSummary(){
        try {
            SummaryData summaryData = MainActivity.summary.getSummary();
            if (summaryData != null) {
                amountText.setText("¥" + summaryData.getTotalAmount() + "\n总订单金额");
                orderText.setText(summaryData.getOrderNums() + "\n总订单数");
                clientText.setText(summaryData.getClients() + "\n总客户数");
                orderBackText.setText(summaryData.getRepeatOrderPercent() + "%\n返单率");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

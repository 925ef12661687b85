/*
 * Runs the team screen, which has two paths. One is a scan button that asks for camera permission,
 * scans a promoter's QR code and, after confirmation, binds that promoter as the user's
 * introducer. The other is a paged list of juniors together with a summary. The scan path runs
 * requestCameraPermission, scanQrCode, fetchPromoterInfo, a confirm dialog and then
 * bindIntroducer, and a successful bind stores the introducer in Prefs and calls onRefresh.
 * loadSummary and loadJuniors run together on the first load and on every refresh; loadJuniors
 * shares the cursor field with onRefresh, so an empty cursor makes the next success rebuild the
 * list from a "top" marker row. The stored introducerId also gates scanning: once it is set,
 * scanQrCode only shows a notice.
 */
package com.pelvevia.tdd.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ManageSummaryData;
import com.pelvevia.tdd.data.MyJuniorData;
import com.pelvevia.tdd.data.MyQrCode;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.ui.KisKisWebActivity;
import com.pelvevia.tdd.ui.adapter.ManagementAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.GuideDialog;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TeamFragment extends BaseFragment implements RecyclerRefreshLayout.OnRefreshListener {
    private TextView titleView;
    private MyEasyRecyclerView recyclerView;
    private ManagementAdapter adapter;
    /**
     * Cursor of the last loaded junior; null or "" means the next loadJuniors success rebuilds the
     * list from the top.
     */
    private String cursor;
    private int pageSize = 20;
    /**
     * Activity captured in onCreateView and used by setupRecycler and loadSummary.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_maintain, container, false);
        context = getActivity();
        titleView = view.findViewById(R.id.tv_title);
        recyclerView = view.findViewById(R.id.recycler_view);
        titleView.setText("团队");
        // The scan button goes through the camera permission check before any scanning.
        setToolbarLeftButton(view, R.mipmap.btn_scan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission(getActivity());
            }
        });
        // Opens the explanation page in the in-app web activity.
        setToolbarTextButton(view, "说明", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), KisKisWebActivity.class);
                intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.shop.example/developinglevel2/index.html");
                startActivity(intent);
            }
        });
        // Must run after recyclerView is looked up, since setupRecycler configures it.
        setupRecycler();
        return view;
    }

    /**
     * Requests the camera permission group through AndPermission, and scanQrCode runs only from
     * the granted callback.
     */
    public void requestCameraPermission(Context context) {
        // Shown when the library asks for a rationale: the "设置" button continues the request
        // through execute and the "关闭" button abandons it through cancel.
        com.yanzhenjie.permission.Rationale rationale = new com.yanzhenjie.permission.Rationale() {
            @Override
            public void showRationale(Context rationaleContext, List<String> permissions, final com.yanzhenjie.permission.RequestExecutor rationaleRequest) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setMessage("请打开系统设置中“多媒体相关-相机”,允许“糖多多”使用您的摄像头");
                builder.setPositiveButton("设置", (dialog, which) -> {
                    dialog.dismiss();
                    rationaleRequest.execute();
                });
                builder.setNegativeButton("关闭", (dialog, which) -> {
                    dialog.dismiss();
                    rationaleRequest.cancel();
                });
                builder.show();
            }
        };
        com.yanzhenjie.permission.AndPermission.with(context)
                .permission(com.yanzhenjie.permission.Permission.Group.CAMERA)
                .rationale(rationale)
                .onGranted(permissions -> {
                    scanQrCode();
                })
                .onDenied(permissions -> {
                    // After a denial, a dialog pointing to the system settings appears only when
                    // the permission is permanently denied; an ordinary denial ends without any
                    // message.
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        com.yanzhenjie.permission.SettingService setting = com.yanzhenjie.permission.AndPermission.permissionSetting(context);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        builder.setMessage("请打开系统设置中“多媒体相关-相机”,允许“糖多多”使用您的摄像头");
                        builder.setPositiveButton("设置", (dialog, which) -> {
                            dialog.dismiss();
                            setting.execute();
                        });
                        builder.setNegativeButton("关闭", (dialog, which) -> {
                            dialog.dismiss();
                            setting.cancel();
                        });
                        builder.show();
                    }
                })
                .start();
    }

    private void scanQrCode() {
        // Scanning is allowed only while no introducerId is stored; bindIntroducer saves one, so
        // after a successful bind every later tap lands in the else branch.
        if (TextUtils.isEmpty((String) Prefs.getUserValue("introducerId", ""))) {
            QrConfig qrConfig = new QrConfig.Builder()
                    .setShowLight(true)
                    .setCornerColor(Color.parseColor("#6392FC"))
                    .setLineColor(Color.parseColor("#6392FC"))
                    .setLineSpeed(2000)
                    .setDesText("扫描推广员名片，加入TA的团队")
                    .setScanType(1)
                    .setScanViewType(1)
                    .setCustombarcodeformat(25)
                    .setPlaySound(true)
                    .setIsOnlyCenter(true)//识别区域是否只识别中间部分
                    .create();
            QrManager.getInstance().init(qrConfig).startScan(getActivity(), scanResult -> {
                // Codes without the "TDD@" prefix are rejected here with a toast and never reach
                // the server.
                if (scanResult.startsWith("TDD@")) {
                    fetchPromoterInfo(scanResult);
                } else {
                    showToast("请扫描糖多多app有效的二维码");
                }
            });
        } else {
            // Already bound: a non-cancelable notice whose confirm button only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("你已绑定过一级推广员")
                    .setPositiveButton(getString(R.string.confirm), null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    private void showGuide() {
        // Defaults to true, so the guide appears until the user taps it once; the tap stores false
        // and later calls return without showing it.
        if ((Boolean) Prefs.getSettingValue("isManagementGuid", true)) {
            GuideDialog dialog = new GuideDialog(getActivity());
            View view = View.inflate(getActivity(), R.layout.layout_management_guid, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
            // The dialog is not cancelable, so tapping the guide content is the only way to close
            // it.
            view.setOnClickListener(v -> {
                Prefs.saveSettingValue("isManagementGuid", false);
                dialog.dismiss();
            });
        }
    }

    private void fetchPromoterInfo(String qrcode) {
        // Dismissed in onFinish, which runs after both success and error.
        showProgressDialog("正在获取信息...");
        Map<String, Object> params = new HashMap<>();
        // The whole scanned text, prefix included, is sent as "data" in the JSON body.
        params.put("data", qrcode);
        String bodyJson = ApiRequest.buildParams(params, getActivity());
        ApiCallback apiCallback = new ApiCallback<String>(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onError(String err) {
                super.onError(err);
                Log.e("scan error", err);
            }

            @Override
            protected void onSuccess(String message, String data) {
                super.onSuccess(message, data);
                MyQrCode myQrCode = new JsonParser<MyQrCode>(MyQrCode.class).parse(data, "data");
                // A null result or a blank promoter number shows nothing, so an unrecognised code
                // ends silently once the progress dialog closes.
                if (myQrCode != null && !TextUtils.isEmpty(myQrCode.getPromoterNo())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("绑定一级推广员");
                    builder.setMessage("你通过扫码，将要绑定【" + myQrCode.getName() + "ID：" + myQrCode.getPromoterNo() + "】作为你的一级推广员")
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Binding happens only through the positive button; cancelling
                                    // leaves the user unbound and free to scan again.
                                    bindIntroducer(myQrCode);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        };
        ApiRequest req = new ApiRequest("https://api.shop.example/api/v1/system/scanPromoterQR", bodyJson, apiCallback);
        addRequest(req);

    }

    private void bindIntroducer(MyQrCode myQrCode) {
        showProgressDialog("正在绑定...");
        Map<String, Object> params = new HashMap<>();
        // The server binds by promoter id, while the confirmation dialog showed the name and
        // promoter number.
        params.put("introducerId", myQrCode.getPromoterId());
        String bodyJson = ApiRequest.buildParams(params, getActivity());
        ApiCallback<String> callback = new ApiCallback<String>(getActivity()) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String message, String data) {
                super.onSuccess(message, data);
                try {
                    // Here data is the whole response body, and its integer "data" field is the
                    // bind result; only 1 counts as success.
                    JSONObject json = new JSONObject(data);
                    int code = json.getInt("data");
                    if (code == 1) {
                        // These values make scanQrCode refuse further scans, and they are saved
                        // before onRefresh reloads the summary and the juniors.
                        Prefs.saveUserValue("introducer", myQrCode.getName());
                        Prefs.saveUserValue("introducerId", myQrCode.getPromoterId());
                        Prefs.saveUserValue("introducerNo", myQrCode.getPromoterNo());
                        showToast("绑定成功");
                        onRefresh();
                    } else {
                        showToast("绑定失败");
                    }
                } catch (Exception e) {
                    // A malformed body or a missing or non-integer "data" field ends here with a
                    // stack trace and no toast.
                    e.printStackTrace();
                }
            }
        };
        ApiRequest req = new ApiRequest("https://api.shop.example/api/v1/promoter/bindIntroducer", bodyJson, callback);
        addRequest(req);
    }


    private void setupRecycler() {
        adapter = new ManagementAdapter(context);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.setRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.kiskis_management_icon_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("赶紧邀请你的好友，通过右上角扫码名片，加入你的团队");
        recyclerView.setRefreshListener(this);
        // Load-more asks for the next junior page using the current cursor.
        adapter.setMore(R.layout.layout_load_more, new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadJuniors();
            }
        });
        // Retry from the error view: shows the progress view and repeats the request with the
        // unchanged cursor.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadJuniors();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);
        recyclerView.setAdapterWithProgress(adapter);
    }


    /**
     * Fetches the summary that the adapter shows; it has no paging and is requested again on every
     * refresh alongside the junior list.
     */
    private void loadSummary() {
        Map<String, Object> params = new HashMap<>();
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/manage/summary", params);
        ApiCallback apiCallback = new ApiCallback<String>(context) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String err) {
                super.onError(err);
            }

            @Override
            protected void onSuccess(String message, String data) {
                super.onSuccess(message, data);
                ManageSummaryData summaryData = new JsonParser<ManageSummaryData>(ManageSummaryData.class).parse(data, "data");
                // The summary reaches the adapter on its own path, separate from the list rows, so
                // it may arrive before or after the junior page.
                adapter.setSummary(summaryData);
            }
        };
        GetRequest req = new GetRequest(context, url, apiCallback);
        addRequest(req);
    }

    private void loadJuniors() {
        Map<String, Object> params = new HashMap<>();
        // Unlike the message list fragments, the cursor parameter is left out entirely for the
        // first page.
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/manage/juniorList", params);
        ApiCallback apiCallback = new ApiCallback<String>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String err) {
                super.onError(err);
                // A failed page keeps the rows already shown; the error view appears only when
                // nothing has been loaded.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String message, String data) {
                super.onSuccess(message, data);
                List<MyJuniorData> list = new JsonParser<MyJuniorData>(MyJuniorData.class).parseList(data, "data");
                // On a first page (initial load, refresh or bind) the list is rebuilt with the
                // String "top" as its first item, so the adapter holds Strings alongside
                // MyJuniorData rows.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                    adapter.add(new String("top"));
                    // Each first-page success posts this NotifyData to the default EventBus for
                    // any subscriber, then may open the one-time guide.
                    NotifyData notifyData = new NotifyData("group.addSecondary", 0);
                    notifyData.setIsShow(1);
                    EventBus.getDefault().post(notifyData);
                    showGuide();
                    // With no juniors, an "empty" marker follows "top", the adapter is flagged
                    // empty and load-more is paused, so the no-more footer is not used on this
                    // path.
                    if (list.size() == 0) {
                        adapter.add(new String("empty"));
                        adapter.setEmpty(true);
                        adapter.pauseMore();
                    } else {
                        adapter.setEmpty(false);
                    }
                }
                adapter.addAll(list);
                // Example: a first page of 20 moves the cursor to the 20th junior's cursor, and a
                // later empty page then calls stopMore; an empty first page is handled above and
                // leaves the cursor empty.
                if (list.size() == 0 && !TextUtils.isEmpty(cursor)) {
                    adapter.stopMore();
                } else {
                    if (list.size() > 0) {
                        cursor = list.get(list.size() - 1).getCursor();
                    }
                }

            }
        };
        GetRequest req = new GetRequest(getActivity(), url, apiCallback);
        addRequest(req);
    }

    @Override
    public void onRefresh() {
        // The spinner is started explicitly so that reload, which has no pull gesture, shows it
        // too.
        recyclerView.setRefreshing(true);
        // Both requests are sent at once, and only loadJuniors reads the cursor.
        cursor = "";
        loadSummary();
        loadJuniors();
    }

    /**
     * Called by MainActivity to reload the list; the same as a pull-to-refresh.
     */
    public void reload() {
        onRefresh();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load with the cursor still null, so the first junior page rebuilds the list
        // including the "top" marker.
        loadSummary();
        loadJuniors();
    }

}

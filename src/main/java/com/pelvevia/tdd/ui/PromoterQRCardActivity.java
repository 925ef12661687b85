/*
 * Shows the signed-in promoter's QR card and lets it be shared as an image. onCreate first fills
 * the avatar, name and promoter number from Prefs and starts a location request. On a fix with
 * error code 0, the coordinates and building id are written to static MapNavigator fields and
 * location is stopped. loadQrCode and reportLocation then read those fields for their two API
 * calls. The QR response overwrites the card's avatar, name and number, and QrCodeTask turns its
 * data string into a bitmap on a worker thread. A share popup built once in initSharePopup
 * captures shareLayout and passes it to the WeChat or QQ helpers.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bertsir.zbar.QRUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MyQrCode;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.adapter.ShareAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.util.ImageShareHelper;
import com.pelvevia.tdd.util.LocationHelper;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.hmy.popwindow.PopWindow;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class PromoterQRCardActivity extends BaseActivity {


    private ImageView qrCodeView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView promoterIdView;
    private LinearLayout shareLayout;
    /**
     * Null until initSharePopup runs at the end of onCreate; every click handler that uses it
     * checks for null first.
     */
    private PopWindow.Builder popupWindow;
    private TextView closeView;
    private ImageView closeCouponView;
    private EasyRecyclerView shareRecyclerView;
    private ShareAdapter shareAdapter;

    private void requestLocation(){
        // The callback is registered on the shared LocationHelper instance before startLocation is
        // called at the end of this method.
        LocationHelper.getInstance().locateWithPermission(this).setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation amapLocation) {
                // A null fix is ignored silently. A non-zero error code only logs and shows a
                // toast. In both cases neither request is sent, and the card keeps the values
                // loaded from Prefs.
                if(amapLocation != null){
                    if(amapLocation.getErrorCode() == 0){
                        LatLng currentPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        // The MapNavigator fields get the latitude, the longitude and the
                        // building id. loadQrCode and reportLocation read them.
                        MapNavigator.latitude = String.valueOf(currentPoint.latitude);
                        MapNavigator.longitude = String.valueOf(currentPoint.longitude);
                        MapNavigator.buildingId = amapLocation.getBuildingId();
                        // Location is stopped right after the first successful fix, before the two
                        // requests below are sent.
                        LocationHelper.getInstance().stopLocation();
                        loadQrCode();
                        reportLocation();
                        Log.e("NearByShopCheckIn--->位置",amapLocation.getLatitude() + " " + amapLocation.getLongitude());
                    }else {
                        //ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError","location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        showToast("定位失败，请重新进入");
                    }
                }
            }
        });
        LocationHelper.getInstance().startLocation();
    }

    /**
     * Requests the QR payload, reading the fields filled in by requestLocation.
     */
    private void loadQrCode() {
        Map<String,Object> params = new HashMap<>();
        // The "id" parameter is added only when there is a building id.
        if (!TextUtils.isEmpty(MapNavigator.buildingId)) {
            params.put("id", MapNavigator.buildingId);
        }
        // "longitude" and "latitude" are the fix as set in requestLocation.
        params.put("longitude", MapNavigator.longitude);
        params.put("latitude", MapNavigator.latitude);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/promoter/myQR", params);

        GetRequest request = new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // The progress dialog is dismissed here on every finish, success or not, and again
                // in QrCodeTask.showQrCode once the bitmap is set.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String msg, String json) {
                super.onSuccess(msg, json);
                MyQrCode myQrCode = new JsonParser<>(MyQrCode.class).parse(json, "data");
                // The server's avatar, name and promoter number replace the values shown from
                // Prefs in onCreate.
                ImageLoader2.loadCircleImage(PromoterQRCardActivity.this, myQrCode.getAvatar(), R.mipmap.ic_avatar_default, avatarView);
                nameView.setText(myQrCode.getName());
                promoterIdView.setText("推广员ID：" + myQrCode.getPromoterNo());

                // passed as a String[] so that doInBackground can cast it back
                new QrCodeTask().execute(new String[]{myQrCode.getData()});
            }
        });
        addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is passed to the share helper. The success, cancel and error
        // handlers are all empty, so a share outcome changes nothing on this screen.
        ImageShareHelper.getInstance(this).handleActivityResult(requestCode,resultCode,data).setShareListener(new ImageShareHelper.ShareResultListener() {
            @Override
            public void onShareSuccess() {
            }
            @Override
            public void onShareCancel() {
            }

            @Override
            public void onShareError() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_card);
        setToolbarTitle("推广员ID");
        qrCodeView = findViewById(R.id.iv_qrcode);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tvPromoterName);
        promoterIdView = findViewById(R.id.tvPromoterId);
        shareLayout = findViewById(R.id.rlRootToShare);

        // Only location is requested here; the QR code is fetched later, from the location
        // callback, once a fix arrives.
        requestLocation();

        UserData user = Prefs.loadUserData();
        ImageLoader2.loadCircleImage(PromoterQRCardActivity.this, user.getAvatar(), R.mipmap.ic_avatar_default, avatarView);
        nameView.setText(user.getName());
        // These Prefs values are what the card shows until the QR response arrives, or for good if
        // location fails.
        promoterIdView.setText("推广员ID：" + user.getPromoterNo());

        setToolbarImage(R.mipmap.kiskis_management_icon_share, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Calls b() on the builder only once initSharePopup has created it.
                if(popupWindow != null)
                    popupWindow.b();
            }
        });

        initSharePopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix still to come no longer reaches this screen.
        LocationHelper.getInstance().stopLocation();
        LocationHelper.getInstance().setLocationCallback(null);
    }

    private void initSharePopup() {
        // The popup layout is inflated once. The close view, the list and the share handlers below
        // all belong to this one view.
        View shareView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share,null);
        closeView = shareView.findViewById(R.id.tvClose);
        closeCouponView = shareView.findViewById(R.id.ivCloseCoupon);
        shareRecyclerView = shareView.findViewById(R.id.recycler_view);
        shareAdapter = new ShareAdapter(this);
        // The adapter is given two empty-string items.
        shareAdapter.add("");
        shareAdapter.add("");

        shareRecyclerView.setAdapter(shareAdapter);
        shareRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.a().a();
                }
            }
        });

        shareAdapter.setListener(new ShareAdapter.ShareItemListener() {
            @Override
            public void onWeChat() {
                if(popupWindow != null) {
                    popupWindow.a().a();
                }

                // The screenshot is taken after the popup is dismissed. The two save paths differ
                // only in the boolean passed to shareImageToWeChat.
                Bitmap screenShot = lib.view.capture.ViewCapture.getInstance().capture(shareLayout);
                ImageSaveHelper.getInstance(PromoterQRCardActivity.this).shareImageToWeChat(screenShot,false);
            }

            @Override
            public void onMoment() {
                if(popupWindow != null) {
                    popupWindow.a().a();
                }
                // Same as onWeChat except for the true flag passed to shareImageToWeChat.
                Bitmap screenShot = lib.view.capture.ViewCapture.getInstance().capture(shareLayout);
                ImageSaveHelper.getInstance(PromoterQRCardActivity.this).shareImageToWeChat(screenShot,true);
            }

            @Override
            public void onWeiBo() {
                // The WeiBo choice only calls a().a() on the builder and shares nothing.
                if(popupWindow != null) {
                    popupWindow.a().a();
                }
            }

            @Override
            public void onQQ() {
                if(popupWindow != null) {
                    popupWindow.a().a();
                }
                // The QQ and Qzone paths pass the layout view itself and the content resolver to
                // ImageShareHelper, instead of a bitmap captured here.
                ImageShareHelper.getInstance(PromoterQRCardActivity.this).shareImageToQq(PromoterQRCardActivity.this, getContentResolver(), shareLayout);
            }

            @Override
            public void onQQZone() {
                if(popupWindow != null) {
                    popupWindow.a().a();
                }
                ImageShareHelper.getInstance(PromoterQRCardActivity.this).shareImageToQzone(PromoterQRCardActivity.this, getContentResolver(), shareLayout);
            }
        });

        popupWindow = new PopWindow.Builder(this);
        // The builder is configured once with the PopUp style, the false flag and the inflated
        // share view; the toolbar and item handlers reuse this same builder.
        popupWindow.a(PopWindow.PopWindowStyle.PopUp).a(false).a(shareView);
    }

    private void reportLocation() {
        HashMap<String,Object> map = new HashMap<>();
        // The promoter id comes from the stored user data, not from the QR response, so this
        // request does not depend on loadQrCode finishing.
        map.put("promoterId", Prefs.loadUserData().getPromoterId());
        map.put("longitude",MapNavigator.longitude);
        map.put("latitude",MapNavigator.latitude);

        String params = ApiRequest.buildParams(map,this);
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onSuccess(String msg, String json) {
                super.onSuccess(msg, json);
                // The response is only printed; nothing on screen depends on this request.
                System.out.println("report json === " + json);
            }
        };

        ApiRequest request = new ApiRequest("https://api.shop.example/api/v1/system/report",params,callback);
        addRequest(request);
    }

    /**
     * A raw AsyncTask, so the overridden methods receive Object arrays and cast them for the typed
     * helpers. doInBackground runs on a worker thread and onPostExecute on the UI thread. The
     * input is the one-element array built in loadQrCode.
     */
    class QrCodeTask extends AsyncTask {

        protected Bitmap createQrCode(String... params) {
            String data = params[0];
            Bitmap bm = null;
            // If createQRCode throws, the exception is printed and null is returned, so showQrCode
            // sets a null bitmap on the view.
            try {
                bm = QRUtils.getInstance().createQRCode(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        /**
         * Empty; nothing in this class calls publishProgress.
         */
        protected void updateProgress(Integer... params) {
        }

        protected void showQrCode(Bitmap bt) {
            // Runs from onPostExecute on the UI thread, so the view can be updated here directly.
            qrCodeView.setImageBitmap(bt);
            dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createQrCode((String[])params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[])values);
        }

        @Override
        protected void onPostExecute(Object result) {
            showQrCode((Bitmap)result);
        }
    }
}

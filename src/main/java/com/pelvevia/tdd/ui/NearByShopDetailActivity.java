/*
 * Shows one shopkeeper's details and lets the user act on them. onCreate reads the shopkeeper id
 * from the intent, builds two popups and requests the coupon configuration, while onResume fetches
 * the shop details again on every resume. The details callback fills the text views, photo grids
 * and tag text, keeps the phone string and coordinates, and stores the parsed data in shopDetails,
 * which several click cases read before opening other screens. One onClick switch serves both the
 * page views and the shop-photo popup's views. Coupon selection arrives as an EventBus event,
 * which records the id that the coupon popup's send button posts to the server.
 */
package com.pelvevia.tdd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.DPoint;
import com.amap.api.maps2d.model.LatLng;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CheckInData;
import com.pelvevia.tdd.data.MaintainCouponRawData;
import com.pelvevia.tdd.data.NearByShopDetailsData;
import com.pelvevia.tdd.eventBus.UpdateCouponCheckEvent;
import com.pelvevia.tdd.ui.adapter.CouponAdapter;
import com.pelvevia.tdd.ui.adapter.PhotoAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyGridLayoutManager;
import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the click listener for every view registered in initViews, bindClickListeners
 * and initShopPopup, and onClick tells them apart by view id.
 */
public class NearByShopDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView lastOrderTimeText;// 最近下单时间
    private RelativeLayout rootLayout;
    private LinearLayout orderAmountLayout;// 订货额
    private TextView saleCountText;
    private TextView orderCountText;// 订货次数
    private LinearLayout latestCountLayout;// 最近下单时间
    private ImageView avatarImage; // 头像
    private TextView shopNameText;// 店名
    private TextView shopIdText;// 店-ID
    private TextView shopperNameText;// 店主姓名
    private TextView shopperPhoneText;// 店主电话
    private TextView shopPlaceText;
    private ImageView enterArrow1;// 进入箭头1
    private TextView shopLocateText;
    private TextView relationshipText;
    private TextView benefitText; // 合计贡献
    private ImageView enterArrow2; // 进入箭头2
    private TextView shopBenefitText; // 合计贡献
    private TextView countText;// 商品剩余数量
    private ImageView enterArrow3;// 进入箭头3
    private TextView shopLeftText;// 商品剩余数量
    private Toolbar detailToolbar;
    private RelativeLayout myIncomeLayout;
    private LinearLayout orderTimesLayout;
    private RelativeLayout goodsRepertoryLayout;
    private RelativeLayout shopLocateLayout;
    private RelativeLayout relationshipLayout;
    private TextView tagText;
    private RecyclerView shopPhotosView;
    private RecyclerView productPhotosView;
    /**
     * Holds the whole phone string from the details, which may hold several numbers separated by
     * ';'. The phone text view shows only the first part, but callShop dials this full string.
     */
    private String phoneNumber;
    /**
     * Set only when the details carry both a latitude and a longitude. While it is null, the
     * sign-in and location cases show a toast instead of opening a screen.
     */
    private LatLng shopLatLng;
    private String shopAddress;
    /**
     * Read from the intent extras. When true, tapping the relationship row closes this screen;
     * when false, that tap does nothing.
     */
    private boolean fromSecondary;
    /**
     * Null until the coupon configuration has loaded. The send button ignores taps while it is
     * null.
     */
    private List<MaintainCouponRawData> coupons;


    /**
     * Null until the first successful details response. The loading view is shown only while it is
     * null, so later reloads from onResume refresh the page without covering it. The tag and photo
     * cases check it before opening their screens.
     */
    private NearByShopDetailsData shopDetails;
    private Context context;
    private String shopperId;
    private PopWindow.Builder couponPopup;
    private LayoutInflater layoutInflater;
    private EasyRecyclerView couponRecyclerView;
    private CouponAdapter couponAdapter;
    private TextView sendCouponText;
    private ImageView closeCouponImage;
    /**
     * Id of the coupon last chosen through an UpdateCouponCheckEvent. It stays null until such an
     * event arrives, and whatever value it holds is what the send button posts.
     */
    private String selectedCouponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onUpdateCouponCheckEvent receives
        // events for as long as the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_near_by_shop_detail);
        setToolbarTitle("店铺详情");
        // Kept in a field because inside the anonymous callbacks below, this refers to the
        // callback rather than the activity.
        context = this;
        layoutInflater = LayoutInflater.from(this);
        // initViews has to run first: bindClickListeners and initShopPopup both use fields it
        // assigns, such as tagText, and initCouponPopup uses the inflater set just above.
        initViews();
        bindClickListeners();
        initCouponPopup();
        initShopPopup();
        Intent intent = getIntent();
        // Without extras, the coupon configuration is never requested and shopperId stays null,
        // although onResume still requests the details with it.
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            shopperId = bundle.getString("TAG_SHOPPER_ID");
            fromSecondary = bundle.getBoolean("TAG_IS_FROM_SECONDARY");
            loadCouponConfig();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Looks up the toolbar and the views of the layout
    private void initViews() {
        detailToolbar = this.findViewById(R.id.toolbar);
        // The toolbar colour is set in code on top of whatever the layout gives it.
        detailToolbar.setBackgroundColor(Color.parseColor("#2F343B"));
        lastOrderTimeText = this.findViewById(R.id.tvLastOrderTime);
        rootLayout = this.findViewById(R.id.rlRoot);
        orderAmountLayout = this.findViewById(R.id.layout_order_amount);
        saleCountText = this.findViewById(R.id.tvSaleCount);
        orderCountText = this.findViewById(R.id.tvOrderCount);
        latestCountLayout = this.findViewById(R.id.tvLatestCount);
        avatarImage = this.findViewById(R.id.iv_avatar);
        shopNameText = this.findViewById(R.id.tvShopName);
        shopIdText = this.findViewById(R.id.tvShopId);
        // These four views only need a listener attached, so they are kept as locals rather than
        // fields; their taps arrive in onClick by id.
        TextView qrcodeText = this.findViewById(R.id.tv_qrcode);
        TextView signInText = this.findViewById(R.id.tv_sign_in);
        TextView shopPhotosText = this.findViewById(R.id.tv_upload_shop_photo);
        TextView daTagText = this.findViewById(R.id.tv_da_tag);
        shopperNameText = this.findViewById(R.id.tvShopperName);
        shopperPhoneText = this.findViewById(R.id.tvShopperPhone);
        shopPlaceText = this.findViewById(R.id.tvShopPlace);
        enterArrow1 = this.findViewById(R.id.tvEnter1);
        shopLocateText = this.findViewById(R.id.tvShopLocate);
        relationshipText = this.findViewById(R.id.tvRelationship);
        benefitText = this.findViewById(R.id.tvBenefit);
        enterArrow2 = this.findViewById(R.id.tvEnter2);
        shopBenefitText = this.findViewById(R.id.tvShopBenefit);
        countText = this.findViewById(R.id.tvCount);
        enterArrow3 = this.findViewById(R.id.tvEnter3);
        shopLeftText = this.findViewById(R.id.tvShopLeft);
        myIncomeLayout = this.findViewById(R.id.rlMyInCome);
        orderTimesLayout = this.findViewById(R.id.llOrderTimes);
        goodsRepertoryLayout = this.findViewById(R.id.rlGoodsRepertory);
        shopLocateLayout = this.findViewById(R.id.rlShopLocate);
        relationshipLayout = this.findViewById(R.id.rlRelationShip);
        tagText = this.findViewById(R.id.tv_tag);
        shopPhotosView = this.findViewById(R.id.shop_photos);
        productPhotosView = this.findViewById(R.id.product_photo);

        qrcodeText.setOnClickListener(this);
        signInText.setOnClickListener(this);
        shopPhotosText.setOnClickListener(this);
        daTagText.setOnClickListener(this);
    }

    /**
     * Every listener attached here is this activity, so the matching case in onClick decides what
     * each tap does. Rows without a case are the ones onClick passes over.
     */
    private void bindClickListeners() {
        orderAmountLayout.setOnClickListener(this);
        myIncomeLayout.setOnClickListener(this);
        shopperPhoneText.setOnClickListener(this);
        orderTimesLayout.setOnClickListener(this);
        goodsRepertoryLayout.setOnClickListener(this);
        shopLocateLayout.setOnClickListener(this);
        relationshipLayout.setOnClickListener(this);
        tagText.setOnClickListener(this);
        findViewById(R.id.layout_shop_photos).setOnClickListener(this);
        findViewById(R.id.layout_product_photos).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the tag, photo, check-in or other screens
        // shows fresh details. This also makes it the first details request after onCreate.
        loadShopDetail();
    }

    private PopWindow.Builder shopPhotoPopup;

    private void initShopPopup() {
        // The popup content is inflated without a parent. Its three text views send taps to
        // onClick, where the cases for tv_shop_photo, tv_product_photo and tv_close handle them.
        View shopPhotoView = LayoutInflater.from(this).inflate(R.layout.popupwindow_shop_detail, null);
        TextView shopPhotoText = shopPhotoView.findViewById(R.id.tv_shop_photo);
        TextView productPhotoText = shopPhotoView.findViewById(R.id.tv_product_photo);
        TextView closeText = shopPhotoView.findViewById(R.id.tv_close);
        tagText.setOnClickListener(this);
        shopPhotoText.setOnClickListener(this);
        productPhotoText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        shopPhotoPopup = new PopWindow.Builder(this);
        shopPhotoPopup.a(PopWindow.PopWindowStyle.PopUp).a(false).a(shopPhotoView);
    }

    private void initCouponPopup() {
        View couponPopupView = layoutInflater.inflate(R.layout.popupwindow_maintain_coupon, null);
        sendCouponText = couponPopupView.findViewById(R.id.tvSendCoupon);
        closeCouponImage = couponPopupView.findViewById(R.id.ivCloseCoupon);
        couponRecyclerView = couponPopupView.findViewById(R.id.recycler_view);
        // The adapter starts empty; loadCouponConfig fills it, and onUpdateCouponCheckEvent
        // changes which item is marked as selected.
        couponAdapter = new CouponAdapter(this);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponRecyclerView.setAdapter(couponAdapter);

        closeCouponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (couponPopup != null) {
                    couponPopup.a().a();
                }
            }
        });
        sendCouponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before the coupon list has loaded are ignored. After that, the id sent
                // is the last one selected through an event, or null if none has been picked yet.
                if (coupons != null) {
                    giveTicketAway(selectedCouponId);
                }
            }
        });
        couponPopup = new PopWindow.Builder(this);
        couponPopup.a(PopWindow.PopWindowStyle.PopUp).a(false).a(couponPopupView);
    }

    /**
     * Sends the shopkeeper id and the chosen coupon id as request parameters. The progress dialog
     * shown here is removed in the callback's onFinish.
     */
    private void giveTicketAway(String couponId) {
        showProgressDialog("派发中...");
        Map<String, Object> params = new HashMap<>();
        params.put("shopkeeperId", shopperId);
        params.put("ticketId", couponId);
        String paramsJsonStr = ApiRequest.buildParams(params, this);
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String message) {
                super.onSuccess(url, message);
                CheckInData checkInData = new Gson().fromJson(message, CheckInData.class);
                // Only a code of "0" together with data "1" counts as success. Any other reply
                // shows no toast and leaves the coupon popup in place.
                if (checkInData.getCode().equals("0")) {
                    if (checkInData.getData().equals("1")) {
                        showToast("派发成功");
                        if (couponPopup != null) {
                            couponPopup.a().a();
                        }
                    }
                }
            }
        };
        ApiRequest request = new ApiRequest("https://api.retail-app.example/api/v1/system/giveTicketAway", paramsJsonStr, callback);
        addRequest(request);
    }

    private void callShop() {
        // Does nothing until the details have supplied a non-empty phone string. The dialog asks
        // for confirmation, then hands a tel: URI to ACTION_DIAL, which opens the dialer with the
        // number rather than placing the call.
        if (!TextUtils.isEmpty(phoneNumber)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(phoneNumber);
            builder.setMessage("确认要呼叫商铺吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void loadShopDetail() {
        // The loading view covers the page only before the first details arrive; the callback's
        // onFinish hides it again whether the request succeeds or fails.
        if (shopDetails == null) {
            showLoadingView(rootLayout);
        }
        Map<String, String> params = new HashMap<>();
        params.put("shopkeeperId", shopperId);
        // The shopkeeper id is the only query parameter, so a null id from missing extras is put
        // in the map as well.
        String url = GetRequest.buildUrl("https://api.retail-app.example/api/v1/shopkeeper/info", params);
        GetRequest request = new GetRequest(this, url, new ApiCallback<String>(this) {

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView(rootLayout);
            }

            @Override
            protected void onError(String message, String state) {
                super.onError(message, state);
                // Failures are only logged; fields keep whatever an earlier response set.
                Log.e("onFail", message);
            }

            @Override
            protected void onRequestError(String sourceMessage) {
                super.onRequestError(sourceMessage);
                Log.e("onRequestError", sourceMessage);
            }

            @Override
            protected void onSuccess(String url, String message) {
                super.onSuccess(url, message);
                JsonParser<NearByShopDetailsData> parser = new JsonParser<>(NearByShopDetailsData.class);
                // The shop object is parsed from the "data" field of the response.
                shopDetails = parser.parse(message, "data");
                saleCountText.setText("￥" + shopDetails.getTotalAmount());
                orderCountText.setText(shopDetails.getOrderNums());
                // A distance of "-1" is displayed as 0 days. Any other value is displayed as
                // received, followed by the day unit.
                if (shopDetails.getLastOrderDistance().equals("-1")) {
                    lastOrderTimeText.setText("0" + "天");
                } else {
                    lastOrderTimeText.setText(shopDetails.getLastOrderDistance() + "天");
                }
                ImageLoader2.loadCircleImage(context, shopDetails.getAvatar(), R.mipmap.ic_circle_store_default, avatarImage);
                shopNameText.setText(shopDetails.getShopName());
                shopIdText.setText("ID:" + shopDetails.getShopkeeperNo());
                shopperNameText.setText(shopDetails.getShopkeeperName());
                String phone = shopDetails.getPhone();
                phoneNumber = phone;
                // Only the first of several ';'-separated numbers is shown
                if (!TextUtils.isEmpty(phone)) {
                    // For "111;222" the index is 3 and "111" is shown. A string starting with ';'
                    // has index 0 and, like one without ';' (index -1), is shown whole.
                    int index = phone.indexOf(";");
                    if (index > 0) {
                        shopperPhoneText.setText(phone.substring(0, index));
                    } else {
                        shopperPhoneText.setText(phone);
                    }
                }

                shopLocateText.setText(shopDetails.getAddress());
                shopAddress = shopDetails.getAddress();
                relationshipText.setText("ID:" + shopDetails.getPromoterNo());
                shopBenefitText.setText("￥" + shopDetails.getBringsAmount());
                shopLeftText.setText(shopDetails.getStocks());
                // The coordinates arrive as strings and are parsed only when both are present.
                // Otherwise shopLatLng keeps whatever value an earlier response gave it.
                if (!TextUtils.isEmpty(shopDetails.getLatitude()) && !TextUtils.isEmpty(shopDetails.getLongitude())) {
                    shopLatLng = new LatLng(Double.valueOf(shopDetails.getLatitude()), Double.valueOf(shopDetails.getLongitude()));
                }
                // The tags are joined with '、' between them, so ["A","B","C"] becomes "A、B、C". A
                // null or empty list leaves the buffer empty, and the placeholder text is shown
                // instead.
                List<String> tag = shopDetails.getTags().getPromoter();
                StringBuffer buffer = new StringBuffer();
                if (null != tag && tag.size() > 0) {
                    buffer.append(tag.get(0));
                    for (int i = 1; i < tag.size(); i++) {
                        buffer.append("、" + tag.get(i));
                    }
                }
                if (TextUtils.isEmpty(buffer)) {
                    tagText.setText("暂无");
                } else {
                    tagText.setText(buffer);
                }

                // A new list is built so the licence photo can be put first without touching the
                // storefront list itself.
                List<String> storefrontPhotos = new ArrayList<>();
                storefrontPhotos.addAll(shopDetails.getStorefrontPhotos());
                // For example, a licence photo and three storefront photos give four cells, with
                // the licence at index 0.
                if (!TextUtils.isEmpty(shopDetails.getBusinessLicensePhoto())) {
                    storefrontPhotos.add(0, shopDetails.getBusinessLicensePhoto());
                }
                PhotoAdapter shopPhotoAdapter = new PhotoAdapter(context, storefrontPhotos);
                // A new layout manager and adapter are set on each load, so each reload replaces
                // the grid contents; the grid has five columns.
                shopPhotosView.setLayoutManager(new MyGridLayoutManager(context, 5));
                shopPhotosView.setAdapter(shopPhotoAdapter);

                // Photos of all displays are joined into the first list; at most five are shown
                if (null != shopDetails.getDisplayPhotos() && shopDetails.getDisplayPhotos().size() > 0) {
                    List<String> displayPhotoList = shopDetails.getDisplayPhotos().get(0).getPhotos();
                    for (int i = 1; i < shopDetails.getDisplayPhotos().size(); i++) {
                        displayPhotoList.addAll(shopDetails.getDisplayPhotos().get(i).getPhotos());
                    }
                    // For displays holding 3 and 4 photos, the joined list has 7 entries and only
                    // the first 5 are shown, matching the five-column grid. When there are no
                    // displays, the product grid keeps whatever adapter it already had.
                    if (displayPhotoList.size() > 5) {
                        displayPhotoList = displayPhotoList.subList(0, 5);
                    }
                    PhotoAdapter productPhotoAdapter = new PhotoAdapter(context, displayPhotoList);
                    productPhotosView.setLayoutManager(new MyGridLayoutManager(context, 5));
                    productPhotosView.setAdapter(productPhotoAdapter);
                }
            }
        });
        // The details request is marked as cacheable; the coupon request below is not.
        addRequest(request.setShouldCache(true));
    }

    private void loadCouponConfig() {
        // The coupon configuration request takes no parameters; it does not depend on the
        // shopkeeper.
        String url = GetRequest.buildUrl("https://api.retail-app.example/api/v1/system/getTicketConfig", new HashMap<String, String>());
        GetRequest request = new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // This also hides the page's loading view, so whichever of the two requests
                // finishes first removes it.
                hideLoadingView(rootLayout);
            }

            @Override
            protected void onError(String message, String state) {
                super.onError(message, state);
                Log.e("onFail", message);
            }

            @Override
            protected void onRequestError(String sourceMessage) {
                super.onRequestError(sourceMessage);
                Log.e("优惠券onRequestError", sourceMessage);
            }

            @Override
            protected void onSuccess(String url, String message) {
                super.onSuccess(url, message);
                JsonParser<MaintainCouponRawData> parser = new JsonParser<>(MaintainCouponRawData.class);
                // The coupon list is parsed from the "data" field and kept in coupons, which also
                // lets the send button react from now on.
                coupons = parser.parseList(message, "data");
                // Items are appended one by one and the adapter is refreshed once afterwards.
                for (int i = 0; i < coupons.size(); i++) {
                    couponAdapter.add(coupons.get(i));
                }
                couponAdapter.notifyDataSetChanged();

                // The send button is greyed out when no coupon is on sale
                int count = 0;
                for (int i = 0; i < coupons.size(); i++) {
                    if (!coupons.get(i).getStatus().equals("selling")) {
                        count++;
                    }
                }
                // count is the number of coupons not on sale. With three coupons and one selling,
                // count is 2, so the blue style is used. An empty list gives 0 == 0, so it gets
                // the grey style.
                if (count == coupons.size()) {
                    sendCouponText.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    sendCouponText.setTextColor(Color.parseColor("#FF000000"));
                } else {
                    sendCouponText.setBackgroundColor(Color.parseColor("#FF6392FC"));
                    sendCouponText.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                // The coupons to hand out in this shop are offered once they have loaded.
                couponPopup.b();
            }
        });
        addRequest(request);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_qrcode:
                // Opens the QR screen only when the details are loaded and carry a QR value;
                // otherwise a toast is shown.
                if (shopDetails == null || TextUtils.isEmpty(shopDetails.getQr())) {
                    showToast("暂无该店铺收款码");
                } else {
                    Intent intent = new Intent(this, ShopQrcodeActivity.class);
                    intent.putExtra("qrcodeUrl", shopDetails.getQr());
                    startActivity(intent);
                }

                break;
            case R.id.tv_sign_in:
                // The check-in screen receives the coordinates as a DPoint, together with the
                // shopkeeper id and address.
                if (null != shopLatLng) {
                    Intent intent = new Intent(context, NearByShopCheckInActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("TYPE_LOCATE", new DPoint(shopLatLng.latitude, shopLatLng.longitude));
                    bundle.putString("TYPE_SHOPPER_ID", shopperId);
                    bundle.putString("TYPE_SHOPPER_ADDRESS", shopAddress);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showToast("暂无该店铺地址");
                }
                break;
            case R.id.tv_da_tag:
            case R.id.tv_tag:
                // Tags and photos open with the shop's own, so they wait for its details.
                if (shopDetails == null) {
                    break;
                }
                Intent intent = new Intent(this, TagActivity.class);
                intent.putExtra("shopkeeperId", shopperId);
                intent.putStringArrayListExtra("tags", shopDetails.getTags().getPromoter());
                startActivity(intent);
                break;
            case R.id.tv_shop_photo:
            case R.id.layout_shop_photos:
                if (shopDetails == null) {
                    break;
                }
                // The upload screen receives the current storefront photos and licence photo.
                // Afterwards the shop-photo popup's builder is called as in the close case.
                intent = new Intent(this, UploadShopPhotoActivity.class);
                intent.putExtra("shopkeeperId", shopperId);
                intent.putStringArrayListExtra("storefrontPhotos", shopDetails.getStorefrontPhotos());
                intent.putExtra("businessLicensePhoto", shopDetails.getBusinessLicensePhoto());
                startActivity(intent);
                if (shopPhotoPopup != null) {
                    shopPhotoPopup.a().a();
                }
                break;
            case R.id.tv_product_photo:
            case R.id.layout_product_photos:
                // Unlike the shop-photo case, this does not wait for the details, because only the
                // shopkeeper id is passed.
                intent = new Intent(this, UploadProductPhotoActivity.class);
                intent.putExtra("shopkeeperId", shopperId);
                startActivity(intent);
                if (shopPhotoPopup != null) {
                    shopPhotoPopup.a().a();
                }
                break;
            case R.id.tv_close:
                if (shopPhotoPopup != null) {
                    shopPhotoPopup.a().a();
                }
                break;
            case R.id.tv_upload_shop_photo:
                // The shop-photo popup is reached from the upload text view; its own views then
                // lead back to the cases above.
                if (shopPhotoPopup != null) {
                    shopPhotoPopup.b();
                }
                break;
            case R.id.layout_order_amount:
                intent = new Intent(context, OrderListActivity.class);
                // The order amount and order count rows open the same order list, told apart by
                // type 0 and type 1.
                intent.putExtra("type", 0);
                intent.putExtra("shopkeeperId", shopperId);
                startActivity(intent);
                break;
            case R.id.tvShopperPhone:
                callShop();
                break;
            case R.id.llOrderTimes:
                intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("shopkeeperId", shopperId);
                startActivity(intent);
                break;
            case R.id.rlGoodsRepertory:
                // The stock summary needs only the id received in the intent, so it opens even
                // before the details load.
                intent = new Intent(context, StockSummaryActivity.class);
                intent.putExtra("shopkeeperId", shopperId);
                startActivity(intent);
                break;
            case R.id.rlShopLocate:
                // shopLatLng is set only inside the details callback, so when it is non-null,
                // shopDetails has also been loaded.
                if (null != shopLatLng) {
                    intent = new Intent(context, NearByShopLocateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG_IMG", shopDetails.getAvatar());
                    bundle.putString("TAG_SHOPPER_NAME", shopDetails.getShopkeeperName());
                    bundle.putBoolean("TAG_IS_EXPLORED_DISPLAY", false);
                    // Each of the ';'-separated numbers is one item to choose from.
                    bundle.putStringArray("TAG_SHOP_PHONE", shopDetails.getPhone().split(";"));
                    bundle.putString("TAG_SHOP_NAME", shopDetails.getShopName());
                    bundle.putString("TAG_ADDRESS", shopDetails.getAddress());
                    bundle.putParcelable("TAG_LOCATE", shopLatLng);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showToast("暂无该店铺地址");
                }
                break;
            case R.id.rlRelationShip:
                // This row acts only as a way back when the screen was opened from a secondary
                // screen.
                if (fromSecondary) {
                    finish();
                }
                break;
            case R.id.rlMyInCome:
                intent = new Intent(context, MyIncomeActivity.class);
                // Unlike the other screens, this one is passed the shopkeeper id from the loaded
                // details; until they load, the id received in the intent.
                intent.putExtra("shopkeeperId", shopDetails == null ? shopperId : shopDetails.getShopkeeperId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Single selection: the item whose id equals the event's id is marked, and every other item is
     * unmarked. The id is also kept in selectedCouponId for the send button. The adapter is
     * refreshed after each item, and the handler runs on the main thread because it touches the
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCouponCheckEvent(UpdateCouponCheckEvent event) {
        selectedCouponId = event.getCouponId();
        List<MaintainCouponRawData> list = couponAdapter.getAllData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(event.getCouponId())) {
                list.get(i).setSelected(true);
            } else {
                list.get(i).setSelected(false);
            }
            couponAdapter.notifyDataSetChanged();
        }
    }

}

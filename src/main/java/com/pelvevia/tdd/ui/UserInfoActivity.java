/*
 * Lets the user view and edit their profile (avatar, name, sex, city and introducer), starting
 * from the user data loaded from Prefs and sending edits to the update endpoint. Edits are kept in
 * the avatarKey, sex, areaCode and introducerId fields and in the name text view; they are not
 * sent until save() checks them and builds one request. On success, save() stores the returned
 * user and closes the screen. The avatar comes from PhotoPicker results handled in
 * onActivityResult and then an OssUploader upload. The introducer comes from a chain of camera
 * permission, QR scan and promoter lookup, and the city comes from the CityPicker callback. A back
 * press first checks hasChanges() and asks before leaving unsaved edits.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.citylibrary.model.AddressEntity;
import com.pelvevia.tdd.citylibrary.view.CityPicker;
import com.pelvevia.tdd.citylibrary.view.listener.AddressSelectListener;
import com.pelvevia.tdd.data.MyQrCode;
import com.pelvevia.tdd.data.RecvInfo;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.OssUploader;
import com.pelvevia.tdd.util.PhotoPicker;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, AddressSelectListener {


    private LinearLayout avatarLayout;
    private ImageView avatarImage;
    private LinearLayout usernameLayout;
    private TextView usernameText;
    private LinearLayout promoterNoLayout;
    private LinearLayout sexLayout;
    private TextView sexText;
    private TextView phoneText;
    private LinearLayout cityLayout;
    private TextView cityText;
    private LinearLayout introducerLayout;
    private LinearLayout scanLayout;
    private TextView introducerText;
    private Button saveButton;

    /**
     * Object key of the newly uploaded avatar; it stays empty until an upload reports success, so
     * a non-empty value means a new avatar is pending.
     */
    private String avatarKey;
    /**
     * Valid values are 1 and 2, matching the labels set in onCreate; any other value makes save()
     * refuse to submit.
     */
    private int sex;
    /**
     * Starts as the stored area code and is replaced by the deepest level picked in
     * onAddressSelected; getCityName and save() both read it.
     */
    private String areaCode;
    /**
     * Only set by a successful promoter lookup, so a non-empty value always means a new introducer
     * chosen on this screen.
     */
    private String introducerId;

    private CityPicker cityPicker;
    private PhotoPicker photoPicker;
    private UserData userData;


    /**
     * Sends the scanned string under the key "data" and lets the server resolve it to a promoter;
     * the progress dialog opened here is closed in onFinish.
     */
    private void fetchPromoterInfo(String qrcode) {
        showProgressDialog("正在获取推广员信息...");
        final Map<String, Object> params = new HashMap<>();
        params.put("data", qrcode);
        final String parmasStr = ApiRequest.buildParams(params, this);
        ApiCallback<String> callback = new ApiCallback<String>(this) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String msg, String data) {
                super.onSuccess(msg, data);
                MyQrCode myQrCode = new JsonParser<>(MyQrCode.class).parse(data, "data");
                // A reply without a promoter number counts as a failed lookup, and the scan hint
                // stays available so the user can try again.
                if (myQrCode != null && !TextUtils.isEmpty(myQrCode.getPromoterNo())) {
                    introducerId = myQrCode.getPromoterId();
                    introducerText.setText(myQrCode.getName() + "ID：" + myQrCode.getPromoterNo());
                    scanLayout.setVisibility(View.GONE);
                    // Making the row non-clickable stops any further scan once an introducer is
                    // chosen, matching how onCreate treats an introducer already on record.
                    introducerLayout.setClickable(false);
                } else {
                    scanLayout.setVisibility(View.VISIBLE);
                    introducerLayout.setClickable(true);
                }
            }
        };
        addRequest(new ApiRequest("https://api.promoter-app.example/api/v1/system/scanPromoterQR", parmasStr, callback));
    }

    /**
     * Name, sex and area are compared with the stored userData, but avatarKey and introducerId
     * count as changes whenever they are non-empty, because only this screen's upload or scan ever
     * sets them.
     */
    private boolean hasChanges() {
        String newName = usernameText.getText().toString().trim();
        if (!TextUtils.isEmpty(avatarKey) ||
                !TextUtils.equals(newName, userData.getName()) ||
                sex != userData.getSex() ||
                !TextUtils.equals(areaCode, userData.getAreaCode()) ||
                !TextUtils.isEmpty(introducerId)) {
            return true;
        }
        return false;
    }

    private void showUnsavedDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserInfoActivity.this);
        // Cancelling is disabled, so the dialog only closes through one of its two buttons, and
        // only the positive button finishes the activity.
        alertDialog.setMessage("你所编辑的信息暂未保存，请先保存再返回")
                .setPositiveButton("确认离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).
                setNegativeButton("取消", null);
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            showUnsavedDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void save() {
        // Checks run in order (sex first, then city) and show only the first problem, so a user
        // missing both sees only the sex prompt.
        if (sex != 1 && sex != 2) {
            showToast("请选择性别");
        } else if (TextUtils.isEmpty(areaCode)) {
            showToast("请选择所在城市");
        } else {
            final String userName = usernameText.getText().toString().trim();
            showProgressDialog("修改中...");
            Map<String, Object> data = new HashMap<>();
            data.put("sex", sex);
            if (!TextUtils.isEmpty(avatarKey)) {
                // The upload's object key is sent with a leading slash; when avatarKey is empty
                // the avatar field is left out and the server avatar is not touched.
                data.put("avatar", "/" + avatarKey);
            }
            if (!TextUtils.isEmpty(introducerId)) {
                data.put("introducerId", introducerId);
            }
            data.put("name", userName);
            // The receiving info is sent only when the area differs from the stored one; for
            // example, a stored code picked again is not resent.
            if (!TextUtils.isEmpty(areaCode) && !TextUtils.equals(areaCode, userData.getAreaCode())) {
                RecvInfo recvInfo = new RecvInfo();
                recvInfo.setAreaCode(Integer.parseInt(areaCode));
                data.put("recvInfo", recvInfo);
            }
            final String dataStr = ApiRequest.buildParams(data, this);
            ApiCallback<String> callback = new ApiCallback<String>(this) {

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }

                @Override
                protected void onSuccess(String msg, String data) {
                    super.onSuccess(msg, data);
                    // The user returned by the server replaces the stored copy, so the next load
                    // of this screen shows the saved values.
                    UserData user = new JsonParser<>(UserData.class).parse(data, "data");
                    Prefs.saveUserData(user);
                    showToast("信息保存成功");
                    finish();
                }
            };

            addRequest(new ApiRequest("https://api.promoter-app.example/api/v1/promoter/updateInfo", dataStr, callback));
        }
    }

    private void scanQrCode() {
        // Scanner style and behaviour; the 2000 passed to the line speed is 1000 * 2, and the
        // comments on each option are kept as the library expects.
        QrConfig options = new QrConfig.Builder()
                .setShowLight(true)
                .setCornerColor(Color.parseColor("#6392FC"))
                .setLineColor(Color.parseColor("#6392FC"))
                .setLineSpeed(1000 * 2)
                .setDesText("扫描推广员名片，加入TA的团队")
                .setScanType(1)
                .setScanViewType(1)
                .setCustombarcodeformat(25)//识别码的类型
                .setPlaySound(true)
                .setIsOnlyCenter(true)//是否识别框中内容
                .create();

        QrManager.getInstance().init(options).startScan(this, new QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(String qrString) {
                //只接受本应用推广员二维码
                if (qrString.startsWith("TDD@")) {
                    fetchPromoterInfo(qrString);
                } else {
                    showToast("请扫描果乐乐app有效的二维码");
                }
            }
        });
    }

    /**
     * Rebuilds a display name for areaCode from the picker's province/city/district tree. For an
     * areaCode starting "44", the first province whose id starts with "44" supplies the first
     * part. A city whose id equals areaCode then adds the city name, and a district match adds
     * city and district names and returns at once. Any exception is caught, and the text built so
     * far is returned, which may be empty.
     */
    private String getCityName() {
        StringBuffer sb = new StringBuffer();
        try {
            List<AddressEntity> provinces = cityPicker.getProvinces();

            AddressEntity province = null;
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getId().startsWith(areaCode.substring(0, 2))) {
                    province = provinces.get(i);
                    sb.append(province.getName());
                    break;
                }
            }

            List<AddressEntity> cities = province.getList();
            if (null != cities && cities.size() > 0) {
                for (int i = 0; i < cities.size(); i++) {
                    AddressEntity city = null;
                    List<AddressEntity> districts = cities.get(i).getList();
                    // The city match is checked before that city's districts, so a code equal to a
                    // city id never searches districts.
                    if (TextUtils.equals(areaCode, cities.get(i).getId())) {
                        city = cities.get(i);
                        sb = sb.append(city.getName());
                        break;
                    }
                    if (null != districts && districts.size() > 0) {
                        AddressEntity distric = null;
                        for (int j = 0; j < districts.size(); j++) {
                            if (TextUtils.equals(areaCode, districts.get(j).getId())) {
                                distric = districts.get(j);
                                sb = sb.append(cities.get(i).getName() + distric.getName());
                                return sb.toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Asks for the camera permission group and starts the QR scan only when it is granted. Both
     * dialogs use the context passed in, which onClick supplies as this activity.
     */
    public void requestScanPermission(final Context context) {
        Rationale rationale = new Rationale() {
            @Override
            public void showRationale(Context rationaleContext, List<String> permissions, final RequestExecutor callback) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setMessage("请打开系统设置中“多媒体相关-相机”,允许“果乐乐”使用您的摄像头");
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.execute();
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.cancel();
                    }
                });
                builder.show();
            }
        };

        AndPermission.with(context)
                .permission(Permission.Group.CAMERA)
                .rationale(rationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        scanQrCode();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Only a permanent denial gets a dialog, offering the system settings
                        // page; an ordinary denial does nothing and the row can be tapped again.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            final SettingService setting = AndPermission.permissionSetting(context);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setMessage("请打开系统设置中“多媒体相关-相机”,允许“果乐乐”使用您的摄像头");
                            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setToolbarTitle("个人信息");

        avatarLayout = findViewById(R.id.layout_avatar);
        avatarImage = findViewById(R.id.iv_avatar);
        usernameLayout = findViewById(R.id.layout_username);
        usernameText = findViewById(R.id.tv_username);
        promoterNoLayout = findViewById(R.id.layout_promoter_no);
        sexLayout = findViewById(R.id.layout_sex);
        sexText = findViewById(R.id.tv_sex);
        phoneText = findViewById(R.id.tv_phone);
        cityLayout = findViewById(R.id.layout_city);
        cityText = findViewById(R.id.tv_city);
        introducerLayout = findViewById(R.id.layout_introducer);
        scanLayout = findViewById(R.id.layout_scan);
        introducerText = findViewById(R.id.tv_introducer);
        saveButton = findViewById(R.id.btn_save);

        avatarLayout.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
        promoterNoLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        introducerLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The system gallery is used for picking; the capture, pick and crop results come back
        // through onActivityResult.
        photoPicker = new PhotoPicker(this);
        photoPicker.setUseSystemGallery(true);
        cityPicker = new CityPicker(this);
        cityPicker.setAddressSelectListener(this);
        // Everything below fills the views from this stored copy, and it is also the baseline
        // hasChanges() compares against.
        userData = Prefs.loadUserData();

        ImageLoader2.loadCircleImage(this, userData.getAvatar(), R.mipmap.ic_avatar_default, avatarImage);
        usernameText.setText(userData.getName());
        sex = userData.getSex();
        if(sex == 1){
            sexText.setText("男");
        }else if(sex == 2){
            sexText.setText("女");
        }else{
            // An unset sex shows a placeholder in the primary colour; picking a value later
            // switches the colour to gray.
            sexText.setTextColor(getResources().getColor(R.color.colorPrimary));
            sexText.setText("请选择");
        }
        phoneText.setText(userData.getPhone());


        // With an introducer already on record, the scan hint is hidden and the row starts no scan.
        if (!TextUtils.isEmpty(userData.getIntroducerId())) {
            introducerText.setText(userData.getIntroducer() + "ID：" + userData.getIntroducerNo());
            scanLayout.setVisibility(View.GONE);
            introducerLayout.setClickable(false);
        } else {
            scanLayout.setVisibility(View.VISIBLE);
            introducerLayout.setClickable(true);
        }
        // areaCode must be set before getCityName(), which reads the field rather than taking a
        // parameter.
        areaCode = userData.getAreaCode();
        String cityName = getCityName();
        // An empty name, whether from a missing code or a failed lookup, shows the placeholder in
        // the primary colour, like the sex row.
        if(TextUtils.isEmpty(cityName)){
            cityText.setText("请选择");
            cityText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else{
            cityText.setText(cityName);
            cityText.setTextColor(getResources().getColor(R.color.gray));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_avatar:
                photoPicker.showPickDialog();
                break;
            case R.id.layout_username:
                // Passes the current text, not the stored name, so a second edit starts from the
                // first edit's result.
                Intent intent = new Intent(this, ModifyUsernameActivity.class);
                intent.putExtra("userName", usernameText.getText().toString());
                startActivityForResult(intent, requestUsername);
                break;
            case R.id.layout_promoter_no:
                startActivity(new Intent(this, PromoterNoActivity.class));
                break;
            case R.id.layout_sex:
                final String[] sexTypes = getResources().getStringArray(R.array.sex_type);
                AlertDialog.Builder sexDialog = new AlertDialog.Builder(this);
                sexDialog.setItems(sexTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sexText.setTextColor(getResources().getColor(R.color.gray));
                        sexText.setText(sexTypes[which]);
                        // Turns the list index into the stored code: item 0 gives 1 and item 1
                        // gives 2, the only values save() accepts, so this relies on the array's
                        // order matching those labels.
                        sex = which + 1;
                    }
                });
                sexDialog.show();
                break;
            case R.id.layout_city:
                cityPicker.show(v);
                break;
            case R.id.layout_introducer:
                requestScanPermission(UserInfoActivity.this);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    public void onAddressSelected(AddressEntity province, AddressEntity city, AddressEntity district) {
        StringBuffer sb = new StringBuffer();
        if (province != null) {
            areaCode = province.getId();
            sb.append(province.getName());
        }
        if (city != null) {
            areaCode = city.getId();
            sb.append(city.getName());
        }
        if (district != null) {
            areaCode = district.getId();
            sb.append(district.getName());
        }

        cityText.setTextColor(getResources().getColor(R.color.gray));
        cityText.setText(sb);
        hasChanges();
    }


    /**
     * Request code for the username screen; its result is read under the extra "modifyUsername".
     */
    private final int requestUsername = 333;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results fall through untouched, so an abandoned crop or name edit changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照完成后裁剪
                case 10010:
                    photoPicker.startCrop(photoPicker.getCameraUri());
                    break;
                //相册选图后裁剪
                case 10020:
                    Uri uri = data.getData();
                    photoPicker.startCrop(uri);
                    break;
                //裁剪完成，显示并上传头像
                case 10030:
                    try {
                        // Turns the crop output URI into a File; a malformed URI only prints the
                        // stack trace and leaves the avatar as it was.
                        File file = new File(new URI(photoPicker.imageUri.toString()));
                        // Shows the cropped local file at once, before the upload finishes;
                        // avatarKey is set only when the upload succeeds, so saving earlier sends
                        // no avatar.
                        ImageLoader2.loadCircleImage(UserInfoActivity.this, file.getPath(), R.mipmap.ic_avatar_default, avatarImage);

                        OssUploader.getInstance().uploadFile(file.getPath(), new OssUploader.UploadCallback() {
                            @Override
                            public void onUploaded(PutObjectRequest request) {
                                avatarKey = request.getObjectKey();
                            }

                            @Override
                            public void onAllUploaded(List<String> objectKeys) {
                            }

                            @Override
                            public void onFailed(final String error) {
                                // The toast is posted with runOnUiThread so it shows on the main
                                // thread whichever thread reports the failure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(error);
                                    }
                                });
                            }
                        });
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case requestUsername:
                    String username = data.getStringExtra("modifyUsername");
                    usernameText.setText(username);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only these two request codes are passed on to photoPicker; any other code gets only the
        // base handling.
        if ((requestCode == 10000 || requestCode == 12300) && photoPicker != null) {
            photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

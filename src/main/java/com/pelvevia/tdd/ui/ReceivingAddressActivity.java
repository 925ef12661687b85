/*
 * Lets the user edit a delivery contact (name, phone, region and street address), confirmed by a
 * verification code requested for the phone number. Fields are prefilled from App.recvInfo. The
 * region comes from a CityPicker, which calls back onAddressSelected to set areaCode; that same
 * areaCode is read by the prefill lookup and by submit. The get-code button sends the encrypted
 * phone number and starts a 60-second countdown only if the request succeeds. Saving validates
 * every field, posts a RecvInfo, and on success stores the returned user data and closes the
 * screen.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevia.tdd.App;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.citylibrary.model.AddressEntity;
import com.pelvevia.tdd.citylibrary.view.CityPicker;
import com.pelvevia.tdd.citylibrary.view.listener.AddressSelectListener;
import com.pelvevia.tdd.data.RecvInfo;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.RsaEncryptor;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置收货地址界面
 */
public class ReceivingAddressActivity extends BaseActivity implements View.OnClickListener, AddressSelectListener {

    private EditText nameInput;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private Button getCodeButton;
    private TextView areaView;
    private EditText addressInput;
    private Button saveButton;

    /**
     * Created in onCreate and started only after a code request succeeds. While it runs, the
     * get-code button stays disabled.
     */
    private CountDownTimer countDownTimer;
    private RecvInfo recvInfo;
    private CityPicker areaPicker;

    /**
     * Region id as a string: either the deepest level picked in onAddressSelected or the saved
     * numeric code converted in onCreate. Empty means no region was chosen, and submit parses it
     * back to an int.
     */
    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_address);
        setToolbarTitle("收货地址");

        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);
        verificationCodeInput = findViewById(R.id.input_verification_code);
        getCodeButton = findViewById(R.id.btn_get_verification_code);
        areaView = findViewById(R.id.tv_area);
        addressInput = findViewById(R.id.et_address);
        saveButton = findViewById(R.id.btn_save);

        getCodeButton.setOnClickListener(this);
        areaView.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The picker must exist before the prefill below, because buildAreaName reads its province
        // list. Without it, the lookup fails inside its try block and the area label stays blank.
        areaPicker = new CityPicker(this);
        areaPicker.setAddressSelectListener(this);

        recvInfo = App.recvInfo;
        if (recvInfo != null) {
            nameInput.setText(recvInfo.getContact());
            phoneInput.setText(recvInfo.getPhone());
            addressInput.setText(recvInfo.getAddress());
            // The saved code is an int, so it is turned into the string form that buildAreaName
            // compares and submit parses.
            areaCode = String.valueOf(recvInfo.getAreaCode());
            areaView.setText(buildAreaName());
        }

        // Counts 60 seconds in 1-second steps, showing e.g. "59s", "58s" on a disabled button.
        // When the count ends, the button shows the re-send label and is enabled again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(getString(R.string.reget_verification_code));
                getCodeButton.setEnabled(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its callbacks no longer touch the button after the screen
        // is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification_code:
                sendVerificationCode();
                break;

            case R.id.tv_area:
                areaPicker.show(v);
                break;

            case R.id.btn_save:
                submit();
                break;

        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        hideKeyboard(phoneInput);
        // Inner spaces are removed too, so "12 345" becomes "12345" before the empty check and the
        // request.
        String phone = phoneInput.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.hint_phone));
            return;
        }
        showProgressDialog("验证码发送中...");

        Map<String, String> privateParams = new HashMap<>();
        privateParams.put("phone", phone);
        // The phone is wrapped as JSON such as {"phone":"12345"} and encrypted with the embedded
        // RSA public key. The result goes in the "data" field next to type "address".
        String privateParamsStr = new Gson().toJson(privateParams);
        String encrypted = RsaEncryptor.encrypt(privateParamsStr.getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyK420T+ISZniCVT1eRsSOZm47ifxhyxTmth3c35U/JFa2FnYiBj8lofK7FjKo7mhNRC4kgx6e3YqeQdIf+4UVhigFZ0vn/8hzZcVef0VXTjebHktbSVw2nf9zHRit2Rsp1z0l+uaLJf2Ephxqi8/vNow/7OvA7Z5PnfLAyvuU75ScGsRXhRKoORVsDHhiXsLk2KGknawfU+vm/YtPGSHHvcNhNRQxCQXcK6yElajRsukN+UoCtZBIQMrzXcb3q8kp/gK9d5Q78n74Yx92R+qiFsEfnn2U1QlqKLuCJDK5hjgXuizTvX8Uw7BVFTF3smjeDDED7loMIUFNez1dFsfswIDAQAB");
        Map<String, Object> body = new HashMap<>();
        body.put("data", encrypted);
        body.put("type", "address");
        String auth = ApiRequest.buildParams(body, this);
        ApiCallback apiCallback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // The progress dialog is dismissed when the request finishes, whether or not it
                // succeeds.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                // The countdown starts only on success, so a failed request leaves the button
                // usable for an immediate retry.
                countDownTimer.start();
            }
        };
        addRequest(new ApiRequest("https://api.promoter.example/api/v1/system/sendCaptcha", auth, apiCallback));
    }

    /**
     * 保存
     */
    private void submit() {
        final String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        final String address = addressInput.getText().toString().trim();
        String verificationCode = verificationCodeInput.getText().toString().trim();

        // Fields are checked in screen order, and the first empty one stops with its own toast. No
        // request is sent until all five are filled.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入收件人");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(areaCode)) {
            showToast("请选择地区");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            showToast("请输入详细地址");
            return;
        }

        if (TextUtils.isEmpty(verificationCode)) {
            showToast(getString(R.string.hint_verification_code));
            return;
        }

        showProgressDialog("提交中...");
        Map<String, Object> body = new HashMap<>();
        // This local object shadows the field. The captcha travels inside the recvInfo entry of
        // the body.
        RecvInfo recvInfo = new RecvInfo();
        recvInfo.setAreaCode(Integer.parseInt(areaCode));
        recvInfo.setAddress(address);
        recvInfo.setContact(name);
        recvInfo.setPhone(phone);
        recvInfo.setCaptcha(verificationCode);
        body.put("recvInfo", recvInfo);
        String auth = ApiRequest.buildParams(body, this);
        ApiCallback apiCallback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                // The response's data field is parsed as the full user record. Storing it in Prefs
                // and App.recvInfo lets the next opening of this screen prefill the saved values.
                UserData userData = new JsonParser<>(UserData.class).parse(data, "data");
                Prefs.saveUserData(userData);
                App.recvInfo = userData.getRecvInfo();
                showToast("信息保存成功");
                finish();
            }

        };
        addRequest(new ApiRequest("https://api.promoter.example/api/v1/promoter/updateInfo", auth, apiCallback));
    }

    /**
     * 构建地址名称
     */
    private String buildAreaName() {
        // Builds the label from areaCode. The province is the first whose id starts with the
        // code's first two characters. Within it, a city whose id equals the code adds the city
        // name; otherwise a county with that id adds both city and county names. Example: "440305"
        // matches a province id starting "44", finds no city "440305", then a county "440305",
        // giving province + city + county names. A code shorter than two characters is caught, and
        // the label is whatever was appended so far, possibly empty.
        AddressEntity area1 = null;
        AddressEntity area2 = null;
        AddressEntity area3 = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            List<AddressEntity> data = areaPicker.getProvinces();

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId().startsWith(areaCode.substring(0, 2))) {
                    area1 = data.get(i);
                    stringBuffer.append(area1.getName());
                    break;
                }
            }
            if (area1 != null) {
                List<AddressEntity> area2List = area1.getList();
                if (area2List != null && area2List.size() > 0) {
                    for (int i = 0; i < area2List.size(); i++) {
                        List<AddressEntity> area3List = area2List.get(i).getList();
                        if (TextUtils.equals(areaCode, area2List.get(i).getId())) {
                            area2 = area2List.get(i);
                            stringBuffer.append(area2.getName());
                            break;
                        } else if (area3List != null && area3List.size() > 0) {
                            for (int j = 0; j < area3List.size(); j++) {
                                if (TextUtils.equals(areaCode, area3List.get(j).getId())) {
                                    area2 = area2List.get(i);
                                    area3 = area3List.get(j);
                                    stringBuffer.append(area2.getName() + area3.getName());
                                    return stringBuffer.toString();
                                }
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    @Override
    public void onAddressSelected(AddressEntity province, AddressEntity city, AddressEntity county) {
        // Each non-null level overwrites areaCode, so it ends as the id of the deepest level
        // chosen. The names are joined with no separator; e.g. province and city only gives their
        // two names and the city's id.
        StringBuffer sb = new StringBuffer();
        if (province != null) {
            areaCode = province.getId();
            sb.append(province.getName());
        }

        if (city != null) {
            areaCode = city.getId();
            sb.append(city.getName());
        }

        if (county != null) {
            areaCode = county.getId();
            sb.append(county.getName());
        }
        areaView.setText(sb);
    }

}

/*
 * Binds a phone number to a user who arrives through the intent's "userData" extra. A text watcher
 * regroups the typed number as 3-4-4 digits with spaces. The captcha button sends the number,
 * without spaces, as RSA-encrypted JSON, and a successful send starts a 60-second countdown on
 * that button. Confirm checks the phone, captcha and username fields, encrypts them with the
 * introducer number under a second public key, and posts them with the user's token. A response
 * whose "data" is 1 saves the user data and opens MainActivity in a fresh task.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ChineseInputFilter;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.RsaEncryptor;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText captchaInput;
    private Button captchaButton;
    private EditText usernameInput;
    private EditText introducerInput;
    private Button confirmButton;
    /**
     * Created in onCreate, started only after a captcha send succeeds, and cancelled in onDestroy
     * so that no tick runs against a finished screen.
     */
    private CountDownTimer countDownTimer;

    /**
     * 用户信息
     */
    private UserData userData;

    /**
     * Sends a captcha request for the typed phone number. The progress dialog shown here is
     * dismissed in the callback's onFinish.
     */
    private void requestCaptcha() {
        hideKeyboard(phoneInput);

        // Trimming and then removing every space undoes the 3-4-4 grouping, so "138 0013 8000" is
        // sent as "13800138000". If nothing remains, a hint toast is shown and no request is made.
        String mobile = phoneInput.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.hint_phone));
            return;
        }
        showProgressDialog("验证码发送中...");

        Map<String, String> params = new HashMap<>();
        params.put("phone", mobile);

        // The phone map is serialised to JSON by Gson, and its bytes in the platform default
        // charset are RSA-encrypted with the embedded public key. The ciphertext goes under
        // "data", with "type" set to "bindMobile".
        String paramsString = new Gson().toJson(params);
        String rsaString = RsaEncryptor.encrypt(paramsString.getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyK420T+ISZniCVT1eRsSOZm47ifxhyxTmth3c35U/JFa2FnYiBj8lofK7FjKo7mhNRC4kgx6e3YqeQdIf+4UVhigFZ0vn/8hzZcVef0VXTjebHktbSVw2nf9zHRit2Rsp1z0l+uaLJf2Ephxqi8/vNow/7OvA7Z5PnfLAyvuU75ScGsRXhRKoORVsDHhiXsLk2KGknawfU+vm/YtPGSHHvcNhNRQxCQXcK6yElajRsukN+UoCtZBIQMrzXcb3q8kp/gK9d5Q78n74Yx92R+qiFsEfnn2U1QlqKLuCJDK5hjgXuizTvX8Uw7BVFTF3smjeDDED7loMIUFNez1dFsfswIDAQAB");


        Map<String, Object> rsaMap = new HashMap<>();
        rsaMap.put("data", rsaString);
        rsaMap.put("type", "bindMobile");

        String body = ApiRequest.buildParams(rsaMap, this);

        ApiCallback<String> callback = new ApiCallback<String>(this) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                // The countdown begins only on success, so a failed send leaves the button enabled
                // for an immediate retry.
                countDownTimer.start();
            }
        };
        ApiRequest request = new ApiRequest("https://api.vendor.example/api/v1/system/sendCaptcha", body, callback);
        addRequest(request);
    }

    /**
     * Checks the phone, captcha and username in that order and stops at the first empty one,
     * showing its hint. The introducer number is optional and is sent even when it is empty.
     */
    private void bindMobile() {
        hideKeyboard(phoneInput);

        String mobile = phoneInput.getText().toString().trim().replaceAll(" ", "");
        String captcha = captchaInput.getText().toString().trim();
        String username = usernameInput.getText().toString().trim();
        String introducerNo = introducerInput.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.hint_phone));
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast(getString(R.string.hint_verification_code));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.hint_set_username));
            return;
        }

        showProgressDialog("登录中...");

        Map<String, String> params = new HashMap<>();
        params.put("phone", mobile);
        params.put("name", username);
        params.put("captcha", captcha);
        params.put("introducerNo", introducerNo);

        String paramsString = new Gson().toJson(params);
        // Uses a different public key from the captcha request, and the body built from it carries
        // only "data", with no "type".
        String rsaString = RsaEncryptor.encrypt(paramsString.getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApzQ1uAqCLQ8zgoWveZz/YRsvES2TuFziSkDplmuAqpRK1R8lGRjdG1OkYnlZpKSsWmc9gsFMbJlfPSzK4O3rx0oKzUyW/dABFKL4ARlPo+bbAV4/ljVT3fgcSyl+rNIdXaz779G8HTIUVVgT8Do3PlxjxEwXzExm/zC/N/YfZaaI6BS6qdmJ7DsKYZ2WmuBBSXkSkBGk8E0tE5EObh5JWy2NiLD1wnMJBWYn0HucQoCtqjMQvrIk2vlDU6m1qyppxEk9Ee9lWTcLAmi8JE/k9MPAYRzT7OZKK6ISXTdn714wld0MnPNtGlJm49k98zHymYxSYC+BNfIICTpAVvXflQIDAQAB");

        Map<String, Object> rsaMap = new HashMap<>();
        rsaMap.put("data", rsaString);

        String body = ApiRequest.buildParams(rsaMap, this);

        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);

                // The response's "data" field is read as an int, and only 1 counts as bound. Any
                // other number shows a failure toast. A missing or non-numeric field throws into
                // the catch, which only prints the trace.
                try {
                    JSONObject object = new JSONObject(data);
                    int status = object.getInt("data");
                    if(1 == status){
                        showToast("绑定成功，即将跳转到至首页");
                        // The saved object is the userData received from the intent, unchanged;
                        // the phone number and username just bound are not written into it here.
                        Prefs.saveUserData(userData);
                        Intent intent = new Intent(BindMobileActivity.this, com.pelvevia.tdd.ui.MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, this one included, so pressing back on the main screen cannot
                        // return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        BindMobileActivity.this.startActivity(intent);

                    } else {
                        showToast("微信登录失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequest request = new ApiRequest("https://api.vendor.example/api/v1/promoter/bindMobile", body, callback);
        // The token comes from the intent's user data, so the launching screen must supply a
        // "userData" extra for this request to be built.
        request.setToken(userData.getToken());
        addRequest(request);
    }

    @Override
    public void onClick(View v) {
        // Only the captcha button and the confirm button register this listener.
        switch (v.getId()) {
            case R.id.btn_get_verification_code:
                requestCaptcha();
                break;
            case R.id.btn_confirm:
                bindMobile();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        setToolbarTitle("");

        // The caller must put a UserData under the key "userData"; both requests depend on it.
        userData = (UserData) getIntent().getSerializableExtra("userData");

        phoneInput = findViewById(R.id.input_phone);
        captchaInput = findViewById(R.id.input_verification_code);
        captchaButton = findViewById(R.id.btn_get_verification_code);
        usernameInput = findViewById(R.id.input_username);
        introducerInput = findViewById(R.id.input_introducer_no);
        confirmButton =  findViewById(R.id.btn_confirm);

        usernameInput.addTextChangedListener(new ChineseInputFilter(usernameInput));

        captchaButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Runs 60000 ms in 1000 ms steps. Each tick disables the button and shows the whole
        // seconds left, so 59998 ms shows as "59s". onFinish restores the resend label and
        // re-enables the button.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                captchaButton.setEnabled(false);
                captchaButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                captchaButton.setText(getString(R.string.reget_verification_code));
                captchaButton.setEnabled(true);
            }
        };

        // 手机号按 3 4 4 分组，组间插入空格
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The rebuilt text keeps spaces only at input indices 3 and 8 and drops every
                // other space. It inserts a space before the 4th and 9th kept characters when none
                // is there. Typing "1381" gives "138 1"; input that is already "138 1" keeps its
                // space at index 3 unchanged.
                if (s != null && s.length() != 0){
                    StringBuilder builder = new StringBuilder();
                    for(int i = 0;i<s.length();i++){
                        if(i!=3&&i!=8&&s.charAt(i)==' '){
                            continue;
                        }
                        builder.append(s.charAt(i));
                        if (builder.length()==4||builder.length()==9)
                            if (builder.charAt(builder.length()-1)!=' '){
                                builder.insert(builder.length()-1, ' ');
                            }
                    }
                    // The text is written back only when it differs. setText calls this watcher
                    // again, and the second pass finds the text already formatted, which ends the
                    // recursion.
                    if(!builder.toString().equals(s.toString())){
                        // The cursor starts just after the edited position. If the rebuilt text
                        // has a space at start, the cursor skips past it on an insert (before is
                        // 0) or steps back before it on a delete. Otherwise a one-character delete
                        // moves it back one. Example: typing the 4th digit gives start 3 and "138
                        // 1", so index goes from 4 to 5 and lands after the new digit.
                        int index = start + 1;
                        if (index<=builder.length()){
                            if (builder.charAt(start)==' '){
                                if (before==0){
                                    index++;
                                }else {
                                    index--;
                                }
                            }else {
                                if (before==1){
                                    index--;
                                }
                            }
                        } else {
                            // If the computed index would pass the end of the rebuilt text, the
                            // cursor falls back to the edit position.
                            index = start;
                        }
                        phoneInput.setText(builder.toString());
                        phoneInput.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}

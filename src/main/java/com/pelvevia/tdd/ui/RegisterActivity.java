/*
 * Registers a new account by phone number: the user requests an SMS captcha, then fills in a name,
 * a password and an optional introducer number. Both requests are sent as RSA-encrypted JSON.
 * onCreate wires the views, adds a watcher that regroups the phone number as 3-4-4 digits, and
 * builds a 60-second timer. sendVerificationCode starts that timer only after the server accepts
 * the captcha request, so the timer must already exist. After a successful registration the
 * returned user data is stored in App and Prefs, and MainActivity replaces the whole task.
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
import android.widget.TextView;

import com.pelvevia.tdd.App;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ChineseInputFilter;
import com.pelvevia.tdd.util.ChannelUtil;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.RsaEncryptor;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText verificationCodeInput;
    private Button getCodeButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText introducerInput;
    private Button registerButton;
    private TextView serviceText;
    private TextView privacyText;


    /**
     * Built in onCreate and started by a successful captcha request; it keeps the get-code button
     * disabled for 60 seconds and is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    //获取验证码
    private void sendVerificationCode() {
        //先隐藏键盘
        hideKeyboard(passwordInput);
        // The watcher on phoneInput inserts display spaces (e.g. "138 1234 5678"), so they are
        // stripped here and the server receives "13812345678".
        String mPhone = phoneInput.getText().toString().trim().replaceAll(" ","");
        // An empty number stops here with a toast, before the progress dialog is shown and before
        // any request is made.
        if (TextUtils.isEmpty(mPhone)) {
            showToast(getString(R.string.hint_phone));
            return;
        }

        // The dialog is dismissed in onFinish, so it closes whether the request succeeds or
        // fails.
        showProgressDialog("验证码发送中...");
        // The phone number is the only field in the encrypted payload; Gson turns the map into a
        // one-key JSON object.
        Map<String,String> payload=new HashMap<>();
        payload.put("phone",mPhone);
        Gson gson = new Gson();

        Map<String, Object> params = new HashMap<>();
        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyK420T+ISZniCVT1eRsSOZm47ifxhyxTmth3c35U/JFa2FnYiBj8lofK7FjKo7mhNRC4kgx6e3YqeQdIf+4UVhigFZ0vn/8hzZcVef0VXTjebHktbSVw2nf9zHRit2Rsp1z0l+uaLJf2Ephxqi8/vNow/7OvA7Z5PnfLAyvuU75ScGsRXhRKoORVsDHhiXsLk2KGknawfU+vm/YtPGSHHvcNhNRQxCQXcK6yElajRsukN+UoCtZBIQMrzXcb3q8kp/gK9d5Q78n74Yx92R+qiFsEfnn2U1QlqKLuCJDK5hjgXuizTvX8Uw7BVFTF3smjeDDED7loMIUFNez1dFsfswIDAQAB";
        byte[] plainTextBytes = gson.toJson(payload).getBytes();
        // RsaEncryptor encrypts the JSON bytes with the embedded public key, and only the
        // resulting string is sent, under "data"; "type" goes unencrypted alongside it.
        String encryptedMsg = RsaEncryptor.encrypt(plainTextBytes, publicKey);
        params.put("data",encryptedMsg);
        params.put("type","reg");
        // ApiRequest.buildParams turns the map into the request body, with this activity passed as
        // context.
        String bodyParams = ApiRequest.buildParams(params,this);

        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String message, String json) {
                super.onSuccess(message,json);
                // The countdown starts only after the server reports success, so a failed request
                // leaves the button enabled for an immediate retry.
                countDownTimer.start();
            }
        };
        ApiRequest apiRequest = new ApiRequest("https://api.app.example/api/v1/system/sendCaptcha", bodyParams, callback);
        addRequest(apiRequest);
    }

    //注册
    private void register() {
        // Validation runs in field order and stops at the first failure, showing that field's hint
        // as a toast; the introducer number is the only optional field and is sent even when
        // empty.
        hideKeyboard(passwordInput);
        String mPhone = phoneInput.getText().toString().trim().replaceAll(" ","");
        String mVerificationCode = verificationCodeInput.getText().toString().trim();
        String mUsername = usernameInput.getText().toString().trim();
        String mPassword = passwordInput.getText().toString().trim();
        String mIntroducerNo = introducerInput.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            showToast(getString(R.string.hint_phone));
            return;
        }
        if (TextUtils.isEmpty(mVerificationCode)) {
            showToast(getString(R.string.hint_verification_code));
            return;
        }
        if (TextUtils.isEmpty(mUsername)) {
            showToast(getString(R.string.hint_set_username));
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            showToast(getString(R.string.hint_password));
            return;
        }
        // Length is checked after trim, so "  abc12  " counts as 5 characters and is rejected,
        // while 6 to 16 characters pass.
        if (mPassword.length() < 6 || mPassword.length() > 16) {
            showToast("密码长度需要6～16位");
            return;
        }

        showProgressDialog("注册中...");
        Map<String,String> payload=new HashMap<>();
        payload.put("phone",mPhone);
        payload.put("captcha",mVerificationCode);
        payload.put("name",mUsername);
        payload.put("password",mPassword);
        payload.put("introducerNo",mIntroducerNo);
        // Besides the form fields, the payload carries the install channel and the push client id.
        payload.put("channel", ChannelUtil.getChannel(this));
        String cid = PushManager.getInstance().getClientid(this);
        // When the push SDK has no client id yet, the literal string "null" is sent instead of an
        // empty value.
        payload.put("pushDevice", TextUtils.isEmpty(cid) ? "null" :cid);

        Gson gson = new Gson();

        Map<String, Object> params = new HashMap<>();
        // Registration uses a different public key from the captcha request; the whole payload is
        // encrypted and sent as the single "data" parameter.
        String publicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApzQ1uAqCLQ8zgoWveZz/YRsvES2TuFziSkDplmuAqpRK1R8lGRjdG1OkYnlZpKSsWmc9gsFMbJlfPSzK4O3rx0oKzUyW/dABFKL4ARlPo+bbAV4/ljVT3fgcSyl+rNIdXaz779G8HTIUVVgT8Do3PlxjxEwXzExm/zC/N/YfZaaI6BS6qdmJ7DsKYZ2WmuBBSXkSkBGk8E0tE5EObh5JWy2NiLD1wnMJBWYn0HucQoCtqjMQvrIk2vlDU6m1qyppxEk9Ee9lWTcLAmi8JE/k9MPAYRzT7OZKK6ISXTdn714wld0MnPNtGlJm49k98zHymYxSYC+BNfIICTpAVvXflQIDAQAB";
        byte[] plainTextBytes = gson.toJson(payload).getBytes();
        String encryptedMsg = RsaEncryptor.encrypt(plainTextBytes, publicKey);
        params.put("data",encryptedMsg);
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
                JsonParser<UserData> userDataJsonParser = new JsonParser<>(UserData.class);
                // The "data" object of the response is parsed into UserData. Its recvInfo is kept
                // in App's static field, and the whole object is persisted through Prefs before
                // the screen changes.
                UserData userData = userDataJsonParser.parse(json,"data");
                App.recvInfo=userData.getRecvInfo();
                Prefs.saveUserData(userData);
                //已经注册成功，直接跳转到主页面
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task before MainActivity
                // starts, so Back cannot return to the registration flow; finish() closes this
                // activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        };

        ApiRequest apiRequest = new ApiRequest("https://api.app.example/api/v1/promoter/registerByMobile", bodyParams, callback);
        addRequest(apiRequest);
    }

    private void openUserAgreement() {
        Intent intent = new Intent(RegisterActivity.this, KisKisWebActivity.class);
        intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.app.example/userprotocol/index.html");
        intent.putExtra(KisKisWebActivity.PAGE_TITLE_KEY, "用户协议");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The service text and the privacy-policy text both open the same user agreement page.
        switch (v.getId()) {
            case R.id.btn_get_verification_code:
                sendVerificationCode();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_service:
                openUserAgreement();
                break;
            case R.id.tv_privacy_policy:
                openUserAgreement();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setToolbarTitle("");
        phoneInput = findViewById(R.id.input_phone);
        verificationCodeInput = findViewById(R.id.input_verification_code);
        getCodeButton = findViewById(R.id.btn_get_verification_code);
        usernameInput = findViewById(R.id.input_username);
        passwordInput = findViewById(R.id.input_password);
        introducerInput = findViewById(R.id.input_introducer_no);
        registerButton = findViewById(R.id.btn_register);
        serviceText = findViewById(R.id.tv_service);
        privacyText = findViewById(R.id.tv_privacy_policy);

        // ChineseInputFilter is attached as a text watcher and is given the username field itself.
        usernameInput.addTextChangedListener(new ChineseInputFilter(usernameInput));
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        //手机号按 3 4 4 位分组显示空格
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text from scratch: spaces are dropped except at index 3 and 8, and
                // a space is inserted before the 4th and 9th kept characters. Typing the fourth
                // digit after "138" gives s = "1381", start 3, before 0; tx becomes "138 1",
                // tx.charAt(3) is a space and nothing was deleted, so the cursor moves from 4 to
                // 5, the end.
                if (s != null && s.length() != 0) {

                    int n = 3;
                    int m = 8;
                    StringBuilder tx = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != n && i != m && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            tx.append(s.charAt(i));
                            if (tx.length() == 4 || tx.length() == 9) {
                                if (tx.charAt(tx.length() - 1) != ' ') {
                                    tx.insert(tx.length() - 1, ' ');
                                }
                            }
                        }
                    }

                    // Only a changed string is written back. setText fires this watcher again, and
                    // on that pass tx equals s, which ends the recursion.
                    if (!tx.toString().equals(s.toString())) {
                        // index starts just after the edited position. A space at start moves it
                        // forward when inserting or back when deleting, and a one-character
                        // deletion elsewhere moves it back one. If index would pass the end of tx,
                        // it falls back to start.
                        int index = start + 1;
                        if (index <= tx.length()) {
                            if (tx.charAt(start) == ' ') {
                                if (before == 0) {
                                    index++;
                                } else {
                                    index--;
                                }
                            } else {
                                if (before == 1) {
                                    index--;
                                }
                            }
                        } else {
                            index = start;
                        }

                        phoneInput.setText(tx.toString());
                        phoneInput.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Ticks every second for 60 seconds. onTick disables the button and shows the whole
        // seconds left (59000 ms remaining shows "59s"), and onFinish re-enables the button with
        // the re-get text.
        countDownTimer = new CountDownTimer(60000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText((millisUntilFinished/1000) + "s");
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
        // Cancelling stops pending ticks from updating the button after the activity is destroyed.
        countDownTimer.cancel();
    }
}

/*
 * Lets a user sign in with a phone number and password or with a WeChat authorization code, and
 * opens the main screen once the server accepts the login. Both login paths follow the same steps.
 * They put their fields and the push client id into a map, serialize it to JSON with Gson, and
 * encrypt it with RsaEncryptor under an embedded public key. They then post the result as the
 * single "data" parameter through ApiRequest. The WeChat path starts from a BindWechatEvent
 * received over EventBus, which this activity listens for from onCreate until onDestroy.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.pelvevia.tdd.eventBus.BindWechatEvent;
import com.pelvevia.tdd.service.IntentService;
import com.pelvevia.tdd.service.PushService;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ChannelUtil;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.RsaEncryptor;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView registerButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPasswordButton;
    private TextView wechatLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        registerButton = findViewById(R.id.btn_register);
        phoneInput = findViewById(R.id.input_phone);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        forgetPasswordButton = findViewById(R.id.btn_forget_password);
        wechatLoginButton = findViewById(R.id.btn_wechat_login);


        // All four clickable views share this activity as their listener, and onClick picks the
        // action by view id.
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);

        // formats the phone number as "xxx xxxx xxxx" while typing
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) return;

                // Rebuilds the text from scratch. A space is dropped unless it sits at index 3 or
                // 8, and a space is inserted before the fourth and ninth kept character when one
                // is not already there. Example: typing a fourth digit after "138" gives s =
                // "1381". At i = 3 the '1' is appended, so sb reaches length 4 ending in a digit,
                // and a space is inserted before it, giving "138 1".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // setText fires this callback again, but the formatted text reproduces itself. For
                // "138 1" the space at index 3 is kept and no second space is added, so the second
                // pass fails this check and the recursion stops.
                if (!sb.toString().equals(s.toString())) {
                    // Moves the cursor past the edited character, shifted across a space that was
                    // inserted. In the "1381" example start = 3 and before = 0, so index starts at
                    // 4. sb.charAt(3) is the new space, so index becomes 5, just after the typed
                    // '1'. A one-character deletion that lands on a non-space moves the cursor
                    // back by one instead.
                    int index = start + 1;
                    if (index <= sb.length()) {
                        if (sb.charAt(start) == ' ') {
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
                        // If start + 1 runs past the rebuilt text, the cursor falls back to start,
                        // which keeps setSelection within the text length.
                        index = start;
                    }

                    phoneInput.setText(sb.toString());
                    // set edittext cursor
                    phoneInput.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Needed for onBindWechatEvent to receive codes. The registration lasts until onDestroy,
        // so events posted while this screen is in the background still start a login.
        EventBus.getDefault().register(this);

        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), IntentService.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the matching hint as a toast and sends nothing when the phone or the password is
     * empty.
     */
    private void loginByPhone() {
        hideKeyboard(passwordInput);

        // The TextWatcher adds spaces only for display, so they are removed here. For example,
        // "138 1234 5678" becomes "13812345678".
        final String phone = phoneInput.getText().toString().trim().replaceAll(" ", "");
        final String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.hint_phone));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.hint_password));
            return;
        }

        showProgressDialog("登录中...");
        Map<String, String> mapOrigin = new HashMap<>();
        mapOrigin.put("phone", phone);
        mapOrigin.put("password", password);
        String clientId = PushManager.getInstance().getClientid(this);
        // Without a push client id the literal text "null" is sent, so the field is always present
        // in the JSON.
        mapOrigin.put("pushDevice", TextUtils.isEmpty(clientId) ? "null" : clientId);
        // The whole JSON object is encrypted in one piece and sent as the only "data" parameter.
        // loginByWechat passes the same key string.
        String rsaBytes = RsaEncryptor.encrypt(new Gson().toJson(mapOrigin).getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApzQ1uAqCLQ8zgoWveZz/YRsvES2TuFziSkDplmuAqpRK1R8lGRjdG1OkYnlZpKSsWmc9gsFMbJlfPSzK4O3rx0oKzUyW/dABFKL4ARlPo+bbAV4/ljVT3fgcSyl+rNIdXaz779G8HTIUVVgT8Do3PlxjxEwXzExm/zC/N/YfZaaI6BS6qdmJ7DsKYZ2WmuBBSXkSkBGk8E0tE5EObh5JWy2NiLD1wnMJBWYn0HucQoCtqjMQvrIk2vlDU6m1qyppxEk9Ee9lWTcLAmi8JE/k9MPAYRzT7OZKK6ISXTdn714wld0MnPNtGlJm49k98zHymYxSYC+BNfIICTpAVvXflQIDAQAB");
        Map<String, Object> mapPost = new HashMap<>();
        mapPost.put("data", rsaBytes);
        String content = ApiRequest.buildParams(mapPost, this);
        // The progress dialog shown above is closed in onFinish, separate from onSuccess, which
        // handles only the parsed result.
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                JsonParser<UserData> parser = new JsonParser<>(UserData.class);
                // The user record comes from the response's "data" field. It is stored in
                // App.recvInfo and in Prefs before MainActivity starts, and finish() takes this
                // screen off the back stack.
                UserData userData = parser.parse(data, "data");
                App.recvInfo = userData.getRecvInfo();
                Prefs.saveUserData(userData);

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        };
        ApiRequest request = new ApiRequest("https://api.shop.example/api/v1/promoter/loginByMobile", content, apiCallback);
        addRequest(request);
    }

    /**
     * Uses the same encrypted request shape as loginByPhone. Instead of phone and password, the
     * map carries the WeChat code and the app channel with "-wechat" appended.
     */
    private void loginByWechat(String code) {
        showProgressDialog("微信登录中...");
        Map<String, String> mapOrigin = new HashMap<>();
        mapOrigin.put("code", code);
        mapOrigin.put("channel", ChannelUtil.getChannel(this) + "-wechat");
        String clientId = PushManager.getInstance().getClientid(this);
        mapOrigin.put("pushDevice", TextUtils.isEmpty(clientId) ? "null" : clientId);
        String rsaBytes = RsaEncryptor.encrypt(new Gson().toJson(mapOrigin).getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApzQ1uAqCLQ8zgoWveZz/YRsvES2TuFziSkDplmuAqpRK1R8lGRjdG1OkYnlZpKSsWmc9gsFMbJlfPSzK4O3rx0oKzUyW/dABFKL4ARlPo+bbAV4/ljVT3fgcSyl+rNIdXaz779G8HTIUVVgT8Do3PlxjxEwXzExm/zC/N/YfZaaI6BS6qdmJ7DsKYZ2WmuBBSXkSkBGk8E0tE5EObh5JWy2NiLD1wnMJBWYn0HucQoCtqjMQvrIk2vlDU6m1qyppxEk9Ee9lWTcLAmi8JE/k9MPAYRzT7OZKK6ISXTdn714wld0MnPNtGlJm49k98zHymYxSYC+BNfIICTpAVvXflQIDAQAB");
        Map<String, Object> mapPost = new HashMap<>();
        mapPost.put("data", rsaBytes);
        String content = ApiRequest.buildParams(mapPost, this);
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                JsonParser<UserData> parser = new JsonParser<>(UserData.class);
                UserData userData = parser.parse(data, "data");

                // An account with no bound phone number goes to BindMobileActivity, with the
                // parsed record passed as an extra. Nothing is saved to Prefs and this screen is
                // not finished, so it stays underneath.
                if(!userData.isBindMobile()){
                    Intent intent = new Intent(LoginActivity.this, BindMobileActivity.class);
                    intent.putExtra("userData", userData);
                    startActivity(intent);
                }else{

                    Prefs.saveUserData(userData);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task before
                    // MainActivity starts. The phone path, by contrast, only finishes this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

            }
        };
        ApiRequest request = new ApiRequest("https://api.shop.example/api/v1/promoter/loginByWechat", content, apiCallback);
        addRequest(request);
    }

    /**
     * Delivered on the main thread because it opens a progress dialog. Events with a null or empty
     * code are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindWechatEvent(BindWechatEvent event) {
        if (event != null&& !TextUtils.isEmpty(event.getCode())){
            loginByWechat(event.getCode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                loginByPhone();
                break;
            case R.id.btn_forget_password:
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_wechat_login:
                ImageSaveHelper.getInstance(LoginActivity.this).sendLoginRequest();
                break;
        }
    }
}

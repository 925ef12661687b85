/*
 * Lets the user withdraw from the balance held in MainActivity.summary to a bound WeChat account.
 * The bound state is read from Prefs in onCreate and set to true after a successful bind request.
 * The bind code arrives as a BindWechatEvent on the main thread after the bind view's click starts
 * ImageSaveHelper's login request. A text watcher restyles the button and hint as the amount
 * changes, and withdraw() re-runs the checks before it sends the RSA-encrypted amount. On success
 * the returned balance replaces the shared one and a success screen opens for a result; an OK
 * result closes this screen as well.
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

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.eventBus.BindWechatEvent;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.RsaEncryptor;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {

    private TextView wechatIdView;
    private TextView bindView;
    private EditText amountInput;
    private TextView amountHint;
    private TextView allView;
    private Button withdrawButton;
    /**
     * Mirrors the "isBindWechat" preference; this class only ever sets it to true.
     */
    private boolean isBindWechat;
    /**
     * Tags the success-screen launch so that onActivityResult finishes only for that screen's
     * result.
     */
    private final int successRequestCode = 66;

    // Shows the WeChat id when bound, otherwise the bind button
    private void showBindState() {
        if (isBindWechat) {
            wechatIdView.setVisibility(View.VISIBLE);
            bindView.setVisibility(View.GONE);
        } else {
            wechatIdView.setVisibility(View.GONE);
            bindView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The code comes from a BindWechatEvent. The account counts as bound only when the response
     * field "data" holds the bound WeChat's nickname, as UserFragment reads the same answer.
     */
    private void bindWechat(String code) {
        // The code is wrapped in a one-key JSON object such as {"code":"abc"}, and the encrypted
        // form of that object becomes the single "data" parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        Gson gson = new Gson();
        String data = gson.toJson(map);
        // The payload is encrypted with the server's public key
        String encrypted = RsaEncryptor.encrypt(data.getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApzQ1uAqCLQ8zgoWveZz/YRsvES2TuFziSkDplmuAqpRK1R8lGRjdG1OkYnlZpKSsWmc9gsFMbJlfPSzK4O3rx0oKzUyW/dABFKL4ARlPo+bbAV4/ljVT3fgcSyl+rNIdXaz779G8HTIUVVgT8Do3PlxjxEwXzExm/zC/N/YfZaaI6BS6qdmJ7DsKYZ2WmuBBSXkSkBGk8E0tE5EObh5JWy2NiLD1wnMJBWYn0HucQoCtqjMQvrIk2vlDU6m1qyppxEk9Ee9lWTcLAmi8JE/k9MPAYRzT7OZKK6ISXTdn714wld0MnPNtGlJm49k98zHymYxSYC+BNfIICTpAVvXflQIDAQAB");
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", encrypted);
        String requestBody = ApiRequest.buildParams(params, this);
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            protected void onSuccess(String reason, String response) {
                super.onSuccess(reason, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "data" field yields an empty string here, which counts as a failed
                    // bind.
                    if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                        // Persisted so that the next onCreate starts in the bound state.
                        Prefs.savePreference("user_file", "isBindWechat", true);
                        isBindWechat = true;
                        showBindState();
                        WithdrawalsActivity.this.showToast("绑定成功");
                    } else {
                        WithdrawalsActivity.this.showToast("绑定失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                WithdrawalsActivity.this.dismissProgressDialog();
            }
        };
        addRequest(new ApiRequest("https://api.service.example/api/v1/promoter/bindWechat", requestBody, apiCallback));
    }

    /**
     * Checks run in order: bound, non-empty (a lone "." counts as empty), at least 1, at most the
     * balance. The request is built only after all of them pass.
     */
    private void withdraw() {
        if (!isBindWechat) {
            showToast("请先绑定微信");
            return;
        }
        String amountNumber = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amountNumber) || ".".equals(amountNumber)) {
            showToast("请输入提现金额");
            return;
        }
        // Example: "0.5" parses to 0.5 and is rejected here.
        if (Double.parseDouble(amountNumber) < 1) {
            showToast("最低提现金额为1元");
            return;
        }
        // Example: with a balance of "100.00", the input "100.01" gives a difference of 0.01,
        // which is greater than 0, so it is rejected; "100" gives 0 and passes.
        if (Double.parseDouble(amountNumber) - Double.parseDouble(MainActivity.summary.getSummary().getBalance()) > 0) {
            showToast("金额已超过可提现金额");
            return;
        }
        // The dialog shown here is dismissed in onFinish whatever the outcome.
        showProgressDialog("提现中...");
        Map<String, Object> map = new HashMap<>();
        // The amount is sent as the trimmed text the user typed, not as the parsed double.
        map.put("amount", amountNumber);
        Gson gson = new Gson();
        String data = gson.toJson(map);
        String encrypted = RsaEncryptor.encrypt(data.getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2SyhrdYzJQzyStDAPYNrXKz5ItyQtG327IJBWkTqyFFkneaHzuWT/OzkXz7dzpiIgOcT71wEgyWJ0gH69THi18xYX+7ECnpHtvwsIvHoRgvCU07NLew0l1QI2e/MllhGtXFiYf6sOTa/HZFnL0ONiG9tRWSoKFvhpbGqLrwONtpS0Pss0cBItLjuHYagf8MZcNtUNHx7wkHFrvArin1KQ1AE7tfKavMcZHFRB6HvvlgTMbbST9U/8s/n4IddaA9R3ADL029aYNyAwpB0ntawOX4Tmg5kiL+2WtPL/ZHdC5hZPKuC2fmjG2nB1KLpuhXOgXl3gis2NNrZ0qgz+TCDLQIDAQAB");
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", encrypted);
        String requestBody = ApiRequest.buildParams(params, this);
        ApiCallback<String> apiCallback = new ApiCallback<String>(this) {
            @Override
            protected void onSuccess(String reason, String response) {
                super.onSuccess(reason, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "data" is missing, which skips both the balance update
                    // and the navigation.
                    String balance = jsonObject.getString("data");
                    // The response's "data" is the new balance, written into the shared summary
                    // that the hint and checks on this screen read.
                    MainActivity.summary.getSummary().setBalance(balance);
                    Intent intent = new Intent(WithdrawalsActivity.this, WithdrawalsSuccessActivity.class);
                    WithdrawalsActivity.this.startActivityForResult(intent, successRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                WithdrawalsActivity.this.dismissProgressDialog();
            }
        };
        addRequest(new ApiRequest("https://api.service.example/api/v1/account/withdraw", requestBody, apiCallback));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both values must match; a result from any other request, or a cancelled one, leaves this
        // screen open.
        if (resultCode == RESULT_OK && requestCode == successRequestCode) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindWechatEvent(BindWechatEvent event) {
        // A null event or an empty code sends no request.
        if (event == null || TextUtils.isEmpty(event.getCode())) {
            return;
        }
        bindWechat(event.getCode());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind:
                // The bind result comes back later through onBindWechatEvent, not as a return
                // value.
                ImageSaveHelper.getInstance(this).sendLoginRequest();
                break;
            case R.id.tv_all:
                // Filling in the full balance fires the text watcher, so the button and hint
                // restyle as if the amount had been typed.
                amountInput.setText(MainActivity.summary.getSummary().getBalance());
                // Moves the cursor to the end, using the length of the same balance string that
                // was just set.
                amountInput.setSelection(MainActivity.summary.getSummary().getBalance().length());
                break;
            case R.id.btn_withdrawals:
                withdraw();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        setToolbarTitle(getString(R.string.withdrawals));
        setToolbarTextButton("明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawalsActivity.this, WithdrawalsHistoryActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        wechatIdView = findViewById(R.id.tv_wechat_id);
        bindView = findViewById(R.id.tv_bind);
        amountInput = findViewById(R.id.et_amount);
        amountHint = findViewById(R.id.tv_amount);
        allView = findViewById(R.id.tv_all);
        withdrawButton = findViewById(R.id.btn_withdrawals);
        bindView.setOnClickListener(this);
        allView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        // Shows the balance as it was when the screen opened; the watcher rewrites it on later
        // edits.
        amountHint.setText("可提现金额¥" + MainActivity.summary.getSummary().getBalance());
        // Read before showBindState so the first layout shows the right view for the bound state.
        isBindWechat = (boolean) Prefs.getUserValue("isBindWechat", false);
        showBindState();
        // Registered after the views are bound, because the event handler updates them through
        // showBindState.
        EventBus.getDefault().register(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is reset to gray on every change. It becomes active only for 1 <=
                // amount <= balance. Empty input or a lone "." keeps it gray and leaves the hint as
                // it was.
                withdrawButton.setBackgroundResource(R.drawable.btn_gray_round_bg);
                withdrawButton.setTextColor(getResources().getColor(R.color.black));
                // Example with a balance of 50: "60" makes the hint red and keeps the button gray;
                // "0.8" keeps the button gray but resets the hint; "20" activates the button.
                if (!TextUtils.isEmpty(s) && !TextUtils.equals(s, ".")) {
                    if (Double.parseDouble(s.toString()) - Double.parseDouble(MainActivity.summary.getSummary().getBalance()) > 0) {
                        amountHint.setText("金额已超过可提现金额");
                        amountHint.setTextColor(getResources().getColor(R.color.red_light));
                    } else {
                        if (Double.parseDouble(s.toString()) >= 1) {
                            withdrawButton.setBackgroundResource(R.drawable.btn_round_bg);
                            withdrawButton.setTextColor(getResources().getColor(R.color.white));
                        }
                        amountHint.setText("可提现金额¥" + MainActivity.summary.getSummary().getBalance());
                        amountHint.setTextColor(getResources().getColor(R.color.gray));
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
        // Paired with the register call in onCreate so that a destroyed activity stops receiving
        // bind events.
        EventBus.getDefault().unregister(this);
    }
}

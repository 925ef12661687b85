/*
 * Lets a user pick one stock item and submit a quantity of it for distribution, in one of two
 * modes chosen by the launching intent. A non-empty promoterId selects the promoter mode, where
 * items come from StockSummaryActivity and the amount goes to the deliver endpoint. Otherwise the
 * shopkeeperId mode uses DistributionListActivity and the develop endpoint, and the amount is
 * locked to the whole stock. The picker returns a StockData under the key stockData,
 * onActivityResult stores it and fills the card, and the confirm button validates and posts it,
 * then closes the screen after a success dialog.
 */
package com.pelvevia.tdd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout layoutProduct;
    private TextView selectProductText;
    private ImageView productImage;
    private TextView productNameText;
    private TextView specText;
    private EditText amountInput;
    private TextView amountText, selectAllText;
    private Button confirmButton;

    /**
     * Set only from a picker result, so it stays null until the user picks; submitDelivery refuses
     * to post while it is null.
     */
    private StockData selectedStock;
    /**
     * Read once from the intent in onCreate; when both are non-empty, promoterId wins in every
     * branch that tests them.
     */
    private String promoterId, shopkeeperId;
    /**
     * Request code for the stock picker; onActivityResult reads it as this.requestCode because its
     * own parameter has the same name.
     */
    private final int requestCode = 1000;


    // Shows the chosen stock item; a shopkeeper always takes the full available quantity.
    private void showSelectedStock() {
        if (selectedStock != null) {
            selectProductText.setVisibility(View.GONE);
            ImageLoader2.loadImageDefault(this, selectedStock.getImage(), productImage);
            productNameText.setText(selectedStock.getName());
            amountText.setText("可配货库存数量：" + selectedStock.getNum());
            if (!TextUtils.isEmpty(shopkeeperId)) {
                // In this mode the input is disabled in onCreate, so the amount is filled from the
                // stock count instead of being typed.
                amountInput.setText(selectedStock.getNum());
            }
        }
    }

    private void submitDelivery() {
        if (selectedStock == null) {
            showToast("请选择配货商品");
            return;
        }
        // Only one to nine digits are taken, so Integer.parseInt below cannot throw once the
        // progress dialog is showing; an empty, decimal or overly large amount is asked for again.
        String num = amountInput.getText().toString();
        if (!num.matches("\\d{1,9}")) {
            showToast("请输入配货数量");
            return;
        }
        showProgressDialog("配货提交中...");
        Map<String, Object> params = new HashMap<>();
        String url;
        // Same test as in onClick and onCreate, so the endpoint matches the picker that was
        // opened; only the chosen id goes in the body, never both.
        if (!TextUtils.isEmpty(promoterId)) {
            params.put("promoterId", promoterId);
            url = "https://api.store.example/api/v1/stock/deliver";
        } else {
            params.put("shopkeeperId", shopkeeperId);
            url = "https://api.store.example/api/v1/stock/develop";
        }
        params.put("productId", selectedStock.getProductId());
        params.put("skuId", selectedStock.getSkuId());
        // Sent as a number rather than the typed string; the regex above keeps it within int
        // range, so 999999999 parses and a ten-digit value never gets here.
        params.put("num", Integer.parseInt(num));

        ApiCallback<String> callback = new ApiCallback<String>(this) {

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened before the request; onSuccess does not close it itself.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String msg) {
                super.onSuccess(url, msg);
                try {
                    JSONObject root = new JSONObject(msg);
                    // The body must hold an integer data field: a value of 1 opens the success
                    // dialog, and any other value, such as 0, only shows a retry toast.
                    int status = root.getInt("data");
                    if (status == 1) {
                        showDeliverySuccess();
                    } else {
                        showToast("提交失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        addRequest(new ApiRequest(url, ApiRequest.buildParams(params, this), callback));
    }

    private void showDeliverySuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("配货成功");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a null intent leaves the current selection
        // as it was.
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            selectedStock = (StockData) data.getSerializableExtra("stockData");
            showSelectedStock();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                submitDelivery();
                break;
            case R.id.layout_product:
                Intent intent;
                // Opens the picker that matches the mode and passes the same id along; the chosen
                // item comes back through onActivityResult.
                if (!TextUtils.isEmpty(promoterId)) {
                    intent = new Intent(this, StockSummaryActivity.class);
                    intent.putExtra("promoterId", promoterId);
                } else {
                    intent = new Intent(this, DistributionListActivity.class);
                    intent.putExtra("shopkeeperId", shopkeeperId);
                }
                startActivityForResult(intent, requestCode);
                break;
            case R.id.tv_all:
                // Fills the amount with the whole available count; without a selection the tap
                // does nothing.
                if (selectedStock != null) {
                    amountInput.setText(selectedStock.getNum());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);
        setToolbarTitle("配货设置");

        promoterId = getIntent().getStringExtra("promoterId");
        shopkeeperId = getIntent().getStringExtra("shopkeeperId");

        layoutProduct = findViewById(R.id.layout_product);
        selectProductText = findViewById(R.id.tv_select_product);
        productImage = findViewById(R.id.image_view);
        productNameText = findViewById(R.id.tv_product_name);
        specText = findViewById(R.id.tv_spec);
        amountInput = findViewById(R.id.et_amount);
        amountText = findViewById(R.id.tv_amount);
        selectAllText = findViewById(R.id.tv_all);
        confirmButton = findViewById(R.id.btn_confirm);

        layoutProduct.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Shopkeepers cannot type an amount; it is set only by showSelectedStock or the select-all
        // link.
        if (!TextUtils.isEmpty(shopkeeperId)) {
            amountInput.setEnabled(false);
        }
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && selectedStock != null) {
                    // Compares the typed amount with the available count as doubles. With a count
                    // of 50, typing 60 gives 10 and shows the red warning, while typing 50 gives 0
                    // and restores the gray count label. Clearing the field skips this block, so
                    // the last label stays in place.
                    double add = Double.parseDouble(s.toString()) - Double.parseDouble(selectedStock.getNum());
                    if (add > 0) {
                        amountText.setText("金额已超过可配货库存");
                        amountText.setTextColor(getResources().getColor(R.color.red_light));
                    } else {
                        amountText.setText("可配货库存数量：" + selectedStock.getNum());
                        amountText.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}

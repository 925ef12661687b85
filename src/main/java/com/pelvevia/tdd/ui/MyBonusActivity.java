/*
 * Shows the current balance and links to the withdrawal and income-detail screens. The balance is
 * read in onResume from MainActivity's static summary, so it is refreshed every time the screen
 * comes back to the foreground. It is left unset when that summary or its inner summary is null.
 * The withdraw button goes through onClick to WithdrawalsActivity, and the toolbar text button
 * opens MyIncomeActivity with type 1.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

/**
 * 我的收入
 */
public class MyBonusActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBonus;
    private Button btnWithdrawals;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_withdrawals:
                Intent intent = new Intent(MyBonusActivity.this, WithdrawalsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bonus);

        tvBonus = findViewById(R.id.tv_bonus);
        btnWithdrawals = findViewById(R.id.btn_withdrawals);
        btnWithdrawals.setOnClickListener(this);
        setToolbarTitle("我的收入");
        setToolbarTextButton("明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBonusActivity.this, MyIncomeActivity.class);
                // Type 1 makes MyIncomeActivity hide its filter bar and totals line and add the
                // reply's summary object as the first row.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.summary != null && MainActivity.summary.getSummary() != null) {
            tvBonus.setText("¥" + MainActivity.summary.getSummary().getBalance());
        }
    }
}

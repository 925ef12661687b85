package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.view.View;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

/**
 * Shown after a withdrawal succeeded. The button answers RESULT_OK, which also closes the
 * withdrawal screen that started this one; Back returns to that screen without a result.
 */
public class WithdrawalsSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_success);
        setToolbarTitle(getString(R.string.withdrawals));

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

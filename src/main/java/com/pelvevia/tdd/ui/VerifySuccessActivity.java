/*
 * Shows a static screen whose single button reports RESULT_OK back to the activity that started it
 * for a result and then closes, so the caller can react in its onActivityResult.
 */
package com.pelvevia.tdd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

public class VerifySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_success);
        Button backButton = findViewById(R.id.btn_back_main);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}

package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

/**
 * Password help, opened from the login screen. The app has no reset request, so the screen sends
 * the user to customer service: the number opens the dialer (the same number the user tab dials).
 */
public class ForgetPasswordActivity extends BaseActivity {
    private static final String SERVICE_PHONE = "13000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setToolbarTitle("忘记密码");

        findViewById(R.id.tv_service_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer only; the call is not placed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
            }
        });
    }
}

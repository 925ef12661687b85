package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.Prefs;

/**
 * The launcher screen: with a saved session it opens MainActivity, passing on this intent's extras
 * (the "action" a notification gives), otherwise LoginActivity; then it finishes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent;
        if (TextUtils.isEmpty((String) Prefs.getUserValue("token", ""))) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        }
        startActivity(intent);
        finish();
    }
}

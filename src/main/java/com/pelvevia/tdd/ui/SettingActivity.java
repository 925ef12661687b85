package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.Prefs;

/**
 * Settings, opened from the user tab: about, feedback, and logout.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setToolbarTitle("设置");

        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(this, FeedbackTypeActivity.class));
                break;
            case R.id.tv_logout:
                // Logs out on the server with a progress dialog; Prefs clears the user file and
                // returns to the login screen once the server answers.
                Prefs.clearPreferences(this, "user_file", true);
                break;
        }
    }
}

/*
 * Shows the about screen and fills the version label with "版本号：V" followed by the version name
 * that ChannelUtil returns for this activity.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ChannelUtil;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbarTitle(getString(R.string.about));
        TextView versionTv = findViewById(R.id.tv_app_version);
        versionTv.setText("版本号：V"+ ChannelUtil.getVersionName(this));
    }
}

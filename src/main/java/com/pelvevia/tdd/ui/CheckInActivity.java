/*
 * Shows the check-in success screen. It hands the finish icon to ImageLoader2.loadGifOnce and
 * fills the points, time and location labels from the launching intent's "TAG_POINT", "TAG_TIME"
 * and "TAG_LOCATE" extras.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;

public class CheckInActivity extends BaseActivity {

    private Context context;
    private ImageView iconView;
    private TextView messageView;
    private TextView pointView;
    private TextView timeView;
    private TextView locateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_checkin_success);
        setToolbarTitle("到店签到");

        iconView = findViewById(R.id.ivNike);
        messageView = findViewById(R.id.tv1);
        pointView = findViewById(R.id.tvPoint);
        timeView = findViewById(R.id.tVTime);
        locateView = findViewById(R.id.tVLocate);
        ImageLoader2.loadGifOnce(context, R.mipmap.kiskis_maintain_icon_details_finish, iconView);

        Intent intent = getIntent();
        // Without extras, the labels keep their layout text. The points value is read as a String
        // and prefixed, so "10" shows as "+10". A missing key yields null: the points label then
        // reads "+null" and the other labels go empty.
        if(intent != null && intent.getExtras() != null){
            Bundle data = intent.getExtras();
            pointView.setText("+" + data.getString("TAG_POINT"));
            timeView.setText(data.getString("TAG_TIME"));
            locateView.setText(data.getString("TAG_LOCATE"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

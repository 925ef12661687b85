/*
 * Shows a camera preview with a goods image over it, under a toolbar titled "AR展示". The camera
 * starts in onResume and stops in onPause, so the preview runs only while the screen is in the
 * foreground.
 */
package com.pelvevia.tdd.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.wonderkiln.camerakit.CameraView;

public class ARActivity extends BaseActivity {

    private Context context;
    private ImageView goodsView;
    private CameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ar);

        cameraView = findViewById(R.id.camera);
        goodsView = findViewById(R.id.ivGoods);
        setToolbarTitle("AR展示");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The camera is stopped before super.onPause, which releases it while the activity is
        // still active. This pairs with the start in onResume.
        cameraView.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();
    }

}

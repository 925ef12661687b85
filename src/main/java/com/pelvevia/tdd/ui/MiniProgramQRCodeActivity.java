/*
 * Screen that only sets its layout and toolbar title for a mini program QR code; it loads no data
 * and handles no input.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

public class MiniProgramQRCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_program_qrcode);
        setToolbarTitle("小程序二维码");
    }
}

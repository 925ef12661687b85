package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.view.View;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

/**
 * Shown after a feedback was submitted. The button closes it and returns to the feedback form,
 * which stays open underneath.
 */
public class FeedbackSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_success);
        setToolbarTitle(getString(R.string.feedback));

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

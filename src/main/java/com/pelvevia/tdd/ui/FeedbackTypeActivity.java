/*
 * Offers two feedback categories and opens FeedbackActivity with its type extra set to production
 * or system, depending on which text was tapped.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

public class FeedbackTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // Any other view id starts nothing; the last case needs no break because it ends the
        // switch.
        switch (v.getId()) {
            case R.id.tv_produce:
                intent.putExtra("type", "production");
                startActivity(intent);
                break;

            case R.id.tv_system:
                intent.putExtra("type", "system");
                startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_type);
        setToolbarTitle(getString(R.string.feedback));

        TextView producetText = findViewById(R.id.tv_produce);
        TextView systemText = findViewById(R.id.tv_system);

        // Both texts share this activity as their listener, and onClick tells them apart by id.
        producetText.setOnClickListener(this);
        systemText.setOnClickListener(this);
    }
}

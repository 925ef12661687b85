package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.Prefs;

/**
 * Shows the promoter already bound as introducer, from the stored user data. The user tab opens
 * it only once an introducer is bound; binding itself happens there by scanning.
 */
public class IntroducerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introducer);
        setToolbarTitle("推荐人");

        UserData userData = Prefs.loadUserData();
        TextView nameText = findViewById(R.id.tv_introducer_name);
        TextView noText = findViewById(R.id.tv_introducer_no);
        nameText.setText(userData.getIntroducer());
        noText.setText(userData.getIntroducerNo());
    }
}

/*
 * Lets the user edit a username and hand it back to the caller. onCreate fills the field from the
 * userName extra, puts the cursor at its end and attaches ChineseInputFilter as a text watcher.
 * The confirm button calls confirmUsername, which shows a hint toast when the trimmed text is
 * empty. Otherwise it returns the text as the modifyUsername extra with RESULT_OK and closes the
 * screen.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ChineseInputFilter;

/**
 * 修改用户名
 */

public class ModifyUsernameActivity extends BaseActivity {

    private EditText inputUsername;
    private Button btnConfirm;

    private void confirmUsername() {
        // Because the text is trimmed first, input made only of spaces counts as empty and is
        // rejected.
        String username = inputUsername.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.hint_set_username));
        } else {
            Intent intent = new Intent();
            intent.putExtra("modifyUsername", username);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username);
        setToolbarTitle("");

        inputUsername = findViewById(R.id.input_username);
        btnConfirm = findViewById(R.id.btn_confirm);

        String userName = getIntent().getStringExtra("userName");
        inputUsername.setText(userName);
        inputUsername.setSelection(userName.length());

        inputUsername.addTextChangedListener(new ChineseInputFilter(inputUsername));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUsername();
            }
        });
    }
}

/*
 * Search screen: submitting a non-blank keyword with the soft keyboard's search action opens
 * SecondaryClientsDetailsActivity in search mode, passing the trimmed text as the keyword extra.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setToolbarTitle("");

        searchInput = findViewById(R.id.et_search);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Whitespace-only input trims to empty and is ignored, as is any editor action
                // other than search.
                String keyword = v.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(keyword)) {
                    Intent intent = new Intent(SearchActivity.this, SecondaryClientsDetailsActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }
}

/*
 * Lets the user choose tags for the shopkeeper id from the intent and submit them. loadTags
 * fetches the tag config, shows each tag's name in a flow layout, and preselects those whose names
 * match the "tags" string list in the intent. saveTags maps the selected positions back to tag ids
 * through the same tags list and posts them. A reply whose data field is 1 hides the confirm
 * button and shows the success layout, whose finish button closes the screen.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.TagData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends BaseActivity {

    private String shopkeeperId;
    /**
     * Set only by loadTags, in the order the server sent. Positions selected in the flow layout
     * index into this list, so saveTags depends on it being loaded and unchanged since the adapter
     * was built.
     */
    private List<TagData> tags;
    private LinearLayout successLayout;
    private TagFlowLayout tagLayout;
    private Button confirmButton;
    private Button finishButton;

    private void loadTags() {
        // The dialog is closed in the callback's onFinish.
        showProgressDialog(getString(R.string.loading));

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/system/getTagConfig", null);

        addRequest(new GetRequest(TagActivity.this, url, new ApiCallback<String>(TagActivity.this) {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String statusCode, String data) {
                super.onSuccess(statusCode, data);
                JsonParser<TagData> jsonParser = new JsonParser<>(TagData.class);
                tags = jsonParser.parseList(data, "data");

                tagLayout.setAdapter(new TagAdapter<TagData>(tags) {
                    @Override
                    public View getView(FlowLayout flowLayout, int position, TagData tag) {
                        TextView tv = (TextView) LayoutInflater.from(TagActivity.this).inflate(R.layout.item_tag, flowLayout, false);
                        tv.setText(tag.getName());
                        return tv;
                    }
                });

                // Existing tags are matched by name, not id. Each name selects the first config
                // entry with that name, and names with no match are skipped: existing [B, Z]
                // against config [A, B, C] selects index 1 only.
                List<String> existingTags = getIntent().getStringArrayListExtra("tags");
                if (existingTags != null) {
                    Set<Integer> tagIndexes = new HashSet<>();
                    for (int i = 0; i < existingTags.size(); i ++) {
                        for (int k = 0; k < tags.size(); k ++) {
                            if (TextUtils.equals(existingTags.get(i), tags.get(k).getName())) {
                                tagIndexes.add(k);
                                break;
                            }
                        }
                    }
                    // Runs after setAdapter, so the selection is applied to the adapter that was
                    // just set.
                    tagLayout.getAdapter().setSelectedList(tagIndexes);
                }
            }
        }));
    }

    private void saveTags() {
        // Holds positions in tags, not ids; with nothing selected the submit stops at the toast
        // and no request is sent.
        Set<Integer> tagIndexes = tagLayout.getSelectedList();
        if (tagIndexes.size() == 0) {
            showToast("最少选择一个标签");
            return;
        }

        List<String> selectTags = new ArrayList<>();
        // Each selected position is replaced by the id of the tag at that position, in the set's
        // iteration order.
        for (int index : tagIndexes) {
            selectTags.add(tags.get(index).getId());
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("shopkeeperId", shopkeeperId);
        map.put("tagIds", selectTags);

        // The map is encoded into the request body; tagIds goes in as a list of id strings.
        String content = ApiRequest.buildParams(map, TagActivity.this);
        ApiCallback apiCallback = new ApiCallback<String>(TagActivity.this) {

            @Override
            protected void onSuccess(String statusCode, String data) {
                super.onSuccess(statusCode, data);
                try {
                    JSONObject obj = new JSONObject(data);
                    // The data field must be an integer, and 1 means saved. Any other integer
                    // shows a toast. A missing or non-integer field throws JSONException, which is
                    // only logged, so the screen stays as it is.
                    int result = obj.getInt("data");
                    if (result == 1) {
                        successLayout.setVisibility(View.VISIBLE);
                        // Hiding the confirm button stops a second submit; from here the success
                        // layout's finish button closes the screen.
                        confirmButton.setVisibility(View.GONE);
                    } else {
                        showToast("提交失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        addRequest(new ApiRequest("https://api.shop.example/api/v1/shopkeeper/saveTags", content, apiCallback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        setToolbarTitle("店铺打标");
        shopkeeperId = getIntent().getStringExtra("shopkeeperId");

        tagLayout = findViewById(R.id.tag_flowlayout);
        confirmButton = findViewById(R.id.btn_confirm);
        successLayout = findViewById(R.id.layout_success);
        finishButton = findViewById(R.id.btn_finish);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTags();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadTags();
    }
}

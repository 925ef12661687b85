/*
 * Collects feedback text, a phone number and up to nine picked images, then posts them with the
 * feedback type given by the launching intent. On submit the two text fields are checked and a
 * progress dialog opens. Any selected images are first uploaded through OssUploader, and the URLs
 * it reports are then sent with the text; when no image is picked, the text goes alone. A
 * successful post opens FeedbackSuccessActivity. The picked images live in selectedMedia, which
 * the grid adapter is built with and which the picker result, delete taps and the upload all use.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.adapter.ImageGridAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.OssUploader;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements ImageGridAdapter.OnImageActionListener {

    private EditText contentInput;
    private TextView lengthText;
    private EditText phoneInput;
    private TextView photoTipsText;
    private RecyclerView imageGrid;
    private Button submitButton;

    private ImageGridAdapter imageAdapter;
    /**
     * Passed to imageAdapter at construction; each change here is followed by notifyDataSetChanged
     * so the grid matches.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Read from the intent extra type, which FeedbackTypeActivity sets to production or system,
     * and sent unchanged as the type field.
     */
    private String feedbackType;

    private void submitFeedback(String content, String phone, List<String> images) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", feedbackType);
        params.put("comment", content);
        params.put("phone", phone);
        // The images key is left out entirely when nothing was uploaded, rather than sent as an
        // empty list.
        if (images != null) {
            params.put("images", images);
        }
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened in validateAndSubmit; onSuccess does not close it.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String url, String msg) {
                super.onSuccess(url, msg);
                // Success only opens the confirmation screen, and this activity stays on the back
                // stack.
                openSuccessPage();
            }
        };
        addRequest(new ApiRequest("https://api.store.example/api/v1/promoter/feedback", ApiRequest.buildParams(params, this), callback));
    }

    private void validateAndSubmit() {
        final String content = contentInput.getText().toString();
        // The phone is trimmed but the content is not, so content made only of spaces passes while
        // a phone made only of spaces is refused.
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入要反馈的内容");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        }

        showProgressDialog("意见反馈提交中...");
        // Images are uploaded before the feedback is posted because the request carries their
        // remote URLs, not local paths.
        if (selectedMedia.size() > 0) {
            List<String> paths = new ArrayList<>();
            final List<String> images = new ArrayList<>();
            for (int i = 0; i < selectedMedia.size(); i++) {
                paths.add(selectedMedia.get(i).getPath());
            }
            OssUploader.getInstance().uploadFiles(paths, new OssUploader.UploadCallback() {
                @Override
                public void onUploaded(PutObjectRequest request) {

                }

                @Override
                public void onFailed(String msg) {
                    // A failed upload stops here: the dialog closes and no feedback is posted.
                    showToast(msg);
                    dismissProgressDialog();
                }

                @Override
                public void onAllUploaded(List<String> fileUrls) {
                    // The uploaded URLs are posted with the text and phone that were captured when
                    // submit was tapped.
                    images.addAll(fileUrls);
                    submitFeedback(content, phone, images);
                }
            });
        } else {
            submitFeedback(content, phone, null);
        }
    }

    private void openSuccessPage() {
        startActivity(new Intent(this, FeedbackSuccessActivity.class));
    }

    @Override
    public void onItemClick(int pos) {

    }

    @Override
    public void onDeleteClick(int pos) {
        // Treats the grid position as a direct index into selectedMedia.
        selectedMedia.remove(pos);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCameraClick() {
        // Opens the gallery for images only, capped at nine, with the current selection already
        // marked; onActivityResult checks for request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picturestyle)
                .maxSelectNum(9)
                .selectionMedia(selectedMedia)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    // The result replaces the list rather than being appended, since the picker
                    // was opened with the current selection already marked.
                    selectedMedia.clear();
                    selectedMedia.addAll(result);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolbarTitle(getString(R.string.feedback));
        feedbackType = getIntent().getStringExtra("type");

        contentInput = findViewById(R.id.input_content);
        lengthText = findViewById(R.id.tv_length);
        phoneInput = findViewById(R.id.input_phone);
        photoTipsText = findViewById(R.id.tv_photo_tips);
        imageGrid = findViewById(R.id.image_grid_list);
        submitButton = findViewById(R.id.btn_submit);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 140; this watcher does not cut longer text.
                lengthText.setText(s.length() + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button only changes its look when both fields are non-empty; clicks always
                // reach validateAndSubmit, which repeats the checks.
                if (contentInput.getText().toString().length() > 0 && phoneInput.getText().toString().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.btn_round_bg);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitButton.setBackgroundResource(R.drawable.btn_gray_round_bg);
                    submitButton.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the content watcher, so editing either field updates the button.
                if (contentInput.getText().toString().length() > 0 && phoneInput.getText().toString().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.btn_round_bg);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitButton.setBackgroundResource(R.drawable.btn_gray_round_bg);
                    submitButton.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        imageAdapter = new ImageGridAdapter(this, selectedMedia);
        imageAdapter.setOnImageActionListener(this);
        // Five thumbnails per row.
        imageGrid.setLayoutManager(new GridLayoutManager(this, 5));
        imageGrid.setAdapter(imageAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

    }
}

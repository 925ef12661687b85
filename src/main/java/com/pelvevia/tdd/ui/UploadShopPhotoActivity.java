/*
 * Lets the user set a business-license photo and a storefront photo for the shopkeeper id from the
 * intent, then save them. Tapping either image records the slot in photoType and opens the picker.
 * The picked image returns through onActivityResult, is compressed and uploaded through
 * OssUploader; its object key goes into the matching field and the compressed file is shown in
 * that image view. The upload button sends one save request with whichever keys are set and closes
 * the screen when the server answers 1. Photos passed in the intent are only displayed and are not
 * part of the save request.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.OssUploader;
import com.pelvevia.tdd.util.PhotoPicker;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadShopPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView licenseImage;
    private ImageView shopImage;
    private Button uploadButton;

    /**
     * Object keys of photos uploaded on this screen. They stay null until an upload succeeds, and
     * only non-empty ones are sent.
     */
    private String licensePhoto;
    private String storefrontPhoto;
    private String shopkeeperId;
    /**
     * 0 means the license slot and anything else the storefront slot. It is set on tap and read
     * when the upload finishes, so the result goes to the slot tapped last.
     */
    private int photoType;
    private PhotoPicker imagePicker;

    private void uploadPhotos() {
        showProgressDialog("上传中...");

        Map<String, Object> map = new HashMap<>();
        // The shopkeeper id is always sent. Each photo field is added only when its key is set, so
        // saving with no new photos sends only the id.
        map.put("shopkeeperId", shopkeeperId);

        if (!TextUtils.isEmpty(licensePhoto)) {
            // The license key is sent as a single slash-prefixed string, the storefront key as a
            // one-element list.
            map.put("businessLicensePhoto", "/" + licensePhoto);
        }

        if (!TextUtils.isEmpty(storefrontPhoto)) {
            List<String> displayPhotos = new ArrayList<>();
            displayPhotos.add("/" + storefrontPhoto);
            map.put("storefrontPhotos", displayPhotos);
        }

        String content = ApiRequest.buildParams(map, UploadShopPhotoActivity.this);
        ApiCallback apiCallback = new ApiCallback<String>(UploadShopPhotoActivity.this) {

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is closed in onFinish, after the success handling below.
                dismissProgressDialog();
            }

            @Override
            protected void onSuccess(String statusCode, String data) {
                super.onSuccess(statusCode, data);
                try {
                    JSONObject obj = new JSONObject(data);
                    // 1 means saved. Any other integer shows a toast and keeps the screen open; a
                    // missing or non-integer field is only logged.
                    int result = obj.getInt("data");
                    if (result == 1) {
                        showToast("上传成功");
                        finish();
                    } else {
                        showToast("提交失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        addRequest(new ApiRequest("https://api.shop.example/api/v1/shopkeeper/savePhotos", content, apiCallback));
    }

    private void uploadImage(final String path) {
        try {
            showProgressDialog("图片加载中...");
            // Compressed copies are written to a fixed folder under external storage, which is
            // created on first use.
            File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kiskis/");
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }

            // Paths the filter rejects, such as empty ones or those ending in .gif in any case,
            // are not compressed.
            Luban.with(this)
                    .load(path)
                    .ignoreBy(100)
                    .setTargetDir(saveFile.getAbsolutePath())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String s) {
                            return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(final File file) {
                            OssUploader.getInstance().uploadFile(file.getPath(), new OssUploader.UploadCallback() {

                                @Override
                                public void onUploaded(final PutObjectRequest putObjectRequest) {
                                    // The key and the image view are updated on the UI thread,
                                    // after the dialog is dismissed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            if (photoType == 0) {
                                                licensePhoto = putObjectRequest.getObjectKey();
                                                // Shows the local compressed file rather than
                                                // loading the uploaded object.
                                                ImageLoader2.loadImageDefault(UploadShopPhotoActivity.this, file.getPath(), licenseImage);
                                            } else {
                                                storefrontPhoto = putObjectRequest.getObjectKey();
                                                ImageLoader2.loadImageDefault(UploadShopPhotoActivity.this, file.getPath(), shopImage);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAllUploaded(List<String> list) {

                                }

                                @Override
                                public void onFailed(final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            showToast(msg);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression error shows its message and leaves both keys and image
                            // views as they were.
                            showToast(e.getMessage());
                            dismissProgressDialog();
                        }
                    })
                    .launch();
        } catch (Exception e) {
            // A failure while setting up compression closes the dialog and is only logged.
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picture written to the picker's own file
                case 10010:
                    uploadImage(imagePicker.imageFile.getPath());
                    break;
                // picture returned as a content uri
                case 10020:
                    // The content URI is turned into a file path before compression.
                    uploadImage(PhotoPicker.getPathFromUri(this, data.getData()));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload:
                uploadPhotos();
                break;
            case R.id.img_license:
                // Recorded before the picker opens, so the later upload result lands in the
                // license slot.
                photoType = 0;
                imagePicker.showPickDialog();
                break;
            case R.id.img_shop:
                photoType = 1;
                imagePicker.showPickDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_shop_photo);

        setToolbarTitle("上传店面照片");
        shopkeeperId = getIntent().getStringExtra("shopkeeperId");

        licenseImage = findViewById(R.id.img_license);
        shopImage = findViewById(R.id.img_shop);
        uploadButton = findViewById(R.id.btn_upload);
        licenseImage.setOnClickListener(this);
        shopImage.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        imagePicker = new PhotoPicker(this);
        imagePicker.setUseSystemGallery(true);

        // Existing photos from the intent are shown with a camera placeholder. Only the first
        // storefront photo is shown, and only when the list is present and non-empty.
        List<String> photos = getIntent().getStringArrayListExtra("storefrontPhotos");
        if (photos != null) {
            if (photos.size() > 0) {
                ImageLoader2.loadImage(this, photos.get(0), R.mipmap.ic_camera, shopImage);
            }
        }
        ImageLoader2.loadImage(this, getIntent().getStringExtra("businessLicensePhoto"), R.mipmap.ic_camera, licenseImage);
    }
}

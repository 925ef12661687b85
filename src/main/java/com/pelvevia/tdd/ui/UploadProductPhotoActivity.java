/*
 * Lists the shopkeeper's stock rows page by page and lets the user attach one display photo per
 * SKU, then saves them all. Tapping a row records its position and opens the photo picker. The
 * picked image comes back through onActivityResult, is compressed into a folder on external
 * storage and uploaded through OssUploader. The resulting object key is stored in skuPhotos under
 * that row's SKU id, while the row shows the picked local file. The upload button then sends one
 * save request per entry in skuPhotos and counts the replies in currentIndex, the same field the
 * photo flow reads.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.ui.adapter.StockAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.OssUploader;
import com.pelvevia.tdd.util.PhotoPicker;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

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

public class UploadProductPhotoActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private String shopkeeperId;
    /**
     * Empty means first page. It is sent as it is, even when empty.
     */
    private String cursor = "";
    private int pageSize = 20;
    private MyEasyRecyclerView recyclerView;
    private StockAdapter adapter;
    private Button uploadButton;
    /**
     * Maps an SKU id to the object key of its latest uploaded photo. A second photo for the same
     * SKU replaces the earlier key, so each SKU gets at most one save request.
     */
    private HashMap<String, String> skuPhotos = new HashMap<>();
    /**
     * This field has two uses. A row tap stores the tapped position for the photo flow, and
     * uploadPhotos reuses it to count the save replies. The two uses share one field.
     */
    private int currentIndex;

    private PhotoPicker imagePicker;

    private void loadData(){
        final Map<String, Object> map = new HashMap<>();
        map.put("shopkeeperId", shopkeeperId);
        map.put("cursor", cursor);
        map.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/shopkeeper/stockList", map);
        addRequest(new GetRequest(UploadProductPhotoActivity.this, url, new ApiCallback<String>(UploadProductPhotoActivity.this) {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onError(String message, String code) {
                super.onError(message, code);
            }

            @Override
            protected void onError(String errorMessage) {
                super.onError(errorMessage);
            }

            @Override
            protected void onSuccess(String statusCode, String data) {
                super.onSuccess(statusCode, data);
                JsonParser<StockData> jsonParser = new JsonParser<>(StockData.class);
                List<StockData> list = jsonParser.parseList(data, "data");

                // The first page is judged by the cursor field when the reply arrives, not by the
                // cursor the request was sent with.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(list);

                // Any empty page stops load-more, an empty first page included. Otherwise the
                // cursor moves to the last row's cursor: rows with cursors x, y leave it at y.
                if (list.size() == 0) {
                    adapter.stopMore();  // 暂无更多数据
                } else {
                    cursor = list.get(list.size() - 1).getCursor();
                }
                adapter.notifyDataSetChanged();
            }
        }).setShouldCache(true));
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

            // Paths the filter rejects are not compressed. The filter passes only non-empty paths
            // that do not end in .gif, checked case-insensitively, so a ".GIF" file is also
            // skipped.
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
                            // The row is looked up by currentIndex when compression succeeds, so
                            // the field must still hold the tapped position at that moment.
                            final StockData data = (StockData) adapter.getItem(currentIndex);
                            OssUploader.getInstance().uploadFile(file.getPath(), new OssUploader.UploadCallback() {

                                @Override
                                public void onUploaded(final PutObjectRequest putObjectRequest) {
                                    // Upload callbacks are moved onto the UI thread before they
                                    // touch the map, the adapter and the dialog.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The object key is kept for the save request, but the
                                            // row shows the original picked path, not the
                                            // compressed file.
                                            skuPhotos.put(data.getSkuId(), putObjectRequest.getObjectKey());
                                            data.setLastDisplayPhoto(path);
                                            adapter.notifyDataSetChanged();
                                            dismissProgressDialog();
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
                            // A compression error shows its message and closes the dialog; the row
                            // and skuPhotos stay unchanged.
                            showToast(e.getMessage());
                            dismissProgressDialog();
                        }
                    })
                    .launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one save request per SKU, all queued at once. The counter counts the replies; the last
     * one closes the progress dialog and, when it succeeds, the screen.
     */
    private void uploadPhotos() {
        showProgressDialog("上传中...");

        // Resets the shared field, which until now held the last tapped row, so it can count
        // replies from zero.
        currentIndex = 0;
        for (Map.Entry<String, String> data : skuPhotos.entrySet()) {
            String skuId = data.getKey();
            String key = data.getValue();
            Map<String, Object> pmaps = new HashMap<>();
            pmaps.put("shopkeeperId", shopkeeperId);
            pmaps.put("skuId", skuId);
            // An SKU with an empty key is still sent, without the displayPhotos field.
            if (!TextUtils.isEmpty(key)) {
                List<String> displayPhotos = new ArrayList<>();
                // The object key is sent with a leading slash, as a one-element list.
                displayPhotos.add("/" + key);
                pmaps.put("displayPhotos", displayPhotos);
            }

            String content = ApiRequest.buildParams(pmaps, UploadProductPhotoActivity.this);
            ApiCallback apiCallback = new ApiCallback<String>(UploadProductPhotoActivity.this) {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Counts every reply. With three SKUs the replies raise it to 1, 2 and 3, and
                    // only the third closes the dialog.
                    currentIndex ++ ;
                    if (currentIndex == skuPhotos.size()) {
                        dismissProgressDialog();
                    }
                }

                @Override
                protected void onSuccess(String statusCode, String data) {
                    super.onSuccess(statusCode, data);
                    try {
                        JSONObject obj = new JSONObject(data);
                        int result = obj.getInt("data");
                        if (result == 1) {
                            // onFinish counts this reply after onSuccess, so the last reply sees
                            // one less than the map size here.
                            if (currentIndex == skuPhotos.size() - 1) {
                                showToast("上传成功");
                                finish();
                            }
                        } else {
                            // Each failing reply shows its own toast; the screen then stays open.
                            showToast("提交失败，请稍后重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Every request is queued inside the loop without waiting. Replies may arrive in any
            // order, and the counter does not depend on which SKU a reply belongs to.
            addRequest(new ApiRequest("https://api.shop.example/api/v1/shopkeeper/savePhotos", content, apiCallback));
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position is read later by uploadImage's compression callback to find the row to
        // update.
        currentIndex = position;
        imagePicker.showPickDialog();
    }

    @Override
    public void onRefresh() {
        // An empty cursor makes the next reply clear the adapter before adding rows.
        cursor = "";
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_product_photo);

        setToolbarTitle("上传商品陈列");
        shopkeeperId = getIntent().getStringExtra("shopkeeperId");

        recyclerView = findViewById(R.id.recycler_view);
        uploadButton = findViewById(R.id.btn_upload);
        adapter = new StockAdapter(UploadProductPhotoActivity.this, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(UploadProductPhotoActivity.this));
        recyclerView.setAdapterWithProgress(adapter);

        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_promotions_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无库存记录");

        recyclerView.setRefreshListener(this);
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.showProgress();
                loadData();
            }
        });

        adapter.setNoMore(R.layout.layout_nomore);
        // Row taps go to onItemClick, which opens the picker for that row.
        adapter.setOnItemClickListener(this);
        loadData();

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until at least one photo has been uploaded, so uploadPhotos
                // never starts with an empty map.
                if (skuPhotos.size() > 0) {
                    uploadPhotos();
                }
            }
        });

        // Its result comes back through this activity's onActivityResult.
        imagePicker = new PhotoPicker(this);
        imagePicker.setUseSystemGallery(true);
    }
}

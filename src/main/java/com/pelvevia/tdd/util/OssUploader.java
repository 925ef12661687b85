/*
 * Uploads local image files to a fixed object-storage bucket through one shared OSS client, under
 * keys built from the current time plus four random digits. uploadFile sends one asynchronous put
 * and reports success or failure through UploadCallback. uploadFiles starts one uploadFile per
 * path at once and counts successes in static state to announce the whole batch. The client is
 * created by initOss from the constructor the first time getInstance runs.
 */
package com.pelvevia.tdd.util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelvevia.tdd.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OssUploader {

    private static OssUploader instance;
    private static OSS ossClient;
    /**
     * Shared by every uploadFiles call: it is reset to zero when a batch starts and raised by each
     * success in it.
     */
    private static int uploadCount;

    private OssUploader() {
        initOss();
    }

    public interface UploadCallback {
        void onUploaded(PutObjectRequest putObjectRequest);

        void onFailed(String error);

        void onAllUploaded(List<String> uploadedFiles);
    }

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    /**
     * Folders come from the yyyyMMddHHmmss stamp: characters 0–4 give the year, 4–6 the month and
     * 6–8 the day, followed by the full stamp and the digits, e.g.
     * img/android/YYYY/MM/DD/YYYYMMDDhhmmss0427.jpg. Each digit is (int)(Math.random()*10), so
     * 0–9. Two keys made in the same second match only when all four digits do.
     */
    private String generateObjectKey() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fullDate = simpleDateFormat.format(date);
        String randomStr = "";
        for (int i = 0; i < 4; i++) {
            double digit = Math.random() * 10;
            randomStr += String.valueOf((int) digit);
        }
        return "img/android/" + fullDate.substring(0, 4) + "/" + fullDate.substring(4, 6) + "/" + fullDate.substring
                (6, 8) +
                "/" + fullDate + randomStr + ".jpg";
    }

    public void uploadFile(String url, final UploadCallback callback) {
        // url is the local file path given to PutObjectRequest. Progress reports are ignored.
        PutObjectRequest putObjectRequest = new PutObjectRequest("kiskis-image", generateObjectKey(), url);
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest,
                PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                callback.onUploaded(putObjectRequest);
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException serviceException) {
                // A service error's raw message wins over a client error's message. With neither,
                // onFailed receives null.
                String info = null;
                if (e != null) {
                    e.printStackTrace();
                    info = e.getMessage();
                }
                if (serviceException != null) {
                    info = serviceException.getRawMessage();
                }
                callback.onFailed(info);
            }
        });
    }

    /**
     * All uploads start together and finish in any order, so uploadedPaths follows completion
     * order, not the order of urls. Each failure calls onFailed once and keeps the count short, so
     * onAllUploaded never fires for that batch. For three paths with one failure, the caller gets
     * one onFailed and no onAllUploaded. An empty list starts nothing and reports nothing.
     */
    public void uploadFiles(final List<String> urls, final UploadCallback callback) {
        final int length = urls.size();
        uploadCount = 0;
        final List<String> uploadedPaths = new ArrayList<>();
        for (int index = 0; index < length; index++) {
            uploadFile(urls.get(index), new UploadCallback() {
                @Override
                public void onUploaded(PutObjectRequest putObjectRequest) {
                    uploadCount++;
                    uploadedPaths.add("/" + putObjectRequest.getObjectKey());
                    if (uploadCount == urls.size()) {
                        callback.onAllUploaded(uploadedPaths);
                    }
                }

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }

                @Override
                public void onAllUploaded(List<String> uploadedFiles) {

                }
            });
        }
    }

    /**
     * Creates the client only on the first call, using the application context. Later calls keep
     * the existing client.
     */
    public OssUploader initOss() {
        if (ossClient == null) {
            OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET");
            String endPoint = "https://oss-cn-shenzhen.aliyuncs.com";
            ossClient = new OSSClient(App.getInstance(), endPoint, credentialProvider);
        }
        return instance;
    }
}

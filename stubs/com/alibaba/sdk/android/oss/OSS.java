/*
 * Stand-in for com.alibaba.sdk.android.oss.OSS, the Aliyun OSS (object storage) client interface.
 * OSSClient is the only implementation: it stores objects in a local folder (see OSSClient).
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {

    /** Uploads the request's local file under its object key, off the calling thread. */
    void asyncPutObject(PutObjectRequest request,
                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback);
}

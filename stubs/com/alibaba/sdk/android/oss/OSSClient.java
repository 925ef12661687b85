/*
 * Stand-in for com.alibaba.sdk.android.oss.OSSClient, the Aliyun OSS (object storage) client. It is a
 * small working replacement of the storage server: an upload copies the local file into a folder,
 * at the path given by the object key (so key "img/a/b.jpg" becomes <folder>/img/a/b.jpg). The
 * endpoint, the bucket and the credentials are ignored.
 *
 * The folder is the system property "oss.dir" (read at every upload), or <cache dir>/oss of the
 * Context given to the constructor when that property is not set.
 *
 * Like the real client, asyncPutObject works on a background thread and calls the callbacks there:
 * onProgress as the bytes are written, then onSuccess, or onFailure with a ClientException (and no
 * ServiceException) when the file cannot be read or stored. All uploads share one thread and run in
 * the order asked, so callers that count finished uploads without locking (OssUploader) count right.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSClient implements OSS {

    /** System property naming the folder that holds the stored objects. */
    public static final String DIR_PROPERTY = "oss.dir";

    /** The one background thread that runs every upload. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "oss-put");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final File defaultDir;

    public OSSClient(Context context, String endpoint, OSSPlainTextAKSKCredentialProvider credentialProvider) {
        defaultDir = new File(context.getCacheDir(), "oss");
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                ClientException error = putObject(request);
                if (error == null) {
                    callback.onSuccess(request, new PutObjectResult());
                } else {
                    callback.onFailure(request, error, null);
                }
            }
        });
    }

    /** Copies the file into the storage folder; returns the failure, or null when stored. */
    private ClientException putObject(PutObjectRequest request) {
        String path = request.getUploadFilePath();
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile() || !source.canRead()) {
            return new ClientException("cannot read the file to upload: " + path);
        }
        String dirName = System.getProperty(DIR_PROPERTY);
        File target = new File(dirName != null ? new File(dirName) : defaultDir, request.getObjectKey());
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            return new ClientException("cannot create the folder " + parent);
        }
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    progress.onProgress(request, done, total);
                }
            }
        } catch (IOException e) {
            target.delete();
            return new ClientException("cannot store " + request.getObjectKey() + ": " + e.getMessage(), e);
        }
        if (progress != null && total == 0) {
            progress.onProgress(request, 0, 0);
        }
        return null;
    }
}

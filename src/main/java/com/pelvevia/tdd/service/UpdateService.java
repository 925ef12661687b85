/*
 * Downloads an app package through the system DownloadManager and opens the installer when it
 * finishes. onStartCommand reads the file name and URL from the intent, enqueues the download into
 * the public Downloads folder and registers a receiver for completion broadcasts. Each broadcast
 * reads the status of this service's own download; success launches the install screen, and
 * success or failure unregisters the receiver and stops the service. dm and downloadId are set in
 * startDownload and read by both later steps, and fileName must match between enqueue and install.
 */
package com.pelvevia.tdd.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

public class UpdateService extends Service {

    private String fileName;
    private static String downloadUrl;
    private DownloadManager dm;
    /**
     * This is the id returned by enqueue; status queries and the pre-M content URI both look up
     * the download by it.
     */
    private long downloadId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fileName = intent.getStringExtra("Key_App_Name");
        downloadUrl = intent.getStringExtra("Key_Down_Url");
        startDownload(downloadUrl, fileName);
        // A restart after the system killed the service gets this intent again, never null.
        return START_REDELIVER_INTENT;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast covers every download in the system, so the status check
            // filters by downloadId rather than assuming this one finished.
            checkDownloadStatus();// 检查下载状态
        }
    };

    private void startDownload(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //漫游时不允许下载
        request.setAllowedOverRoaming(false);
        // The MIME type is looked up from the URL's extension: an ".apk" URL maps to the
        // package-archive type, and an unknown extension gives null.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        //显示下载界面
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadId = dm.enqueue(request);
        // 注册广播接收者，监听下载状态
        registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //检查下载状态
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);//筛选下载任务，传入任务ID，可变参数
        Cursor cursor = dm.query(query);
        // If the download no longer exists, the cursor is empty and nothing happens.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused, pending and running states just wait for the next broadcast.
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    installApk();
                    unregisterReceiver(receiver);
                    stopSelf();
                    break;
                case DownloadManager.STATUS_FAILED:
                    unregisterReceiver(receiver);
                    stopSelf();
                    break;
            }

        }
    }

    /**
     * 安装apk
     */
    protected void installApk() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        // From Android M a FileProvider URI with read permission is used for the file at the
        // enqueued path; earlier versions use the URI DownloadManager gives for downloadId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = dm.getUriForDownloadedFile(downloadId);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}

/*
 * Checks the server for a newer app version and offers it to the user. checkUpdate fetches the
 * version data, compares it with the installed version name and, if the server's version is
 * higher, shows a dialog. The update button either opens the channel's store app or builds a
 * download URL, asks for storage permission if needed, and starts UpdateService with the file name
 * and URL. The URL is kept in a field so onPermissionResult can resume the download after the
 * permission prompt.
 */
package com.pelvevia.tdd.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.VersionData;
import com.pelvevia.tdd.service.UpdateService;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;

public class UpdateChecker {
    private Activity activity;
    /**
     * When true, checkUpdate shows a progress dialog and reports errors; when false, the check
     * runs silently.
     */
    private boolean manualCheck = false;
    /**
     * Set by requestDownload and read again by onPermissionResult for request code 12300.
     */
    private String downloadUrl;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * A forced version hides the later button and keeps the dialog open after the update click.
     * Together with setCancelable(false), this means the dialog cannot be closed from within it.
     */
    private void showUpdateDialog(final VersionData versionData) {
        final Dialog dialog = new Dialog(activity);
        View updateView = View.inflate(activity, R.layout.dialog_update, null);
        TextView tvFeature = updateView.findViewById(R.id.tv_feature);
        Button btnUpdate = updateView.findViewById(R.id.btn_update);
        TextView tvNext = updateView.findViewById(R.id.btn_next);

        tvFeature.setText(versionData.getFeature());
        if (versionData.isForce()) {
            tvNext.setVisibility(View.GONE);
        } else {
            tvNext.setVisibility(View.VISIBLE);
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreOrDownload(versionData.getVersion());
                if (!versionData.isForce()) {
                    dialog.dismiss();
                }
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(updateView);
        dialog.show();
    }

    /**
     * Builds the saved name from the text between the last "/" and the last ".", plus the current
     * time in milliseconds. A URL ending in "app_abc_1.2.3.apk" gives
     * "app_abc_1.2.3_<millis>.apk", so repeat downloads do not reuse a name.
     */
    private void downloadApk(String downUrl) {
        if (!TextUtils.isEmpty(downUrl)) {
            int start = downUrl.lastIndexOf("/");
            int end = downUrl.lastIndexOf(".");
            long time = System.currentTimeMillis();
            String appName = downUrl.substring(start + 1, end) + "_" + time + ".apk";
            Intent intent = new Intent(activity, UpdateService.class);
            intent.putExtra("Key_App_Name", appName);
            intent.putExtra("Key_Down_Url", downUrl);
            activity.startService(intent);
            Toast.makeText(activity, "开始下载...", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestDownload(String platform, String version) {
        downloadUrl = "https://download.shop.example/apk/app_" + platform + "_" + version + ".apk";
        // From Android 6.0, storage access is a runtime permission. If it is missing, the download
        // waits for onPermissionResult; older systems download at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadApk(downloadUrl);
            } else {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};
                // 12300 is the code onPermissionResult checks for.
                activity.requestPermissions(perms, 12300);
            }
        } else {
            downloadApk(downloadUrl);
        }
    }

    /**
     * True only when the remote version is strictly higher, so equal versions show no dialog.
     */
    private boolean isNewerVersion(String remoteVersion) {
        String currentVersion = ChannelUtil.getVersionName(activity);
        int remoteCode = toVersionCode(remoteVersion);
        int currentCode = toVersionCode(currentVersion);
        return remoteCode > currentCode;
    }

    /**
     * Needs at least three dot-separated numeric parts, or parsing throws. The parts are weighted,
     * so "1.2.3" becomes 100000000 + 20000 + 3 = 100020003. The ordering holds while the second
     * and third parts stay below 10000.
     */
    private int toVersionCode(String versionName) {
        String[] split = versionName.split("\\.");
        int big = Integer.parseInt(split[0]);
        int middle = Integer.parseInt(split[1]);
        int small = Integer.parseInt(split[2]);
        return (big * 100000000) + (middle * 10000) + small;
    }

    /**
     * The channel name picks the path. One channel opens its store app's details page and falls
     * back to a direct download if that app is missing. Every other channel downloads directly,
     * with the channel as the platform part of the URL.
     */
    private void openStoreOrDownload(String version) {
        String market = ChannelUtil.getChannel(activity);
        if (TextUtils.equals(market, "yingyongbao")) {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent marketInfo = new Intent(Intent.ACTION_VIEW, uri);
            try {
                marketInfo.setPackage("com.tencent.android.qqdownloader");
                activity.startActivity(marketInfo);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                requestDownload(market, version);
            }
        } else {
            requestDownload(market, version);
        }
    }

    public void checkUpdate() {
        // Created on every call but shown only for manual checks; onFinish dismisses it only if it
        // is showing.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("检查新版本中...");
        progressDialog.setCancelable(false);

        if (manualCheck) {
            progressDialog.show();
        }

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/system/version", null);
        GetRequest request = new GetRequest(activity, url, new ApiCallback<String>(activity) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissed when the answer or the error has been handled, so the dialog covers
                // the whole check.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            protected void onSuccess(String code, String data) {
                super.onSuccess(code, data);
                JsonParser<VersionData> jsonParser = new JsonParser<>(VersionData.class);
                // The version object is read from the "data" field of the response.
                VersionData versionData = jsonParser.parse(data, "data");
                if (isNewerVersion(versionData.getVersion())) {
                    showUpdateDialog(versionData);
                }
            }

            @Override
            protected void onError(String message, String code) {
                // Automatic checks drop errors without telling the user.
                if (manualCheck) {
                    super.onError(message, code);
                }
            }
        });

        // Sent under the fixed tag "app_update" rather than a screen's request tag, so it is not
        // tied to any screen.
        GetRequest.send(activity, request, "app_update");
    }

    /**
     * Only results for request code 12300 are handled. A grant of the first permission, storage
     * write, starts the download held in downloadUrl.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12300) {
            // An interrupted permission request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadApk(downloadUrl);
            } else {
                Toast.makeText(activity, "权限已被拒绝，请到应用设置里面开启该权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Shares a screenshot of a View through the QQ SDK. The view is captured, written as a JPEG to
 * external storage, and its path is passed in a Bundle to shareToQQ, with this object as the
 * IUiListener. The SDK's cancel, complete and error callbacks are relayed to an optional
 * ShareResultListener. The host activity must forward its onActivityResult to handleActivityResult
 * so that the SDK can deliver these callbacks. The two share methods differ only in the cflag
 * value they send.
 */
package com.pelvevia.tdd.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lib.view.capture.ViewCapture;

/**
 * QQ图片分享的帮助类
 *
 */
public class ImageShareHelper implements IUiListener {

    /**
     * tencent api
     */
    private Tencent tencentApi;

    /**
     * May be null; each callback checks for null before forwarding, so a share with no listener
     * set ends silently.
     */
    private ShareResultListener listener;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object;
     * the constructor is public, so instances created directly are separate from this one.
     */
    private static volatile ImageShareHelper instance;

    /**
     * One of these three methods is called for each outcome, mapped from onComplete, onError and
     * onCancel respectively.
     */
    public interface ShareResultListener {
        void onShareSuccess();

        void onShareError();

        void onShareCancel();
    }

    public ImageShareHelper(Context context) {
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public static ImageShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageShareHelper.class) {
                if (instance == null) {
                    instance = new ImageShareHelper(context);
                }
            }
        }
        return instance;
    }

    public ImageShareHelper setShareListener(ShareResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every result is passed to the SDK. Request code 10100 with result code 10103, 10104 or 11103
     * also goes through handleResultData. Returns this so calls can be chained.
     */
    public ImageShareHelper handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(tencentApi != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
            if (requestCode == 10100) {
                if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                    Tencent.handleResultData(data, this);
                }
            }
        }
        return this;
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onShareCancel();
        }
    }

    @Override
    public void onComplete(Object response) {
        if (listener != null) {
            listener.onShareSuccess();
        }
    }

    @Override
    public void onError(UiError e) {
        if (listener != null) {
            listener.onShareError();
        }
    }

    /**
     * 分享截图
     */
    public void shareImageToQzone(Activity activity, ContentResolver contentResolver, View view) {
        Bundle localBundle = new Bundle();
        // Null when external storage is not mounted, in which case the Bundle carries a null image
        // path.
        String path = saveViewAsImage(contentResolver, view);
        localBundle.putString("imageLocalUrl", path);
        localBundle.putString("appName", "糖多多");
        localBundle.putInt("req_type", 5);
        // The value 1 here, against 2 in shareImageToQq, is the only difference between the two
        // share methods.
        localBundle.putInt("cflag", 1);
        tencentApi.shareToQQ(activity, localBundle, this);
    }

    public void shareImageToQq(Activity activity, ContentResolver contentResolver, View view) {
        Bundle localBundle = new Bundle();
        String path =saveViewAsImage(contentResolver, view);
        localBundle.putString("imageLocalUrl", path);
        localBundle.putString("appName", "糖多多");
        localBundle.putInt("req_type", 5);
        localBundle.putInt("cflag", 2);
        tencentApi.shareToQQ(activity, localBundle, this);
    }

    /**
     * Returns the absolute path of <external storage>/Candy/<current millis>.jpg, or null when
     * external storage is not mounted. The same bitmap is also inserted into the system image
     * gallery.
     */
    private String saveViewAsImage(ContentResolver contentResolver, View view) {
        Bitmap bitmap = (ViewCapture.getInstance()).capture(view);
        //写入SD卡
        File file = null;
        FileOutputStream fos = null;
        boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(hasSDCard) {
            String path = Environment.getExternalStorageDirectory() + "/Candy/";
            File dir = new File(path);
            if (!dir.exists()) {
                // Creates the Candy folder and any missing parents on first use.
                dir.mkdirs();
            }
            file = new File(path, System.currentTimeMillis() + ".jpg");
            try {

                fos = new FileOutputStream(file);
                // Written as JPEG at quality 90; a FileNotFoundException is only logged, and the
                // path is still returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                System.out.println("_________保存到____sd______指定目录文件夹下____________________");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Flush and close sit in their own try block, so a failure there is only logged and
            // does not stop the gallery insert or the return.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            java.util.List<String> paths = new ArrayList<String>();
            //保存图片到系统文件夹，并记录路径

            String url = MediaStore.Images.Media.insertImage(contentResolver, bitmap,null, null);
            // Null when the gallery refuses the image; the file above is shared all the same.
            if (url != null) {
                Uri uri = Uri.parse(url);
                paths.add(uri.getPath());
            }
        }


        return file == null ? null : file.getAbsolutePath();
    }

}

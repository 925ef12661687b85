/*
 * Stand-in for com.tencent.tauth.Tencent, the QQ open SDK's API object. QQ is an app, so this is a
 * plain stand-in: a share (shareToQQ) is reported at once on
 * the main thread, as done (onComplete with an empty JSONObject) when its imageLocalUrl names a
 * readable file, else as failed (onError). As no QQ activity runs, there is never a result Intent to hand back, so
 * onActivityResultData and handleResultData do nothing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // The app id and context are ignored here, while the SDK binds its instance to them.
        return new Tencent();
    }

    /** Shares the image the params name (to QQ or Qzone); reports the result to the listener. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        String path = params.getString("imageLocalUrl");
        final boolean readable = path != null && new File(path).isFile() && new File(path).canRead();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && readable) {
                    listener.onComplete(new JSONObject());
                } else if (listener != null) {
                    listener.onError(new UiError());
                }
            }
        });
    }

    /** Hands an activity result from QQ to the listener; there never is one here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Hands a result Intent from QQ to the listener; there never is one here. */
    public static void handleResultData(Intent data, IUiListener listener) {
    }
}

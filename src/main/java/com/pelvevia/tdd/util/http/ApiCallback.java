package com.pelvevia.tdd.util.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelvevia.tdd.App;
import com.pelvevia.tdd.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a request's answer. The backend answers {"code", "message", "data"}: code "0" calls
 * onSuccess with the whole answer text, another code calls onError(message, code), and a failed
 * transport calls onRequestError. onFinish follows in every case. Every hook may be overridden; the
 * error hooks report the message in a toast unless overridden.
 */
public class ApiCallback<T> {
    protected Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    void handleResponse(String url, String json) {
        try {
            JSONObject root = new JSONObject(json);
            String code = root.optString("code");
            if (TextUtils.equals(code, "0")) {
                onSuccess(url, json);
            } else {
                onError(root.optString("message"), code);
            }
        } catch (JSONException e) {
            onRequestError(e.getMessage());
        } finally {
            onFinish();
        }
    }

    void handleError(VolleyError error) {
        try {
            onRequestError(error.getMessage() != null ? error.getMessage() : "网络连接失败");
        } finally {
            onFinish();
        }
    }

    protected void onSuccess(String url, String json) {
    }

    /**
     * Code "200001" means the server no longer knows the session: the saved user data is cleared and,
     * when App.needLogin is set, the login screen opens, as after a logout.
     */
    protected void onError(String message, String code) {
        if (TextUtils.equals(code, "200001")) {
            App.getInstance().getSharedPreferences("user_file", Context.MODE_PRIVATE).edit().clear().apply();
            if (App.needLogin) {
                Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                App.getInstance().startActivity(intent);
            }
        }
        onError(message);
    }

    protected void onError(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onRequestError(String message) {
        onError(message);
    }

    public void onFinish() {
    }
}

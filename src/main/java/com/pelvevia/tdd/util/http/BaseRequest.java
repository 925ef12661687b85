package com.pelvevia.tdd.util.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.pelvevia.tdd.util.Prefs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What GetRequest and ApiRequest share: one request queue for the app, the session token in the
 * "token" header, the response read as text and handed to the ApiCallback on the main thread.
 * When the system property api.base is set, the request goes to that address instead of the host
 * in its URL, keeping the URL's path and query.
 */
abstract class BaseRequest extends Request<String> {
    /**
     * Created on the first send from the application context, so the shared queue never holds on
     * to an Activity.
     */
    private static RequestQueue queue;

    private final ApiCallback callback;
    private String token;
    private boolean showProgress;
    private ProgressDialog progressDialog;

    BaseRequest(int method, String url, final ApiCallback callback) {
        // The URL is rebased before Volley sees it, so getUrl() and the URL handed to the callback
        // are the rebased one.
        super(method, rebase(url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // deliverError closes the dialog first and then reaches this listener.
                callback.handleError(error);
            }
        });
        this.callback = callback;
    }

    private static String rebase(String url) {
        String base = System.getProperty("api.base");
        int host = url.indexOf("://");
        if (base == null || host < 0) {
            return url;
        }
        // The search starts after "://" so that the scheme's own slashes are not taken as the
        // path.
        int path = url.indexOf('/', host + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Queues the request on the app's one queue under the tag, so that cancelAll(tag) can cancel it.
     */
    public static void send(Context context, Request request, String tag) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        request.setTag(tag);
        // Only a BaseRequest can show the dialog; any other Request is just queued.
        if (request instanceof BaseRequest) {
            ((BaseRequest) request).showProgress(context);
        }
        queue.add(request);
    }

    public static void cancelAll(Object tag) {
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /**
     * Sends this token in place of the one saved in Prefs, for requests made before the user data is
     * saved.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * With true, a "loading" dialog covers the screen that sends the request until its answer comes.
     */
    public Request setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    private void showProgress(Context context) {
        // A dialog needs an Activity window, so any other context never shows one.
        if (showProgress && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, null, "加载中...");
        }
    }

    /**
     * Does nothing when no dialog was shown or it is already closed.
     */
    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Only a null token falls back to Prefs. A token set to "" is sent as it is.
        headers.put("token", token != null ? token : (String) Prefs.getUserValue("token", ""));
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is always read as UTF-8, whatever charset the response names. Its cache headers
        // are still kept for Volley.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The dialog closes before the callback runs, on success as on error.
        dismissProgress();
        callback.handleResponse(getUrl(), response);
    }

    @Override
    public void deliverError(VolleyError error) {
        dismissProgress();
        super.deliverError(error);
    }
}

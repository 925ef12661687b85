package com.pelvevia.tdd.util.http;

import android.content.Context;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST of a JSON body to the app's backend; its answer goes to the ApiCallback.
 */
public class ApiRequest extends BaseRequest {
    private final String body;

    public ApiRequest(String url, String body, ApiCallback callback) {
        super(Method.POST, url, callback);
        this.body = body;
    }

    /**
     * The POST body: the parameters as a JSON object (an empty one for a null map).
     */
    public static String buildParams(Map<String, ?> params, Context context) {
        return new Gson().toJson(params == null ? new HashMap<String, String>() : params);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }
}

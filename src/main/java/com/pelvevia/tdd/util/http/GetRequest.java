package com.pelvevia.tdd.util.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET to the app's backend; its answer goes to the ApiCallback.
 */
public class GetRequest extends BaseRequest {

    /**
     * The context is not kept; the context given to send decides the dialog.
     */
    public GetRequest(Context context, String url, ApiCallback callback) {
        super(Method.GET, url, callback);
    }

    /**
     * Appends the parameters as a URL-encoded query; a null value is sent empty. A null map leaves the
     * URL as it is.
     */
    public static String buildUrl(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // '&' when the URL already has a query: buildUrl("a?x=1", {p: "b c"}) gives "a?x=1&p=b+c".
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
        // Drops the trailing '&'. The map is not empty, so there is always one.
        return builder.substring(0, builder.length() - 1);
    }
}

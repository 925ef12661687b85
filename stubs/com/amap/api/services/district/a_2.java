/*
 * Stand-in for AMap's district search under its obfuscated name (com.amap.api.services.district.a_2),
 * a server: a(query) sets the query, a(listener) the listener, a() starts the search. The answer
 * comes from the same table as DistrictSearch, on the main thread, after a().
 */
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {

    /** Receives the result of a search (obfuscated listener). */
    public interface a_3 {
        void a(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private a_3 listener;

    public a_2(Context context) {
    }

    /** Sets the query. */
    public void a(DistrictSearchQuery query) {
        this.query = query;
    }

    /** Sets the listener. */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    /** Starts the search; the listener set at this moment gets the answer. */
    public void a() {
        final a_3 target = listener;
        final String keywords = query == null ? null : query.keywords;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.a(DistrictTable.answer(keywords));
                }
            }
        });
    }
}

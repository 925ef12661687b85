/*
 * Stand-in for AMap's district search (com.amap.api.services.district), a server: searchDistrictAsyn() answers
 * the query from a small table (DistrictTable) and delivers the result to the listener on the
 * main thread, after the call.
 */
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DistrictSearch {

    /** Receives the result of a search. */
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    /** Starts the search; the listener set at this moment gets the answer. */
    public void searchDistrictAsyn() {
        final OnDistrictSearchListener target = listener;
        final String keywords = query == null ? null : query.keywords;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onDistrictSearched(DistrictTable.answer(keywords));
                }
            }
        });
    }
}

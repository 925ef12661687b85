/*
 * Stand-in for AMap's location client (com.amap.api.location), a device: startLocation reports
 * the fix given by the settings (see AMapLocation) to the listener on the main thread, after
 * start. With a once-location option there is one report per start; otherwise one every two
 * seconds until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Interval between reports of a continuous (not once) location, as AMap's default. */
    private static final long INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts (or restarts) locating; the first report follows on the main thread. */
    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    /** Stops locating; no report is delivered after this. */
    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** Stops locating and drops the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        if (option.isOnce()) {
            started = false;
        } else {
            // The interval is always two seconds; the library's client uses the option's interval
            // instead.
            handler.postDelayed(report, INTERVAL_MS);
        }
        if (listener != null) {
            listener.onLocationChanged(AMapLocation.fromSettings(option.isNeedAddress()));
        }
    }
}

/*
 * Stand-in for cn.bertsir.zbar.QrManager: the scanner. The camera is a device, so startScan "reads" the content
 * the system property scanner.result gives and reports it with onScanSuccess on the main thread; when the
 * property is not set (or empty) nothing is read and the callback is not called.
 */
package cn.bertsir.zbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class QrManager {

    private static final QrManager INSTANCE = new QrManager();

    private QrManager() {
    }

    /** The scanner. */
    public static QrManager getInstance() {
        return INSTANCE;
    }

    /** Sets the scan screen's options (no effect in the stand-in). */
    public QrManager init(QrConfig config) {
        return this;
    }

    /** Scans once for the activity and reports the content read. */
    public void startScan(Activity activity, final OnScanResultCallback callback) {
        // The activity is not used; the library starts its camera scan screen from it instead.
        final String result = System.getProperty("scanner.result");
        if (result == null || result.isEmpty() || callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanSuccess(result);
            }
        });
    }

    /** Receives the content of a scanned code. */
    public interface OnScanResultCallback {
        void onScanSuccess(String result);
    }
}

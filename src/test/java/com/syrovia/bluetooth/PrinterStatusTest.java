/*
 * Drives PrinterManager through the status replies that StandInPrinter returns from its statuses
 * queue, one per status query (112), with 0 once the queue is empty. The first job gets busy, then
 * ready, then printing, then ready and succeeds. The second gets out of paper and fails.
 * Connection state and the final copy results go into one list, and the test then follows the wake
 * lock on Robolectric's clock.
 */
package com.syrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;

import com.syrovia.bluetooth.PrinterManager.AdapterState;
import com.syrovia.bluetooth.PrinterManager.ConnectionState;
import com.syrovia.bluetooth.PrinterManager.CopyState;
import com.syrovia.bluetooth.PrinterManager.PrinterAddress;
import com.syrovia.bluetooth.PrinterManager.PrinterNfcInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * A printer that leaves the second query batch unanswered stays connected. A busy status (20)
     * at the job check is asked again, printing (1) at the end is polled until ready, and out of
     * paper (35) fails the job. The wake lock of the jobs is let go 15 s after the last.
     */
    @Test
    public void busyIsWaitedOutAndAnErrorFailsTheJob() throws Exception {
        StandInPrinter standIn = new StandInPrinter();
        // With this off, the buffer query (0x77) that follows a 0x80 command gets no reply, while
        // the first batch is still answered.
        standIn.answersExtendedQueries = false;
        PrinterManager printer = PrinterManager.PrinterHelper.getDefaultManager();
        try {
            printer.initialize(null, new PrinterManager.PrinterCallback() {
                @Override
                public void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo info) {
                }

                @Override
                public void onStateChange(PrinterAddress address, ConnectionState state) {
                    events.add(state);
                }

                @Override
                public void onPrintProgress(PrinterAddress address, Object target, CopyState state, Object info) {
                    if (state == CopyState.Success || state == CopyState.Failed) {
                        events.add(state + " " + info);
                    }
                }

                @Override
                public void onProgressInfo(AdapterState state, Object info) {
                }
            });
            printer.connectDevice(PrinterManager.PrinterHelper.getFirstPairedDevice());
            StandInPrinter.runUntil(() -> events.contains(ConnectionState.Connected));

            // A 16 x 4 bitmap with only (0, 1) and (1, 1) black keeps both jobs tiny.
            Bitmap bitmap = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(new int[]{0xFF000000, 0xFF000000}, 0, 2, 0, 1, 2, 1);
            // The replies are consumed in order by the first job's status queries: 20 then 0 at
            // the check, 1 then 0 at the end.
            standIn.statuses.addAll(Arrays.asList(20, 0, 1, 0));
            assertTrue(printer.printBitmap(bitmap, null));
            StandInPrinter.runUntil(() -> events.contains("Success 1"));
            // This is queued only after the first job succeeded, so it is the only status left for
            // the second job.
            standIn.statuses.add(35);
            assertTrue(printer.printBitmap(bitmap, null));
            StandInPrinter.runUntil(() -> events.contains("Failed No_Paper"));

            // StandInPrinter records a job only on the end command (0x28), so a count of one shows
            // the failed job never sent one.
            assertEquals(1, standIn.jobs.size());
            // The printer must return to Connected after the failed job.
            StandInPrinter.runUntil(() -> printer.getConnectionState() == ConnectionState.Connected);
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(wakeLock.isHeld());
            // This moves the main looper clock on 15 s; the release may come from another thread,
            // hence the runUntil wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            StandInPrinter.runUntil(() -> !wakeLock.isHeld());
        } finally {
            printer.quit();
            standIn.stop();
        }
    }
}

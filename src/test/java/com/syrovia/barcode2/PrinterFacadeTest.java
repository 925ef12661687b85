/*
 * Drives PrinterFacade as an app would: it takes the first paired device, connects, prints a
 * bitmap, and compares every dot StandInPrinter received with a dark-pixel rule. A single listener
 * pushes both connection and copy states into one shared list, so runUntil can wait for either.
 * The second test enables the adapter with nothing bonded and expects no paired device.
 */
package com.syrovia.barcode2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;

import com.syrovia.bluetooth.PrinterManager.AdapterState;
import com.syrovia.bluetooth.PrinterManager.ConnectionState;
import com.syrovia.bluetooth.PrinterManager.CopyState;
import com.syrovia.bluetooth.PrinterManager.PrinterAddress;
import com.syrovia.bluetooth.PrinterManager.PrinterNfcInfo;
import com.syrovia.bluetooth.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrinterFacadeTest {
    /**
     * Holds ConnectionState and CopyState values together; only those two callbacks write to it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final PrinterFacade.Listener listener = new PrinterFacade.Listener() {
        @Override
        public void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo info) {
        }

        @Override
        public void onStateChange(PrinterAddress address, ConnectionState state) {
            events.add(state);
        }

        @Override
        public void onProgressInfo(AdapterState state, Object data) {
        }

        @Override
        public void onPrintProgress(PrinterAddress address, Object target, CopyState state, Object data) {
            events.add(state);
        }
    };

    /** As ShopQrcodeActivity does: the paired printer, connect, then print a bitmap. */
    @Test
    public void printsABitmapOnThePairedPrinter() throws Exception {
        // Creating StandInPrinter enables the adapter and bonds its device, so this must come
        // before the facade looks for a paired device.
        StandInPrinter standIn = new StandInPrinter();
        PrinterFacade printer = PrinterFacade.Factory.create(listener);
        try {
            PrinterAddress paired = printer.getFirstPairedDevice();
            assertEquals(StandInPrinter.ADDRESS, paired.macAddress);
            assertTrue(printer.connect(paired));
            StandInPrinter.runUntil(() -> events.contains(ConnectionState.Connected));

            // 40 x 30: blank rows, a bar repeated over rows, a diagonal, a pale grey and a
            // transparent area (both white), and a dark grey (black).
            int[] pixels = new int[40 * 30];
            // The paint order matters: the diagonal branch comes first, so pixel (31, 23), which
            // is on both the diagonal and the x > 30 area, is dark grey. Rows 0 to 4, 12 and 13,
            // and 24 to 29 stay white.
            for (int y = 0; y < 30; y++) {
                for (int x = 0; x < 40; x++) {
                    int colour = 0xFFFFFFFF;
                    if (y >= 5 && y < 12 && x >= 10 && x < 33) {
                        colour = 0xFF000000;
                    } else if (y >= 14 && y < 24 && (x == y + 8 || x == 3)) {
                        colour = 0xFF404040;
                    } else if (y >= 14 && y < 24 && x > 30) {
                        // For example, x = 33 gets 0xD0D0D0, which is not below 0x808080 and so
                        // stays white. x = 36 is fully transparent and is white through the != 0
                        // test.
                        colour = x > 35 ? 0x00000000 : 0xFFD0D0D0;
                    }
                    pixels[y * 40 + x] = colour;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 40, 0, 0, 40, 30);
            // true only means the print was accepted; the result arrives as CopyState.Success
            // through the listener.
            assertTrue(printer.printBitmap(bitmap, null));
            StandInPrinter.runUntil(() -> events.contains(CopyState.Success));

            List<byte[]> rows = standIn.jobs.get(0);
            // Blank rows come back from StandInPrinter as feeds of blank rows, so the row count
            // still equals the bitmap height of 30.
            assertEquals(30, rows.size());
            for (int y = 0; y < 30; y++) {
                for (int x = 0; x < 40; x++) {
                    // 0x404040 is below 0x808080 and gives a dot. Transparent 0x00000000 is also
                    // below it, which is why it is excluded separately.
                    boolean black = (pixels[y * 40 + x] & 0xFFFFFF) < 0x808080 && pixels[y * 40 + x] != 0;
                    boolean dot = (rows.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
                    assertEquals("dot " + x + "," + y, black, dot);
                }
            }
        } finally {
            printer.quit();
            standIn.stop();
        }
    }

    /** ShopQrcodeActivity shows "获取打印机地址失败" when the facade finds no paired printer. */
    @Test
    public void findsNoPrinterWhenNoneIsPaired() {
        // The adapter is enabled but no StandInPrinter is built, so the bonded set stays empty.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterFacade printer = PrinterFacade.Factory.create(listener);
        try {
            assertNull(printer.getFirstPairedDevice());
        } finally {
            printer.quit();
        }
    }
}

package com.syrovia.barcode2;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.bluetooth.PrinterManager;
import com.syrovia.bluetooth.PrinterManager.AdapterState;
import com.syrovia.bluetooth.PrinterManager.ConnectionState;
import com.syrovia.bluetooth.PrinterManager.CopyState;
import com.syrovia.bluetooth.PrinterManager.PrinterAddress;
import com.syrovia.bluetooth.PrinterManager.PrinterNfcInfo;

/**
 * The app's printer facade, under the short name ShopQrcodeActivity calls it by: the first paired
 * printer, connect, print a bitmap and quit, on the shared BluetoothPrinter.
 */
public final class b_2 {

    /** PrinterManager.PrinterCallback under the app's names. */
    public interface a_2 {
        void a(PrinterAddress address, PrinterNfcInfo info);

        void a(PrinterAddress address, ConnectionState state);

        void a(AdapterState state, Object data);

        void a(PrinterAddress address, Object target, CopyState state, Object data);
    }

    public static final class b_3 {
        /** Starts the printer with the application's context; its events go to the listener. */
        public static b_2 a(final a_2 listener) {
            PrinterManager printer = PrinterManager.PrinterHelper.getDefaultManager();
            printer.initialize(null, new PrinterManager.PrinterCallback() {
                @Override
                public void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo info) {
                    listener.a(address, info);
                }

                @Override
                public void onStateChange(PrinterAddress address, ConnectionState state) {
                    listener.a(address, state);
                }

                @Override
                public void onPrintProgress(PrinterAddress address, Object target, CopyState state, Object data) {
                    listener.a(address, target, state, data);
                }

                @Override
                public void onProgressInfo(AdapterState state, Object data) {
                    listener.a(state, data);
                }
            });
            return new b_2(printer);
        }
    }

    private final PrinterManager printer;

    private b_2(PrinterManager printer) {
        this.printer = printer;
    }

    /** The first paired printer, or null when none is paired. */
    public PrinterAddress a() {
        return PrinterManager.PrinterHelper.getFirstPairedDevice();
    }

    /** Connects; the outcome arrives at the listener as a state change. */
    public boolean a(PrinterAddress address) {
        return printer.connectDevice(address);
    }

    /** Queues the bitmap for the connected printer. */
    public boolean a(Bitmap bitmap, Bundle options) {
        return printer.printBitmap(bitmap, options);
    }

    /** Stops the printer (PrinterManager.disconnect() quits it). */
    public void quit() {
        printer.disconnect();
    }
}

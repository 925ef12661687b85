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
 * The app's printer facade, as ShopQrcodeActivity calls it: the first paired printer, connect,
 * print a bitmap and quit, on the shared BluetoothPrinter.
 */
public final class PrinterFacade {

    /** PrinterManager.PrinterCallback under the app's names. */
    public interface Listener {
        /**
         * Each method forwards the PrinterCallback method of the same name, with the same
         * arguments.
         */
        void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo info);

        void onStateChange(PrinterAddress address, ConnectionState state);

        void onProgressInfo(AdapterState state, Object data);

        void onPrintProgress(PrinterAddress address, Object target, CopyState state, Object data);
    }

    public static final class Factory {
        /** Starts the printer with the application's context; its events go to the listener. */
        public static PrinterFacade create(final Listener listener) {
            // Every create initializes the same default manager again, with a new callback.
            PrinterManager printer = PrinterManager.PrinterHelper.getDefaultManager();
            // The callback forwards each event to the listener unchanged.
            printer.initialize(null, new PrinterManager.PrinterCallback() {
                @Override
                public void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo info) {
                    listener.onPrinterDiscovery(address, info);
                }

                @Override
                public void onStateChange(PrinterAddress address, ConnectionState state) {
                    listener.onStateChange(address, state);
                }

                @Override
                public void onPrintProgress(PrinterAddress address, Object target, CopyState state, Object data) {
                    listener.onPrintProgress(address, target, state, data);
                }

                @Override
                public void onProgressInfo(AdapterState state, Object data) {
                    listener.onProgressInfo(state, data);
                }
            });
            // The constructor is private, so every facade comes from here with its callback in
            // place.
            return new PrinterFacade(printer);
        }
    }

    private final PrinterManager printer;

    private PrinterFacade(PrinterManager printer) {
        this.printer = printer;
    }

    /** The first paired printer, or null when none is paired. */
    public PrinterAddress getFirstPairedDevice() {
        // Asks PrinterHelper directly; it does not go through this facade's manager.
        return PrinterManager.PrinterHelper.getFirstPairedDevice();
    }

    /** Connects; the outcome arrives at the listener as a state change. */
    public boolean connect(PrinterAddress address) {
        return printer.connectDevice(address);
    }

    /** Queues the bitmap for the connected printer. */
    public boolean printBitmap(Bitmap bitmap, Bundle options) {
        return printer.printBitmap(bitmap, options);
    }

    /** Stops the printer (PrinterManager.quit()). */
    public void quit() {
        printer.quit();
    }
}

package com.syrovia.bluetooth;

import android.graphics.Bitmap;

import com.syrovia.barcode2.BarcodeEncoder;
import com.syrovia.bluetooth.PrinterManager.AdapterState;
import com.syrovia.bluetooth.PrinterManager.ConnectionState;
import com.syrovia.bluetooth.PrinterManager.CopyState;
import com.syrovia.bluetooth.PrinterManager.PrinterAddress;
import com.syrovia.bluetooth.PrinterManager.PrinterNfcInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The README's library example (not a test): on the paired printer (the stand-in) draws one
 * 48 x 30 mm label with a line of text, an EAN-13 and a QR code, prints it and reports the
 * printer's answer, the rows it received and its state; saves the label as printed, rebuilt from
 * those rows, to target/label.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelExample {

    /**
     * This runs as a JUnit test so that Robolectric supplies Bluetooth and graphics; it asserts
     * nothing.
     */
    @Test
    public void run() throws Exception {
        StandInPrinter standIn = new StandInPrinter();
        List<String> answers = new CopyOnWriteArrayList<>();
        PrinterManager printer = PrinterManager.PrinterHelper.getDefaultManager();
        printer.initialize(null, new PrinterManager.PrinterCallback() {
            @Override
            public void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo info) {
            }

            @Override
            public void onStateChange(PrinterAddress address, ConnectionState state) {
            }

            @Override
            public void onPrintProgress(PrinterAddress address, Object page, CopyState state, Object info) {
                // Only the final answer of a job is kept; other progress states are ignored.
                if (state == CopyState.Success || state == CopyState.Failed) {
                    answers.add(state + " " + info);
                }
            }

            @Override
            public void onProgressInfo(AdapterState state, Object info) {
            }
        });
        try {
            printer.connectDevice(PrinterManager.PrinterHelper.getFirstPairedDevice());
            // Connecting is asynchronous, so printing waits for Connected.
            StandInPrinter.runUntil(() -> printer.getConnectionState() == ConnectionState.Connected);

            BarcodeEncoder label = BarcodeEncoder.BarcodeEncoderFactory.create(printer);
            label.startPage(4800, 3000, 0, 0, 1, "label"); // 48 x 30 mm in 0.01 mm units
            label.drawText("Shop 42", 200, 100, 4400, 500, 400, 1); // bold text, fitted to the box
            label.drawBarcode("6901234567892", 22, 200, 800, 2600, 1800, 300); // type 22: EAN-13
            label.drawQrCode("https://shop.example/pay?id=42", 3000, 800, 1600, 1600); // QR code
            label.endJob(); // ends the page and the job
            printer.printJob(label, null);
            // This waits for Success or Failed, because answers.get(0) below needs one.
            StandInPrinter.runUntil(() -> !answers.isEmpty());

            // A job appears in jobs only once the printer has received its end command.
            List<byte[]> rows = standIn.jobs.get(0);
            System.out.println("Printer answered: " + answers.get(0));
            System.out.println("Rows received: " + rows.size());
            System.out.println("Printer state: " + printer.getConnectionState());
            // The width is the row length in whole bytes, so a page width that is not a multiple
            // of 8 is rounded up.
            int width = rows.get(0).length * 8;
            Bitmap printed = Bitmap.createBitmap(width, rows.size(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < rows.size(); y++) {
                for (int x = 0; x < width; x++) {
                    boolean dot = (rows.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
                    printed.setPixel(x, y, dot ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            // The target directory must exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/label.png")) {
                printed.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            printer.quit(); // quits the printer
            standIn.stop();
        }
    }
}

/*
 * Draws a label through BarcodeEncoder in 0.01 mm units, prints it with printJob, and rebuilds the
 * rows that StandInPrinter collected into dots so that ZXing can read the barcode and QR code
 * back. This proves that drawing, rasterizing at the printer's dpi and sending all agree. The
 * second test only checks the return codes of LabelCanvas.drawStream for a decoded PNG.
 */
package com.syrovia.barcode2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrovia.bluetooth.BluetoothPrinter;
import com.syrovia.bluetooth.PrinterManager;
import com.syrovia.bluetooth.PrinterManager.PrintEventType;
import com.syrovia.bluetooth.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelCanvasPrintTest {

    /** Text, an EAN-13 and a QR code drawn on a 48 x 30 mm label reach a 300 dpi printer. */
    @Test
    public void aDrawnLabelPrintsThroughPrintJob() throws Exception {
        // StandInPrinter answers dpi (0x71) and width (0x72) to the first query batch, so both
        // values must be set before connect runs.
        StandInPrinter standIn = new StandInPrinter();
        standIn.dpi = 300;
        standIn.width = 576;
        // The cast is needed because connect with a callback and printJob with a callback are
        // called on BluetoothPrinter, not on PrinterManager.
        BluetoothPrinter printer = (BluetoothPrinter) PrinterManager.PrinterHelper.getDefaultManager();
        // These are copy-on-write lists because the printer's threads fill them while runUntil
        // reads them from the test thread.
        List<PrintEventType> connectEvents = new CopyOnWriteArrayList<>();
        List<PrintEventType> jobEvents = new CopyOnWriteArrayList<>();
        try {
            assertTrue(printer.initialize(null, null));
            printer.connect(PrinterManager.PrinterHelper.getFirstPairedDevice(), (type, value) -> connectEvents.add(type));
            StandInPrinter.runUntil(() -> connectEvents.contains(PrintEventType.Success));
            // The list must hold exactly Start and then Success, so any repeated or failed event
            // during connecting fails here.
            assertEquals(Arrays.asList(PrintEventType.Start, PrintEventType.Success), connectEvents);

            BarcodeEncoder label = BarcodeEncoder.BarcodeEncoderFactory.create(printer);
            // Each draw call returns 0 on success; the page is 4800 x 3000 units, which is 48 x 30
            // mm.
            assertEquals(0, label.startPage(4800, 3000, 0, 0, 1, "shop label"));
            assertEquals(0, label.drawText("Shop 42", 200, 100, 2200, 600, 400, 0));
            // Type 22 selects EAN-13, as in LabelExample.
            assertEquals(0, label.drawBarcode("6901234567892", 22, 200, 800, 2400, 1500, 300));
            assertEquals(0, label.drawQrCode("https://shop.example/pay?id=42", 2800, 800, 1800, 1800));
            assertEquals(0, label.endJob());
            // getBitmaps holds one bitmap per page. 48 / 25.4 x 300 = 566.9, which becomes 566, so
            // the pixel size is cut down rather than rounded; 30 mm gives 354.3, which becomes
            // 354.
            Bitmap page = label.getBitmaps().get(0);
            // 48 x 30 mm at 300 dpi
            assertEquals(566, page.getWidth());
            assertEquals(354, page.getHeight());

            assertTrue(printer.printJob(label, null, (type, value) -> jobEvents.add(type)));
            StandInPrinter.runUntil(() -> jobEvents.contains(PrintEventType.Success));

            // StandInPrinter collects rows between the start command (0x20) and the end command
            // (0x28), and adds feeds as blank rows. So 354 rows means every page line arrived,
            // blank ones included.
            List<byte[]> rows = standIn.jobs.get(0);
            assertEquals(354, rows.size());
            // The dots are rebuilt as opaque black or white ARGB ints, with a stride of 566, for
            // RGBLuminanceSource.
            int[] dots = new int[566 * 354];
            int textDots = 0;
            for (int y = 0; y < 354; y++) {
                for (int x = 0; x < 566; x++) {
                    // Bits are read most significant first: x = 9 reads byte 1 with mask 0x80 >> 1
                    // = 0x40.
                    boolean dot = (rows.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
                    dots[y * 566 + x] = dot ? 0xFF000000 : 0xFFFFFFFF;
                    // The text box ends at 2 + 22 = 24 mm, which is about 283 dots, so counting
                    // black dots left of x 283 and above y 70 checks the text area alone.
                    textDots += dot && y < 70 && x < 283 ? 1 : 0;
                }
            }
            assertTrue("the text prints", textDots > 100);
            assertEquals("6901234567892", new MultiFormatOneDReader(null).decode(picture(dots, 0, 90, 320, 160)).getText());
            // The QR crop reaches the right and bottom edges exactly (320 + 246 = 566, 80 + 274 =
            // 354), so picture never reads past dots.
            assertEquals("https://shop.example/pay?id=42", new QRCodeReader().decode(picture(dots, 320, 80, 246, 274)).getText());
        } finally {
            // quit runs before stop, so the printer closes while the reading thread is still
            // alive.
            printer.quit();
            standIn.stop();
        }
    }

    /** A picture drawn at its own size in threshold mode is drawn (a decoded bitmap is immutable). */
    @Test
    public void aPictureAtItsOwnSizeDrawsInThresholdMode() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // LabelCanvas is built without a printer here; only the return codes are checked.
        LabelCanvas label = new LabelCanvas(null);
        assertEquals(0, label.startPage(40, 40, 0, 0, 0, "picture"));
        assertEquals(0, label.drawStream(new ByteArrayInputStream(png.toByteArray()), 0, 0, 0, 0, 128));
    }

    /**
     * Copies a width x height window out of the 566-dot-wide array, row by row. left + width must
     * not exceed 566 and top + height must not exceed 354.
     */
    private static BinaryBitmap picture(int[] dots, int left, int top, int width, int height) {
        int[] part = new int[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(dots, (top + y) * 566 + left, part, y * width, width);
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, part)));
    }
}

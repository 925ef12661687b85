/*
 * Round-trips the app's barcode writers through zxing's readers. Each writer's encode gives a
 * module matrix. picture scales that matrix into pixels inside a white quiet zone and binarizes
 * it, and the readers must return the same format and text.
 */
package com.syrovia.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class BarcodeWritersTest {

    /** The writers' module matrices, scaled up with a quiet zone, read back with zxing's readers. */
    @Test
    public void linearAndQrWritersEncodeContentThatReadsBack() throws Exception {
        // Each case is a format name and its content, plus, where it differs, the text expected
        // back.
        String[][] cases = {
                {"UPC_A", "012345678905"}, {"UPC_E", "01234565"}, {"EAN_13", "6901234567892"},
                {"EAN_8", "96385074"}, {"CODE_39", "LABEL-39"}, {"CODE_93", "LABEL93"},
                {"CODE_128", "Shop 128"}, {"ITF", "00123456"}, {"CODABAR", "A40156B", "40156"},
        };
        for (String[] c : cases) {
            BarcodeFormat format = BarcodeFormat.valueOf(c[0]);
            BitMatrix bars = new LinearBarcodeWriter(format).encode(c[1], 0, 0).matrix;
            // A linear code must come out as a single row of modules.
            assertEquals(c[0], 1, bars.getHeight());
            // At scale 3, the single row is repeated down 40 pixel rows.
            com.google.zxing.Result read = new MultiFormatOneDReader(null).decode(picture(bars, 3, 40));
            assertEquals(c[0], format, read.getBarcodeFormat());
            assertEquals(c[0], c[c.length - 1], read.getText()); // Codabar is read without its start and stop
        }

        BitMatrix qr = new QrCodeWriter().encode("https://shop.example/pay?id=42 收款", 0, 0).matrix;
        // A QR matrix must be square.
        assertEquals(qr.getWidth(), qr.getHeight());
        // With rows 0, the whole two-dimensional matrix is drawn at scale 4.
        assertEquals("https://shop.example/pay?id=42 收款", new QRCodeReader().decode(picture(qr, 4, 0)).getText());
    }

    private static BinaryBitmap picture(BitMatrix modules, int scale, int rows) {
        // The margin is 10 modules wide; for example, a 21-module matrix at scale 4 gets a margin
        // of 40 and a width of 21*4+80 = 164.
        int margin = 10 * scale;
        int width = modules.getWidth() * scale + 2 * margin;
        // With rows above 0 the picture is a strip of that height; otherwise the height is worked
        // out like the width.
        int height = rows > 0 ? rows : modules.getHeight() * scale + 2 * margin;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Java division truncates toward zero, so x just left of the margin still gives mx
                // 0. That is why the inside test also checks x >= margin.
                int mx = (x - margin) / scale;
                // For a linear code every pixel row samples module row 0.
                int my = rows > 0 ? 0 : (y - margin) / scale;
                boolean inside = x >= margin && mx < modules.getWidth() && (rows > 0 || (y >= margin && my < modules.getHeight()));
                // Set modules inside the matrix are opaque black and everything else is opaque
                // white.
                pixels[y * width + x] = inside && modules.get(mx, my) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }
}

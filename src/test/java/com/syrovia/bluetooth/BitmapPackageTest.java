package com.syrovia.bluetooth;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import com.syrovia.packet.ByteBuffer;
import com.syrovia.packet.PrinterConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapPackageTest {

    /**
     * 20 x 6: two blank rows (one feed), a row printed twice (one row command repeated, its
     * leading blank byte as a left offset), a row with a dark grey dot, and a last row whose pale
     * grey and transparent dots stay white.
     */
    @Test
    public void rowsOfAKnownBitmap() {
        int[] pixels = new int[20 * 6];
        // The bitmap starts all white, so only the dots set below differ from white.
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int x = 9; x <= 11; x++) {
            pixels[2 * 20 + x] = 0xFF000000;
            pixels[3 * 20 + x] = 0xFF000000;
        }
        pixels[4 * 20] = 0xFF000000;
        pixels[4 * 20 + 8] = 0xFF808080;
        pixels[4 * 20 + 19] = 0xFF000000;
        // The pale grey and the transparent dot of the last row must not print.
        pixels[5 * 20 + 3] = 0xFFC8C8C8;
        pixels[5 * 20 + 5] = 0x00000000;
        Bitmap bitmap = Bitmap.createBitmap(20, 6, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 20, 0, 0, 20, 6);

        BitmapPackage job = new BitmapPackage(PrinterConfigs.fromInfo(null));
        job.printBitmap(bitmap, null);

        // Any change in row packing, repeat detection or feeds changes this exact sequence.
        assertArrayEquals(bytes(
                0x1F, 0x20, 0x00, 0xDF,                         // start
                0x1F, 0x25, 0x04, 0xC0, 0x03, 0xC0, 0x00, 0x53, // peak dots 3 per row, 0 averaged
                0x1F, 0x27, 0x01, 0x03, 0xD4,                   // 3 bytes a row
                0x1F, 0x26, 0x01, 0x06, 0xD2,                   // 6 rows
                0x1B, 0x4A, 0x02,                               // feed 2
                0x1F, 0x21, 0x03, 0x01, 0x01, 0x70, 0x69,       // twice: 1 byte left, 0x70
                0x1F, 0x21, 0x05, 0x00, 0x00, 0x80, 0x80, 0x10, 0xC9,
                0x1B, 0x4A, 0x01,                               // feed 1
                0x1F, 0x28, 0x00, 0xD7),                        // end
                sent(job));
    }

    /** A package used again for a wider image sends all of it, as a new package does. */
    @Test
    public void aReusedPackageSendsAWiderImageWhole() {
        // Only dot 12 is black, beyond the 8 dots of the first image, so the wider part only
        // prints if nothing sized for the narrow image is kept.
        Bitmap wide = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        wide.setPixel(12, 0, 0xFF000000);
        BitmapPackage reused = new BitmapPackage(PrinterConfigs.fromInfo(null));
        // createBitmap gives a fully transparent 8 x 1 image, printed first so it can leave state
        // behind.
        reused.printBitmap(Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888), null);
        reused.printBitmap(wide, null);
        BitmapPackage fresh = new BitmapPackage(PrinterConfigs.fromInfo(null));
        fresh.printBitmap(wide, null);
        assertArrayEquals(sent(fresh), sent(reused));
    }

    private static byte[] sent(BitmapPackage job) {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The buffers form a chain, and an array may be longer than its data, so only getLength
        // bytes of each are written.
        for (ByteBuffer.ChainedBuffer b = job.getBuffer().getHead(); b != null; b = b.getNext()) {
            sent.write(b.buffer, 0, b.getLength());
        }
        return sent.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}

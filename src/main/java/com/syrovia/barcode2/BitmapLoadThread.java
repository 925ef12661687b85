package com.syrovia.barcode2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a URL for a LabelCanvas: stores it in out[0] (null when loading fails),
 * then notifies on out.
 */
final class BitmapLoadThread extends Thread {
    private final String url;
    private final Bitmap[] out;

    /**
     * The canvas is not kept.
     */
    BitmapLoadThread(LabelCanvas canvas, String url, Bitmap[] out) {
        this.url = url;
        this.out = out;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try (InputStream input = new URL(url).openStream()) {
            // decodeStream gives null for data that is not a picture.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so a thread waiting on out is woken when loading fails too.
            synchronized (out) {
                out[0] = bitmap;
                out.notifyAll();
            }
        }
    }
}

/*
 * Stand-in for Luban's top.zibin.luban.Luban: a small working image compressor built on Android's Bitmap API.
 * launch() posts the work to the main thread (so a test only has to run the main looper). For each loaded path:
 * a path the filter rejects is passed on as is; otherwise onStart, then a file of at most ignoreBy KB is passed on
 * as is, and a larger one is decoded with BitmapFactory (inSampleSize halving until the longer side is at most
 * 1280 px) and written as a quality-60 JPEG into the target dir; then onSuccess(File), or onError(Throwable).
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {
    }

    /** Starts a compression set-up for the context (whose cache dir is the default target dir). */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The compression set-up, chained. */
    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Adds an image file to compress. */
        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Files of at most this many KB are passed on uncompressed. */
        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        /** Folder the compressed files are written to. */
        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        /** Which paths are compressed; the others are passed on as they are. */
        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        /** Receives the results. */
        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses every loaded path, one after another, on the main thread. */
        public void launch() {
            final List<String> work = new ArrayList<>(paths);
            // Runs every compression on the main thread, unlike Luban, which compresses on a
            // background executor and only posts the callbacks to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (String path : work) {
                        handle(path);
                    }
                }
            });
        }

        private void handle(String path) {
            // A path the filter rejects gets no onStart in this stub, unlike Luban, which sends
            // onStart before every path.
            if (predicate != null && !predicate.apply(path)) {
                if (listener != null) listener.onSuccess(new File(path == null ? "" : path));
                return;
            }
            if (listener != null) listener.onStart();
            File result;
            try {
                result = compress(path);
            } catch (Exception | OutOfMemoryError e) {
                if (listener != null) listener.onError(e);
                return;
            }
            if (listener != null) listener.onSuccess(result);
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (source.length() <= ignoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode: " + path);
            }
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create: " + dir);
            }
            File out = File.createTempFile("luban_", ".jpg", dir);
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                    throw new IOException("cannot encode: " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}

/*
 * Stand-in for Luban's top.zibin.luban.OnCompressListener: the callbacks of one compression.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Compression of a file is about to start. */
    void onStart();

    /** The file to use: the compressed copy, or the original when it was not compressed. */
    void onSuccess(File file);

    /** The file could not be read or written. */
    void onError(Throwable e);
}

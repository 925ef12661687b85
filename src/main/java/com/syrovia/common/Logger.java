/*
 * Wraps android.util.Log with one tag per instance, and getLogger makes a new instance on every
 * call. The is* checks let a caller skip building a message that the tag's level would drop. The
 * log calls themselves write at any level.
 */
package com.syrovia.common;

import android.util.Log;

/**
 * A tagged logger over android.util.Log. Calls with arguments format them with String.format.
 */
public final class Logger {
    public final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public boolean isVerbose() {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public boolean isDebug() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public boolean isWarn() {
        return Log.isLoggable(tag, Log.WARN);
    }

    public void verbose(String format, Object... args) {
        Log.v(tag, text(format, args));
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void debugf(String format, Object... args) {
        Log.d(tag, text(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, text(format, args));
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    private static String text(String format, Object... args) {
        // With no arguments the format is logged as it is, so a '%' in a plain message cannot make
        // String.format throw.
        return args.length == 0 ? format : String.format(format, args);
    }
}

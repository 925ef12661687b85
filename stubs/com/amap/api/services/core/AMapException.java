/*
 * Stand-in for AMap search's AMapException (com.amap.api.services.core): the status of a search,
 * read through the obfuscated getters the app calls: d() is the code (1000 = success), c() the
 * message.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

    private final int code;

    public AMapException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The message. */
    public String c() {
        return getMessage();
    }

    /** The status code; 1000 means success. */
    public int d() {
        return code;
    }
}

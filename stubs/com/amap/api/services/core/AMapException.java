/*
 * Stand-in for AMap search's AMapException (com.amap.api.services.core): the status of a search,
 * read through getErrorCode() (1000 = success) and getErrorMessage().
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

    private final int code;

    public AMapException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The message. */
    public String getErrorMessage() {
        return getMessage();
    }

    /** The status code; 1000 means success. */
    public int getErrorCode() {
        return code;
    }
}

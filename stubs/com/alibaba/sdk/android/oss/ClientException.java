/*
 * Stand-in for com.alibaba.sdk.android.oss.ClientException: a failure on the client side (here: the
 * local file could not be read, or the object could not be stored).
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for com.alibaba.sdk.android.oss.ServiceException: an error answered by the OSS server.
 * The stand-in OSSClient has no server, so it never creates one.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String rawMessage;

    public ServiceException(String rawMessage) {
        super(rawMessage);
        this.rawMessage = rawMessage;
    }

    /** The server's answer as it came. */
    public String getRawMessage() {
        return rawMessage;
    }
}

package com.pelvevia.tdd.data;

/**
 * A whole response read as it is: code "0" is success, data is a plain string.
 */
public class CheckInData {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}

package com.pelvevia.tdd.data;

/**
 * The current message on the home summary.
 */
public class SummaryMessageData {
    private String type;
    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}

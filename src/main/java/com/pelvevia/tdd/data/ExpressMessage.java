package com.pelvevia.tdd.data;

import java.io.Serializable;

/**
 * One step of an express trace.
 */
public class ExpressMessage implements Serializable {
    private String text;
    private String time;

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}

package com.pelvevia.tdd.data;

/**
 * One stock flow row.
 */
public class StockFlowData {
    private String remark;
    private String current;
    private String time;
    private String num;
    private String cursor;

    public String getCurrent() {
        return current;
    }

    public String getCursor() {
        return cursor;
    }

    public String getNum() {
        return num;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }
}

package com.pelvevia.tdd.data;

/**
 * One cash flow row. time and orderCreateTime are millisecond strings; a type below 0 is an expense.
 */
public class CashFlowBody {
    private String icon;
    private String remark;
    private int type;
    private String amount;
    private String orderNo;
    private String orderCreateTime;
    private String orderAmount;
    private String time;
    private String cursor;

    public String getAmount() {
        return amount;
    }

    public String getCursor() {
        return cursor;
    }

    public String getIcon() {
        return icon;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}

/*
 * Groups a list of MsgBody entries with an order count, a total amount and a total quantity, all
 * kept as strings. The totals are stored as given and never computed from the list.
 */
package com.pelvevia.tdd.data;

import java.util.List;

public class OrderData {

    private String totalOrders;
    /**
     * Holds MsgBody elements, the same type MsgData uses for its body. Null until setList is
     * called.
     */
    private List<MsgBody> list;
    private String totalAmount;
    private String totalNum;

    public List<MsgBody> getList() {
        return list;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public String getTotalOrders() {
        return totalOrders;
    }

    public void setList(List<MsgBody> list) {
        this.list = list;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalOrders(String totalOrders) {
        this.totalOrders = totalOrders;
    }

}

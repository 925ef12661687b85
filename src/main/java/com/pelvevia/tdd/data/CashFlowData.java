/*
 * Carries several money totals and a promoter name as strings, alongside a list of CashFlowBody
 * entries. Each accessor only reads or replaces one field, so no total is derived from the list
 * here.
 */
package com.pelvevia.tdd.data;

import java.util.List;

public class CashFlowData {

    /**
     * Amounts are kept as strings, so any arithmetic or formatting must parse them first. A field
     * that was never set stays null.
     */
    private String totalAmount;
    private String introducerTotalAmount;
    private String bringsAmount;
    private String totalOrderAmount;
    private String promoterName;
    /**
     * Null until setList is called. setList stores the caller's list itself, so later edits to
     * that list show through getList.
     */
    private List<CashFlowBody> list;

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getIntroducerTotalAmount() {
        return introducerTotalAmount;
    }

    public String getBringsAmount() {
        return bringsAmount;
    }

    public String getTotalOrderAmount() {
        return totalOrderAmount;
    }

    public String getPromoterName() {
        return promoterName;
    }


    public List<CashFlowBody> getList() {
        return list;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setIntroducerTotalAmount(String introducerTotalAmount) {
        this.introducerTotalAmount = introducerTotalAmount;
    }

    public void setBringsAmount(String bringsAmount) {
        this.bringsAmount = bringsAmount;
    }

    public void setTotalOrderAmount(String totalOrderAmount) {
        this.totalOrderAmount = totalOrderAmount;
    }

    public void setPromoterName(String promoterName) {
        this.promoterName = promoterName;
    }


    public void setList(List<CashFlowBody> list) {
        this.list = list;
    }

}

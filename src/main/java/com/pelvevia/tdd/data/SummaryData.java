package com.pelvevia.tdd.data;

/**
 * Extends UserData, so every user profile field and accessor is inherited. It is also Serializable
 * through UserData. The subclass adds promotion statistics, mostly as Strings, two percentages as
 * doubles and a canUrge flag.
 */
public class SummaryData extends UserData{
    private String totalAmount;// 总金额
    private String balance;// 经纪人余额
    private String orderNums;// 订单数量
    private String juniors;// 下级人数
    private String bringsAmount;// 今日交易总额
    private String clients;// 引导用户总数
    /**
     * The field and its accessors getBouns/setBouns share this spelling. Anything that maps by
     * name must use it as written.
     */
    private String bouns;// 今日奖励
    private String refundChange;// 今日退货人数
    /**
     * The two rates are independent doubles that default to 0.0. Nothing here computes either one.
     */
    private double repeatOrderPercent;// 一级复购率
    private double allRepeatOrderPercent;// 复购率
    /**
     * Defaults to false until setCanUrge(true) is called.
     */
    private boolean canUrge;

    public double getAllRepeatOrderPercent() {
        return allRepeatOrderPercent;
    }

    public String getBalance() {
        return balance;
    }

    public String getBouns() {
        return bouns;
    }

    public String getBringsAmount() {
        return bringsAmount;
    }

    public String getClients() {
        return clients;
    }

    public String getJuniors() {
        return juniors;
    }

    public String getOrderNums() {
        return orderNums;
    }

    public String getRefundChange() {
        return refundChange;
    }

    public double getRepeatOrderPercent() {
        return repeatOrderPercent;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public boolean isCanUrge() {
        return canUrge;
    }

    public void setAllRepeatOrderPercent(double allRepeatOrderPercent) {
        this.allRepeatOrderPercent = allRepeatOrderPercent;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBouns(String bouns) {
        this.bouns = bouns;
    }

    public void setBringsAmount(String bringsAmount) {
        this.bringsAmount = bringsAmount;
    }

    public void setCanUrge(boolean canUrge) {
        this.canUrge = canUrge;
    }

    public void setClients(String clients) {
        this.clients = clients;
    }

    public void setJuniors(String juniors) {
        this.juniors = juniors;
    }

    public void setOrderNums(String orderNums) {
        this.orderNums = orderNums;
    }

    public void setRefundChange(String refundChange) {
        this.refundChange = refundChange;
    }

    public void setRepeatOrderPercent(double repeatOrderPercent) {
        this.repeatOrderPercent = repeatOrderPercent;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}

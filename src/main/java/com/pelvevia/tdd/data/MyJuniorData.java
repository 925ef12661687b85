/*
 * Describes one junior promoter: id, name, avatar, client count, order count, repeat-order
 * percent, earning and a cursor. Every field is a string with a plain getter and setter.
 */
package com.pelvevia.tdd.data;

public class MyJuniorData {

    private String promoterId;
    private String name;
    /**
     * clients, orderNums and earning are numeric in meaning but held as strings. Sorting them as
     * strings puts values in the wrong order, for example "100" before "20".
     */
    private String clients;
    private String orderNums;
    /**
     * Kept as text as it was set; nothing here formats or range-checks it.
     */
    private String repeatOrderPercent;
    private String earning;
    private String avatar;
    /**
     * Stored and returned unchanged; no method here reads it.
     */
    private String cursor;

    public String getAvatar() {
        return avatar;
    }

    public String getClients() {
        return clients;
    }

    public String getCursor() {
        return cursor;
    }

    public String getEarning() {
        return earning;
    }

    public String getName() {
        return name;
    }

    public String getOrderNums() {
        return orderNums;
    }

    public String getPromoterId() {
        return promoterId;
    }

    public String getRepeatOrderPercent() {
        return repeatOrderPercent;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClients(String clients) {
        this.clients = clients;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNums(String orderNums) {
        this.orderNums = orderNums;
    }

    public void setPromoterId(String promoterId) {
        this.promoterId = promoterId;
    }

    public void setRepeatOrderPercent(String repeatOrderPercent) {
        this.repeatOrderPercent = repeatOrderPercent;
    }
}

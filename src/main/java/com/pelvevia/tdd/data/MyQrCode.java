/*
 * Holds QR code data together with its owner's avatar, name, promoter number and id, plus a bind
 * flag.
 */
package com.pelvevia.tdd.data;

public class  MyQrCode{

    private String data;
    private String avatar;
    private String promoterNo;
    private String name;
    private String promoterId;
    /**
     * Defaults to false. The getter is isBind() and the setter is setBind(boolean), so code that
     * maps fields by accessor name sees a property called "bind", not "isBind".
     */
    private boolean isBind;

    public boolean isBind() {
        return isBind;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getPromoterId() {
        return promoterId;
    }

    public String getPromoterNo() {
        return promoterNo;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromoterId(String promoterId) {
        this.promoterId = promoterId;
    }

    public void setPromoterNo(String promoterNo) {
        this.promoterNo = promoterNo;
    }
}

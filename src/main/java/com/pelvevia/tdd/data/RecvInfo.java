package com.pelvevia.tdd.data;

import java.io.Serializable;

/**
 * Receiving address. captcha is only sent, never read back.
 */
public class RecvInfo implements Serializable {
    private String contact;
    private String phone;
    private String address;
    private int areaCode;
    private String captcha;

    public String getAddress() {
        return address;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

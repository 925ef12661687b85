/*
 * Holds one shop's repeat-order row with every value, counts and rate included, as a String. It
 * mirrors ReturnRateMainItemData.RepeatOrderShopkeeperListBean, which keeps cursor, counts and
 * time as numbers. Accessors only read and write the fields.
 */
package com.pelvevia.tdd.data;

public class SecondaryReturnData {
    private String shopkeeperId;//	string	门店ID
    private String shopkeeperName;//	string	门店名称
    /**
     * Stored as text, so paging arithmetic such as adding 1 requires Integer parsing first. A
     * non-numeric value would make that parse throw.
     */
    private String cursor;//	string	当前页面
    private String orderNums;//	string	订单数量
    private String lastOrderTime;//	string	最后下单时间
    private String repeatNums;//	string	复购数量
    /**
     * The rate stays as display text. Any numeric comparison needs parsing, because string order
     * puts "10" before "9".
     */
    private String average;//	string	复购率
    private String image;//	string	门店头像地址

    public String getAverage() {
        return average;
    }

    public String getCursor() {
        return cursor;
    }

    public String getImage() {
        return image;
    }

    public String getLastOrderTime() {
        return lastOrderTime;
    }

    public String getOrderNums() {
        return orderNums;
    }

    public String getRepeatNums() {
        return repeatNums;
    }

    public String getShopkeeperId() {
        return shopkeeperId;
    }

    public String getShopkeeperName() {
        return shopkeeperName;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastOrderTime(String lastOrderTime) {
        this.lastOrderTime = lastOrderTime;
    }

    public void setOrderNums(String orderNums) {
        this.orderNums = orderNums;
    }

    public void setRepeatNums(String repeatNums) {
        this.repeatNums = repeatNums;
    }

    public void setShopkeeperId(String shopkeeperId) {
        this.shopkeeperId = shopkeeperId;
    }

    public void setShopkeeperName(String shopkeeperName) {
        this.shopkeeperName = shopkeeperName;
    }
}

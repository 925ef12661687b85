/*
 * Describes one red packet as plain mutable fields: the shop that issued it, its location, the
 * amount, who took it, when it was received and its status code. It also carries activity,
 * map-limit and cursor values. The getters and setters only read and write these fields.
 */
package com.pelvevia.tdd.data;

public class RedPackageData {
    private String shopkeeperAvatar;// 门店头像地址
    private String shopkeeperName;// 门店名称
    private String shopkeeperPhone;// 门店电话
    private String shopkeeperAddress;// 门店地址
    /**
     * Coordinates default to 0.0 when unset. Since 0.0/0.0 is also a valid point, a missing
     * location cannot be told apart from a real one by these values alone.
     */
    private double longitude;// 门店经度
    private double latitude;// 门店纬度
    /**
     * Kept as text, so callers must parse it before doing any arithmetic or comparison.
     */
    private String amount;// 红包金额
    private String robPromoterId;// 抢了当前用户的用户id(经纪人id)
    private String receiveTime;// 红包领取日期
    /**
     * An int defaults to 0, which is none of the listed codes 1, 2 or 3. An object whose status
     * was never set can therefore be told apart from a real status.
     */
    private int status;// 红包状态（已领取：1，未领取：2，已过期：3）
    private String shopkeeperId;// 门店id
    private String activityId;
    private String exploreLimit;// 地图范围控制
    /**
     * Passed through as an opaque string and never read inside this class.
     */
    private String cursor;

    public String getActivityId() {
        return activityId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCursor() {
        return cursor;
    }

    public String getExploreLimit() {
        return exploreLimit;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getRobPromoterId() {
        return robPromoterId;
    }

    public String getShopkeeperAddress() {
        return shopkeeperAddress;
    }

    public String getShopkeeperAvatar() {
        return shopkeeperAvatar;
    }

    public String getShopkeeperId() {
        return shopkeeperId;
    }

    public String getShopkeeperName() {
        return shopkeeperName;
    }

    public String getShopkeeperPhone() {
        return shopkeeperPhone;
    }

    /**
     * Returns the raw code. Mapping 1, 2 and 3 to received, not received and expired is left to
     * the caller.
     */
    public int getStatus() {
        return status;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setExploreLimit(String exploreLimit) {
        this.exploreLimit = exploreLimit;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRobPromoterId(String robPromoterId) {
        this.robPromoterId = robPromoterId;
    }

    public void setShopkeeperAddress(String shopkeeperAddress) {
        this.shopkeeperAddress = shopkeeperAddress;
    }

    public void setShopkeeperAvatar(String shopkeeperAvatar) {
        this.shopkeeperAvatar = shopkeeperAvatar;
    }

    public void setShopkeeperId(String shopkeeperId) {
        this.shopkeeperId = shopkeeperId;
    }

    public void setShopkeeperName(String shopkeeperName) {
        this.shopkeeperName = shopkeeperName;
    }

    public void setShopkeeperPhone(String shopkeeperPhone) {
        this.shopkeeperPhone = shopkeeperPhone;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

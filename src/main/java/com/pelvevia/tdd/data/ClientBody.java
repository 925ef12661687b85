/*
 * Describes one client shop record: name, image, address, coordinates, shopkeeper contact and id,
 * join and last-order times, order count, total amount and a cursor string. Fields are set one at
 * a time through setters and read back unchanged. Nothing is validated or converted.
 */
package com.pelvevia.tdd.data;

public class ClientBody {
    /**
     * Times are held as strings in whatever form they were set, and nothing here parses them.
     */
    private String lastOrderTime;
    private String address;
    /**
     * latitude and longitude are primitive doubles, so an unset record reads 0.0 for both rather
     * than null. A caller cannot tell an unset value from a real 0.0 coordinate.
     */
    private double latitude;
    private String image;
    private String name;
    /**
     * totalAmount and orderNums are numeric in meaning but stored as strings. Parse them before
     * comparing, because string order puts "10" before "9".
     */
    private String totalAmount;
    private String shopkeeperPhone;
    private String shopkeeperId;
    private String shopkeeperName;
    private double longitude;
    private String joinTime;
    private String orderNums;
    /**
     * Stored and returned as-is; no method here reads or compares it.
     */
    private String cursor;

    public String getAddress() {
        return address;
    }

    public String getCursor() {
        return cursor;
    }

    public String getImage() {
        return image;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getLastOrderTime() {
        return lastOrderTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOrderNums() {
        return orderNums;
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

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setLastOrderTime(String lastOrderTime) {
        this.lastOrderTime = lastOrderTime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNums(String orderNums) {
        this.orderNums = orderNums;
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

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}

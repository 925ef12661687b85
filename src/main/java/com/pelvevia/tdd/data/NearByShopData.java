/*
 * Describes one nearby shop: name, shopkeeper name, address, image, coordinates, a cursor, an int
 * explored value and an array of phone strings.
 */
package com.pelvevia.tdd.data;

public class NearByShopData {

    private String shopName;
    /**
     * Primitive doubles, so an unset shop reads 0.0 for latitude and longitude rather than null.
     */
    private double latitude;
    private String cursor;
    private double longitude;
    private String shopkeeperName;
    private String address;
    private String image;
    /**
     * An int that defaults to 0; this class does not fix its possible values.
     */
    private int explored;
    /**
     * Can hold several numbers and is null until set. The getter returns the stored array itself,
     * so writing into that array changes this object.
     */
    private String[] phone;

    public String getAddress() {
        return address;
    }

    public String getCursor() {
        return cursor;
    }

    public int getExplored() {
        return explored;
    }

    public String getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String[] getPhone() {
        return phone;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopkeeperName() {
        return shopkeeperName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setExplored(int explored) {
        this.explored = explored;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPhone(String[] phone) {
        this.phone = phone;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopkeeperName(String shopkeeperName) {
        this.shopkeeperName = shopkeeperName;
    }
}

/*
 * Holds the full details of one shop: name, address, avatar, phone, shopkeeper name, number and
 * id, promoter name and number, totals and order count, last-order distance, license photo,
 * coordinates, qr and stocks strings, a Tags object, a list of DisplayPhotos and a list of
 * storefront photo strings. Each field has a getter and a setter that read or replace it directly,
 * so any field never set stays null.
 */
package com.pelvevia.tdd.data;

import java.util.ArrayList;
import java.util.List;

public class NearByShopDetailsData {

    private String totalAmount;
    /**
     * promoter holds one string, while tags.promoter holds a list. The two are stored separately
     * and nothing keeps them in step.
     */
    private String promoter;
    private String promoterNo;
    private String bringsAmount;
    private String address;
    private String avatar;
    /**
     * A single phone string, whereas NearByShopData keeps phones as an array.
     */
    private String phone;
    private String shopName;
    private String shopkeeperNo;
    private String orderNums;
    private Tags tags;
    /**
     * Kept as text; this class fixes no unit for it.
     */
    private String lastOrderDistance;
    private String shopkeeperName;
    private String businessLicensePhoto;
    /**
     * Unlike NearByShopData, the coordinates here are strings, so map code must parse them. For
     * example, Double.parseDouble("31.2") gives 31.2, but a null value throws NullPointerException
     * and a non-numeric one throws NumberFormatException.
     */
    private String latitude;
    private String longitude;
    private String qr;
    private String stocks;
    private String shopkeeperId;
    /**
     * Null until setDisplayPhotos is called. The list is stored as passed in, without a copy.
     */
    private List<DisplayPhotos> displayPhotos;
    /**
     * Declared as ArrayList rather than List, so setStorefrontPhotos accepts only an ArrayList. A
     * list from Arrays.asList, for example, will not compile there.
     */
    private ArrayList<String> storefrontPhotos;

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBringsAmount() {
        return bringsAmount;
    }

    public String getBusinessLicensePhoto() {
        return businessLicensePhoto;
    }

    public List<DisplayPhotos> getDisplayPhotos() {
        return displayPhotos;
    }

    public String getLastOrderDistance() {
        return lastOrderDistance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOrderNums() {
        return orderNums;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromoter() {
        return promoter;
    }

    public String getPromoterNo() {
        return promoterNo;
    }

    public String getQr() {
        return qr;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopkeeperId() {
        return shopkeeperId;
    }

    public String getShopkeeperName() {
        return shopkeeperName;
    }

    public String getShopkeeperNo() {
        return shopkeeperNo;
    }

    public String getStocks() {
        return stocks;
    }

    public ArrayList<String> getStorefrontPhotos() {
        return storefrontPhotos;
    }

    public Tags getTags() {
        return tags;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBringsAmount(String bringsAmount) {
        this.bringsAmount = bringsAmount;
    }

    public void setBusinessLicensePhoto(String businessLicensePhoto) {
        this.businessLicensePhoto = businessLicensePhoto;
    }

    public void setDisplayPhotos(List<DisplayPhotos> displayPhotos) {
        this.displayPhotos = displayPhotos;
    }

    public void setLastOrderDistance(String lastOrderDistance) {
        this.lastOrderDistance = lastOrderDistance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOrderNums(String orderNums) {
        this.orderNums = orderNums;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPromoter(String promoter) {
        this.promoter = promoter;
    }

    public void setPromoterNo(String promoterNo) {
        this.promoterNo = promoterNo;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopkeeperId(String shopkeeperId) {
        this.shopkeeperId = shopkeeperId;
    }

    public void setShopkeeperName(String shopkeeperName) {
        this.shopkeeperName = shopkeeperName;
    }

    public void setShopkeeperNo(String shopkeeperNo) {
        this.shopkeeperNo = shopkeeperNo;
    }

    public void setStocks(String stocks) {
        this.stocks = stocks;
    }

    public void setStorefrontPhotos(ArrayList<String> storefrontPhotos) {
        this.storefrontPhotos = storefrontPhotos;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * An inner, non-static class, so every Tags instance is tied to an enclosing
     * NearByShopDetailsData. Creating one needs outer.new Tags(); code that builds objects without
     * an outer instance cannot construct it directly.
     */
    public class Tags {
        /**
         * Null until setPromoter is called. The getter returns the stored list itself, so changes
         * made through it alter this Tags.
         */
        private ArrayList<String> promoter;

        public ArrayList<String> getPromoter() {
            return promoter;
        }

        public void setPromoter(ArrayList<String> promoter) {
            this.promoter = promoter;
        }
    }
}

/*
 * Holds one person's repeat-order summary: a name, an avatar, two percentages and a list of
 * per-shop entries. Each shop entry is a static nested bean with counts, a last order time, an
 * average and an image. Both classes only store values. No percentage or average is computed here,
 * so the numbers are whatever was set.
 */
package com.pelvevia.tdd.data;

import java.util.List;

public class ReturnRateMainItemData {

    private String name;
    private String avatar;
    /**
     * The two percentages are independent fields. Nothing here derives one from the other or from
     * the shop list.
     */
    private double repeatOrderPercent;
    private double allRepeatOrderPercent;
    /**
     * Stays null until setRepeatOrderShopkeeperList is called. The getter returns the stored
     * reference itself, so changes a caller makes to that list show up in this object.
     */
    private List<RepeatOrderShopkeeperListBean> repeatOrderShopkeeperList;

    public double getAllRepeatOrderPercent() {
        return allRepeatOrderPercent;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public double getRepeatOrderPercent() {
        return repeatOrderPercent;
    }

    public List<RepeatOrderShopkeeperListBean> getRepeatOrderShopkeeperList() {
        return repeatOrderShopkeeperList;
    }

    public void setAllRepeatOrderPercent(double allRepeatOrderPercent) {
        this.allRepeatOrderPercent = allRepeatOrderPercent;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatOrderPercent(double repeatOrderPercent) {
        this.repeatOrderPercent = repeatOrderPercent;
    }

    public void setRepeatOrderShopkeeperList(List<RepeatOrderShopkeeperListBean> repeatOrderShopkeeperList) {
        this.repeatOrderShopkeeperList = repeatOrderShopkeeperList;
    }

    /**
     * Static, so unlike PlatfromData.Platfrom it can be created without an enclosing
     * ReturnRateMainItemData instance.
     */
    public static class RepeatOrderShopkeeperListBean {

        private String shopkeeperId;
        private String shopkeeperName;
        /**
         * An int here, while SecondaryReturnData keeps the same cursor value as a String. Moving
         * values between the two needs a conversion.
         */
        private int cursor;
        private int orderNums;
        /**
         * A long whose unit and epoch are not fixed by this class. SecondaryReturnData holds the
         * same value as a String.
         */
        private long lastOrderTime;
        private int repeatNums;
        /**
         * Stored as given. Nothing here computes it from orderNums or repeatNums.
         */
        private double average;
        private String image;

        public double getAverage() {
            return average;
        }

        public int getCursor() {
            return cursor;
        }

        public String getImage() {
            return image;
        }

        public long getLastOrderTime() {
            return lastOrderTime;
        }

        public int getOrderNums() {
            return orderNums;
        }

        public int getRepeatNums() {
            return repeatNums;
        }

        public String getShopkeeperId() {
            return shopkeeperId;
        }

        public String getShopkeeperName() {
            return shopkeeperName;
        }

        public void setAverage(double average) {
            this.average = average;
        }

        public void setCursor(int cursor) {
            this.cursor = cursor;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setLastOrderTime(long lastOrderTime) {
            this.lastOrderTime = lastOrderTime;
        }

        public void setOrderNums(int orderNums) {
            this.orderNums = orderNums;
        }

        public void setRepeatNums(int repeatNums) {
            this.repeatNums = repeatNums;
        }

        public void setShopkeeperId(String shopkeeperId) {
            this.shopkeeperId = shopkeeperId;
        }

        public void setShopkeeperName(String shopkeeperName) {
            this.shopkeeperName = shopkeeperName;
        }
    }
}

/*
 * Wraps an order history result: a code string and a nested RawDataObject. RawDataObject holds
 * three summary strings and a list of InnerClass rows, one per order line, with amount, image,
 * shop, creation time, cursor, product name, order id, quantity and spec. Readers go from outer to
 * inner: getData, then getList, then each row's getters. Any level is null if its setter was never
 * called.
 */
package com.pelvevia.tdd.data;

import java.util.List;

public class MaintainOrderHistoryData {

    private String code;
    /**
     * Null until setData is called. Check it before calling getData().getList(), or that chain
     * throws NullPointerException.
     */
    private RawDataObject data;

    public String getCode() {
        return code;
    }

    public RawDataObject getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(RawDataObject data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created without an outer MaintainOrderHistoryData
     * instance.
     */
    public static class RawDataObject {

        /**
         * The summary count, amount and quantity are kept as strings. Nothing here checks that
         * they match the contents of list.
         */
        private String totalOrders;
        private String totalAmount;
        private String totalNum;
        /**
         * Null until setList is called. The getter returns the stored list itself, so changes made
         * through it alter this object.
         */
        private List<InnerClass> list;

        public String getTotalOrders() {
            return totalOrders;
        }

        public List<InnerClass> getList() {
            return list;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getTotalNum() {
            return totalNum;
        }

        public void setTotalOrders(String totalOrders) {
            this.totalOrders = totalOrders;
        }

        public void setList(List<InnerClass> list) {
            this.list = list;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setTotalNum(String totalNum) {
            this.totalNum = totalNum;
        }

        /**
         * Also static, so rows can be built on their own, without any RawDataObject.
         */
        public static class InnerClass {

            /**
             * Every row field is a string, including amount and num. Parse them before adding:
             * joining "2" and "3" as strings gives "23", not 5.
             */
            private String amount;
            private String image;
            private String shop;
            private String createTime;
            /**
             * Stored and returned unchanged; no method here reads it.
             */
            private String cursor;
            private String productName;
            private String orderId;
            private String num;
            private String spec;

            public String getAmount() {
                return amount;
            }

            public String getImage() {
                return image;
            }

            public String getShop() {
                return shop;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getCursor() {
                return cursor;
            }

            public String getProductName() {
                return productName;
            }

            public String getOrderId() {
                return orderId;
            }

            public String getNum() {
                return num;
            }

            public String getSpec() {
                return spec;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setShop(String shop) {
                this.shop = shop;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setCursor(String cursor) {
                this.cursor = cursor;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public void setSpec(String spec) {
                this.spec = spec;
            }
        }
    }
}

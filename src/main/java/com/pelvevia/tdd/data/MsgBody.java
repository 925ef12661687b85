package com.pelvevia.tdd.data;

import java.io.Serializable;

/**
 * Body of one message or stock order. Money and counts stay strings as received.
 */
public class MsgBody implements Serializable {
    private String orderId;
    private String orderNo;
    private String title;
    private String content;
    private String author;
    private String avatar;
    private String image;
    private String productName;
    private String productId;
    private String skuId;
    private String spec;
    private String amount;
    private String num;
    private String stockNum;
    private String status;
    private String shop;
    private String area;
    private String createTime;
    private String sendTime;
    private String cursor;
    private String shopkeeperId;
    private String type;
    private CustomServiceInfo customService;

    public String getAmount() {
        return amount;
    }

    public String getArea() {
        return area;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCursor() {
        return cursor;
    }

    public CustomServiceInfo getCustomService() {
        return customService;
    }

    public String getImage() {
        return image;
    }

    public String getNum() {
        return num;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getShop() {
        return shop;
    }

    public String getShopkeeperId() {
        return shopkeeperId;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSpec() {
        return spec;
    }

    public String getStatus() {
        return status;
    }

    public String getStockNum() {
        return stockNum;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}

/*
 * Holds one stock entry: SKU and product ids, name, quantity, a cursor, a combined-or-single flag,
 * area, photos, last update time and a deliver flag. It implements Serializable so instances can
 * go through Java serialization, and all its fields are Strings or booleans. The accessors only
 * read and write fields.
 */
package com.pelvevia.tdd.data;

import java.io.Serializable;

public class StockData implements Serializable{
    private String skuId;//string 产品id
    private String productId;
    private String name;//string 产品名称
    /**
     * The quantity is a String, so checks like "is zero" or "is enough" need a numeric parse.
     */
    private String num;//string 数量
    private String cursor;//string 正式库存id，可用于操作流水的加载
    /**
     * The field is named isCombine, while its accessors isCombine/setCombine describe a bean
     * property named "combine". Tools that map by field name and tools that map by accessor name
     * will use different keys.
     */
    private boolean isCombine;// 是否是组合产品（true代表组合，false代表单品）
    private String area;// 产品地区
    private String lastDisplayPhoto;//string 最近一次陈列照片
    private String image;//string 产品图片
    private String lastUpdateTime;//string 上次刷新时间
    /**
     * Defaults to false until setCanDeliver(true) is called.
     */
    private boolean canDeliver;

    public String getArea() {
        return area;
    }

    public String getCursor() {
        return cursor;
    }

    public String getImage() {
        return image;
    }

    public String getLastDisplayPhoto() {
        return lastDisplayPhoto;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean isCanDeliver() {
        return canDeliver;
    }

    public boolean isCombine() {
        return isCombine;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCanDeliver(boolean canDeliver) {
        this.canDeliver = canDeliver;
    }

    /**
     * The parameter is named combine, not isCombine, so the assignment needs no "this." to reach
     * the field.
     */
    public void setCombine(boolean combine) {
        isCombine = combine;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastDisplayPhoto(String lastDisplayPhoto) {
        this.lastDisplayPhoto = lastDisplayPhoto;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
}

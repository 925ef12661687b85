/*
 * Holds the detail of one order as private fields, each with a getter and setter that only read or
 * write that field. Money amounts, counts, status and times are kept as strings, so any caller
 * that compares or adds them must parse them first. The class implements Serializable, so an
 * instance can go through Java serialization. That succeeds only if any non-null ProductInfo,
 * CustomServiceInfo and RecvInfo held here is serializable too.
 */
package com.pelvevia.tdd.data;

import java.io.Serializable;

/**
 * There is no explicit constructor, so only the default no-argument one exists. Every field starts
 * as null, 0 or false until a setter assigns it.
 */
public class OrderDetail implements Serializable{
    private String avatar;//string 订单图标头像路径
    private String title;//string 订单描述文字
    private String status;//string 订单状态描述文字
    private ProductInfo productInfo;//object 商品详情信息
    private String express;//string 物流公司
    private String expressFee;//string 快递费用
    private String num;//string 商品数量
    private String price;//string 商品金额
    /**
     * Held as text, so "0" and "0.00" are different strings. Checking for zero needs a numeric
     * parse, not string equality.
     */
    private String amount;//string 所有数据统计和，可能为0
    /**
     * The show-when-greater-than-0 rule needs a numeric parse, because comparing strings puts "10"
     * before "9". The same holds for fullCut and deduction below.
     */
    private String discount;//string 折扣金额，当值大于0时，显示
    private String fullCut;//string 满减金额，显示规则同上
    private String deduction;//string 积分抵现，显示规则同上
    private CustomServiceInfo customService;//object 客服电话，当存在时，最底部的联系客服按钮显示
    private String actualAmount;//string 实付金额
    /**
     * restTime and time below have the same description, but they are separate fields. Setting one
     * never changes the other, so the caller must pick which one drives the countdown.
     */
    private long restTime;//long 订单剩余支付时间，秒为单位，当值小于等于0 时，倒计时结束
    private String productId;//string 商品id
    private String orderId;//string	订单id
    /**
     * Stays null unless setRecvInfo is called, so callers should check for null before reading it.
     */
    private RecvInfo recvInfo;//object  订单状态为1时， 收货信息填此项
    private String createTime;//string 订单创建时间
    private long time;//long 订单剩余支付时间，秒为单位，当值小于等于0 时，倒计时结束

    public String getActualAmount() {
        return actualAmount;
    }

    public String getAmount() {
        return amount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public CustomServiceInfo getCustomService() {
        return customService;
    }

    public String getDeduction() {
        return deduction;
    }

    public String getDiscount() {
        return discount;
    }

    public String getExpress() {
        return express;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public String getFullCut() {
        return fullCut;
    }

    public String getNum() {
        return num;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public RecvInfo getRecvInfo() {
        return recvInfo;
    }

    /**
     * If setRestTime was never called, this returns 0. By the field's rule, 0 already means the
     * countdown has ended.
     */
    public long getRestTime() {
        return restTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Defaults to 0 when never set, which counts as the countdown having ended, just as with
     * getRestTime.
     */
    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustomService(CustomServiceInfo customService) {
        this.customService = customService;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setExpressFee(String expressFee) {
        this.expressFee = expressFee;
    }

    public void setFullCut(String fullCut) {
        this.fullCut = fullCut;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setRecvInfo(RecvInfo recvInfo) {
        this.recvInfo = recvInfo;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

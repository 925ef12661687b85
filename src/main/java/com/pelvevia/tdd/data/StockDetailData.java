/*
 * Holds the detail of one stock shipment: receiving info, product info and express tracking as
 * nested objects, plus quantity, order number, product id, status and three time strings. Unlike
 * OrderDetail, this class does not implement Serializable. The accessors only read and write
 * fields.
 */
package com.pelvevia.tdd.data;

public class StockDetailData {
    private RecvInfo recvInfo;//object 收货信息
    private ProductInfo productInfo;//object 商品详情信息
    /**
     * Typed as ExpressQueryData and null until set. Callers must check for null before reading
     * tracking data.
     */
    private ExpressQueryData expressInfo;//object 物流信息
    private String num;//string 商品数量
    private String orderNo;//string 商品订单
    private String productId;//string 商品id
    /**
     * The created, sent and received times are free text. No format or ordering between them is
     * enforced here.
     */
    private String createTime;//string 下单时间
    private String sendTime;//string 发货时间
    private String receiveTime;//string 签收时间
    /**
     * A free-text String, unlike the int codes in RedPackageData. Callers compare it as text.
     */
    private String status;// string 订单状态

    public String getCreateTime() {
        return createTime;
    }

    public ExpressQueryData getExpressInfo() {
        return expressInfo;
    }

    public String getNum() {
        return num;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getProductId() {
        return productId;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public RecvInfo getRecvInfo() {
        return recvInfo;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getStatus() {
        return status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpressInfo(ExpressQueryData expressInfo) {
        this.expressInfo = expressInfo;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRecvInfo(RecvInfo recvInfo) {
        this.recvInfo = recvInfo;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

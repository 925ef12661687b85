package com.pelvevia.tdd.data;

/**
 * One coupon: type is "discount" or "fullCut", times are millisecond strings, status "selling" can be given.
 */
public class MaintainCouponRawData {
    private String id;
    private String type;
    private String name;
    private String startTime;
    private String endTime;
    private String status;
    private String productId;
    private boolean selected;
    private Extend extend;

    public String getEndTime() {
        return endTime;
    }

    public Extend getExtend() {
        return extend;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class Extend {
        private String discount;
        private String fullCut;

        public String getDiscount() {
            return discount;
        }

        public String getFullCut() {
            return fullCut;
        }
    }
}

/*
 * Holds a coupon id and its checked flag as one mutable value object, posted as an event so
 * subscribers can update that coupon's selection.
 */
package com.pelvevia.tdd.eventBus;

public class UpdateCouponCheckEvent {
    public String getCouponId() {
        return mCouponId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setCouponId(String couponId) {
        this.mCouponId = couponId;
    }

    private String mCouponId;
    private boolean isChecked;

    public UpdateCouponCheckEvent(String couponId, boolean checked) {
        mCouponId = couponId;
        isChecked = checked;
    }

}

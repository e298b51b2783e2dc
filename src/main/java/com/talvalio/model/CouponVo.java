package com.talvalio.model;

/**
 * The coupon used by an order.
 */
public class CouponVo {

    private String couponId;
    private String couponAmt;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponAmt(String couponAmt) {
        this.couponAmt = couponAmt;
    }
}

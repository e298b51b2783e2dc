package com.talvalio.model.entity;

/**
 * A coupon of the account (coupon.getCoupons couponList): amount in whole yuan; selected is the picker state.
 */
public class Coupon {

    private String id;
    private String amount;
    private String title;
    private String expireTime;
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

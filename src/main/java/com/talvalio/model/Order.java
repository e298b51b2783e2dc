package com.talvalio.model;

import com.drarinor.applib.utils.AppUtils;

import java.util.List;

/**
 * An order of the device (order list reply data.orders[]). orderType "1" is a violation order.
 */
public class Order {

    private String id;
    private String orderType;
    private String orderTime;
    private String modifyTime;
    private String status;
    private String auditingStatus;
    private String orderAmt;
    private String poundge;
    private String orderIcon;
    private String title;
    private String payType;
    /** "needXingshizheng": whether the driving licence must still be supplied. */
    public String needDriving;
    /** "needJiashizheng": whether the driver licence must still be supplied. */
    public String needMajor;
    private CarVo car;
    private CouponVo coupon;
    private List<ViolationVo> violationLists;
    /** JSON list of label/value groups shown on the order detail page. */
    public String according;

    /** The stored form of an order: its id and the order as JSON. */
    public static OrderPo OrderVo2Po(Order order) {
        return new OrderPo(order.id, AppUtils.createGson().toJson(order));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public String getOrderIcon() {
        return orderIcon;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAuditingStatus(String auditingStatus) {
        this.auditingStatus = auditingStatus;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public void setPoundge(String poundge) {
        this.poundge = poundge;
    }

    public void setOrderIcon(String orderIcon) {
        this.orderIcon = orderIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setNeedDriving(String needDriving) {
        this.needDriving = needDriving;
    }

    public void setNeedMajor(String needMajor) {
        this.needMajor = needMajor;
    }

    public void setCar(CarVo car) {
        this.car = car;
    }

    public void setCoupon(CouponVo coupon) {
        this.coupon = coupon;
    }

    public void setViolationLists(List<ViolationVo> violationLists) {
        this.violationLists = violationLists;
    }

    public void setAccording(String according) {
        this.according = according;
    }
}

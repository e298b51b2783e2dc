package com.talvalio.model;

import com.talvalio.pay.PayManager.PayType;

import java.util.List;

/**
 * An order handed over for payment: the pay order id, the pay channel, the channel's sign data
 * (a String for Alipay, a Map for WeChat) and the ids of the orders it pays.
 */
public class BaseSubmitOrder {

    private String orderId;
    private PayType payType = PayType.DEFAULT;
    private Object paySign;
    private List<String> subOrderIds;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public Object getPaySign() {
        return paySign;
    }

    public void setPaySign(Object paySign) {
        this.paySign = paySign;
    }

    public void setSubOrderIds(List<String> subOrderIds) {
        this.subOrderIds = subOrderIds;
    }
}

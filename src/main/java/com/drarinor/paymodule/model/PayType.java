/*
 * Pairs a payment channel with a payment type, each a serializable enum with one constant. Because
 * the fields are public and can be reassigned after construction, isValid checks that both are
 * non-null.
 */
package com.drarinor.paymodule.model;

import java.io.Serializable;

/**
 * Description: 支付类型
 */
public class PayType implements Serializable {

    public PayChannel payChannel;
    public Type type;

    private PayType() {
    }

    /**
     * 支付类型构造函数
     *
     * @param payChannel 支付通道
     * @param type       支付类型
     */
    public PayType(PayChannel payChannel, Type type) {
        this.payChannel = payChannel;
        this.type = type;
    }

    public boolean isValid() {
        return payChannel != null && type != null;
    }

    /**
     * 支付通道类型
     */
    public enum PayChannel {
        // 威富通
        WFT;
    }

    /**
     * 支付类型
     */
    public enum Type {
        // 支付宝网页
        ZFB_WAP;
    }
}

/*
 * A serializable payment request holding a key and a PayType; it counts as valid only when the key
 * is non-empty and a type is set.
 */
package com.drarinor.paymodule.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Description: 支付信息
 */
public class PayInfo implements Serializable {
    public String payKey = "";
    public PayType payType = null;

    public boolean isValid() {
        return !TextUtils.isEmpty(payKey) && payType != null;
    }
}

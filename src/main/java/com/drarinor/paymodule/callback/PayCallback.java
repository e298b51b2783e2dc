/*
 * Receives the outcome of a payment as a success flag plus a message.
 */
package com.drarinor.paymodule.callback;

/**
 * Description: 支付结果回调
 */
public interface PayCallback {
    void onResult(boolean result, String message);
}

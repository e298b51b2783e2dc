package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's H5 pay callback (billing; see PayTask): told how an intercepted
 * H5 cashier page ended.
 */
public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}

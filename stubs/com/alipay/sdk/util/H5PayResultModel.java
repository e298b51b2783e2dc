package com.alipay.sdk.util;

/**
 * Stand-in for the Alipay SDK's H5 pay result (billing; see com.alipay.sdk.app.PayTask): the
 * address the page should go back to, empty when the pay did not go through.
 */
public class H5PayResultModel {
    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}

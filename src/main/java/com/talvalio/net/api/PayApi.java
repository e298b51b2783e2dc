package com.talvalio.net.api;

import com.talvalio.model.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment state of an order: code "1000" when the order is paid.
 */
public class PayApi extends LegacyApi {

    public static ApiResponse queryPayResult(String orderId, String payType) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("payType", payType);
        return send(params, "appgw.service.pay.queryPayResult");
    }
}

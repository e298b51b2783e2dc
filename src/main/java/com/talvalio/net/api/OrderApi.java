package com.talvalio.net.api;

import com.google.gson.reflect.TypeToken;
import com.talvalio.model.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Order list of the device and order updates. Reply of getOrders: data.orders[].
 */
public class OrderApi extends LegacyApi {

    public static ApiResponse getOrders(String deviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put(deviceIdKey, deviceId);
        return send(params, "appgw.service.order.getOrders");
    }

    /**
     * orderJson is one order as JSON; it is sent as the object params.order.
     */
    public static ApiResponse updateOrder(String orderJson) {
        Map<String, Object> params = new HashMap<>();
        params.put("order", gson.fromJson(orderJson, new TypeToken<Map<String, Object>>() {
        }.getType()));
        return send(params, "appgw.service.order.update");
    }
}

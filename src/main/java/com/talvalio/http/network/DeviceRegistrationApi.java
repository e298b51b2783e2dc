package com.talvalio.http.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a server token to this device before a guest adds a car.
 */
public class DeviceRegistrationApi extends BaseApi {

    public static boolean register(String token, String deviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put(tokenKey, token);
        params.put(deviceIdKey, deviceId);
        return "1000".equals(request(params, "appgw.service.app.registerDevice").getCode());
    }
}

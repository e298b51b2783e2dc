/*
 * Builds and sends every gateway call. request merges the common device, app, location and session
 * fields with a command name, nests the caller's map under params, posts it as JSON to the
 * configured server URL and parses the reply into a BaseResponse. The subclasses in this package
 * call request with their own command names and all share one Gson instance. mockResponse produces
 * a reply of the same shape locally, without any network call, after a random delay.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseApi {
    protected static final String logTag = "d";

    /**
     * 终端操作系统名称：Android
     */
    public static final String osAndroid = "Android";

    /**
     * 网络请求参数名 - accountId
     */
    public static final String accountIdKey = "accountId";

    /**
     * 网络请求参数名 - deviceId
     */
    public static final String deviceIdKey = "deviceId";

    /**
     * 网络请求参数名 - token
     */
    public static final String tokenKey = "token";

    /**
     * 网络请求参数名 - command
     */
    public static final String commandKey = "command";

    /**
     * 网络请求参数名 - params
     */
    public static final String paramsKey = "params";

    /**
     * 网络请求参数名 - osVersion
     */
    public static final String osVersionKey = "osVersion";

    /**
     * 网络请求参数名 - longitude
     */
    public static final String longitudeKey = "longitude";

    /**
     * 网络请求参数名 - latitude
     */
    public static final String latitudeKey = "latitude";

    /**
     * 网络请求参数名 - cityCode
     */
    public static final String cityCodeKey = "cityCode";

    /**
     * 网络请求参数名 - cityName
     */
    public static final String cityNameKey = "cityName";

    /**
     * 网络请求参数名 - appVersion
     */
    public static final String appVersionKey = "appVersion";

    /**
     * 网络请求参数名 - appName
     */
    public static final String appNameKey = "appName";

    /**
     * 网络请求参数名 - deviceType
     */
    public static final String deviceTypeKey = "deviceType";

    /**
     * 网络请求参数名 - deviceModel
     */
    public static final String deviceModelKey = "deviceModel";

    /**
     * 网络请求参数名 - updateTime
     */
    public static final String updateTimeKey = "updateTime";

    /**
     * 网络请求参数名 - updateFlag
     */
    public static final String updateFlagKey = "updateFlag";

    /**
     * 网络请求参数名 - 是否需要更新
     */
    public static final String flagOne = "1";

    public static final String versionKey = "version";// 内部版本
    public static final String channelKey = "channel";// 渠道
    public static final String userAgentKey = "userAgent";// app平台

    /**
     * Read once when the class loads and reused for every request afterwards.
     */
    public static final String APP_NAME = AppActionUtils.readAppNameFromConfig();

    /**
     * One shared instance serialises both the sent payload and the logged copy.
     */
    public static Gson gson = AppUtils.createGson();

    /**
     * The base address is read from CouponConfig's cached value on every call, so a change there
     * applies from the next request on.
     */
    public static String getServerUrl() {
        return CouponConfig.getCachedValue() + "/appservice.gdo";
    }

    /**
     * Fills the given map in place and returns that same map. When no location is stored,
     * longitude and latitude fall back to empty strings and the city to the default code and name
     * shown. Account, device id and token come from UserManager, so getUser() must be non-null. An
     * empty device id is only logged, not rejected.
     */
    public static Map<String, Object> addCommonParams(Map<String, Object> params) {
        params.put(versionKey, AppActionUtils.getVersionName(MainApplication.getInstance()));
        params.put(channelKey, AppActionUtils.getChannel());
        params.put(userAgentKey, osAndroid);
        params.put(deviceTypeKey, osAndroid);
        params.put(deviceModelKey, AppActionUtils.getPhoneModel());
        params.put(appVersionKey, AppActionUtils.getVersionName(MainApplication.getInstance()));
        params.put(appNameKey, APP_NAME);
        params.put(osVersionKey, AppActionUtils.getSystemVersion());
        params.put(longitudeKey, LocationPrefs.getGpsLng(""));
        params.put(latitudeKey, LocationPrefs.getGpsLat(""));
        params.put(cityCodeKey, LocationPrefs.getString2("userCityCode", "11"));
        params.put(cityNameKey, LocationPrefs.getString2("userCityName", "北京"));
        params.put(accountIdKey, UserManager.getUser().getAccountId());
        final String deviceId = UserManager.getUser().getDeviceId();
        params.put(deviceIdKey, deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.logErrorNamed("bdebug", "请注意，设备ID为空！！！！！！！！！");
        }
        params.put(tokenKey, UserManager.getToken());
        return params;
    }

    /**
     * Common fields go in first, then the command. The caller's own map is later placed under the
     * params key, so caller keys cannot overwrite these top-level fields.
     */
    public static Map<String, Object> newCommandParams(String command) {
        Map<String, Object> params = new HashMap<>();
        BaseApi.addCommonParams(params);
        params.put(commandKey, command);

        return params;
    }

    public static BaseResponse request(Map<String, Object> params, String command) {
        Map<String, Object> myParams = newCommandParams(command);
        // A null caller map becomes an empty one, so the server always receives a params object.
        if (params == null)
            params = new HashMap<>();
        myParams.put(paramsKey, params);

        // The START/END pair brackets only the blocking send, so the measured cost excludes
        // logging and parsing.
        LogUtils.trackCost(command, LogUtils.CostStatus.START);
        String response = HttpUtil.ProtocolUtil.sendRequest(getServerUrl(),
                gson.toJson(myParams), command, false);
        LogUtils.trackCost(command, LogUtils.CostStatus.END);
        // 日志中不输出 token
        Map<String, Object> logParams = new HashMap<>(myParams);
        logParams.remove(tokenKey);
        LogUtils.logDebugTagged("-->", "requset:" + gson.toJson(logParams));
        LogUtils.logDebugTagged("-->", "get:" + response);

        BaseResponse baseResponse = HttpUtil.ProtocolUtil.parseBaseResponse(response);
        return baseResponse;
    }

    /**
     * Wraps the given text as the data member of a code/msg/data envelope, so response must
     * already be valid JSON because it is inserted raw. Code "4002" gets a timeout message and
     * sleeps up to 10 s. "1000" gets an empty message and any other code a generic error message,
     * and both of those sleep up to 1 s.
     */
    public static BaseResponse mockResponse(String response, String code) {
        String exampleStr = "模拟接口：";
        String msg = "";
        if ("4002".equals(code)) {
            msg = exampleStr + "网络超时";
        } else if ("1000".equals(code)) {
            msg = "";
        } else {
            msg = exampleStr + "网络错误";
        }
        String responseStr = "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"data\":" + response + "}";
        try {
            if ("4002".equals(code))
                Thread.sleep((long) (Math.random() * 10000));
            else
                Thread.sleep((long) (Math.random() * 1000));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the mock reply is
            // returned anyway.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return HttpUtil.ProtocolUtil.parseBaseResponse(responseStr);
    }
}

/*
 * Reports the device's position to the gateway. The six fields of an UploadPosition are copied
 * into params and sent as "appgw.service.position.uploadPosition" in the common envelope, and the
 * reply is parsed into a BaseResponse.
 */
package com.talvalio.http.network;

import com.talvalio.model.BaseResponse;
import com.talvalio.model.UploadPosition;
import com.talvalio.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class PositionApi extends BaseApi {

    /**
     * Param keys, one for each UploadPosition field copied below.
     */
    public static final String ACCOUNT_ID_KEY = "accountId";
    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String LATITUDE_KEY = "latitude";
    public static final String CITY_CODE_KEY = "cityCode";
    public static final String CITY_NAME_KEY = "cityName";



    public static BaseResponse uploadPosition(UploadPosition uploadPosition) {
        Map returnValue = new HashMap<>();
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        // Values are copied exactly as the getters return them, without checks, so uploadPosition
        // must not be null.
        parameterMap.put(ACCOUNT_ID_KEY, uploadPosition.getAccountId());
        parameterMap.put(DEVICE_ID_KEY, uploadPosition.getDeviceId());
        parameterMap.put(LONGITUDE_KEY, uploadPosition.getLongitude());
        parameterMap.put(LATITUDE_KEY, uploadPosition.getLatitude());
        parameterMap.put(CITY_CODE_KEY, uploadPosition.getCityCode());
        parameterMap.put(CITY_NAME_KEY, uploadPosition.getCityName());

        // Common fields go into the envelope before command and params are added.
        returnValue = addCommonParams(returnValue);
        returnValue.put("command", "appgw.service.position.uploadPosition");
        returnValue.put("params", parameterMap);
        String strResult = HttpUtil.ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(returnValue));
        //json解析成BaseResponse
        return HttpUtil.ProtocolUtil.parseBaseResponse(strResult);
    }


}

/*
 * Looks up a city's weather code in WeatherService.CITY_CODES and asks the gateway for its
 * forecast, returning a ForcastFResult or null. Unlike the other APIs, the reply is parsed into a
 * raw map instead of a BaseResponse. Its data is then converted by a JSON round trip.
 */
package com.talvalio.http.network;

import com.talvalio.util.HttpUtil;
import com.talvalio.widget.weather.WeatherCityCode;
import com.talvalio.widget.weather.WeatherService;
import com.talvalio.widget.weather.forcastf.ForcastFResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeatherApi extends BaseApi {

    public static final String CITY_CODE_KEY = "cityCode";
    public static final String DATE_KEY = "date";

    public static ForcastFResult getCityWeather(String cityName) {
        // A city name missing from CITY_CODES returns null without sending a request.
        WeatherCityCode weatherCityCode = WeatherService.CITY_CODES.get(cityName);
        if (weatherCityCode != null) {
            Date date = new Date();
            // The timestamp is written to the minute in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            String dateString = dateFormat.format(date);
            String weatherCityCodeStr = weatherCityCode.getCityCode();
            Map<String, Object> parameterMap = new HashMap<String, Object>();
            parameterMap.put(CITY_CODE_KEY, weatherCityCodeStr);
            parameterMap.put(DATE_KEY, dateString);

            Map returnValue = new HashMap<>();
            returnValue = addCommonParams(returnValue);
            returnValue.put("command", "appgw.service.weather.getCityWeather");
            returnValue.put("params", parameterMap);
            String strResult = HttpUtil.ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(returnValue));
            HashMap<String,Object> tmpMap = new HashMap<>();
            // The map class taken from an empty HashMap serves only as the target type for parsing
            // the whole reply.
            Map<String,Object> retMap = JsonUtil.fromJson(strResult,tmpMap.getClass());
            // Only a code equal to the string "1000" produces a result; any other reply returns
            // null.
            if("1000".equals(retMap.get("code"))){
                Map data = (Map) retMap.get("data");
                // The data map is serialized back to JSON so it can be read into the typed
                // ForcastFResult.
                return JsonUtil.fromJson(JsonUtil.toJson(data),ForcastFResult.class);
            }else{
                return null;
            }
        }
        return null;
    }


}

/*
 * Builds a city-name-to-code table from a name=code text resource when the class loads, and uses
 * it to fetch and format forecasts. fetchWeatherInfo looks up the code for a city name, requests
 * the forecast page through HttpClientManager, and parses the bytes as UTF-8 JSON with Gson.
 * getTemperatureSummary and getWeatherResult both call fetchWeatherInfo and turn its result into
 * display text or a WeatherResult. lookupCityNameByIp also depends on the table: it returns the
 * first table city name found in the text of an IP lookup response.
 */
package com.talvalio.widget.weather;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.HttpClientManager;
import com.talvalio.util.StreamUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WeatherService {

    public static final String FORECAST_URL_PREFIX = "http://data.weather.com.cn/forecast/";

    /**
     * Keyed by city name, so if two rows share a name, the later row replaces the earlier one. The
     * map is filled only by the static block below.
     */
    public static Map<String, WeatherCityCode> CITY_CODES = new HashMap<String, WeatherCityCode>();

    static {
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = WeatherService.class.getResourceAsStream("/res/raw/weather_city_code.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String row = br.readLine();
            while (row != null) {
                // Only rows that split into exactly two parts are kept. "abc=Name" gives ["abc",
                // "Name"]; a row with no '=' or with a second '=' is skipped, and so is "abc=",
                // because split drops the trailing empty part.
                String[] vars = row.split("=");
                if (vars.length == 2) {
                    WeatherCityCode t = new WeatherCityCode();
                    t.setCityCode(vars[0]);
                    t.setCityName(vars[1]);
                    CITY_CODES.put(t.getCityName(), t);
                }
                row = br.readLine();
            }
        } catch (Exception e) {
            // Any failure stops loading; the map keeps whatever rows were read before the error.
            LogUtils.logErrorThrowable("", e);
        } finally {
            // Both the raw stream and the reader are closed, so each is released even if creating
            // the reader failed.
            StreamUtils.closeQuietly((Closeable) is);
            StreamUtils.closeQuietly(br);
        }
    }

    /**
     * Returns "<city> <temp1>" on success, or a fixed failure message when fetchWeatherInfo
     * returns null.
     */
    public static String getTemperatureSummary(String cityName) {
        MWeatherInfoResult result = fetchWeatherInfo(cityName);
        if (result != null) {
            MWeatherInfo weatherinfo = result.getWeatherinfo();
            LogUtils.logDebug(weatherinfo.getCity() + ":" + weatherinfo.getWeather1() + ", "
                    + weatherinfo.getTemp1());
            return weatherinfo.getCity() + " " + weatherinfo.getTemp1();
        }
        return "获取气温失败";
    }

    /**
     * Returns null when the fetch fails. Otherwise the icon and the weather text both come from
     * weather1, and "洗车" is appended to index_xc.
     */
    public static WeatherResult getWeatherResult(String cityName) {
        MWeatherInfoResult result = fetchWeatherInfo(cityName);
        if (result != null) {
            MWeatherInfo weatherinfo = result.getWeatherinfo();
            return new WeatherResult(WeatherUtils.getWeatherIcon(weatherinfo.getWeather1()),
                    weatherinfo.getCity() + " " + weatherinfo.getTemp1(), weatherinfo.getWeather1(),
                    weatherinfo.getIndex_xc() + "洗车");
        }
        return null;
    }

    /**
     * Returns a city name only if the response text contains one of the table keys; returns null
     * on any request failure or when nothing matches.
     */
    private static String lookupCityNameByIp() {
        String result = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            HttpGet httpGet = new HttpGet("http://int.dpool.sina.com.cn/iplookup/iplookup.php");
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String charset = EntityUtils.getContentCharSet(entity);
                byte[] bytes = EntityUtils.toByteArray(entity);
                // Decodes with the charset declared by the entity, or with UTF-8 when none is
                // declared.
                result = new String(bytes, charset != null ? charset : "UTF-8");
            }
        } catch (Exception e) {
            LogUtils.logWarnThrowable("", e);
        } finally {
            // Runs in finally, so the client's connections are shut down whether or not the
            // request succeeded.
            httpClient.getConnectionManager().shutdown();
        }

        LogUtils.logDebug("result = " + result);
        if (result != null) {
            // HashMap iteration order is unspecified. If the response contains several names, or a
            // short name that is part of a longer one, the name returned depends on that order.
            Set<String> citys = CITY_CODES.keySet();
            for (String city : citys) {
                if (result.indexOf(city) != -1) {
                    return city;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the name is null or not in CITY_CODES, when no content comes back, or when
     * decoding or parsing throws.
     */
    public static MWeatherInfoResult fetchWeatherInfo(String cityName) {
        if (cityName == null) {
            return null;
        }

        MWeatherInfoResult result = null;

        WeatherCityCode t = CITY_CODES.get(cityName);
        if (t != null) {
            // The URL is the prefix, then the code, then ".html"; for a code C this gives
            // FORECAST_URL_PREFIX + "C.html".
            String url = FORECAST_URL_PREFIX + t.getCityCode() + ".html";
            HttpClientManager httpClientManager = new HttpClientManager();
            byte[] src = httpClientManager.getEncryptedContent(url);
            if (src != null) {
                try {
                    String stringSrc = new String(src, "UTF-8");
                    result = AppUtils.createGson().fromJson(stringSrc, MWeatherInfoResult.class);
                } catch (Exception e) {
                    LogUtils.logErrorThrowable("", e);
                }
            }
        } else {
            LogUtils.logDebug("MWeatherManager.getWeather() city=" + cityName + ", cityCode="
                    + t);
        }

        return result;
    }
}

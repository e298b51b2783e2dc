package com.talvalio.widget.weather;

/**
 * 天气城市代码（weather_city_code.txt 中的一行：code=name）
 */
public class WeatherCityCode {
    private String cityCode;
    private String cityName;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}

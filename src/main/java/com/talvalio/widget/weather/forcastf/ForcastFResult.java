package com.talvalio.widget.weather.forcastf;

/**
 * 城市天气预报（weather.getCityWeather 返回的 data）
 */
public class ForcastFResult {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

package com.talvalio.widget.weather;

/**
 * 显示用的天气：图标、城市和气温、天气、洗车建议
 */
public class WeatherResult {
    public final int icon;
    public final String temperature;
    public final String weather;
    public final String washCar;

    public WeatherResult(int icon, String temperature, String weather, String washCar) {
        this.icon = icon;
        this.temperature = temperature;
        this.weather = weather;
        this.washCar = washCar;
    }
}

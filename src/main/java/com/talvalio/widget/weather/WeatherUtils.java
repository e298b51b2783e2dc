/*
 * Chooses a weather icon from Chinese condition text and fetches a city forecast asynchronously.
 * getWeather checks its guards, runs WeatherApi.getCityWeather on a new thread, and hands a
 * non-null result to notifyCallback. notifyCallback posts the callback onto the activity's UI
 * thread.
 */
package com.talvalio.widget.weather;

import android.app.Activity;
import android.text.TextUtils;

import com.talvalio.R;
import com.talvalio.http.network.WeatherApi;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.widget.weather.forcastf.ForcastFResult;

public class WeatherUtils {
  
  public static final int ICON_SUNNY = R.drawable.ic_launcher;
  public static final int ICON_LIGHT_RAIN = R.drawable.ic_launcher;
  public static final int ICON_HEAVY_RAIN = R.drawable.ic_launcher;
  public static final int ICON_SLEET = R.drawable.ic_launcher;
  public static final int ICON_RAIN = R.drawable.ic_launcher;
  public static final int ICON_LIGHT_SNOW = R.drawable.ic_launcher;
  public static final int ICON_HEAVY_SNOW = R.drawable.ic_launcher;
  public static final int ICON_OVERCAST = R.drawable.ic_launcher;
  public static final int ICON_THUNDERSTORM = R.drawable.ic_launcher;
  
  /**
   * 
   * 获取天气状况图标
   * 
   * @return int  
   */
  @Deprecated
  public static final int getWeatherIcon(String weather) {
    // For a change of weather written as "A转B", only the part before 转 is used. For example,
    // "小雨转晴" becomes "小雨", so the later checks see the current condition.
    if (!TextUtils.isEmpty(weather) && weather.contains("转")) {
      weather = weather.substring(0, weather.indexOf("转"));
    }

    // The order of checks decides the result. 晴 is tested before 雨, and 雨 before 雪, so "雨夹雪"
    // enters the rain branch and never reaches the snow branch. Inside the rain branch, 小雨 or 阵雨
    // is matched before 大雨.
    if (TextUtils.isEmpty(weather)) {
      return R.drawable.ic_launcher;
    } else if (weather.contains("晴")) {
      return R.drawable.ic_launcher;
    } else if (weather.contains("雨")) {
      if (weather.contains("小雨") || weather.contains("阵雨")) {
        return R.drawable.ic_launcher;
      } else if (weather.contains("大雨")) {
        return R.drawable.ic_launcher;
      } else if (weather.contains("雨夹雪")) {
        return R.drawable.ic_launcher;
      } else {
        return R.drawable.ic_launcher;
      }
    } else if (weather.contains("雪")) {
      if (weather.contains("小雪")) {
        return R.drawable.ic_launcher;
      } else if (weather.contains("大雪")) {
        return R.drawable.ic_launcher;
      } else {
        return R.drawable.ic_launcher;
      }
    } else if (weather.contains("阴")) {
      return R.drawable.ic_launcher;
    } else if (weather.contains("云")) {
      return R.drawable.ic_launcher;
    } else if (weather.contains("雷")) {
      return R.drawable.ic_launcher;
    }
    return R.drawable.ic_launcher;
  }
  
  /**
   * The callback receives a status and a ForcastFResult. getWeather only ever reports SUCCESSED;
   * GETTING and FAILED are never sent by this class.
   */
  public interface GetWeatherCallback {
    public static enum Status {
      GETTING, SUCCESSED, FAILED
    };

    public void onWeatherResult(Status status, ForcastFResult result);
  }
  
  /**
   * 
   * 通过网络获取城市天气情况
   * 
   * @param cityName: 地区名称，比如北京
   * @param callback: 接受返回数据的callback
   * @return void  
   */
  public static void getWeather(final Activity activity, final GetWeatherCallback callback, final String cityName) {
    // Each guard returns without calling the callback: main activity not running, activity null or
    // finishing, or callback null.
    if (!MainActivity.isRunning) {
      return;
    }
    if (activity == null || activity.isFinishing()) {
      return;
    }

    if (callback == null) {
      return;
    }
    
      new Thread() {
        @Override
        public void run() {
          // Runs on the worker thread. If the result is null, the callback is never invoked.
          ForcastFResult result = WeatherApi.getCityWeather(cityName);
          if (result != null) {
            // Stamps the requested city name onto the result before it is delivered.
            result.setCity(cityName);
            notifyCallback(activity, GetWeatherCallback.Status.SUCCESSED, callback, result);
          }
        }
      }.start();
    
  }
  
  private static void notifyCallback(final Activity activity, final GetWeatherCallback.Status status,
      final GetWeatherCallback callback, final ForcastFResult result) {
    // run() executes on the worker thread, so the callback is posted to the UI thread with
    // runOnUiThread.
    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            callback.onWeatherResult(status, result);
        }
    });
  }
}

/*
 * Reads and writes location values in the private preferences file named by LOCATION_PREFS_NAME,
 * obtained through the MainApplication instance. Typed get/put pairs map straight onto
 * SharedPreferences, and doubles are encoded on top of the long accessors. The GPS longitude and
 * latitude getters add string conversion over getDouble, so callers pass and receive coordinates
 * as text. Every put commits synchronously and returns whether the write succeeded.
 */
package com.talvalio.common.manager.sp;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtils;
import com.talvalio.MainApplication;

/**
 * 定位信息，存入 location.xml
 */
public class LocationPrefs {

    /**
     * Names the backing file. Changing it points every accessor at a different store, and values
     * saved under the old name are no longer read.
     */
    private static final String LOCATION_PREFS_NAME = "location";

    public static final String DEFAULT_CITY_NAME      =                 "北京";
    public static final String DEFAULT_CITY_CODE      =                 "11";
    public static final String DEFAULT_CITY_AREA_CODE =                 "010";
    public static final double DEFAULT_LNG            =          116.405285;
    public static final double DEFAULT_LAT            =           39.904989;
    /**
     * The strings from here down are keys into this store. The literal, not the constant name, is
     * what is saved on disk, so renaming a literal orphans values already written.
     */
    public static final String GPS_CITY_NAME          =         "gpsCityName";
    public static final String GPS_CITY_CODE          =         "gpsCityCode";
    public static final String GPS_CITY_AREA_CODE     =    "gpsCityAreaCode";
    public static final String GPS_LNG                =                "gpsLng";
    public static final String GPS_LAT                =                "gpsLat";
    public static final String USER_CITY_NAME         =        "userCityName";
    public static final String USER_CITY_CODE         =        "userCityCode";
    public static final String USER_CITY_AREA_CODE    =   "userCityAreaCode";

    // 记录地图的状态
    public static final String LAST_MAP_VIEW_LNG = "last_map_view_status_lng";
    public static final String LAST_MAP_VIEW_LAT = "last_map_view_status_lat";
    public static final String LAST_MAP_VIEW_ZOOM = "last_map_view_status_zoom";
    public static final String NEARBY_MERCHANT_INFO = "nearby_merchant_info";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The SharedPreferences object is looked up on each call
     * rather than held in a field.
     */
    private static SharedPreferences getPrefs() {
        return MainApplication.getInstance().getSharedPreferences(LOCATION_PREFS_NAME, 0);
    }

    public static String getString2(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static boolean putString2(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static boolean putBoolean2(String key, boolean value) {
        return getPrefs().edit().putBoolean(key, value).commit();
    }

    public static int getInt2(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static boolean putInt2(String key, int value) {
        return getPrefs().edit().putInt(key, value).commit();
    }

    public static long getLong2(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static boolean putLong2(String key, long value) {
        return getPrefs().edit().putLong(key, value).commit();
    }

    public static float getFloat2(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    public static boolean putFloat2(String key, float value) {
        return getPrefs().edit().putFloat(key, value).commit();
    }

    public static double getDouble(String key, double defaultValue){
        // A double is kept as the 64 bits of a long, so the default is turned into bits for the
        // read and the result is turned back. A value written by putDouble round-trips exactly,
        // e.g. 116.405285 comes back as 116.405285.
        return Double.longBitsToDouble(getLong2(key, Double.doubleToLongBits(defaultValue)));
    }

    public static boolean putDouble(String key, double value){
        return  getPrefs().edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    // 单独提出来定位模块的业务方法

    public static String getGpsLng(String defaultValue) {
        double d = TextUtils.isEmpty(defaultValue)? -1: CastUtils.castToDouble(defaultValue, -1);
        double v = getDouble(GPS_LNG, d);
        // With an empty default, -1 serves as the not-found marker, and the empty default is
        // returned when the read yields -1; this also happens if -1 itself was stored. Otherwise
        // the double is rendered by string concatenation, so a stored 39.904989 gives "39.904989".
        return TextUtils.isEmpty(defaultValue) && v == d? defaultValue: v + "";
    }

    public static String getGpsLat(String defaultValue) {
        double d = TextUtils.isEmpty(defaultValue)? -1: CastUtils.castToDouble(defaultValue, -1);
        double v = getDouble(GPS_LAT, d);
        // Same conversion as getGpsLng, applied to the GPS_LAT key.
        return TextUtils.isEmpty(defaultValue) && v == d? defaultValue: v + "";
    }

}

package com.drarinor.applib.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarinor.applib.global.Config2;

/**
 * Static SharedPreferences access by file name. Values are read back with the type of the default
 * value (String, Integer, Boolean, Long or Float); the two-argument forms use the file EMPTY_NAME.
 */
public class PreferenceStore {

    public static final String EMPTY_NAME = "cxy_applib_default_share_preference";

    public static SharedPreferences getPrefs(String spName) {
        return Config2.getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static Object getValue(String key, Object defaultValue) {
        return getValue(EMPTY_NAME, key, defaultValue);
    }

    public static Object getValue(String spName, String key, Object defaultValue) {
        SharedPreferences prefs = getPrefs(spName);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static boolean putValue(String key, Object value) {
        return putValue(EMPTY_NAME, key, value);
    }

    /**
     * Stores value with the type it has; any other object is stored as its toString. Returns
     * whether the write was committed.
     */
    public static boolean putValue(String spName, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(spName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        return editor.commit();
    }
}

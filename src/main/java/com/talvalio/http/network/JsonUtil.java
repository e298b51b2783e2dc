package com.talvalio.http.network;

import com.drarinor.applib.utils.AppUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions used by the API classes of this package.
 */
public class JsonUtil {
    private static final Gson gson = AppUtils.createGson();

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}

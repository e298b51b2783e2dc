package com.talvalio.http.network;

import com.google.gson.reflect.TypeToken;
import com.talvalio.model.entity.Violation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the violationList of a car reply into Violation objects (keys = field names).
 */
public class ViolationParser {

    public static List<Violation> parseViolations(List<Map<String, String>> violationList) {
        if (violationList == null) {
            return new ArrayList<>();
        }
        return JsonUtil.fromJson(JsonUtil.toJson(violationList), new TypeToken<List<Violation>>() {
        }.getType());
    }
}

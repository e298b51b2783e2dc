package com.drarinor.cxystatistics.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * The current time as text; the given default is returned if formatting fails.
     */
    public static String getCurrentTime(String defaultValue) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

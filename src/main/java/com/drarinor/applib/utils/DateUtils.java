/*
 * Static helpers convert between date strings, Date, Calendar, Timestamp and epoch milliseconds
 * using SimpleDateFormat patterns. Many string helpers read input as yyyy-MM-dd HH:mm:ss through
 * parseMillis. parseMillis turns empty or unparsable text into 0, the epoch instant, instead of
 * throwing. The relative-day helpers compare formatted yyyy-MM-dd strings, not millisecond
 * differences, so times of day do not matter. A new formatter is built on each call.
 */
package com.drarinor.applib.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 *
 */
public class DateUtils {

    /**
     * These are plain mutable statics. FORMAT_DATE and FORMAT_DATE_TIME copy the values at class
     * load, so reassigning DATE_FORMAT later does not change them.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public static String SLASH_DATE_FORMAT = "yyyy/MM/dd";
    public static String SHORT_DATE_TIME_FORMAT = "MM月dd日  HH:mm";
    public static String CHINESE_DATE_FORMAT = "MM月dd日";
    public static String SLASH_DATE_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";
    public static String FORMAT_DATE = DATE_FORMAT;
    public static String FORMAT_DATE_TIME = DATE_TIME_FORMAT;

    private static final String TAG = "DateUtils";

    public static Calendar toCalendar(Timestamp timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(timestamp);
        return cal;
    }

    public static String formatCalendar(Calendar cal, String format) {
        // A null calendar means now. A null or empty format falls back to a full date-time pattern
        // with Chinese year, month and day markers.
        if (null == cal)
            cal = Calendar.getInstance();
        if (null == format || format.equals(""))
            format = "yyyy年MM月dd日 HH:mm:ss";
        SimpleDateFormat outputFormat = new SimpleDateFormat(format);
        return outputFormat.format(cal.getTime());
    }

    /**
     * 转化为毫秒
     */
    public static long parseMillis(String format, String date) {
        // 0 is returned for empty input and for a ParseException, so callers cannot tell failure
        // from the epoch.
        long millis = 0;
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(date)) {
            return millis;
        }

        // parse reads from the start of the text and may ignore trailing characters. For example,
        // "2017-08-28 10:00" with pattern "yyyy-MM-dd" gives midnight on the 28th.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format.trim());
        try {
            millis = DateUtils.toTimestamp(dateFormat.parse(date.trim())).getTime();
        } catch (ParseException e) {
            LogUtils.logErrorThrowable("", e);
        }
        return millis;
    }

    public static Timestamp toTimestamp(java.util.Date date) {
        // Precondition: date must not be null.
        Timestamp timestamp = new Timestamp(date.getTime());
        return timestamp;
    }

    /**
     * Any exception, including from a null string or pattern, is logged and gives null.
     */
    public static Date parseDate(String dateString, String formatString) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
            date = format.parse(dateString);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        return date;
    }

    public static Date parse(String dateString, String formatString) { return parseDate(dateString, formatString); }

    public static Timestamp parseTimestamp(String dateString, String formatString) {
        Date date = parseDate(dateString, formatString);
        // A failed parse stays null instead of being wrapped.
        return date == null ? null : toTimestamp(date);
    }

    @Nullable
    public static Calendar parseCalendar(String dateString, String formatString) {
        Date date = parseDate(dateString, formatString);
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        }
        return null;
    }

    public static String formatDate(Date date, String formatString) {
        String s = "";
        if (null != date) {
            // A null date gives "". A non-null date needs a non-null pattern.
            SimpleDateFormat format = new SimpleDateFormat(formatString);
            s = format.format(date);
        }
        return s;
    }

    public static String formatSlashMinute(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            // parseMillis already absorbs a ParseException, so unparsable text formats as the
            // epoch. This catch only sees other exceptions, and then it uses the current time.
            long realDate = parseMillis("yyyy-MM-dd HH:mm:ss", date);
            return format.format(new Date(realDate));
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
            return format.format(new Date());
        }
    }

    public static String formatDateTime(String date, String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
        try {
            long realDate = parseMillis("yyyy-MM-dd HH:mm:ss", date);
            date = format.format(new Date(realDate));
        } catch (Exception e) {
            // On any other exception the input text is returned unchanged.
            LogUtils.logErrorThrowable("", e);
        }
        return date;
    }

    public static String formatDateOnly(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long realDate = parseMillis("yyyy-MM-dd HH:mm:ss", date);
            date = format.format(new Date(realDate));
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
            // Falls back to today's date.
            date = format.format(new Date());
        }
        return date;
    }

    public static long daysToMillis(int days) {
        // The 1000L makes the product long. For example, 30 days is 2,592,000,000 ms, which would
        // overflow an int.
        return days * 1000L * 60 * 60 * 24;
    }

    /**
     * datetime to millis
     */
    public static long parseDateTimeToMillis(String datetime) {
        long realDate = 0;
        try {
            realDate = parseMillis("yyyy-MM-dd HH:mm:ss", datetime);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        return realDate;
    }

    public static int daysBetween(Date lastDate, Date currentDate) {
        if (lastDate == null || currentDate == null) {
            return -1;
        }

        // The result is lastDate minus currentDate, so it is positive when lastDate is later.
        // Integer division truncates toward zero: 36 hours gives 1, and -36 hours gives -1. The
        // null case returns -1, the same as a one-day-earlier result.
        long between_days = (lastDate.getTime() - currentDate.getTime()) / (1000 * 3600 * 24);

        return (int) between_days;
    }

    public static Date addDays(Date date, int amount) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.add(Calendar.DAY_OF_YEAR, amount);
        return calendar.getTime();
    }

    public static String getWeekdayShort(Date date) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();// 获得一个日历的实例
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekDays from 0 to 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;// 指示一个星期中的某天

        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public static String getWeekdayLong(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();// 获得一个日历的实例
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;// 指示一个星期中的某天
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * 提取天：例如日期为2017-08-28，返回28
     */
    public static String getDayOfMonthText(Date date) {
        // Characters 8 to 10 of yyyy-MM-dd are the day. A null date gives "", and substring then
        // throws.
        String dateStr = formatDate(date, DATE_FORMAT).substring(8, 10);
        return "" + CastUtils.castToInt(dateStr, 0);
    }

    /**
     * 获取当前小时
     */
    public static int getCurrentHour() {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String time = format.format(new Date());
        // HH is 00 to 23, so the result is 0 to 23.
        return Integer.parseInt(time);
    }

    /**
     * 获取今天是星期几
     */
    public static String getCurrentDateTime() {
        // Formatting and re-parsing gives midnight today. Only its weekday name is returned.
        String todayDate = formatDate(DateUtils.addDays(new Date(), 0), DateUtils.DATE_FORMAT);
        Date currentDate = parseDate(todayDate, DateUtils.DATE_FORMAT);
        return getWeekdayLong(currentDate);
    }

    /**
     * 获取当前月/日
     */
    public static String getCurrentMonthDay() {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd");
        return f.format(new Date());
    }

    /**
     * 格式化时间为相对时间
     * <p>
     * (超过昨天) yyyy-MM-dd HH:mm
     * (昨天) 昨天 HH:mm
     * (今天) 今天 HH:mm
     * </p>
     *
     * @param date yyyy-MM-dd HH:mm:ss
     */
    public static String formatRelativeTime(String date) {
        Calendar c = Calendar.getInstance();
        String mToday = formatCalendar(c, DATE_FORMAT);
        // Calendar is lenient, so on the 1st this rolls back to the last day of the previous
        // month.
        c.set(Calendar.DATE, c.get(Calendar.DATE) - 1);
        String mYesterday = formatCalendar(c, DATE_FORMAT);
        // The full minute format is the default. Only today and yesterday are replaced with a
        // label plus HH:mm.
        String result = formatDateTime(date, "yyyy-MM-dd HH:mm");
        String mDate = formatDateTime(date, DATE_FORMAT);
        if (mToday.equals(mDate)) {
            result = "今天 " + formatDateTime(date, "HH:mm");
        } else if (mYesterday.equals(mDate)) {
            result = "昨天 " + formatDateTime(date, "HH:mm");
        }

        return result;
    }


    /**
     * 判断日期是否不是今天，日期为空时也返回true
     */
    public static boolean isNotToday(Date date) {
        boolean value = false;
        Date today = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (date == null) {
            value = true;
        } else {
            if (!ft.format(today).equals(ft.format(date))) {//如果不是今天
                value = true;
            }
        }
        return value;
    }

    /**
     * @param longtime 毫秒
     */
    public static boolean isNotToday(long longtime) {
        return isNotToday(new Date(longtime));
    }

    public static boolean isNotToday(String strDate) {
        // Text that does not parse gives null, which counts as not today.
        return isNotToday(parseDate(strDate, DATE_TIME_FORMAT));
    }

    /**
     * Whether a yyyy-MM-dd HH:mm:ss time lies on a calendar day before today; text that does not
     * parse gives false.
     */
    public static boolean isBeforeToday(String dateTime) {
        Date date = parseDate(dateTime, DATE_TIME_FORMAT);
        // Zero-padded yyyy-MM-dd strings compare in date order for four-digit years.
        return date != null && formatDate(date, DATE_FORMAT).compareTo(formatDate(new Date(), DATE_FORMAT)) < 0;
    }

    public static boolean isSameDay(long longtime) {
        Date retDate = new Date(longtime);
        Date nowDate = new Date(System.currentTimeMillis());
        // Only month and day are compared, so the same date in another year also returns true.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String compareDate = format.format(retDate);
        String toDate = format.format(nowDate);
        return compareDate.equals(toDate);
    }

    public static String formatRelativeDate(String date, String prevDate) {
        String ret = null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // A null or empty date returns prevDate unchanged.
        if (TextUtils.isEmpty(date)) {
            ret = prevDate;
            return ret;
        }
        try {
            Date retDate = f.parse(date);
            Date systemDate = new Date(System.currentTimeMillis());
            String today = f.format(systemDate);
            // Yesterday is found by stepping back 86,400,000 ms from now and taking that day.
            String yesterday = f.format(new Date(systemDate.getTime() - 60 * 60 * 24 * 1000));
            String compareDate = f.format(retDate);
            if (compareDate.equals(today)) {
                ret = "今天";
                return ret;
            }
            if (compareDate.equals(yesterday)) {
                ret = "昨天";
                return ret;
            }

        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        // Dates that are neither today nor yesterday, and parse failures, both fall through to
        // prevDate.
        ret = prevDate;
        return ret;
    }
}

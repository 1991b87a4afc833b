/*
 * Converts between dates and strings with SimpleDateFormat under Locale.CHINA.
 */
package com.meldetor.danmu.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间，pattern 为 null 时用 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate(String pattern) {
        return getDate(new Date(), pattern == null ? DEFAULT_PATTERN : pattern);
    }

    public static String getDate(Date date, String pattern) {
        // A new formatter is created on each call, so no instance is shared between callers or
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析不了时返回当前时间
     */
    public static Date getDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // The fallback to now means callers cannot tell a parse failure from the current time.
            return new Date();
        }
    }
}

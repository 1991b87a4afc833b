/*
 * Formats a count of minutes in the largest whole unit.
 */
package com.meldetor.danmu.app.util;

public class DateTimeUtil {

    /**
     * 时长：30 -> 30分钟，60 -> 1小时，1440 -> 1天
     */
    public static String formatMin(int minutes) {
        // Days are checked first because every multiple of 1440 is also a multiple of 60; 0 gives
        // "0天".
        if (minutes % 1440 == 0) {
            return minutes / 1440 + "天";
        }
        if (minutes % 60 == 0) {
            return minutes / 60 + "小时";
        }
        return minutes + "分钟";
    }
}

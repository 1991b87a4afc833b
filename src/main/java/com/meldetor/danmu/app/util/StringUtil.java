/*
 * String helpers: regex checks for phone, password and code, a null-safe empty test, phone
 * masking, and display formatting. Every validator returns false on null input.
 */
package com.meldetor.danmu.app.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");//11位，1开头
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");//6-16位，不含空白
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");//4-6位数字

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isPhone(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isCode(String str) {
        return str != null && CODE.matcher(str).matches();
    }

    /**
     * 手机号中间四位打码：13800000000 -> 138****0000
     */
    public static String formatPhone(String phone) {
        if (!isPhone(phone)) {
            return format(phone);
        }
        // Keeps the first three and last four of the 11 digits.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * null 显示为空串
     */
    public static String format(String str) {
        return str == null ? "" : str;
    }

    /**
     * 数值去掉小数部分："12.0" -> "12"；不是数值时原样返回
     */
    public static String format2Int(String str) {
        try {
            // Casting to long cuts toward zero: "12.9" gives "12" and "-3.5" gives "-3". Null
            // input throws NullPointerException here and ends up as "".
            return String.valueOf((long) Double.parseDouble(str));
        } catch (NullPointerException | NumberFormatException e) {
            return format(str);
        }
    }
}

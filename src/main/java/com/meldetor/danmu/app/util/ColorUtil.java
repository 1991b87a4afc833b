/*
 * Parses color strings, falling back to white.
 */
package com.meldetor.danmu.app.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * "#RRGGBB"、"#AARRGGBB"，可以不带 #；空或解析不了时为白色
     */
    public static int parseColor(String color) {
        if (StringUtil.isEmpty(color)) {
            return Color.WHITE;
        }
        try {
            // Adds the leading # that Color.parseColor requires, so "ff0000" becomes "#ff0000";
            // invalid input throws and is caught below.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}

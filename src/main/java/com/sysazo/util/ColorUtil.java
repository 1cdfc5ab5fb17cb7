/*
 * Turns color strings into ARGB ints with Color.parseColor, falling back to a default for null,
 * empty or unparsable input; the default is opaque gray unless the caller gives one.
 */
package com.sysazo.util;

import android.graphics.Color;

/**
 * 色文字列の変換.
 */
public final class ColorUtil {

    /** 解析できない色の既定値(灰色) */
    private static final int DEFAULT_COLOR = 0xFF999999;

    private ColorUtil() {
    }

    /**
     * "#RRGGBB" / "#AARRGGBB" を色にする(解析できなければ灰色).
     */
    public static int parseColor(String color) {
        return parseColor(color, DEFAULT_COLOR);
    }

    /**
     * "#RRGGBB" / "#AARRGGBB" を色にする.
     *
     * @param defaultColor 解析できないときの色
     */
    public static int parseColor(String color, int defaultColor) {
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        // Color.parseColor throws IllegalArgumentException for malformed strings such as "#12345",
        // which lands on defaultColor. It also accepts some color names, so "red" parses too.
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}

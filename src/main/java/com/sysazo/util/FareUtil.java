/*
 * Decides whether IC fares are shown and formats fare strings with thousands separators.
 * isValidFare reads the fare type from LocalSettings.
 */
package com.sysazo.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 運賃の表示.
 */
public final class FareUtil {

    private FareUtil() {
    }

    /**
     * IC運賃を表示するか(設定がIC表示で, 運賃が数値).
     */
    public static boolean isValidFare(Context context, String icFare) {
        if (TextUtils.isEmpty(icFare) || LocalSettings.getFareType(context) != LocalSettings.FareType.IC) {
            return false;
        }
        try {
            // The parse only checks that the trimmed text is an integer; its value is discarded.
            Long.parseLong(icFare.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 運賃を3桁区切りにする.
     *
     * @return 表示文字列, 数値でなければ空文字
     */
    public static String formatFare(String fare) {
        if (fare == null) {
            return "";
        }
        try {
            return formatFare(Long.parseLong(fare.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 運賃を3桁区切りにする.
     */
    public static String formatFare(long fare) {
        // Groups every three digits with the default locale's separator; for example, 1234 gives
        // "1,234" and 0 gives "0".
        return new DecimalFormat("#,##0").format(fare);
    }
}

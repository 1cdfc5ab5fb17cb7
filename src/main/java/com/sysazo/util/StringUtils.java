/*
 * Static helpers that turn values into request parameters and display text. The parsing helpers
 * catch RuntimeException, so null or non-numeric input comes back unchanged or as 0 instead of
 * throwing.
 */
package com.sysazo.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;

/**
 * 文字列ユーティリティ.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * 送信パラメータ値にする(nullは空文字).
     */
    public static String toParameter(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * UTF-8でURLエンコードする(nullは空文字).
     */
    public static String encodeUrlParameter(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Encodes as form data: "a b&c" becomes "a+b%26c". If the charset exception is raised,
            // the raw value is returned.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 数値文字列を3桁区切りにする(数値でなければそのまま).
     */
    public static String formatNumber(String value) {
        try {
            // Only whole numbers parse: "1234567" gives "1,234,567", while "12.5" or null fall
            // into the catch and are returned as given. Grouping symbols follow the default
            // locale.
            return new DecimalFormat("#,##0").format(Long.parseLong(value.trim()));
        } catch (RuntimeException e) {
            return value;
        }
    }

    /**
     * メートル単位の距離を表示用にする(1000m未満は "350m", 以上は "1.2km").
     */
    public static String formatDistance(String meters) {
        double value;
        try {
            value = Double.parseDouble(meters.trim());
        } catch (RuntimeException e) {
            return meters;
        }
        if (value < 1000) {
            // Rounding happens before the unit choice, so 999.6 becomes "1,000m" rather than
            // "1.0km". Negative values also take this branch.
            return formatNumber(String.valueOf(Math.round(value))) + "m";
        }
        // 1234 gives 1.234, shown as "1.2km" with one decimal.
        return new DecimalFormat("#,##0.0").format(value / 1000d) + "km";
    }

    /**
     * 数値にする(数値でなければ0).
     */
    public static double toNumber(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0d;
        }
    }

    /**
     * 全角英数記号を半角にそろえる(NFKC, nullは空文字).
     */
    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        // NFKC folds full-width forms, for example "ＡＢＣ１" to "ABC1", and surrounding whitespace is
        // then trimmed.
        return Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
    }

    /**
     * URLのクエリパラメータ値を返す.
     *
     * @return 値, 無ければnull
     */
    public static String getParameter(String url, String name) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // "device:billing?..." and "mailto:" links are opaque and have no query parameters.
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    /**
     * URLから指定クエリパラメータを取り除く.
     */
    public static String removeParameter(String url, String name) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // clearQuery keeps the scheme, path and fragment. The loop re-adds every other key with
        // all its repeated values, so "?a=1&b=2&a=3" minus b gives "?a=1&a=3".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (key.equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(key)) {
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build().toString();
    }
}

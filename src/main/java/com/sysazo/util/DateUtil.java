/*
 * Formats and parses dates for the app's fixed patterns. Every formatter comes from formatter,
 * which builds a new strict SimpleDateFormat on each call, so no formatter instance is shared
 * between calls. Parsing goes through parseDate; parseCalendar wraps the resulting Date in a
 * Calendar, and the convert, field and alarm helpers build on those two. Most no-pattern helpers
 * assume yyyyMMddHHmm, while toAlarmTime reads yyyyMMddHHmmss.
 */
package com.sysazo.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日時の書式変換ユーティリティ.<br>
 * Date strings of the app and its server: the pattern of each kind is held by
 * {@link DateFormatType}. Unparsable input gives null (or "" for conversions).
 */
public final class DateUtil {

    /**
     * 日時書式.
     */
    public enum DateFormatType {
        /** 検索日付 */
        DATETIME_DATE("yyyyMMdd"),
        DATETIME_H("H"),
        DATETIME_HH("HH"),
        DATETIME_HH_mm("HH:mm"),
        DATETIME_HHmmss("HHmmss"),
        DATETIME_H_mm("H:mm"),
        DATETIME_ISO8601("yyyy-MM-dd'T'HH:mm:ssXXX"),
        DATETIME_MM("MM"),
        DATETIME_M_d("M/d"),
        DATETIME_dd("dd"),
        DATETIME_mm("mm"),
        DATETIME_yyyy("yyyy"),
        DATETIME_yyyyMMdd("yyyyMMdd"),
        DATETIME_yyyyMMddHHmm("yyyyMMddHHmm"),
        DATETIME_yyyyMMddHHmmss("yyyyMMddHHmmss"),
        /**
         * E prints the weekday name in the formatter's locale, so output such as "1/31(Wed)"
         * changes with the locale passed to convert.
         */
        DATETIME_slash_M_d_brackets_E("M/d(E)");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }

        /**
         * @return SimpleDateFormatのパターン
         */
        public String getPattern() {
            return pattern;
        }
    }

    /** 画面表示用の日付書式 */
    private static final String DISPLAY_DATE_PATTERN = "yyyy/MM/dd(E)";
    /** 画面表示用の時刻書式 */
    private static final String DISPLAY_TIME_PATTERN = "HH:mm";

    private DateUtil() {
    }

    /**
     * Non-lenient, so an impossible date such as "20240231" throws ParseException, which becomes
     * null, instead of rolling over to early March.
     */
    private static SimpleDateFormat formatter(String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setLenient(false);
        return format;
    }

    /**
     * 現在日時を書式化する.
     */
    public static String format(DateFormatType type) {
        // Uses the current time in the default time zone and locale.
        return format(Calendar.getInstance(), type);
    }

    /**
     * 日時を書式化する.
     */
    public static String format(Calendar calendar, DateFormatType type) {
        // A null Calendar gives null here, while convert, formatDate and formatTime give "" for
        // bad input.
        if (calendar == null) {
            return null;
        }
        return formatter(type.getPattern(), Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * エポックミリ秒を書式化する.
     */
    public static String format(long timeMillis, DateFormatType type) {
        return formatter(type.getPattern(), Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 日時を年月日時分(yyyyMMddHHmm)にする.
     */
    public static String format(Calendar calendar) {
        return format(calendar, DateFormatType.DATETIME_yyyyMMddHHmm);
    }

    /**
     * 日時文字列の書式を変換する.
     *
     * @return 変換後の文字列, 解析できなければ空文字
     */
    public static String convert(String value, DateFormatType from, DateFormatType to) {
        return convert(value, from, to, Locale.getDefault());
    }

    /**
     * 日時文字列の書式を指定ロケールで変換する.
     *
     * @return 変換後の文字列, 解析できなければ空文字
     */
    public static String convert(String value, DateFormatType from, DateFormatType to, Locale locale) {
        // Parses in the default locale and formats in the given one. For example, "20240131" from
        // DATETIME_yyyyMMdd to DATETIME_M_d gives "1/31".
        Date date = parseDate(value, from.getPattern());
        if (date == null) {
            return "";
        }
        return formatter(to.getPattern(), locale).format(date);
    }

    /**
     * 日時文字列を解析する.
     *
     * @return 解析結果, 解析できなければnull
     */
    public static Date parseDate(String value, String pattern) {
        if (value == null || pattern == null) {
            return null;
        }
        try {
            // parse(String) only needs the text to start with the pattern, so trailing characters
            // are ignored; "202401311230" read as yyyyMMdd gives 2024-01-31.
            return formatter(pattern, Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日時文字列をCalendarにする.
     *
     * @return 解析結果, 解析できなければnull
     */
    public static Calendar parseCalendar(String value, String pattern) {
        Date date = parseDate(value, pattern);
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the same default time zone as the parser, so the fields read
        // back match the digits in the string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 日時文字列をCalendarにする.
     */
    public static Calendar parseCalendar(String value, DateFormatType type) {
        return parseCalendar(value, type.getPattern());
    }

    /**
     * 年月日時分(yyyyMMddHHmm)をCalendarにする.
     */
    public static Calendar parseCalendar(String value) {
        return parseCalendar(value, DateFormatType.DATETIME_yyyyMMddHHmm);
    }

    /**
     * 画面表示用の日付(例: 2024/01/31(水)).
     */
    public static String formatDate(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        // Unlike formatter, this format is not made strict, but it is only used to format, where
        // strictness has no effect. The weekday name follows the default locale.
        return new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * 画面表示用の時刻(例: 08:05).
     */
    public static String formatTime(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return new SimpleDateFormat(DISPLAY_TIME_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Reads one Calendar field from a yyyyMMddHHmm string. Null or unparsable input falls back to
     * the current time, so getYear("bad") returns this year rather than an error value.
     */
    private static int field(String dateTime, int field) {
        Calendar calendar = parseCalendar(dateTime);
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar.get(field);
    }

    /** 年月日時分(yyyyMMddHHmm)の年. */
    public static int getYear(String dateTime) {
        return field(dateTime, Calendar.YEAR);
    }

    /** 年月日時分(yyyyMMddHHmm)の月(0始まり, Calendar.MONTH). */
    public static int getMonth(String dateTime) {
        return field(dateTime, Calendar.MONTH);
    }

    /** 年月日時分(yyyyMMddHHmm)の日. */
    public static int getDayOfMonth(String dateTime) {
        return field(dateTime, Calendar.DAY_OF_MONTH);
    }

    /** 年月日時分(yyyyMMddHHmm)の時(0-23). */
    public static int getHourOfDay(String dateTime) {
        return field(dateTime, Calendar.HOUR_OF_DAY);
    }

    /** 年月日時分(yyyyMMddHHmm)の分. */
    public static int getMinute(String dateTime) {
        return field(dateTime, Calendar.MINUTE);
    }

    /** 現在の時(0-23). */
    public static int getHourOfDay() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** 現在の分. */
    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** 今日の曜日(Calendar.SUNDAY..SATURDAY). */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 時刻表の時刻キー(時分, HHmm).
     */
    public static String toTimeKey(Calendar calendar) {
        // Concatenates two separately formatted parts; for example 8:05 gives "08" + "05" =
        // "0805".
        return format(calendar, DateFormatType.DATETIME_HH) + format(calendar, DateFormatType.DATETIME_mm);
    }

    /**
     * 年月日時分秒(yyyyMMddHHmmss)の文字列をアラーム時刻(エポックミリ秒)にする.
     *
     * @return 時刻, 解析できなければ0
     */
    public static long toAlarmTime(String dateTime) {
        // Needs all 14 digits, so a 12-digit yyyyMMddHHmm string fails to parse and yields 0.
        Date date = parseDate(dateTime, DateFormatType.DATETIME_yyyyMMddHHmmss.getPattern());
        return date != null ? date.getTime() : 0L;
    }
}

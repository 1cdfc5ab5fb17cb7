/*
 * Stores a calendar date as plain year, month and day ints, built from today, a Calendar or a
 * yyyyMMdd string, and builds a Calendar only to format it for display.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;

import com.sysazo.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 日付（年・月・日）の値. 月は1始まり.
 */
public class DateTimeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private int year;

    /** 1-12 */
    private int month;

    private int day;

    /**
     * 今日の日付.
     */
    public DateTimeValue() {
        this(Calendar.getInstance());
    }

    /**
     * @param yyyyMMdd 日付文字列 (例: 20240305)
     */
    public DateTimeValue(String yyyyMMdd) {
        // Only the first eight characters are read; division splits them, e.g. 20240305 gives
        // 2024, 3 and 5.
        int ymd = Integer.parseInt(yyyyMMdd.substring(0, 8));
        year = ymd / 10000;
        month = (ymd / 100) % 100;
        day = ymd % 100;
    }

    public DateTimeValue(Calendar calendar) {
        setCalendar(calendar);
    }

    public void setCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence +1; getDisplayText subtracts it again.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * 表示用の日付文字列.
     */
    public String getDisplayText(Context context) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field first, so no time of day from now carries into the date.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return DateUtil.formatDate(context, calendar);
    }
}

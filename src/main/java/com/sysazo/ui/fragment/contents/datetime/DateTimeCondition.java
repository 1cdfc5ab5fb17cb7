/*
 * Holds a search date-time and its BasisType as a Serializable value. The Calendar is cloned when
 * it comes in through the constructor and setter and when it goes out through getCalendar, so
 * changing a Calendar passed in or handed out never changes the stored time.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;

import com.sysazo.search.condition.BasisType;
import com.sysazo.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 検索日時と基準（出発・到着・始発・終電）の条件.
 */
public class DateTimeCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private Calendar calendar;

    private BasisType basisType;

    /**
     * 現在時刻・出発.
     */
    public DateTimeCondition() {
        this(Calendar.getInstance(), BasisType.DEPARTURE);
    }

    public DateTimeCondition(Calendar calendar, BasisType basisType) {
        this.calendar = (Calendar) calendar.clone();
        this.basisType = basisType;
    }

    /**
     * @param dateTime yyyyMMddHHmm. 読めなければ現在時刻
     */
    public DateTimeCondition(String dateTime, BasisType basisType) {
        // When parseCalendar returns null the current time is used instead; the basis type is kept
        // either way.
        Calendar parsed = DateUtil.parseCalendar(dateTime, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm);
        this.calendar = parsed != null ? parsed : Calendar.getInstance();
        this.basisType = basisType;
    }

    /**
     * @return yyyyMMddHHmm
     */
    public String getDateTime() {
        // Uses the same format type that the string constructor parses.
        return DateUtil.format(calendar, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm);
    }

    public Calendar getCalendar() {
        return (Calendar) calendar.clone();
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    public int getHour() {
        // HOUR_OF_DAY runs 0 to 23, so 9 PM reads as 21.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public BasisType getBasisType() {
        return basisType;
    }

    public void setBasisType(BasisType basisType) {
        this.basisType = basisType;
    }

    public int getBasisLabelResId() {
        // Requires a non-null basisType.
        return basisType.getTextResId();
    }

    public String getDateText(Context context) {
        return DateUtil.formatDate(context, calendar);
    }

    public String getTimeText(Context context) {
        return DateUtil.formatTime(context, calendar);
    }
}

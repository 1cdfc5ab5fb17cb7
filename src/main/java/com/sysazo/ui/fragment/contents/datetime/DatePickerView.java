/*
 * Wraps a DatePicker child and keeps it in step with a DateTimeValue, converting the value's
 * 1-based month to the picker's 0-based month. setDateData must be called first, since it finds
 * the picker and sets its range from one hour before now to 96 days ahead. getDateTimeString reads
 * the picker directly, not the DateTimeValue.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.sysazo.local.nttransfer.R;

import java.util.Calendar;

public class DatePickerView extends LinearLayout {

    private DatePicker datePicker;

    private DateTimeValue mDateData = null;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updatePickerFromData() {
        datePicker.updateDate(mDateData.getYear(), mDateData.getMonth() - 1, mDateData.getDay());
    }

    private void initPicker() {
        datePicker = (DatePicker) findViewById(R.id.trn_datetime_datepicker);
        datePicker.init(mDateData.getYear(), mDateData.getMonth() - 1, mDateData.getDay(), null);
        setPickerLimits();
    }

    private void setPickerLimits() {
        Calendar beforeCal = Calendar.getInstance();
        beforeCal.add(Calendar.HOUR_OF_DAY, -1);
        datePicker.setMinDate(beforeCal.getTime().getTime());

        Calendar afterCal = Calendar.getInstance();
        afterCal.add(Calendar.DATE, 96);
        datePicker.setMaxDate(afterCal.getTime().getTime());
    }

    public void setDateData(DateTimeValue data) {
        mDateData = data;
        initPicker();
        updatePickerFromData();
    }

    void updateFromCalendar(Calendar calendar) {
        mDateData.setCalendar(calendar);
        updatePickerFromData();
    }

    public String getDateTimeString() {
        int y = datePicker.getYear();
        int m = datePicker.getMonth() + 1;
        int d = datePicker.getDayOfMonth();
        // Packs the date into one number: month 3 and day 7 add 300 and 7, so a four-digit year
        // gives an 8-digit yyyymmdd string.
        int ymd = (y * 10000) + (m * 100) + d;
        return "" + ymd;
    }

}

/*
 * Parcelable creator that rebuilds a CalendarParam through its Parcel constructor, which sets the
 * read order, and makes empty arrays of the requested size.
 */
package com.sysazo.calendar.value;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CalendarParam from a parcel.
 */
class CalendarParamCreator implements Parcelable.Creator<CalendarParam> {

    @Override
    public CalendarParam createFromParcel(Parcel in) {
        return new CalendarParam(in);
    }

    @Override
    public CalendarParam[] newArray(int size) {
        return new CalendarParam[size];
    }
}

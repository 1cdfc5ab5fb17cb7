/*
 * Serializable bundle of the departure airport, arrival airport and date that a flight timetable
 * search needs; the constructor assigns the fields as passed, without checks.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import com.sysazo.ui.fragment.contents.datetime.DateTimeValue;

import java.io.Serializable;

/**
 * 飛行機の時刻表検索に必要なデータです.
 */
public class AirplaneTimeTableSearchData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * start is the departure airport and goal the arrival airport.
     */
    public AirportData startAirportData;
    public AirportData goalAirportData;
    public DateTimeValue date;

    public AirplaneTimeTableSearchData(final AirportData startAirportData, final AirportData goalAirportData,
                                          final DateTimeValue date) {
        this.startAirportData = startAirportData;
        this.goalAirportData = goalAirportData;
        this.date = date;
    }
}

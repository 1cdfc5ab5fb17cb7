/*
 * Callback receiving a chosen airport and whether it was picked as the start.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

/**
 * 空港選択リスナー
 *
 */
public interface OnSelectAirportListener {
    public void onSelectAirport(AirportData airportData, boolean isStartAirport);
}

/*
 * Callback receiving the AirplaneItem of the flight the user picks.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

/**
 * 便名選択リスナー
 *
 */
public interface OnSelectFlightListener {
    public void onSelectFlight(AirplaneItem item);
}

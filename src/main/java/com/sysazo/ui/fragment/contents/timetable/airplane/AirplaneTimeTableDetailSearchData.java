/*
 * Bundles the route search inputs with the flight the user picked, so both travel together as one
 * serializable value.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 飛行機の時刻表一覧を表示するのに必要なデータ群です.
 */
public class AirplaneTimeTableDetailSearchData implements Serializable {
    private static final long serialVersionUID = 1L;

    public AirplaneTimeTableSearchData timeTableSearchData;
    public AirplaneItem airplaneItem;

    public AirplaneTimeTableDetailSearchData(final AirplaneTimeTableSearchData data, final AirplaneItem item) {
        timeTableSearchData = data;
        airplaneItem = item;
    }
}

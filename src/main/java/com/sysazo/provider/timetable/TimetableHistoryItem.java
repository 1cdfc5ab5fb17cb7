/*
 * Holds one saved timetable search: the station's rail, the up/down value and the destination, all
 * fixed at construction.
 */
package com.sysazo.provider.timetable;

import com.sysazo.ui.fragment.contents.timetable.data.RailItem;

import java.io.Serializable;

/**
 * 時刻表の検索履歴1件（駅の路線と方面）.
 */
public class TimetableHistoryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serializing an item also serializes this RailItem, which must itself be serializable or Java
     * throws NotSerializableException.
     */
    private final RailItem station;
    private final String upDown;
    private final String destination;

    public TimetableHistoryItem(RailItem station, String upDown, String destination) {
        this.station = station;
        this.upDown = upDown;
        this.destination = destination;
    }

    public RailItem getStation() {
        return station;
    }

    public String getUpDown() {
        return upDown;
    }

    public String getDestination() {
        return destination;
    }
}

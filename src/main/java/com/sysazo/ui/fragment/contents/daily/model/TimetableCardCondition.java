/*
 * Display condition of a timetable card: the station's node ID and name, the rail line's ID, name
 * and colour, the upDown value and a destination, all set in the constructor and read through
 * getters. It reports TIMETABLE, which CardType maps back to this class when a saved condition is
 * rebuilt from JSON.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.daily.card.CardType;

import java.io.Serializable;

public class TimetableCardCondition implements ICardCondition, Serializable {

    private String nodeId;

    private String stationName;

    private String railId;

    private String railName;

    private int railColor;

    private String upDown;

    private String destination;

    public TimetableCardCondition(String nodeId, String stationName, String railId, String railName, int railColor, String upDown, String destination) {
        this.nodeId = nodeId;
        this.stationName = stationName;
        this.railId = railId;
        this.railName = railName;
        this.railColor = railColor;
        this.upDown = upDown;
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getRailColor() {
        return railColor;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    public String getStationName() {
        return stationName;
    }

    @Override
    public CardType getType() {
        return CardType.TIMETABLE;
    }

    public String getUpDown() {
        return upDown;
    }

}

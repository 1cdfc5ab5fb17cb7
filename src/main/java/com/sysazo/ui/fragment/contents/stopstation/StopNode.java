/*
 * Immutable, serializable record of one stop on a train's route: node id, station name, arrival
 * time and congestion level, all kept as strings. StopStationResultParser builds one per JSON
 * entry, and the stop adapters read these values to fill their rows.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import java.io.Serializable;

/**
 * 停車駅1駅分.
 */
public class StopNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String nodeId;

    private final String stationName;

    /** 到着時刻 HH:mm. 始発駅は出発時刻 */
    private final String arrivalTime;

    /** 混雑度のレベル "0"(データなし)〜"6" */
    private final String congestionLevel;

    /**
     * Any argument may be null when the JSON entry lacks that key.
     */
    public StopNode(String nodeId, String stationName, String arrivalTime, String congestionLevel) {
        this.nodeId = nodeId;
        this.stationName = stationName;
        this.arrivalTime = arrivalTime;
        this.congestionLevel = congestionLevel;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getCongestionLevel() {
        return congestionLevel;
    }
}

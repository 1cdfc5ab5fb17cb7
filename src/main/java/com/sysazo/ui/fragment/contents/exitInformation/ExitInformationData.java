/*
 * Holds the three search conditions for an exit-information lookup as immutable strings, set once
 * in the constructor. None of them is checked, so any may be null.
 */
package com.sysazo.ui.fragment.contents.exitInformation;

import java.io.Serializable;

/**
 * 出口案内の検索条件（降りる駅・乗ってきた路線・方向）.
 */
public class ExitInformationData implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable as long as the field set stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private final String nodeId;

    private final String stationCode;

    private final String direction;

    /**
     * @param nodeId      駅のノードID
     * @param stationCode 路線ID
     * @param direction   上り・下り
     */
    public ExitInformationData(String nodeId, String stationCode, String direction) {
        this.nodeId = nodeId;
        this.stationCode = stationCode;
        this.direction = direction;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getDirection() {
        return direction;
    }
}

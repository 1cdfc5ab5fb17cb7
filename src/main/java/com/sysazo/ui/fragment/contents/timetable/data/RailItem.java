/*
 * Holds one station-and-line pair from the rail list search. The five identity fields are fixed by
 * the constructor, while direction and destination names are set afterwards by TimetableParser.
 * getDestinationName derives a single label from these, preferring an explicit value over the up
 * and down names.
 */
package com.sysazo.ui.fragment.contents.timetable.data;

import java.io.Serializable;

/**
 * 駅の1路線（時刻表の検索条件）.<br>
 * 上り・下りの方向が空でなければ、その方向の時刻表がある.
 */
public class RailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String nodeId;
    private final String stationName;
    private final String railId;
    private final String railName;
    /** 路線会社コード（未指定ならnull） */
    private final String rcCode;

    /**
     * The parser fills these with org.json optString, which gives an empty string, not null, when
     * the key is missing.
     */
    private String upDirection;
    private String downDirection;
    private String upDestinationName;
    private String downDestinationName;
    private String destinationName;

    public RailItem(String nodeId, String stationName, String railId, String railName, String rcCode) {
        this.nodeId = nodeId;
        this.stationName = stationName;
        this.railId = railId;
        this.railName = railName;
        this.rcCode = rcCode;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    public String getRcCode() {
        return rcCode;
    }

    public String getUpDirection() {
        return upDirection;
    }

    public void setUpDirection(String upDirection) {
        this.upDirection = upDirection;
    }

    public String getDownDirection() {
        return downDirection;
    }

    public void setDownDirection(String downDirection) {
        this.downDirection = downDirection;
    }

    public String getUpDestinationName() {
        return upDestinationName;
    }

    public void setUpDestinationName(String upDestinationName) {
        this.upDestinationName = upDestinationName;
    }

    public String getDownDestinationName() {
        return downDestinationName;
    }

    public void setDownDestinationName(String downDestinationName) {
        this.downDestinationName = downDestinationName;
    }

    /**
     * 方面名. 設定されていなければ、上り・下りの方面名のうち最初に空でないもの.
     */
    public String getDestinationName() {
        // Any non-null explicit value is returned as is, even an empty one.
        if (destinationName != null) {
            return destinationName;
        }
        // Up name empty and down name "B" gives "B"; if both are empty, the empty down name is
        // returned.
        return upDestinationName != null && upDestinationName.length() > 0 ? upDestinationName : downDestinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }
}

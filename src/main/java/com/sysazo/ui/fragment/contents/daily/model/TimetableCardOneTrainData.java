/*
 * Holds one train row of a timetable card: node and rail IDs, the upDown value, a datetime as a
 * long, the arrival station name, the train type and colour, a first-station flag and a crowded
 * rate string. It can be built empty and filled through setters, or filled all at once through the
 * full constructor.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;

public class TimetableCardOneTrainData implements Serializable {

    private String nodeId;

    private String railId;

    private String upDown;

    private long datetime;

    private String arrivalStationName;

    private String trainType;

    private int trainColor;

    private boolean isFirstStation;

    /**
     * The crowded rate is kept as text, not as a number.
     */
    private String crowdedRate;

    /**
     * Leaves the strings null, datetime and trainColor 0, and isFirstStation false until the
     * setters run.
     */
    public TimetableCardOneTrainData() {
        super();
    }

    /**
     * The argument order differs from the field order: arrivalStationName and crowdedRate come
     * last, after isFirstStation, so callers must match positions carefully.
     */
    public TimetableCardOneTrainData(String nodeId, String railId, String upDown, long datetime,
            String trainType, int trainColor, boolean isFirstStation, String arrivalStationName,
            String crowdedRate) {
        super();
        this.nodeId = nodeId;
        this.railId = railId;
        this.upDown = upDown;
        this.datetime = datetime;
        this.trainType = trainType;
        this.trainColor = trainColor;
        this.isFirstStation = isFirstStation;
        this.arrivalStationName = arrivalStationName;
        this.crowdedRate = crowdedRate;
    }

    public String getArrivalStationName() {
        return arrivalStationName;
    }

    public String getCrowdedRate() {
        return crowdedRate;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getRailId() {
        return railId;
    }

    public int getTrainColor() {
        return trainColor;
    }

    public String getTrainType() {
        return trainType;
    }

    public String getUpDown() {
        return upDown;
    }

    public boolean isFirstStation() {
        return isFirstStation;
    }

    public void setArrivalStationName(String arrivalStationName) {
        this.arrivalStationName = arrivalStationName;
    }

    public void setCrowdedRate(String crowdedRate) {
        this.crowdedRate = crowdedRate;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setFirstStation(boolean isFirstStation) {
        this.isFirstStation = isFirstStation;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setRailId(String railId) {
        this.railId = railId;
    }

    public void setTrainColor(int trainColor) {
        this.trainColor = trainColor;
    }

    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public void setUpDown(String upDown) {
        this.upDown = upDown;
    }

}

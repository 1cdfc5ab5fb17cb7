/*
 * Mutable, serializable holder for a chosen train and its boarding section: train id, start and
 * goal node ids and names, destination, departure time, line id and name, and service name. Plain
 * getter and setter pairs hold each field. Alias methods let the station and flight timetable
 * screens fill the same fields under their own terms. Several setters therefore write one field,
 * and the last call wins.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import java.io.Serializable;

/**
 * 列車指定の情報（乗車する列車と乗車区間）.
 */
public class SpecifiedTrainData implements Serializable {

    /**
     * The fixed version id keeps serialized data readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private String trainId;

    private String startNodeId;

    private String startStationName;

    private String goalNodeId;

    private String goalStationName;

    /** 列車の行先 */
    private String destinationName;

    /** 出発日時 yyyyMMddHHmm */
    private String departureTime;

    private String realLineId;

    private String realLineName;

    /** 列車名 */
    private String serviceName;

    public String getTrainId() {
        return trainId;
    }

    public void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    public String getStartNodeId() {
        return startNodeId;
    }

    public void setStartNodeId(String startNodeId) {
        this.startNodeId = startNodeId;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public void setStartStationName(String startStationName) {
        this.startStationName = startStationName;
    }

    public String getGoalNodeId() {
        return goalNodeId;
    }

    public void setGoalNodeId(String goalNodeId) {
        this.goalNodeId = goalNodeId;
    }

    public String getGoalStationName() {
        return goalStationName;
    }

    public void setGoalStationName(String goalStationName) {
        this.goalStationName = goalStationName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getRealLineId() {
        return realLineId;
    }

    public void setRealLineId(String realLineId) {
        this.realLineId = realLineId;
    }

    public String getRealLineName() {
        return realLineName;
    }

    public void setRealLineName(String realLineName) {
        this.realLineName = realLineName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    // 時刻表画面（駅・航空）での呼び名

    public void setDepartureNodeId(String nodeId) {
        setStartNodeId(nodeId);
    }

    public void setDepartureNodeName(String name) {
        setStartStationName(name);
    }

    /**
     * The departure and arrival names read back the start and goal station names, so a value set
     * under either naming shows up under both.
     */
    public String getDepartureNodeName() {
        return getStartStationName();
    }

    public void setArrivalNodeId(String nodeId) {
        setGoalNodeId(nodeId);
    }

    public void setArrivalNodeName(String name) {
        setGoalStationName(name);
    }

    public String getArrivalNodeName() {
        return getGoalStationName();
    }

    /**
     * setStartName and setGoalName are further aliases that write the same start and goal station
     * names.
     */
    public void setStartName(String name) {
        setStartStationName(name);
    }

    public void setGoalName(String name) {
        setGoalStationName(name);
    }

    /** 便の行先は到着空港. */
    public void setGoalAirportName(String name) {
        // Writes only destinationName; the goal station name is set separately through
        // setArrivalNodeName or setGoalName.
        setDestinationName(name);
    }

    public void setAirplaneId(String airplaneId) {
        // A flight id is kept in trainId, so getTrainId also returns it for flights.
        setTrainId(airplaneId);
    }
}

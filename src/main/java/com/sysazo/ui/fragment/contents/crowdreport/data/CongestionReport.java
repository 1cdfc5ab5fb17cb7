/*
 * Serializable value object for one congestion post. The five place fields are fixed at
 * construction. The train fields are filled only by the eight-argument constructor and stay null
 * for a station post. Congestion and operation are the only mutable fields, so the chosen options
 * can be set after the report is built.
 */
package com.sysazo.ui.fragment.contents.crowdreport.data;

import java.io.Serializable;

/**
 * 混雑状況の投稿内容。列車IDが無い投稿は駅の混雑(こみれぽ)、ある投稿は列車の車内の状況。
 * 運行状況(operation)と混雑度(congestion)は選択肢の番号の文字列で、既定は "0"。
 */
public class CongestionReport implements Serializable {

    private final String nodeId;
    private final String nodeName;
    private final String railId;
    private final String railName;
    private final String direction;
    /**
     * Assigned only by the train constructor, so these stay null when the five-argument
     * constructor is used.
     */
    private String upDown;
    private String time;
    private String trainId;
    /**
     * Unlike the place fields this is not final, so the chosen level can be replaced through
     * setCongestion after construction.
     */
    private String congestion = "0";
    private String operation = "0";

    /**
     * 駅の混雑(こみれぽ)の投稿。
     */
    public CongestionReport(String nodeId, String nodeName, String railId, String railName, String direction) {
        this.nodeId = nodeId;
        this.nodeName = nodeName;
        this.railId = railId;
        this.railName = railName;
        this.direction = direction;
    }

    /**
     * 列車の車内の状況の投稿。
     *
     * @param railName  路線名(時刻表からは運行会社のID)
     * @param direction 行先
     * @param upDown    上り下り
     * @param time      発車日時(yyyyMMddHHmm)
     */
    public CongestionReport(String nodeId, String nodeName, String railId, String railName, String direction,
            String upDown, String time, String trainId) {
        // Delegates so the five place fields are assigned in one place, then adds the three train
        // fields on top.
        this(nodeId, nodeName, railId, railName, direction);
        this.upDown = upDown;
        this.time = time;
        this.trainId = trainId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    public String getDirection() {
        return direction;
    }

    public String getUpDown() {
        return upDown;
    }

    public String getTime() {
        return time;
    }

    public String getTrainId() {
        return trainId;
    }

    public String getCongestion() {
        return congestion;
    }

    /**
     * Overwrites the default with no check, so any string, including null, is kept as given.
     */
    public void setCongestion(String congestion) {
        this.congestion = congestion;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}

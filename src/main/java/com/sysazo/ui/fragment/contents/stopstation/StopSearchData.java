/*
 * Immutable, serializable set of conditions for a stop-station search: train id, start and goal
 * node ids, search date, and whether the search is for choosing a specified train's section.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import java.io.Serializable;

/**
 * 停車駅検索の条件.
 */
public class StopSearchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String trainId;

    private final String startNodeId;

    private final String goalNodeId;

    /** yyyyMMdd */
    private final String date;

    private final boolean specifiedTrain;

    /**
     * @param date           検索日 yyyyMMdd
     * @param specifiedTrain 列車指定の区間選択で使う場合 true
     */
    public StopSearchData(String trainId, String startNodeId, String goalNodeId, String date, boolean specifiedTrain) {
        this.trainId = trainId;
        this.startNodeId = startNodeId;
        this.goalNodeId = goalNodeId;
        this.date = date;
        this.specifiedTrain = specifiedTrain;
    }

    public String getTrainId() {
        return trainId;
    }

    public String getStartNodeId() {
        return startNodeId;
    }

    public String getGoalNodeId() {
        return goalNodeId;
    }

    public String getDate() {
        return date;
    }

    public boolean isSpecifiedTrain() {
        return specifiedTrain;
    }
}

/*
 * Pairs a transfer result detail with a DailyStationInfo holding the start, goal and via stations.
 * Both are set once in the constructor and returned unchanged.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;

import java.io.Serializable;

public class DailyRouteValue implements Serializable{

    private static final long serialVersionUID = 1L;

    private TransferResultDetailValue mDetailValue;

    private DailyStationInfo mStationInfo;

    public DailyRouteValue(TransferResultDetailValue detailValue, DailyStationInfo stationInfo) {
        mDetailValue = detailValue;
        mStationInfo = stationInfo;
    }

    public TransferResultDetailValue getDetailValue() {
        return mDetailValue;
    }

    public DailyStationInfo getStationInfo() {
        return mStationInfo;
    }

}

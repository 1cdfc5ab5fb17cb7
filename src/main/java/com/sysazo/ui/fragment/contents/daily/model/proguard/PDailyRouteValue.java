/*
 * Bundles one route's detail result with the station input that goes with it. Both are set in the
 * constructor and never replaced, since there are no setters.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import java.io.Serializable;

/**
 * デイリーナビの乗換経路の入力データ.
 * 
 */
public class PDailyRouteValue implements Serializable {
    /** Serializable */
    private static final long serialVersionUID = 1L;

    private PTransferResultDetailValue mDetailValue;
    private PDailyStationInfo mStationInfo;

    /**
     * Either argument may be null; nothing here checks them.
     */
    public PDailyRouteValue(PTransferResultDetailValue detailValue, PDailyStationInfo stationInfo) {
        mDetailValue = detailValue;
        mStationInfo = stationInfo;
    }
    
    public PTransferResultDetailValue getDetailValue() {
        return mDetailValue;
    }
    
    public PDailyStationInfo getStationInfo() {
        return mStationInfo;
    }
}

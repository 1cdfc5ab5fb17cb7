/*
 * Immutable holder for the My rail status fetch: the registered rails, other rails entering them,
 * and weather entries. The lists are kept exactly as given, without copies or null checks, so each
 * getter may return null.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCollection;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * My路線の運行状況の取得結果。
 */
public class MyRailInfoResult implements Serializable {

    private final RailInfoCollection myRailInfo;
    private final ArrayList<RailInfoItem> otherRailInfoList;
    private final ArrayList<RailWeatherInfo> weatherList;

    public MyRailInfoResult(RailInfoCollection myRailInfo, ArrayList<RailInfoItem> otherRailInfoList,
            ArrayList<RailWeatherInfo> weatherList) {
        this.myRailInfo = myRailInfo;
        this.otherRailInfoList = otherRailInfoList;
        this.weatherList = weatherList;
    }

    /**
     * My路線に登録された路線の運行状況。
     */
    public RailInfoCollection getMyRailInfo() {
        return myRailInfo;
    }

    /**
     * My路線に乗り入れる他の路線の運行状況。
     */
    public ArrayList<RailInfoItem> getOtherRailInfoList() {
        return otherRailInfoList;
    }

    public ArrayList<RailWeatherInfo> getWeatherList() {
        // Returned as stored, so changes made by the caller change this result.
        return weatherList;
    }
}

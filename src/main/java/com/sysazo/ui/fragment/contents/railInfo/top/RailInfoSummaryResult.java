/*
 * Mutable summary for one station, holding the station, the detail lists for its own lines and for
 * other lines, and its line status items. Fields are set one by one through setters; only the
 * other-line detail list starts non-null.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoItem;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 1駅の運行情報のまとめ: その駅の路線の運行情報詳細と、乗り入れる他路線の詳細。
 */
public class RailInfoSummaryResult implements Serializable {

    /**
     * Null until setStation is called.
     */
    private NearbyNodeData station;
    private ArrayList<RailInfoDetailData> railInfoDetailList;
    /**
     * Starts empty, so the getter gives a list rather than null unless a setter stores null.
     */
    private ArrayList<RailInfoDetailData> otherRailInfoDetailList = new ArrayList<RailInfoDetailData>();
    private ArrayList<RailInfoItem> railInfoList;

    public NearbyNodeData getStation() {
        return station;
    }

    public void setStation(NearbyNodeData station) {
        this.station = station;
    }

    public ArrayList<RailInfoDetailData> getRailInfoDetailList() {
        // Null until set, unlike the other-line list.
        return railInfoDetailList;
    }

    public void setRailInfoDetailList(ArrayList<RailInfoDetailData> railInfoDetailList) {
        this.railInfoDetailList = railInfoDetailList;
    }

    public ArrayList<RailInfoDetailData> getOtherRailInfoDetailList() {
        return otherRailInfoDetailList;
    }

    public void setOtherRailInfoDetailList(ArrayList<RailInfoDetailData> otherRailInfoDetailList) {
        this.otherRailInfoDetailList = otherRailInfoDetailList;
    }

    /**
     * 駅の各路線の運行状況。
     */
    public ArrayList<RailInfoItem> getRailInfoList() {
        // Null until setRailInfoList is called, and the stored list is returned as it is.
        return railInfoList;
    }

    public void setRailInfoList(ArrayList<RailInfoItem> railInfoList) {
        this.railInfoList = railInfoList;
    }
}

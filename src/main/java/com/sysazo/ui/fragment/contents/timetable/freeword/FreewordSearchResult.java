/*
 * Mutable holder that FreewordResultParser fills. The parser appends to the lists returned by
 * getStations and getBusStops, so those getters hand out the live lists rather than copies.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 時刻表のフリーワード検索の結果. 駅とバス停の一覧と、それぞれの続きがあることを示すキーを持つ.
 */
public class FreewordSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists are created once and are final, so they are never null; a response without
     * stations or bus stops simply leaves them empty.
     */
    private final List<NodeData> stations = new ArrayList<NodeData>();
    private final List<NodeData> busStops = new ArrayList<NodeData>();
    /** 駅の続きのキー. 続きがなければnull */
    private String stationNextKey;
    /** バス停の続きのキー. 続きがなければnull */
    private String busStopNextKey;

    public List<NodeData> getStations() {
        return stations;
    }

    public List<NodeData> getBusStops() {
        return busStops;
    }

    public String getStationNextKey() {
        return stationNextKey;
    }

    public void setStationNextKey(String stationNextKey) {
        // The parser passes null when the response has no key or a JSON null.
        this.stationNextKey = stationNextKey;
    }

    public String getBusStopNextKey() {
        return busStopNextKey;
    }

    public void setBusStopNextKey(String busStopNextKey) {
        this.busStopNextKey = busStopNextKey;
    }
}

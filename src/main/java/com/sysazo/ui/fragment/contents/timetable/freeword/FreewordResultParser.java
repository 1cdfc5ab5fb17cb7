/*
 * Turns the JSON in a SearchResult from a free-word timetable search into a FreewordSearchResult
 * and stores it back with setValue. parse sends the "stations" and "busStops" arrays through
 * readNodes, which appends straight into the result's own lists, and then copies the two next
 * keys.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * フリーワード検索の応答
 * {"stations":[{"name","nodeId"}],"busStops":[...],"stationNextKey","busStopNextKey"}
 * を{@link FreewordSearchResult}にする.
 */
public final class FreewordResultParser {

    private FreewordResultParser() {
    }

    /**
     * 応答を読み、結果を{@link SearchResult#setValue}する. JSONでなければ値はnullになる.
     */
    public static void parse(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        FreewordSearchResult value = new FreewordSearchResult();
        readNodes(json.optJSONArray("stations"), value.getStations());
        readNodes(json.optJSONArray("busStops"), value.getBusStops());
        // isNull is true both for a JSON null and for a missing key, so either case gives a null
        // key rather than an empty string.
        value.setStationNextKey(json.isNull("stationNextKey") ? null : json.optString("stationNextKey"));
        value.setBusStopNextKey(json.isNull("busStopNextKey") ? null : json.optString("busStopNextKey"));
        result.setValue(value);
    }

    private static void readNodes(JSONArray array, List<NodeData> out) {
        // A missing or non-array field leaves the list empty rather than failing.
        if (array == null) {
            return;
        }
        // Array entries that are not objects are skipped, so the list can be shorter than the
        // array; a missing name or nodeId becomes an empty string through optString.
        for (int i = 0; i < array.length(); i++) {
            JSONObject node = array.optJSONObject(i);
            if (node != null) {
                out.add(new NodeData(node.optString("name"), node.optString("nodeId")));
            }
        }
    }
}

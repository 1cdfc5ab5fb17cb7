/*
 * Reads the "stopStations" array from a search result's JSON, builds a StopNode for each object
 * entry with missing keys as null, and stores the nodes as a StopRouteResult value. When there is
 * no JSON or no array, it returns early and leaves the result's value unchanged.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 停車駅検索の応答 {"stopStations":[{"nodeId","stationName","arrivalTime","congestion"}]} を
 * StopRouteResult にして検索結果の値に入れる.
 */
public final class StopStationResultParser {

    private StopStationResultParser() {
    }

    public static void processResult(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            return;
        }
        JSONArray array = json.optJSONArray("stopStations");
        if (array == null) {
            return;
        }
        List<StopNode> nodes = new ArrayList<StopNode>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the result can hold fewer nodes
            // than the array has entries.
            if (item == null) {
                continue;
            }
            nodes.add(new StopNode(item.optString("nodeId", null), item.optString("stationName", null),
                    item.optString("arrivalTime", null), item.optString("congestion", null)));
        }
        result.setValue(new StopRouteResult(nodes));
    }
}

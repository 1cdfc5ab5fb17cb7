/*
 * Reads the nearby-node JSON in a SearchResult into a NearbyResult and stores it with setValue.
 * Each object in the "nodes" array becomes one NearbyNodeData, in array order.
 */
package com.sysazo.ui.fragment.contents.timetable.top;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 現在地付近のバス停の応答 {"nodes":[{"name","nodeId","distance"(m),"prefectureName",
 * "longitude","latitude"}]} を{@link NearbyResult}にする.
 */
public final class TimetableTopParser {

    private TimetableTopParser() {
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
        NearbyResult nearby = new NearbyResult();
        // A missing "nodes" array still produces a non-null NearbyResult with an empty list; only
        // a non-JSON response gives null.
        JSONArray nodes = json.optJSONArray("nodes");
        if (nodes != null) {
            for (int i = 0; i < nodes.length(); i++) {
                // Non-object entries are skipped, so the result can hold fewer nodes than the
                // array.
                JSONObject node = nodes.optJSONObject(i);
                if (node == null) {
                    continue;
                }
                NearbyNodeData data = new NearbyNodeData();
                data.setName(node.optString("name"));
                data.setNodeId(node.optString("nodeId"));
                // optInt gives 0 when distance is missing or not a number, which cannot be told
                // apart from a real 0.
                data.setDistance(node.optInt("distance"));
                data.setPrefectureName(node.isNull("prefectureName") ? null : node.optString("prefectureName"));
                // Missing or JSON-null coordinates and prefecture become null rather than empty
                // strings; present values are kept as strings.
                data.setLongitudeMillisec(node.isNull("longitude") ? null : node.optString("longitude"));
                data.setLatitudeMillisec(node.isNull("latitude") ? null : node.optString("latitude"));
                nearby.getNodes().add(data);
            }
        }
        result.setValue(nearby);
    }
}

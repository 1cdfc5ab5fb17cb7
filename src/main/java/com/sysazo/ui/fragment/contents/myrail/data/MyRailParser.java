/*
 * Converts rail-list JSON to MyRailItem lists and back. parseAddRailList runs on a search result
 * and stores either a MyRailData or null as its value, which MyRailActions then reads. toJson
 * builds the arrays that MyRailActions posts.
 */
package com.sysazo.ui.fragment.contents.myrail.data;

import android.text.TextUtils;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.myrail.MyRailData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 路線一覧 {"rails":[{"railId","railName","iconName","nodeId","nodeName"}]} を MyRailData にする。
 */
public final class MyRailParser {

    private MyRailParser() {
    }

    /**
     * 応答を読み、SearchResultの値に入れる。JSONでない応答では値をnullにする。
     */
    public static void parseAddRailList(SearchResult result) {
        JSONObject json = result.getJson();
        // A missing "rails" array yields an empty MyRailData rather than null; only a missing JSON
        // body gives null.
        result.setValue(json != null ? parseRails(json.optJSONArray("rails")) : null);
    }

    public static MyRailData parseRails(JSONArray rails) {
        List<MyRailItem> items = new ArrayList<MyRailItem>();
        if (rails != null) {
            for (int i = 0; i < rails.length(); i++) {
                JSONObject rail = rails.optJSONObject(i);
                // Entries that are not objects, or that have no non-empty railId, are skipped. For
                // example, [{"railId":""},{"railId":"r1"}] yields a single item.
                if (rail == null || TextUtils.isEmpty(rail.optString("railId"))) {
                    continue;
                }
                NodeData node = null;
                // A station is built only when nodeId is non-empty. Its name comes from optString,
                // so a missing name does not throw.
                if (!TextUtils.isEmpty(rail.optString("nodeId"))) {
                    node = new NodeData(rail.optString("nodeName"), rail.optString("nodeId"));
                }
                MyRailItem item = new MyRailItem(rail.optString("railId"), rail.optString("railName"), node);
                // The null fallback keeps the icon null when the key is absent, unlike the other
                // fields.
                item.setIconName(rail.optString("iconName", null));
                items.add(item);
            }
        }
        return new MyRailData(items);
    }

    /**
     * 路線の一覧を送信用のJSON配列にする。
     */
    public static JSONArray toJson(List<MyRailItem> items) {
        JSONArray array = new JSONArray();
        // A null list gives an empty array, so the caller always has an array to send.
        if (items == null) {
            return array;
        }
        for (MyRailItem item : items) {
            JSONObject rail = new JSONObject();
            try {
                rail.put("railId", item.getRailId());
                rail.put("railName", item.getRailName());
                // The station keys are omitted when there is no station, matching how parseRails
                // reads them.
                if (item.getNodeData() != null) {
                    rail.put("nodeId", item.getNodeData().getNodeId());
                    rail.put("nodeName", item.getNodeData().getName());
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            array.put(rail);
        }
        return array;
    }
}

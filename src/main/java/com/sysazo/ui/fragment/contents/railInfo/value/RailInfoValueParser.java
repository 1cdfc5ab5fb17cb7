/*
 * Builds the station rail information summary. The two detail arrays go through
 * RailInfoContentsParser and the rails array goes through RailInfoSearchParser. The station passed
 * in is attached unchanged, and each missing array becomes an empty list.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import android.content.Context;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoSummaryResult;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import org.json.JSONObject;

/**
 * 駅の運行情報 {"railInfo":[詳細..],"otherRailInfo":[詳細..],"rails":[{"railId","railName","condition"}]}
 * を RailInfoSummaryResult にする。
 */
public final class RailInfoValueParser {

    private RailInfoValueParser() {
    }

    /**
     * 応答を読みSearchResultの値に入れる。JSONでない応答では値をnullにする。
     *
     * @param station 結果に持たせる駅
     */
    public static void parse(Context context, NearbyNodeData station, SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        RailInfoSummaryResult summary = new RailInfoSummaryResult();
        summary.setStation(station);
        summary.setRailInfoDetailList(RailInfoContentsParser.parseRailInfoDetailList(json.optJSONArray("railInfo")));
        summary.setOtherRailInfoDetailList(RailInfoContentsParser.parseRailInfoDetailList(json.optJSONArray("otherRailInfo")));
        // The rails array holds short status rows, so it uses the row reader rather than the
        // detail reader.
        summary.setRailInfoList(RailInfoSearchParser.parseRailInfoItems(context, json.optJSONArray("rails")));
        result.setValue(summary);
    }
}

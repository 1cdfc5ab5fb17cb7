/*
 * Turns a search result's JSON body into a RailInfoData built from its "railInfo" array and stores
 * it as the result value; a result without JSON gets a null value.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;

import org.json.JSONObject;

/**
 * 路線図の運行情報の応答 {"railInfo":[運行情報詳細,…]} を読み、RailInfoData を結果の値にする.
 * JSONでない応答では値をnullにする.
 */
public final class RailInfoParser {

    private RailInfoParser() {
    }

    public static void parse(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        // optJSONArray returns null when the key is missing or is not an array, and that null is
        // passed on to the list parser.
        result.setValue(new RailInfoData(RailInfoContentsParser.parseRailInfoDetailList(json.optJSONArray("railInfo"))));
    }
}

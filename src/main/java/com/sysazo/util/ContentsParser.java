package com.sysazo.util;

import com.sysazo.net.SearchResult;

import org.json.JSONObject;

/**
 * 付加情報(タクシー配車・バス接近情報)の応答の解析.<br>
 * Each parser replaces the result's value with a Boolean, or with null when the reply does not
 * carry the flag.
 */
public final class ContentsParser {

    /** タクシー配車の可否 */
    private static final String KEY_TAXI_ALLOCATED = "taxiAllocated";
    /** バス接近情報の有無 */
    private static final String KEY_HAS_BUS_LOCATION = "hasBusLocation";

    private ContentsParser() {
    }

    private static void parseFlag(SearchResult result, String key) {
        if (result == null) {
            return;
        }
        JSONObject json = result.isSuccess() ? result.getJson() : null;
        if (json != null && json.has(key)) {
            result.setValue(json.optBoolean(key));
        } else {
            result.setValue(null);
        }
    }

    public static void parseTaxiAllocation(SearchResult result) {
        parseFlag(result, KEY_TAXI_ALLOCATED);
    }

    public static void parseBusLocation(SearchResult result) {
        parseFlag(result, KEY_HAS_BUS_LOCATION);
    }
}

/*
 * Turns a search response's JSON into an ExitInformationResult and stores it back into the same
 * SearchResult. Callers read the outcome from that result, not from a return value.
 */
package com.sysazo.ui.fragment.contents.exitInformation;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 出口案内の応答 {"items":[{"exitName","carPosition"}]} を ExitInformationResult にして検索結果の値に入れる.
 */
public final class ExitInformationParser {

    private ExitInformationParser() {
    }

    public static void parse(SearchResult result) {
        JSONObject json = result.getJson();
        // With no JSON, the result's value is left as it was instead of being set to an empty
        // result.
        if (json == null) {
            return;
        }
        List<ExitInformationItem> items = new ArrayList<ExitInformationItem>();
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Entries that are not JSON objects are skipped. A missing key gives null, not
                    // an empty string.
                    items.add(new ExitInformationItem(item.optString("exitName", null), item.optString("carPosition", null)));
                }
            }
        }
        result.setValue(new ExitInformationResult(items));
    }
}

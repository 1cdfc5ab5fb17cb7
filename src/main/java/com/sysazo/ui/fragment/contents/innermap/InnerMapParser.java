/*
 * Builds an InnerMapResult from the response's items array and stores it as the SearchResult's
 * value. Without JSON, the value is left as it was.
 */
package com.sysazo.ui.fragment.contents.innermap;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 駅構内図の応答 {"items":[{"imageUrl","lineName","directionName","note"}]} を InnerMapResult にして
 * 検索結果の値に入れる.
 */
public final class InnerMapParser {

    private InnerMapParser() {
    }

    public static void parse(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            return;
        }
        ArrayList<InnerMapResult.InnerMapItem> items = new ArrayList<InnerMapResult.InnerMapItem>();
        JSONArray array = json.optJSONArray("items");
        // A missing items array ends the loop at once, which leaves an empty result rather than
        // none.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // Entries that are not JSON objects are skipped, and any absent key becomes a null
                // field.
                items.add(new InnerMapResult.InnerMapItem(item.optString("imageUrl", null),
                        item.optString("lineName", null), item.optString("directionName", null),
                        item.optString("note", null)));
            }
        }
        result.setValue(new InnerMapResult(items));
    }
}

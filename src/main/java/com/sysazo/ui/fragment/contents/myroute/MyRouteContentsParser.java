/*
 * Turns the my-route list reply into a MyRouteData of MyRouteItem objects and stores it as the
 * SearchResult's value. Each MyRouteItem reads its own fields from its JSON object.
 */
package com.sysazo.ui.fragment.contents.myroute;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * マイルート一覧の応答 {"myRouteList":[{...}, ...]} を MyRouteData にして結果に置く.
 */
public final class MyRouteContentsParser {

    private MyRouteContentsParser() {
    }

    /**
     * JSONでない応答では何も置かない. 一覧のない応答は空の MyRouteData.
     */
    public static void parse(SearchResult result) {
        // A null result or a non-JSON result leaves any existing value untouched.
        if (result == null || !result.isJson()) {
            return;
        }
        JSONObject json = result.getJson();
        List<MyRouteItem> items = new ArrayList<>();
        JSONArray list = json.optJSONArray("myRouteList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (item != null) {
                    items.add(new MyRouteItem(item));
                }
            }
        }
        result.setValue(new MyRouteData(items));
    }
}

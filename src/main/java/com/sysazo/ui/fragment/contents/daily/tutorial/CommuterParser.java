/*
 * Turns a JSON search result into a CommuterValue holding the whole response plus one
 * CommuterResultDetailValue per commuterList entry, and stores it on the result with setValue;
 * callers read the outcome from the result.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.daily.model.CommuterResultDetailValue;
import com.sysazo.ui.fragment.contents.daily.model.CommuterResultList;
import com.sysazo.ui.fragment.contents.daily.model.CommuterValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 定期券経路の応答 {"myRouteParam":"...","commuterList":[{区間}, ...]} を CommuterValue にして結果に置く.
 */
public final class CommuterParser {

    private CommuterParser() {
    }

    /**
     * 区間が1つもなければ値を置かない(定期券経路なし).
     */
    public static void parse(SearchResult result) {
        // A null or non-JSON result leaves the result unchanged.
        if (result == null || !result.isJson()) {
            return;
        }
        JSONObject json = result.getJson();
        JSONArray legs = json.optJSONArray("commuterList");
        if (legs == null || legs.length() == 0) {
            return;
        }
        ArrayList<CommuterResultDetailValue> list = new ArrayList<>();
        for (int i = 0; i < legs.length(); i++) {
            JSONObject leg = legs.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than
            // commuterList, even empty.
            if (leg != null) {
                list.add(new CommuterResultDetailValue(leg));
            }
        }
        result.setValue(new CommuterValue(json, new CommuterResultList(list)));
    }
}

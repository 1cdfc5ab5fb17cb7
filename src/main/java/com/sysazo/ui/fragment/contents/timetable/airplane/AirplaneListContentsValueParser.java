/*
 * Turns the "list" array of a successful search response into an AirplaneItemList stored as the
 * result's value, parsing each element with Gson.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysazo.net.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 飛行機のリストの検索結果をjsonから解析します.
 */
public class AirplaneListContentsValueParser {
    /**
     * 飛行機のリストの検索結果をJSONから解析します.
     */
    public static void parseAddRailList(final SearchResult res) {
        if (res.isSuccess()) {
            JSONObject json = res.getJson();
            if (json != null) {
                JSONArray jsonArray = json.optJSONArray("list");
                // A missing or empty array leaves the value unset, so callers get no list at all
                // rather than an empty one.
                if (jsonArray != null && jsonArray.length() >= 1) {
                    List<AirplaneItem> airplaneItemList = new ArrayList<AirplaneItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Gson gson = new Gson();
                        // optString gives each element's JSON text for Gson to parse; elements
                        // that yield empty text are skipped, so the list can be shorter than the
                        // array.
                        String object = jsonArray.optString(i);
                        if (!TextUtils.isEmpty(object)) {
                            AirplaneItem r = gson.fromJson(object, AirplaneItem.class);
                            airplaneItemList.add(r);
                        }
                    }
                    AirplaneItemList list = new AirplaneItemList(airplaneItemList);
                    res.setValue(list);
                }
            }
        }
    }
}

/*
 * Converts the whole JSON object of a successful search response into an AirplaneDetailItem with
 * Gson and stores it as the result's value; a failed result or missing JSON leaves the value
 * untouched.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysazo.net.SearchResult;

import org.json.JSONObject;

/**
 * 飛行機の詳細データの結果をJSONから解析します.
 */
public class AirplaneDetailContentsValueParser {
    /**
     * 飛行機の詳細データの結果をJSONから解析します.
     */
    public static void parseAddRailList(final SearchResult res) {
        if (res.isSuccess()) {
            JSONObject json = res.getJson();
            if (json != null) {
                Gson gson = new Gson();
                String value = json.toString();
                if (!TextUtils.isEmpty(value)) {
                    res.setValue(gson.fromJson(value, AirplaneDetailItem.class));
                }
            }
        }
    }
}

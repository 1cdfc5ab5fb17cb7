/*
 * Turns a search result's JSON body into a MediaCouponInfeedAdDataList with Gson and stores that
 * object back on the same result as its value.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysazo.net.SearchResult;

import org.json.JSONObject;

/**
 * メディアクーポンのデータを解析する.
 */
public class MediaCouponContentsValueParser {

    public static void parseMediaCouponData(SearchResult result) {
        // A result that is not JSON, has no JSON object or prints to an empty string is left
        // untouched, so its previous value stays.
        if (result.isJson()) {
            JSONObject json = result.getJson();
            if (json != null) {
                Gson gson = new Gson();
                String data = json.toString();
                if (!TextUtils.isEmpty(data)) {
                    result.setValue(gson.fromJson(data, MediaCouponInfeedAdDataList.class));
                }
            }
        }
    }
}

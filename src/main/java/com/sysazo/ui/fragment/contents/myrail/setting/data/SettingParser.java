/*
 * Reads the delivery settings reply into plain objects. parseTokenFlag reads only the token flag,
 * and parseSettings stores a SettingResult, or null for a non-JSON reply, as the SearchResult's
 * value. Missing keys get defaults and never stop parsing, so a partial reply still yields a
 * result.
 */
package com.sysazo.ui.fragment.contents.myrail.setting.data;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 配信設定 {"tokenUpdate":bool,"items":[{"iconName","railId","railName","railInformation","weather"}],
 * "setting":{"time","day","weatherLevel"}} を読む。
 */
public final class SettingParser {

    private SettingParser() {
    }

    /**
     * 通知用トークンの更新を求められていればtrue。
     */
    public static boolean parseTokenFlag(SearchResult result) {
        JSONObject json = result.getJson();
        // False both for a non-JSON reply and for a reply without "tokenUpdate".
        return json != null && json.optBoolean("tokenUpdate", false);
    }

    /**
     * 応答を SettingResult にしてSearchResultの値に入れる。JSONでない応答では値をnullにする。
     */
    public static void parseSettings(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        List<MyRailSettingItem> items = new ArrayList<MyRailSettingItem>();
        // A missing or non-array "items" leaves the list empty.
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped, so an array of 3 with one string
                // yields 2 items.
                if (item != null) {
                    // iconName becomes null when absent, but railId and railName fall back to an
                    // empty string and both flags to false.
                    items.add(new MyRailSettingItem(item.optString("iconName", null), item.optString("railId"),
                            item.optString("railName"), item.optBoolean("railInformation"), item.optBoolean("weather")));
                }
            }
        }
        // The setting object is always created, so a reply without "setting" still gives a
        // non-null setting whose three fields are null.
        MyRailSettingCallback setting = new MyRailSettingCallback();
        JSONObject settingJson = json.optJSONObject("setting");
        if (settingJson != null) {
            setting.setTime(settingJson.optString("time", null));
            setting.setDay(settingJson.optString("day", null));
            setting.setWeatherLevel(settingJson.optString("weatherLevel", null));
        }
        result.setValue(new SettingResult(items, setting));
    }
}

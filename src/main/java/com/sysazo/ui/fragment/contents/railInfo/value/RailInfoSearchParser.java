/*
 * Reads the My rail status response into a MyRailInfoResult. The result holds the My rail rows
 * wrapped in a RailInfoCollection, the other rail rows as a plain list, and the weather alert
 * groups. parseRailInfoItems is also used by RailInfoValueParser. createMyRailStatusList later
 * pairs each registered My rail with its matching status rows.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import android.content.Context;
import android.text.TextUtils;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.myrail.MyRailStatus;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.railInfo.top.MyRailInfoResult;
import com.sysazo.ui.fragment.contents.railInfo.top.RailWeatherInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * My路線の運行状況 {"myRailInfo":[..],"otherRailInfo":[..],"weather":[..]} を読む。
 */
public final class RailInfoSearchParser {

    private RailInfoSearchParser() {
    }

    /**
     * 応答を MyRailInfoResult にしてSearchResultの値に入れる。JSONでない応答では値をnullにする。
     */
    public static void parse(Context context, SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        // Missing arrays inside a JSON reply just give empty lists.
        ArrayList<RailWeatherInfo> weatherList = new ArrayList<RailWeatherInfo>();
        JSONArray weather = json.optJSONArray("weather");
        if (weather != null) {
            for (int i = 0; i < weather.length(); i++) {
                JSONObject item = weather.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                List<String> alerts = new ArrayList<String>();
                JSONArray alertArray = item.optJSONArray("alerts");
                if (alertArray != null) {
                    for (int j = 0; j < alertArray.length(); j++) {
                        // Each alert is read as text, so a non-string entry becomes its string
                        // form.
                        alerts.add(alertArray.optString(j));
                    }
                }
                // A weather group is kept even with no alerts; it then has zero child rows in
                // RailWeatherAdapter.
                weatherList.add(new RailWeatherInfo(item.optString("railId"), item.optString("railName"), alerts));
            }
        }
        result.setValue(new MyRailInfoResult(
                new RailInfoCollection(parseRailInfoItems(context, json.optJSONArray("myRailInfo"))),
                parseRailInfoItems(context, json.optJSONArray("otherRailInfo")),
                weatherList));
    }

    /**
     * [{"railId","railName","condition"}] を読む。
     */
    public static ArrayList<RailInfoItem> parseRailInfoItems(Context context, JSONArray array) {
        ArrayList<RailInfoItem> items = new ArrayList<RailInfoItem>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // A missing condition key gives an empty string, which RailInfoCondition.parse
                // turns into NORMAL.
                items.add(new RailInfoItem(item.optString("railId"), item.optString("railName"),
                        RailInfoCondition.parse(context, item.optString("condition"))));
            }
        }
        return items;
    }

    /**
     * 登録済みのMy路線ごとに、その路線の運行状況をまとめる。運行状況の無いMy路線は空の一覧になる。
     * 天候情報は路線の運行状況には含めない。
     */
    public static List<MyRailStatus> createMyRailStatusList(List<RailInfoItem> details, ArrayList<RailWeatherInfo> weatherList,
            List<MyRailItem> myRails) {
        List<MyRailStatus> statusList = new ArrayList<MyRailStatus>();
        // Output order follows myRails, with one MyRailStatus per registered rail even when no row
        // matches.
        for (MyRailItem myRail : myRails) {
            List<RailInfoItem> railInfoList = new ArrayList<RailInfoItem>();
            for (RailInfoItem detail : details) {
                // Rail ids are matched with TextUtils.equals, so two null ids match each other.
                // The contains check compares by identity, so it only drops a row that appears
                // twice as the same object. For example, rails R1 and R2 against two separate rows
                // for R1 give R1 both rows and R2 an empty list.
                if (TextUtils.equals(detail.getRailId(), myRail.getRailId()) && !railInfoList.contains(detail)) {
                    railInfoList.add(detail);
                }
            }
            statusList.add(new MyRailStatus(myRail, railInfoList));
        }
        return statusList;
    }
}

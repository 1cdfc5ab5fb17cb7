/*
 * Turns the JSON body of a SearchResult into a GoalAirportItemList and stores it back on the same
 * result through setValue. parseGoalAirportList checks for success and a non-null JSON object,
 * then reads the "railRoadList" array. It hands that array to getGoalAirportItemList, which builds
 * one GoalAirportItem per object entry. Each item's NodeData takes the down-side station name and
 * code, and falls back to the up-side fields when those are empty.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.text.TextUtils;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalAirportContentsValueParser {

    /**
     * Entries that are not JSON objects are skipped, so the returned list can be shorter than the
     * array; an empty array yields an empty, non-null list.
     */
    private static List<GoalAirportItem> getGoalAirportItemList(JSONArray array) {
        List<GoalAirportItem> airportItemList = new ArrayList<GoalAirportItem>();
        final int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String stationName = object.optString("downStationName");
            // optString gives an empty string for a missing key, so this fallback fires both when
            // "downStationName" is absent and when it is blank; the code lookup below works the
            // same way.
            if (TextUtils.isEmpty(stationName)) {
                stationName = object.optString("upStationName");
            }
            String stationNo = object.optString("downStationCode");
            if (TextUtils.isEmpty(stationNo)) {
                stationNo = object.optString("upStationCode");
            }
            String longitude = object.optString("longitude");
            String latitude = object.optString("latitude");
            GoalAirportItem goalAirportItem = new GoalAirportItem(object, new NodeData(stationName, stationNo, longitude, latitude));
            airportItemList.add(goalAirportItem);
        }
        return airportItemList;
    }

    public static void parseGoalAirportList(SearchResult result) {
        // A failed result or a missing JSON body leaves the result's value untouched, so callers
        // may find no GoalAirportItemList on it.
        if (!result.isSuccess()) {
            return;
        }
        JSONObject jsonObject = result.getJson();
        if (jsonObject == null) {
            return;
        }
        JSONArray array = jsonObject.optJSONArray("railRoadList");
        List<GoalAirportItem> airportItemList = null;
        // With no "railRoadList" array, the value is still set, but with a null list, which
        // GoalAirportItemList.isEmpty reports as empty.
        if (array != null) {
            airportItemList = getGoalAirportItemList(array);
        }
        result.setValue(new GoalAirportItemList(airportItemList));
    }
}

/*
 * Turns timetable API JSON into model objects. parse chooses the result type by which top-level
 * key is present and stores that result, or null, on the SearchResult. fromJson is also public, so
 * a saved JSON object can be turned back into a RouteDetail. parseTrains reads each train array in
 * order and inserts an hour header before each run of trains sharing an hour, the row layout the
 * grid adapter and TimetableUtil expect.
 */
package com.sysazo.ui.fragment.contents.timetable.data;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 時刻表APIの応答を読む.<br>
 * 駅の路線一覧（"railList"を持つ応答）は{@link RailResult}に、
 * 時刻表（"header"を持つ応答）は{@link RouteDetail}にする.
 * <pre>
 * {"railList":[{"nodeId","stationName","railId","railName","rcCode",
 *               "upDirection","downDirection","upDestinationName","downDestinationName"}]}
 * {"dayKey":"weekDay|saturDay|sunDay","updown":"up|down","currentTimeKey":"HHmm","stationKana",
 *  "previousStationName","nextStationName","busLocation":bool,"additionalInfo","pointOutInfo",
 *  "keiseiInfo","specifiedTrainUnavailable":bool,
 *  "header":{"stationName","railName","lineColor":"#RRGGBB","destination","iconName","nodeId",
 *            "railId","terminal":bool,"bus":bool,"ferry":bool},
 *  "weekday"|"saturday"|"holiday":[{"date":"yyyyMMdd","hour":"HH","minute":"mm","trainType",
 *            "trainName","trainId","operatorId","arrivalStationName","arrivalNodeId",
 *            "firstStopMark","congestionLevel","reservationUrl","affiliateUrl","skyLiner":bool,
 *            "upDown"}]}
 * </pre>
 * 列車は時刻順に送る. 時の見出し行はここで入れる.
 */
public final class TimetableParser {

    private TimetableParser() {
    }

    /**
     * 応答を読み、結果を{@link SearchResult#setValue}する. 読めなければ値はnullになる.
     */
    public static void parse(SearchResult result) {
        JSONObject json = result.getJson();
        Object value = null;
        if (json != null) {
            try {
                // railList is tested first, so a response holding both keys is read as a rail
                // list; one with neither yields null.
                if (json.has("railList")) {
                    value = parseRailResult(json);
                } else if (json.has("header")) {
                    value = fromJson(json);
                }
            } catch (JSONException e) {
                value = null;
            }
        }
        result.setValue(value);
    }

    private static RailResult parseRailResult(JSONObject json) throws JSONException {
        RailResult result = new RailResult();
        // getJSONArray throws if railList is not an array, and parse turns that into a null value.
        JSONArray list = json.getJSONArray("railList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject rail = list.getJSONObject(i);
            // org.json optString gives an empty string for missing keys, but rcCode goes through
            // the local helper and stays null when absent.
            RailItem item = new RailItem(rail.optString("nodeId"), rail.optString("stationName"),
                    rail.optString("railId"), rail.optString("railName"), optString(rail, "rcCode"));
            item.setUpDirection(rail.optString("upDirection"));
            item.setDownDirection(rail.optString("downDirection"));
            item.setUpDestinationName(rail.optString("upDestinationName"));
            item.setDownDestinationName(rail.optString("downDestinationName"));
            result.getValueList().add(item);
        }
        return result;
    }

    /**
     * 時刻表のJSON（応答、またはブックマークに保存したもの）を読む.
     */
    public static RouteDetail fromJson(JSONObject json) throws JSONException {
        RouteDetail detail = new RouteDetail();
        // The detail keeps the exact JSON it was built from.
        detail.jsonString = json.toString();
        detail.dayKey = optString(json, "dayKey");
        detail.updown = optString(json, "updown");
        detail.currentTimeKey = optString(json, "currentTimeKey");
        detail.stationKana = optString(json, "stationKana");
        detail.previousStationName = optString(json, "previousStationName");
        detail.nextStationName = optString(json, "nextStationName");
        detail.busLocation = json.optBoolean("busLocation");
        detail.additionalInfo = optString(json, "additionalInfo");
        detail.pointOutInfo = optString(json, "pointOutInfo");
        detail.keiseiInfo = optString(json, "keiseiInfo");
        detail.specifiedTrainUnavailable = json.optBoolean("specifiedTrainUnavailable");

        // The header is required: without it getJSONObject throws, unlike the optional keys above.
        JSONObject header = json.getJSONObject("header");
        RouteDetail.RouteHeader routeHeader = detail.routeHeader;
        routeHeader.stationName = optString(header, "stationName");
        routeHeader.railName = optString(header, "railName");
        routeHeader.lineColor = optString(header, "lineColor");
        routeHeader.destination = optString(header, "destination");
        routeHeader.iconName = optString(header, "iconName");
        routeHeader.nodeId = optString(header, "nodeId");
        routeHeader.railId = optString(header, "railId");
        routeHeader.terminal = header.optBoolean("terminal");
        routeHeader.bus = header.optBoolean("bus");
        routeHeader.ferry = header.optBoolean("ferry");

        // Each day array is optional; a missing one leaves that day's list empty.
        parseTrains(json.optJSONArray("weekday"), routeHeader.weekdayTrains);
        parseTrains(json.optJSONArray("saturday"), routeHeader.saturdayTrains);
        parseTrains(json.optJSONArray("holiday"), routeHeader.holidayTrains);
        return detail;
    }

    /**
     * 列車を順に読み、時が変わるごとに時の見出し行を入れる.
     */
    private static void parseTrains(JSONArray trains, List<TimetableItem> out) throws JSONException {
        if (trains == null) {
            return;
        }
        // null matches no hour, so the first train with an hour always gets a header.
        String lastHour = null;
        for (int i = 0; i < trains.length(); i++) {
            JSONObject train = trains.getJSONObject(i);
            TimetableItem item = new TimetableItem();
            item.setDate(optString(train, "date"));
            item.setHour(optString(train, "hour"));
            item.setMinute(optString(train, "minute"));
            item.setTrainType(optString(train, "trainType"));
            item.setTrainName(optString(train, "trainName"));
            item.setTrainId(optString(train, "trainId"));
            item.setOperatorId(optString(train, "operatorId"));
            item.setArrivalStationName(optString(train, "arrivalStationName"));
            item.setArrivalNodeId(optString(train, "arrivalNodeId"));
            item.setFirstStopMark(optString(train, "firstStopMark"));
            item.setCongestionLevel(optString(train, "congestionLevel"));
            item.setReservationUrl(optString(train, "reservationUrl"));
            item.setAffiliateUrl(optString(train, "affiliateUrl"));
            item.setSkyLiner(train.optBoolean("skyLiner"));
            item.setUpDown(optString(train, "upDown"));
            // Hours 05, 05, 06 give [header 05, train, train, header 06, train]. Only a change
            // from the previous train counts, so an hour that returns later gets another header. A
            // train without an hour gets none and does not reset lastHour.
            if (item.getHour() != null && !item.getHour().equals(lastHour)) {
                out.add(TimetableItem.createHeader(item.getHour()));
                lastHour = item.getHour();
            }
            out.add(item);
        }
    }

    /** キーが無いかnullならnull */
    private static String optString(JSONObject json, String key) {
        // isNull is true for both an absent key and JSON null; other values come back in string
        // form, so a number 5 becomes "5".
        return json.isNull(key) ? null : json.optString(key);
    }
}

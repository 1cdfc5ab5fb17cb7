/*
 * Turns the JSON of a route search response into a TransferResultValue, filling its
 * package-private fields directly. parse reads the result object's header fields, then walks
 * routes. For each route it builds a detail value through parseRoute, which uses parseSection for
 * every section, plus a summary row and a before/after item, so the three lists stay
 * index-aligned. Missing keys leave defaults: null strings, 0 ints, false flags. On success the
 * value is also stored back into the SearchResult; parseResult is an alias for parse.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.net.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 経路検索の応答を TransferResultValue にする. 応答の形:
 * <pre>
 * {"result":{"start":{"name","nodeId"},"goal":{..},"via":[{..}],"searchCondition","dateTime","basis","sort",
 *   "walkSpeed","condition":{"airplane","shinkansen","limitedExpress","highwayBus","bus","ferry"},"searchType",
 *   "routeInfoID","kthRouteIDList","kthRouteID","searchId","routeKey","routeTitle","moveSlideMessage",
 *   "aroundInfo":{"gourmetUrl","gourmetUrlType","hotelUrl","hotelUrlType"},
 *   "passFare":{"business":[{"month1","month3","month6"}],"university":[..],"highSchool":[..],"juniorHigh":[..]},
 *   "routes":[{経路の値..., "summary":{.., "sections":[{"lineIcon","lineName","realLineColor","trainName",
 *       "realLineName","viewRealLineName","via","viaStationName","type":{"train","walk",..}}]},
 *     "beforeAfter":{"before","after"},
 *     "sections":[{区間の値..., "move":{.., "method":{..}, "travelLine":{..}, "train":{..}}, "innerMap":{..},
 *       "startLocation":{..}, "goalLocation":{..}}],
 *     "fareDetails":[{.., "special":[{"id","title","charge"}]}], "railInfos":[..], "weather":{.., "start":{..}, "goal":{..}}, "mail":{..}, "sns":{..}}]}}
 * </pre>
 */
public final class ResultParser {

    /**
     * Only static methods; no instances are made.
     */
    private ResultParser() {
    }

    /**
     * 応答を読み、結果を検索結果の値にも入れる.
     *
     * @return 読めなければ null
     */
    public static TransferResultValue parse(SearchResult searchResult) {
        // searchResult must not be null. A missing JSON body or result object returns null before
        // anything is built, and the SearchResult is then left unchanged.
        JSONObject json = searchResult.getJson();
        if (json == null) {
            return null;
        }
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            return null;
        }
        TransferResultValue value = new TransferResultValue();
        // The whole response, including the outer object, is kept as a string so it can be
        // returned later as the bookmark value.
        value.source = json.toString();
        JSONObject start = result.optJSONObject("start");
        if (start != null) {
            value.startName = start.optString("name", null);
            value.startNodeId = start.optString("nodeId", null);
        }
        JSONObject goal = result.optJSONObject("goal");
        if (goal != null) {
            value.goalName = goal.optString("name", null);
            value.goalNodeId = goal.optString("nodeId", null);
        }
        JSONArray vias = result.optJSONArray("via");
        // At most three vias are read; a fourth or later is ignored. Slots follow array position,
        // so a non-object at index 1 leaves via2 null while index 2 still fills via3.
        for (int i = 0; vias != null && i < vias.length() && i < 3; i++) {
            JSONObject via = vias.optJSONObject(i);
            if (via == null) {
                continue;
            }
            String name = via.optString("name", null);
            String nodeId = via.optString("nodeId", null);
            if (i == 0) {
                value.via1Name = name;
                value.via1NodeId = nodeId;
            } else if (i == 1) {
                value.via2Name = name;
                value.via2NodeId = nodeId;
            } else {
                value.via3Name = name;
                value.via3NodeId = nodeId;
            }
        }
        // optString with a null fallback gives null for an absent key rather than an empty string.
        value.searchCondition = result.optString("searchCondition", null);
        value.dateTime = result.optString("dateTime", null);
        value.basisValue = result.optString("basis", null);
        value.sort = result.optString("sort", null);
        value.walkSpeed = result.optString("walkSpeed", null);
        JSONObject condition = result.optJSONObject("condition");
        if (condition != null) {
            // Settings keep the default 0 both when condition is missing and when one of its keys
            // is absent.
            value.airplaneSetting = condition.optInt("airplane");
            value.shinkansenSetting = condition.optInt("shinkansen");
            value.limitedExpressSetting = condition.optInt("limitedExpress");
            value.highwayBusSetting = condition.optInt("highwayBus");
            value.busSetting = condition.optInt("bus");
            value.ferrySetting = condition.optInt("ferry");
        }
        // passInfo stays null when passFare is absent or not an object.
        if (result.optJSONObject("passFare") != null) {
            value.passInfo = new PassFareValue(result.optJSONObject("passFare"));
        }
        // An absent searchType yields 0.
        value.searchTypeValue = result.optInt("searchType");
        value.kthRouteId = result.optString("kthRouteID", null);
        value.searchId = result.optString("searchId", null);
        value.routeKey = result.optString("routeKey", null);
        value.routeTitle = result.optString("routeTitle", null);
        value.moveSlideMessage = result.optString("moveSlideMessage", null);
        JSONObject around = result.optJSONObject("aroundInfo");
        // With no aroundInfo an empty object is used, so routeInfo is still built and only its
        // four link fields are null.
        if (around == null) {
            around = new JSONObject();
        }
        value.routeInfo = new DetailRouteInfo(result.optString("routeInfoID", null),
                result.optString("kthRouteIDList", null), around.optString("gourmetUrl", null),
                around.optString("gourmetUrlType", null), around.optString("hotelUrl", null),
                around.optString("hotelUrlType", null));

        List<TransferResultDetailValue> routes = new ArrayList<TransferResultDetailValue>();
        List<TransferCaptureOptions> summaries = new ArrayList<TransferCaptureOptions>();
        List<BeforeAfterItem> beforeAfter = new ArrayList<BeforeAfterItem>();
        // Set once any route carries beforeAfter; decides whether the list is kept at all.
        boolean hasBeforeAfter = false;
        JSONArray routeArray = result.optJSONArray("routes");
        for (int i = 0; routeArray != null && i < routeArray.length(); i++) {
            JSONObject route = routeArray.optJSONObject(i);
            // Non-object entries are skipped for all three lists, so position i in routeList,
            // summaryList and beforeAfter refers to the same route.
            if (route == null) {
                continue;
            }
            TransferResultDetailValue detail = parseRoute(route);
            routes.add(detail);
            JSONObject summary = route.optJSONObject("summary");
            // A route without a summary object has its summary row read from the route object
            // itself.
            summaries.add(new TransferCaptureOptions(summary != null ? summary : route));
            JSONObject item = route.optJSONObject("beforeAfter");
            if (item != null) {
                hasBeforeAfter = true;
            }
            // Every kept route adds an item, defaulting to false/false, so the list stays aligned
            // even if only some routes carry beforeAfter. For example, route A with no beforeAfter
            // and route B with {"before":true} give [false/false, true/false].
            beforeAfter.add(item != null ? new BeforeAfterItem(item.optBoolean("before"), item.optBoolean("after"))
                    : new BeforeAfterItem(false, false));
        }
        value.routeList = new ValueList<TransferResultDetailValue>(routes);
        value.summaryList = new ValueList<TransferCaptureOptions>(summaries);
        // When no route has beforeAfter the field is null rather than a list of false items.
        value.beforeAfter = hasBeforeAfter ? new BeforeAfterList(beforeAfter) : null;
        // The value is attached to the SearchResult only after all fields are filled.
        searchResult.setValue(value);
        return value;
    }

    /**
     * Builds one route's detail from its JSON and attaches its sections, its fare details with
     * their special fares and its rail infos. Weather, mail and sns values are attached only when
     * present as objects. Every list is set even when empty, while the single-object parts stay
     * unset when absent.
     */
    private static TransferResultDetailValue parseRoute(JSONObject route) {
        TransferResultDetailValue detail = new TransferResultDetailValue(route);
        ArrayList<TransferResultSectionValue> sections = new ArrayList<TransferResultSectionValue>();
        JSONArray sectionArray = route.optJSONArray("sections");
        // Non-object section entries are skipped, so section indexes here can differ from those in
        // the response.
        for (int i = 0; sectionArray != null && i < sectionArray.length(); i++) {
            JSONObject sectionJson = sectionArray.optJSONObject(i);
            if (sectionJson != null) {
                sections.add(parseSection(sectionJson));
            }
        }
        detail.setSectionList(sections);
        ArrayList<TransferResultFareDetailValue> fares = new ArrayList<TransferResultFareDetailValue>();
        JSONArray fareArray = route.optJSONArray("fareDetails");
        for (int i = 0; fareArray != null && i < fareArray.length(); i++) {
            JSONObject fare = fareArray.optJSONObject(i);
            if (fare != null) {
                TransferResultFareDetailValue fareValue = new TransferResultFareDetailValue(fare);
                // "special":[{"id","title","charge"}]; an entry with id 0 and no title marks a general fare
                List<TransferResultFareDetailValue.SpecialFareValue> specials =
                        new ArrayList<TransferResultFareDetailValue.SpecialFareValue>();
                // Specials are attached to each fare even when the list is empty; non-object
                // entries are dropped.
                JSONArray specialArray = fare.optJSONArray("special");
                for (int j = 0; specialArray != null && j < specialArray.length(); j++) {
                    if (specialArray.optJSONObject(j) != null) {
                        specials.add(new TransferResultFareDetailValue.SpecialFareValue(specialArray.optJSONObject(j)));
                    }
                }
                fareValue.setSpecialFareList(specials);
                fares.add(fareValue);
            }
        }
        detail.setFareDetailList(fares);
        ArrayList<TransferResultRailInfoDetailData> railInfos = new ArrayList<TransferResultRailInfoDetailData>();
        JSONArray railArray = route.optJSONArray("railInfos");
        for (int i = 0; railArray != null && i < railArray.length(); i++) {
            JSONObject rail = railArray.optJSONObject(i);
            if (rail != null) {
                railInfos.add(new TransferResultRailInfoDetailData(rail));
            }
        }
        detail.setRailInfoDetailList(railInfos);
        JSONObject weather = route.optJSONObject("weather");
        if (weather != null) {
            WeatherValue weatherValue = new WeatherValue(weather);
            // Start and goal weather are attached separately; either may be missing while the
            // other is set.
            if (weather.optJSONObject("start") != null) {
                weatherValue.setStartWeather(new WeatherValue.WeatherStatusValue(weather.optJSONObject("start")));
            }
            if (weather.optJSONObject("goal") != null) {
                weatherValue.setGoalWeather(new WeatherValue.WeatherStatusValue(weather.optJSONObject("goal")));
            }
            detail.setWeatherType(weatherValue);
        }
        // Mail and sns values are set only when the route carries those objects.
        if (route.optJSONObject("mail") != null) {
            detail.setMailInfoValue(new MailInfoValue(route.optJSONObject("mail")));
        }
        if (route.optJSONObject("sns") != null) {
            detail.setSNSInfoValue(new SNSInfoValue(route.optJSONObject("sns")));
        }
        return detail;
    }

    /**
     * Builds one section from its JSON, then attaches move (with its method, travel line and train
     * parts), the inner map and the start and goal coordinates, each only when present as an
     * object.
     */
    private static TransferResultSectionValue parseSection(JSONObject json) {
        TransferResultSectionValue section = new TransferResultSectionValue(json);
        JSONObject move = json.optJSONObject("move");
        if (move != null) {
            MoveValue moveValue = new MoveValue(move);
            if (move.optJSONObject("method") != null) {
                moveValue.setMethodValue(new MoveValue.MethodValue(move.optJSONObject("method")));
            }
            if (move.optJSONObject("travelLine") != null) {
                moveValue.setTravelLineValue(new TravelLineValue(move.optJSONObject("travelLine")));
            }
            if (move.optJSONObject("train") != null) {
                moveValue.setTrainValue(new TravelLineValue.TravelLineDetailValue(move.optJSONObject("train")));
            }
            section.setMoveValue(moveValue);
        }
        if (json.optJSONObject("innerMap") != null) {
            section.setInnerValue(new TransferResultSectionValue.InnerMapValue(json.optJSONObject("innerMap")));
        }
        if (json.optJSONObject("startLocation") != null) {
            section.setStartLocationValue(
                    new TransferResultSectionValue.CoordinateValue(json.optJSONObject("startLocation")));
        }
        if (json.optJSONObject("goalLocation") != null) {
            section.setGoalLocationValue(
                    new TransferResultSectionValue.CoordinateValue(json.optJSONObject("goalLocation")));
        }
        return section;
    }

    /** マイルート画面での呼び名 */
    public static TransferResultValue parseResult(SearchResult searchResult) {
        // Delegates to parse, so it returns null in the same cases and also stores the value on
        // the SearchResult.
        return parse(searchResult);
    }
}

package com.sysazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;

/**
 * What a route search answer carries besides the routes themselves (test code), added to the
 * result of transfer/search:
 * - per ride on a line of data/special_fares.tsv, one fare detail over that ride whose "special"
 *   list holds the line's special fares (charge by the ride's length, up to or over 50 km);
 * - "passFare": the commuter pass fares of each route (business, university, high school, junior
 *   high; 1, 3 and 6 months), computed from the route's fare;
 * - per section "innerMap" (the platforms of data/inner_maps.tsv at the station where the section
 *   starts: hasInnerImageInformation when the station lists the line), the arriving line and
 *   direction taken from the section before; the goal section names the line the route arrives on;
 * - the method of a ride on the Shinkansen is marked superExpressTrain;
 * - per route "sns" (the route's page url and a body) for sharing, see StationInfoHandler shorturl.
 */
final class RouteResultExtras {

    /** Pass fare of one month: a ticket there and back on 20 days, less this share. */
    static final double PASS_DISCOUNT = 0.4;

    private RouteResultExtras() {
    }

    static void add(StubData data, JSONObject result) throws JSONException {
        if (result == null) {
            return;
        }
        List<String[]> specials;
        List<String[]> innerMaps;
        try {
            specials = StubData.readTsv(new File(data.getDir(), "special_fares.tsv"));
            innerMaps = StubData.readTsv(new File(data.getDir(), "inner_maps.tsv"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        RouteFinder finder = new RouteFinder(data);
        JSONObject pass = new JSONObject();
        String[] kinds = {"business", "university", "highSchool", "juniorHigh"};
        double[] rates = {1.0, 0.6, 0.5, 0.4};
        JSONArray routes = result.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            JSONArray sections = route.getJSONArray("sections");
            JSONArray fares = route.optJSONArray("fareDetails");
            if (fares == null) {
                fares = new JSONArray();
                route.put("fareDetails", fares);
            }
            JSONObject before = null;
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                section.put("innerMap", innerMap(innerMaps, section, before));
                if (before != null && !section.has("realLine")) {
                    // the goal: the line the route arrives on
                    section.put("realLine", before.getString("realLine")).put("realLineName", before.getString("realLineName"));
                }
                JSONObject move = section.optJSONObject("move");
                if (move != null) {
                    if (finder.line(section.optString("realLine")) != null
                            && finder.isShinkansen(finder.line(section.optString("realLine")))) {
                        // a ride on the Shinkansen: a train the user may choose (specified train)
                        move.getJSONObject("method").put("superExpressTrain", true);
                    }
                    JSONArray special = specialFares(specials, section.optString("realLine"),
                            Integer.parseInt(move.getString("distance")));
                    if (special.length() > 0) {
                        fares.put(new JSONObject().put("departureName", section.getString("orvName"))
                                .put("arrivalName", section.getString("dnvName"))
                                .put("workingKilo", String.format(Locale.US, "%.1f",
                                        Integer.parseInt(move.getString("distance")) / 1000.0))
                                .put("charge", special.getJSONObject(0).getString("charge"))
                                .put("icCharge", special.getJSONObject(0).getString("charge"))
                                .put("special", special));
                    }
                    before = section;
                }
            }
            int fare = Integer.parseInt(String.valueOf(route.get("totalCharge")));
            int month1 = roundUp10(fare * 2 * 20 * (1 - PASS_DISCOUNT));
            for (int k = 0; k < kinds.length; k++) {
                int m1 = roundUp10(month1 * rates[k]);
                JSONArray list = pass.optJSONArray(kinds[k]);
                if (list == null) {
                    list = new JSONArray();
                    pass.put(kinds[k], list);
                }
                list.put(new JSONObject().put("month1", String.valueOf(m1))
                        .put("month3", String.valueOf(roundUp10(m1 * 3 * 0.95)))
                        .put("month6", String.valueOf(roundUp10(m1 * 6 * 0.9))));
            }
            String start = result.getJSONObject("start").getString("nodeId");
            String goal = result.getJSONObject("goal").getString("nodeId");
            route.put("sns", new JSONObject()
                    .put("url", "route/view?from=" + start + "&to=" + goal + "&route=" + route.optString("myRouteParam")
                            + "&date=" + route.optString("departureTimeYMD"))
                    .put("body", result.optString("routeTitle")));
        }
        result.put("passFare", pass);
    }

    private static int roundUp10(double yen) {
        return (int) Math.ceil(yen / 10.0) * 10;
    }

    /** The special fares of the line for a ride of the given length, [] when it has none. */
    private static JSONArray specialFares(List<String[]> specials, String lineId, int metres) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] row : specials) {
            if (row[0].equals(lineId)) {
                list.put(new JSONObject().put("id", Integer.parseInt(row[1])).put("title", row[2])
                        .put("charge", metres <= 50000 ? row[3] : row[4]));
            }
        }
        return list;
    }

    /**
     * The platforms at the station where the section starts: the departing line (this section)
     * and the arriving one (the ride before, if any).
     */
    private static JSONObject innerMap(List<String[]> innerMaps, JSONObject section, JSONObject before)
            throws JSONException {
        String node = section.optString("orvTermianlCode");
        JSONObject map = new JSONObject();
        boolean has = false;
        JSONObject move = section.optJSONObject("move");
        if (move != null) {
            String line = section.optString("realLine");
            map.put("depNode", node).put("depRid", line)
                    .put("depDir", move.getJSONArray("realLines").getJSONObject(0).getString("ud")).put("depMtd", "train");
            has = platform(innerMaps, node, line) != null;
        }
        if (before != null) {
            String line = before.optString("realLine");
            map.put("arvNode", node).put("arvRid", line)
                    .put("arvDir", before.getJSONObject("move").getJSONArray("realLines").getJSONObject(0).getString("ud"))
                    .put("arvMtd", "train");
            has |= platform(innerMaps, node, line) != null;
        }
        return map.put("hasInnerImageInformation", has);
    }

    /** The row of data/inner_maps.tsv for the station and line, or null. */
    static String[] platform(List<String[]> innerMaps, String node, String line) {
        for (String[] row : innerMaps) {
            if (row[0].equals(node) && row[1].equals(line)) {
                return row;
            }
        }
        return null;
    }
}

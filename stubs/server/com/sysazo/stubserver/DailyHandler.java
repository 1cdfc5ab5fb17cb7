/*
 * Serves the my-route and daily paths from myroutes.tsv and commuter.tsv, which are read once at
 * construction, together with the station and line data. A JSONException or RuntimeException
 * raised in dispatch becomes 400 with its text, and this includes a missing or non-numeric weather
 * coordinate. Weather, temperature and congestion are computed from the latitude and the hour
 * rather than read from a file. myRouteSearch takes the legs its route parameter names, or else
 * the fastest ride from RouteFinder, and schedules them three times, each run starting one minute
 * after the previous run's first departure. addMyRoute appends new rows only to the list in
 * memory, under the handler's lock, and reuses the key of a row that has the same start, goal and
 * route parameter.
 */
package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Daily and my-route part of the server stand-in (test code).
 *
 * Paths (see UrlBuilder): myroute/search (see myRouteSearch), myroute/add (POST, see addMyRoute),
 * myroute/list, myroute/routes, myroute/geofence, daily/myroute (the
 * registered my routes of data/myroutes.tsv: {"myRouteList":[...]}); daily/commuter (the commuter
 * pass of data/commuter.tsv: {"myRouteParam", "commuterList":[legs]}); daily/congestion?start=&goal=
 * (hourly congestion of both stations for the next 24 hours, computed from the hour and the number
 * of lines that stop at the station: {"predictions":[{"items":{...}}]}); daily/weather?startLat=&startLon=
 * &goalLat=&goalLon= (milliseconds; the forecast of both points every 3 hours from now, 4 columns as the card shows, computed from the
 * latitude and the hour: {"startWeather":{"hourForecast":{"forecasts":[...],"observatory":{"name"}},
 * "daySummary":{...}}, "goalWeather":...}).
 */
public class DailyHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** From this level on, a prediction within the 24 hours predicted raises an alert (the coming rush hour). */
    static final int ALERT_LEVEL = 4;

    private final StubData data;
    private final List<String[]> myRoutes;
    private final List<String[]> commuter;

    DailyHandler(StubData data) throws IOException {
        this.data = data;
        myRoutes = StubData.readTsv(new File(data.getDir(), "myroutes.tsv"));
        commuter = StubData.readTsv(new File(data.getDir(), "commuter.tsv"));
    }

    public static void register(HttpServer server, StubData data) throws IOException {
        DailyHandler handler = new DailyHandler(data);
        server.createContext("/myroute/list", handler);
        server.createContext("/myroute/routes", handler);
        server.createContext("/myroute/geofence", handler);
        server.createContext("/myroute/search", handler);
        server.createContext("/myroute/add", handler);
        server.createContext("/daily/", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            dispatch(exchange);
        } catch (JSONException | RuntimeException e) {
            StubServer.send(exchange, 400, "text/plain", e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if ("/myroute/list".equals(path) || "/myroute/routes".equals(path) || "/myroute/geofence".equals(path)
                || "/daily/myroute".equals(path)) {
            StubServer.sendJson(exchange, new JSONObject().put("myRouteList", myRouteList()));
        } else if ("/myroute/search".equals(path)) {
            JSONObject result = myRouteSearch(query, Calendar.getInstance());
            // the same extras as a transfer search (fare details, pass fares, inner maps, sns)
            RouteResultExtras.add(data, result);
            if (result == null) {
                StubServer.sendJson(exchange, StubServer.error("E_NO_ROUTE", "no route between the stations"));
            } else {
                StubServer.sendJson(exchange, new JSONObject().put("result", result));
            }
        } else if ("/myroute/add".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            StubServer.sendJson(exchange, addMyRoute(new JSONObject(readBody(exchange))));
        } else if ("/daily/commuter".equals(path)) {
            StubServer.sendJson(exchange, commuter());
        } else if ("/daily/congestion".equals(path)) {
            StubData.Station start = data.getStation(query.get("start"));
            StubData.Station goal = data.getStation(query.get("goal"));
            if (start == null || goal == null) {
                StubServer.send(exchange, 400, "text/plain", "no such station".getBytes(UTF8));
                return;
            }
            JSONArray predictions = new JSONArray();
            Calendar now = Calendar.getInstance();
            predictions.put(new JSONObject().put("items", congestion(start, now)));
            predictions.put(new JSONObject().put("items", congestion(goal, now)));
            StubServer.sendJson(exchange, new JSONObject().put("predictions", predictions));
        } else if ("/daily/weather".equals(path)) {
            Calendar now = Calendar.getInstance();
            StubServer.sendJson(exchange, new JSONObject()
                    .put("startWeather", weather(millis(query, "startLat"), millis(query, "startLon"), now))
                    .put("goalWeather", weather(millis(query, "goalLat"), millis(query, "goalLon"), now)));
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
        }
    }

    private static double millis(Map<String, String> query, String key) {
        String value = query.get(key);
        if (value == null) {
            throw new NumberFormatException("missing " + key);
        }
        return Long.parseLong(value) / 3600000.0;
    }

    /** Fine (100), cloudy (200) or rain (300), turning every 6 hours and with the latitude. */
    static String weatherCode(double latitude, int hour) {
        int kind = ((int) Math.floor(latitude * 10) + hour / 6) % 3;
        return String.valueOf((kind + 1) * 100);
    }

    /** Warmer in the afternoon and further south: 14 degrees at 35N at 3 a.m., up to +8 at 15:00. */
    static int temperature(double latitude, int hour) {
        double daily = 8 * Math.cos((hour - 15) * Math.PI / 12) / 2 + 4;
        return (int) Math.round(14 - (latitude - 35) * 2 + daily);
    }

    private JSONObject forecast(String name, double latitude, Calendar time) throws JSONException {
        int hour = time.get(Calendar.HOUR_OF_DAY);
        String code = weatherCode(latitude, hour);
        int temperature = temperature(latitude, hour);
        return new JSONObject().put("name", name).put("code", code)
                .put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00XXX", Locale.US).format(time.getTime()))
                .put("highest_temperature", temperature).put("lowest_temperature", temperature)
                .put("precipitation_percentage", code.startsWith("3") ? 70 : code.startsWith("2") ? 30 : 0)
                .put("precipitation_amount", code.startsWith("3") ? 2 : 0)
                .put("wind_direction", "N").put("wind_speed", 2 + hour % 3)
                .put("humidity", code.startsWith("3") ? 90 : 50).put("temperature", temperature);
    }

    private JSONObject weather(double latitude, double longitude, Calendar now) throws JSONException {
        List<StubData.Nearby> nearby = data.findNearby(latitude, longitude, Integer.MAX_VALUE, 1);
        String name = nearby.isEmpty() ? "" : nearby.get(0).station.prefectureName;
        JSONArray forecasts = new JSONArray();
        Calendar time = (Calendar) now.clone();
        int high = Integer.MIN_VALUE;
        int low = Integer.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            JSONObject forecast = forecast(name, latitude, time);
            high = Math.max(high, forecast.getInt("temperature"));
            low = Math.min(low, forecast.getInt("temperature"));
            forecasts.put(forecast);
            time.add(Calendar.HOUR_OF_DAY, 3);
        }
        JSONObject summary = forecast(name, latitude, now).put("highest_temperature", high).put("lowest_temperature", low);
        return new JSONObject()
                .put("hourForecast", new JSONObject().put("forecasts", forecasts)
                        .put("observatory", new JSONObject().put("name", name)))
                .put("daySummary", summary);
    }

    /** The weather of a route end, as the transfer search gives it: icon "1" fine, "2" cloudy, "3" rain. */
    private static JSONObject routeWeather(StubData.Station station, Calendar time) throws JSONException {
        String code = weatherCode(station.latitude, time.get(Calendar.HOUR_OF_DAY));
        return new JSONObject().put("icon", code.substring(0, 1)).put("rainOrSnow", code.startsWith("3"))
                .put("code", code);
    }

    private synchronized JSONArray myRouteList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < myRoutes.size(); i++) {
            String[] row = myRoutes.get(i);
            StubData.Station start = data.getStation(row[0]);
            StubData.Station goal = data.getStation(row[1]);
            if (start == null || goal == null) {
                continue;
            }
            list.put(new JSONObject()
                    .put("startNodeName", start.name).put("goalNodeName", goal.name)
                    .put("startNodeId", start.code).put("goalNodeId", goal.code)
                    .put("walkSpeed", Integer.parseInt(row[2])).put("sort", Integer.parseInt(row[3]))
                    .put("para", row.length > 5 ? row[5] : start.code + "-" + goal.code).put("orderIndex", i)
                    .put("key", row.length > 4 ? row[4] : ""));
        }
        return list;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Registers a my route (JSON of MyRouteItem's keys): {"result":"added"|"registered","key",
     * "route":{..}}, "registered" with the old key when the same start, goal and route parameter
     * are there already; an unknown station is an error.
     */
    synchronized JSONObject addMyRoute(JSONObject item) throws JSONException {
        String start = item.optString("startNodeId");
        String goal = item.optString("goalNodeId");
        String para = item.optString("para");
        if (data.getStation(start) == null || data.getStation(goal) == null) {
            return StubServer.error("E_STATION", "unknown station");
        }
        String status = "registered";
        String[] found = null;
        int index = 0;
        for (int i = 0; i < myRoutes.size(); i++) {
            String[] row = myRoutes.get(i);
            String rowPara = row.length > 5 ? row[5] : row[0] + "-" + row[1];
            if (row[0].equals(start) && row[1].equals(goal) && rowPara.equals(para)) {
                found = row;
                index = i;
            }
        }
        if (found == null) {
            status = "added";
            int n = myRoutes.size() + 1;
            String key = "mr" + n;
            for (String[] row : myRoutes) {
                if (row.length > 4 && row[4].equals(key)) {
                    key = "mr" + (++n);
                }
            }
            found = new String[] {start, goal, String.valueOf(toInt(item.optString("walkSpeed"))),
                    String.valueOf(toInt(item.optString("sort"))), key, para};
            myRoutes.add(found);
            index = myRoutes.size() - 1;
        }
        JSONObject route = myRouteList().getJSONObject(index);
        return new JSONObject().put("result", status).put("key", found[4]).put("route", route);
    }

    private static final String[] LINE_COLORS = {"#FF80C241", "#FFF15A22", "#FFF68B1E", "#FF00B2E5", "#FF9B7CB6"};

    private String lineColor(StubData.Line line) {
        return LINE_COLORS[new ArrayList<String>(data.getLines().keySet()).indexOf(line.id) % LINE_COLORS.length];
    }

    static JSONObject location(StubData.Station station) throws JSONException {
        return new JSONObject().put("latitude", station.getLatitudeMillisec()).put("longitude", station.getLongitudeMillisec());
    }

    /**
     * The route of one my route (from=&to=&para=&sort=&walkSpeed=&key=), in the transfer search's
     * format (see ResultParser): the legs its route parameter names when they join the two stations
     * (either way round), else the quickest ride; three routes, on the first train from now and the
     * two after it. Null when no route joins them.
     */
    JSONObject myRouteSearch(Map<String, String> query, Calendar now) throws JSONException {
        RouteFinder finder = new RouteFinder(data);
        String from = query.get("from");
        String to = query.get("to");
        StubData.Station start = data.getStation(from);
        StubData.Station goal = data.getStation(to);
        List<RouteFinder.Leg> path = finder.fromParam(query.get("para"), from, to);
        if (path == null) {
            path = finder.fastest(from, to);
        }
        if (path == null || start == null || goal == null) {
            return null;
        }
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String param = RouteFinder.param(path);
        String routeInfoId = "MR" + param.hashCode() + "-" + new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(now.getTime());
        JSONArray routes = new JSONArray();
        StringBuilder kthIds = new StringBuilder();
        Calendar ready = (Calendar) now.clone();
        for (int r = 0; r < 3; r++) {
            List<RouteFinder.Leg> legs = finder.schedule(RouteFinder.copy(path), ready);
            ready = (Calendar) legs.get(0).depTime.clone();
            ready.add(Calendar.MINUTE, 1);
            Calendar dep = legs.get(0).depTime;
            Calendar arv = legs.get(legs.size() - 1).arvTime;
            int totalMin = (int) ((arv.getTimeInMillis() - dep.getTimeInMillis()) / 60000);
            int metres = 0;
            for (RouteFinder.Leg leg : legs) {
                metres += finder.metres(leg);
            }
            int fare = RouteFinder.fare(metres);
            String kthId = routeInfoId + "-" + (r + 1);
            kthIds.append(r == 0 ? "" : ",").append(kthId);
            JSONArray sections = new JSONArray();
            JSONArray summarySections = new JSONArray();
            for (int i = 0; i < legs.size(); i++) {
                RouteFinder.Leg leg = legs.get(i);
                StubData.Station s = data.getStation(leg.dep);
                StubData.Station t = data.getStation(leg.arv);
                int legMin = (int) ((leg.arvTime.getTimeInMillis() - leg.depTime.getTimeInMillis()) / 60000);
                JSONObject method = new JSONObject().put("trainUseAnything", true).put("transferUseAnything", true);
                JSONObject move = new JSONObject().put("walkDir", "").put("distance", String.valueOf(finder.metres(leg)))
                        .put("realLines", new JSONArray().put(new JSONObject().put("lineID", leg.line.id)
                                .put("ud", leg.reverse ? "up" : "down")))
                        .put("method", method);
                sections.put(new JSONObject().put("positionName", s.name)
                        .put("orvName", s.name).put("orvTermianlCode", s.code)
                        .put("dnvName", t.name).put("dnvTermianlCode", t.code)
                        .put("realLine", leg.line.id).put("realLineName", leg.line.name)
                        .put("realLineColor", lineColor(leg.line)).put("viewRealLineName", true)
                        .put("realLineIconName", "trn_resultdetail_icon_line.png")
                        .put("trainName", leg.line.name)
                        .put("trainDest", data.getStation(leg.terminal()).name)
                        // a section is its station: the previous ride's arrival there, then this ride's departure
                        .put("departureTimeYMD", ymd.format(leg.depTime.getTime()))
                        .put("arrivalTimeYMD", ymd.format((i == 0 ? leg.depTime : legs.get(i - 1).arvTime).getTime()))
                        .put("sectionTime", String.valueOf(legMin))
                        .put("callingAtSize", leg.stops().size() - 2)
                        .put("departure", i == 0)
                        .put("move", move)
                        .put("startLocation", location(s)).put("goalLocation", location(t)));
                summarySections.put(new JSONObject().put("lineName", leg.line.name).put("realLineName", leg.line.name)
                        .put("realLineColor", lineColor(leg.line)).put("viewRealLineName", true)
                        .put("type", new JSONObject().put("train", true)));
            }
            // The last section only marks the arrival station.
            String arrival = ymd.format(arv.getTime());
            sections.put(new JSONObject().put("positionName", goal.name)
                    .put("orvName", goal.name).put("orvTermianlCode", goal.code)
                    .put("dnvName", goal.name).put("dnvTermianlCode", goal.code)
                    .put("departureTimeYMD", arrival).put("arrivalTimeYMD", arrival).put("arrival", true)
                    .put("startLocation", location(goal)).put("goalLocation", location(goal)));
            JSONObject summary = new JSONObject()
                    .put("departureTimeYMD", ymd.format(dep.getTime())).put("arrivalTimeYMD", arrival)
                    .put("totalTime", totalMin).put("transferCount", legs.size() - 1)
                    .put("totalCharge", String.valueOf(fare)).put("icTotalCharge", String.valueOf(fare - 4))
                    .put("fastest", r == 0).put("railInfo", false)
                    .put("sortValue", String.valueOf(totalMin)).put("sections", summarySections);
            routes.put(new JSONObject()
                    .put("departureTimeYMD", ymd.format(dep.getTime())).put("arrivalTimeYMD", arrival)
                    .put("totalCharge", fare).put("icTotalCharge", fare - 4)
                    .put("count", r).put("kthrouteNo", kthId).put("myRouteParam", param)
                    .put("weather", new JSONObject().put("start", routeWeather(start, dep))
                            .put("goal", routeWeather(goal, arv)))
                    .put("summary", summary).put("sections", sections));
        }
        return new JSONObject()
                .put("start", new JSONObject().put("name", start.name).put("nodeId", start.code))
                .put("goal", new JSONObject().put("name", goal.name).put("nodeId", goal.code))
                .put("via", new JSONArray())
                .put("dateTime", new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(now.getTime()))
                .put("basis", "1")
                .put("sort", query.containsKey("sort") ? query.get("sort") : "0")
                .put("walkSpeed", query.containsKey("walkSpeed") ? query.get("walkSpeed") : "2")
                .put("searchType", 0)
                .put("routeInfoID", routeInfoId).put("kthRouteIDList", kthIds.toString())
                .put("kthRouteID", routeInfoId + "-1").put("searchId", routeInfoId)
                .put("routeKey", query.containsKey("key") ? query.get("key") : "")
                .put("routeTitle", start.name + "\u2192" + goal.name)
                .put("routes", routes);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), UTF8));
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }
        return body.toString();
    }

    private JSONObject commuter() throws JSONException {
        JSONArray legs = new JSONArray();
        StringBuilder param = new StringBuilder();
        for (String[] row : commuter) {
            StubData.Station dep = data.getStation(row[0]);
            StubData.Station arv = data.getStation(row[1]);
            StubData.Line line = data.getLines().get(row[2]);
            if (dep == null || arv == null || line == null) {
                continue;
            }
            legs.put(new JSONObject().put("depNodeName", dep.name).put("arvNodeName", arv.name)
                    .put("depNodeId", dep.code).put("arvNodeId", arv.code)
                    .put("railLineName", line.name).put("railLineId", line.id));
            param.append(param.length() == 0 ? "" : ",").append(dep.code).append('-').append(line.id).append('-').append(arv.code);
        }
        return new JSONObject().put("myRouteParam", param.toString()).put("commuterList", legs);
    }

    /**
     * Level 1..5 of one hour: rush hours (7-9, 17-19) are busy, more so at stations with more lines.
     */
    static int level(StubData.Station station, int hour) {
        int lines = Math.min(station.lines.size(), 3);
        if (hour >= 7 && hour <= 9) {
            return Math.min(5, 2 + lines);
        } else if (hour >= 17 && hour <= 19) {
            return Math.min(5, 1 + lines);
        } else if (hour >= 5 && hour <= 23) {
            return lines >= 3 ? 2 : 1;
        }
        return 1;
    }

    private JSONObject congestion(StubData.Station station, Calendar now) throws JSONException {
        JSONArray values = new JSONArray();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00XXX", Locale.US);
        Calendar time = (Calendar) now.clone();
        boolean alert = false;
        for (int i = 0; i < 24; i++) {
            int level = level(station, time.get(Calendar.HOUR_OF_DAY));
            if (level >= ALERT_LEVEL) {
                alert = true;
            }
            values.put(new JSONObject().put("time", iso.format(time.getTime()))
                    .put("congestionLevel", String.valueOf(level)).put("ratio", String.valueOf(level * 40)));
            time.add(Calendar.HOUR_OF_DAY, 1);
        }
        return new JSONObject().put("id", station.code).put("name", station.name)
                .put("congestionAlert", alert).put("congestion", values);
    }
}

package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Route search of the server stand-in (test code): transfer/search (see UrlBuilder.searchQuery)
 * from=&to=&date=yyyyMMddHHmm&sort=&walk= answers in the format ResultParser reads, computed by
 * DailyHandler.myRouteSearch (RouteFinder): three routes on the first trains from the date.
 * searchType=1|2 (before/after) with route=(my-route parameter)&start=yyyyMMddHHmmss gives the routes
 * of that parameter on the train one headway before, or the first train after, the given start.
 * Every route can go one step before and after. Each route has the weather (DailyHandler.weatherCode) at
 * its start and goal. An unknown station or no route gives
 * {"error":{"code","message"}}. Each ridden section names its train (trainId); train/stops gives its
 * stops (see stops).
 */
public class TransferSearchHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final StubData data;
    private final DailyHandler daily;

    TransferSearchHandler(StubData data) throws IOException {
        this.data = data;
        daily = new DailyHandler(data);
    }

    public static void register(HttpServer server, StubData data) throws IOException {
        TransferSearchHandler handler = new TransferSearchHandler(data);
        server.createContext("/transfer/search", handler);
        server.createContext("/train/stops", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("/train/stops".equals(exchange.getRequestURI().getPath())) {
                send(exchange, stops(StubServer.parseQuery(exchange.getRequestURI().getRawQuery())));
                return;
            }
            JSONObject result = search(StubServer.parseQuery(exchange.getRequestURI().getRawQuery()));
            send(exchange, result == null
                    ? new JSONObject().put("error", new JSONObject().put("code", "E_NO_ROUTE")
                            .put("message", "no route between the stations"))
                    : new JSONObject().put("result", result));
        } catch (JSONException | ParseException | RuntimeException e) {
            byte[] body = e.toString().getBytes(UTF8);
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    JSONObject search(Map<String, String> query) throws JSONException, ParseException {
        Calendar from = Calendar.getInstance();
        String date = query.get("date");
        if (date != null && date.length() >= 12) {
            from.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(date.substring(0, 12)));
        }
        int searchType = query.containsKey("searchType") ? Integer.parseInt(query.get("searchType")) : 0;
        Map<String, String> route = new HashMap<String, String>();
        route.put("from", query.get("from"));
        route.put("to", query.get("to"));
        route.put("sort", query.get("sort"));
        route.put("walkSpeed", query.get("walk"));
        if ((searchType == 1 || searchType == 2) && query.get("start") != null) {
            route.put("para", query.get("route"));
            from.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(query.get("start")));
            from.add(Calendar.MINUTE, searchType == 1 ? -RouteFinder.HEADWAY_MIN : 1);
        }
        JSONObject result = daily.myRouteSearch(route, from);
        if (result == null) {
            return null;
        }
        result.put("searchType", searchType).put("routeKey", "");
        if (query.get("basis") != null) {
            result.put("basis", query.get("basis"));
        }
        JSONArray routes = result.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject found = routes.getJSONObject(i);
            found.put("beforeAfter", new JSONObject().put("before", true).put("after", true));
            found.put("weather", new JSONObject()
                    .put("start", weather(query.get("from"), found.getString("departureTimeYMD")))
                    .put("goal", weather(query.get("to"), found.getString("arrivalTimeYMD"))));
            JSONArray sections = found.getJSONArray("sections");
            int metres = 0;
            for (int j = 0; j < sections.length(); j++) {
                JSONObject move = sections.getJSONObject(j).optJSONObject("move");
                if (move != null) {
                    metres += Integer.parseInt(move.getString("distance"));
                    // a ride on a rail line: the line icon of the app
                    move.getJSONObject("method").put("transferUseAnything", true);
                    JSONObject section = sections.getJSONObject(j);
                    section.put("realLineIconName", "trn_resultdetail_icon_line.png");
                    section.put("trainId", section.getString("realLine") + "-"
                            + move.getJSONArray("realLines").getJSONObject(0).getString("ud") + "-"
                            + section.getString("orvTermianlCode") + "-" + section.getString("departureTimeYMD"));
                }
            }
            // one ticket from start to goal over the ridden distance (the route's fare), marked general
            found.put("fareDetails", new JSONArray().put(new JSONObject()
                    .put("departureName", result.getJSONObject("start").getString("name"))
                    .put("arrivalName", result.getJSONObject("goal").getString("name"))
                    .put("workingKilo", String.format(Locale.US, "%.1f", metres / 1000.0))
                    .put("charge", String.valueOf(found.getInt("totalCharge")))
                    .put("icCharge", String.valueOf(found.getInt("icTotalCharge")))
                    .put("special", new JSONArray().put(new JSONObject().put("id", 0).put("title", "")
                            .put("charge", String.valueOf(found.getInt("totalCharge")))))));
        }
        return result;
    }

    /**
     * train/stops?train=(line-up|down-station-yyyyMMddHHmmss, the trainId of a section)&from=&to=: the
     * stops of that train over its whole line, {"stopStations":[{"nodeId","stationName",
     * "arrivalTime" (yyyyMMddHHmm),"congestion" (DailyHandler.level at that hour)}]}.
     */
    JSONObject stops(Map<String, String> query) throws JSONException, ParseException {
        String[] train = query.get("train").split("-");
        StubData.Line line = data.getLines().get(train[0]);
        List<String> order = new ArrayList<String>(line.stations);
        if ("up".equals(train[1])) {
            Collections.reverse(order);
        }
        RouteFinder finder = new RouteFinder(data);
        Calendar at = Calendar.getInstance();
        at.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(train[3]));
        for (int i = order.indexOf(train[2]); i > 0; i--) {
            at.add(Calendar.MINUTE, -finder.minutesBetween(order.get(i - 1), order.get(i)));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        JSONArray stops = new JSONArray();
        for (int i = 0; i < order.size(); i++) {
            if (i > 0) {
                at.add(Calendar.MINUTE, finder.minutesBetween(order.get(i - 1), order.get(i)));
            }
            StubData.Station station = data.getStation(order.get(i));
            stops.put(new JSONObject().put("nodeId", station.code).put("stationName", station.name)
                    .put("arrivalTime", format.format(at.getTime()))
                    .put("congestion", String.valueOf(DailyHandler.level(station, at.get(Calendar.HOUR_OF_DAY)))));
        }
        return new JSONObject().put("stopStations", stops);
    }

    /** The weather at the station at the time (yyyyMMddHHmmss): icon "1" fine, "2" cloudy, "3" rain. */
    private JSONObject weather(String station, String time) throws JSONException {
        String code = DailyHandler.weatherCode(data.getStation(station).latitude, Integer.parseInt(time.substring(8, 10)));
        return new JSONObject().put("icon", code.substring(0, 1)).put("rainOrSnow", code.startsWith("3"))
                .put("code", code);
    }

    private static void send(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Route search of the server stand-in (test code): transfer/search (see UrlBuilder.searchQuery)
 * from=&to=&via=&date=yyyyMMddHHmm&basis=&sort=&walk=&shinkansen= answers in the format ResultParser
 * reads, computed by routeSearch (RouteFinder): the three best rides by the sort, timed by the basis.
 * searchType=1|2 (before/after) with route=(my-route parameter)&start=yyyyMMddHHmmss gives the routes
 * of that parameter on the train one headway before, or the first train after, the given start.
 * Every route can go one step before and after. Each route has the weather (DailyHandler.weatherCode) at
 * its start and goal. An unknown station or no route gives
 * {"error":{"title","message"}}. Each ridden section names its train (trainId); train/stops gives its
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
                StubServer.sendJson(exchange, stops(StubServer.parseQuery(exchange.getRequestURI().getRawQuery())));
                return;
            }
            Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
            String unknown = unknownStation(query);
            JSONObject result = unknown == null ? search(query) : null;
            StubServer.sendJson(exchange, unknown != null
                    ? StubServer.error("E_STATION", "unknown station: " + unknown)
                    : result == null
                    ? StubServer.error("E_NO_ROUTE", "no route between the stations")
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
        boolean train = query.get("train") != null && data.getLines().containsKey(query.get("trainLine"))
                && query.get("from").equals(query.get("trainFrom")) && query.get("to").equals(query.get("trainTo"));
        if (train) {
            // a specified train over the whole route: its line from its departure (yyyyMMddHHmm)
            route.put("para", query.get("trainFrom") + "-" + query.get("trainLine") + "-" + query.get("trainTo"));
            from.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(query.get("trainTime")));
        }
        JSONObject result = searchType == 1 || searchType == 2 || train ? daily.myRouteSearch(route, from)
                : routeSearch(query, from);
        if (result == null) {
            return null;
        }
        result.put("searchType", searchType).put("routeKey", "");
        if (query.get("basis") != null) {
            result.put("basis", query.get("basis"));
        }
        if (query.get("date") != null) {
            result.put("dateTime", query.get("date"));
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
        RouteResultExtras.add(data, result);
        return result;
    }

    /** The first of from, to and the vias (node ids) that the network lacks; null if it has them all. */
    private String unknownStation(Map<String, String> query) {
        List<String> codes = new ArrayList<String>();
        codes.add(query.get("from"));
        codes.add(query.get("to"));
        if (query.get("via") != null && !query.get("via").isEmpty()) {
            codes.addAll(Arrays.asList(query.get("via").split(",")));
        }
        for (String code : codes) {
            if (code == null || data.getStation(code) == null) {
                return String.valueOf(code);
            }
        }
        return null;
    }

    /** Minutes to change trains by walk speed (1 fast .. 4 slow; else standard). */
    static int transferMinutes(String walk) {
        if ("1".equals(walk)) {
            return 3;
        } else if ("3".equals(walk)) {
            return 7;
        } else if ("4".equals(walk)) {
            return 9;
        }
        return RouteFinder.TRANSFER_MIN;
    }

    /** A timed route with what the sort orders read. */
    private static class Timed {
        final List<RouteFinder.Leg> legs;
        final int fare;

        Timed(List<RouteFinder.Leg> legs, int fare) {
            this.legs = legs;
            this.fare = fare;
        }

        long dep() {
            return legs.get(0).depTime.getTimeInMillis();
        }

        long arv() {
            return legs.get(legs.size() - 1).arvTime.getTimeInMillis();
        }
    }

    /**
     * The route search (searchType 0): rides from start over the vias (in order) to goal on the
     * lines of the network (the Shinkansen only with shinkansen != 0), at most 3 legs between two
     * points; each ride timed by the basis (1 departure: first trains from the date; 2 arrival: last
     * arrivals by it; 3 first train / 4 last train of the date's day) with the walk speed's change
     * time, the next trains of each ride too; the three best by the sort (0 time, 1 fare, 2 changes;
     * else time). Null when no ride joins the stations.
     */
    JSONObject routeSearch(Map<String, String> query, Calendar date) throws JSONException {
        RouteFinder finder = new RouteFinder(data);
        List<String> points = new ArrayList<String>();
        points.add(query.get("from"));
        if (query.get("via") != null && !query.get("via").isEmpty()) {
            points.addAll(Arrays.asList(query.get("via").split(",")));
        }
        points.add(query.get("to"));
        List<StubData.Line> lines = finder.network(!"0".equals(query.get("shinkansen")));
        List<List<RouteFinder.Leg>> paths = new ArrayList<List<RouteFinder.Leg>>();
        paths.add(new ArrayList<RouteFinder.Leg>());
        for (int i = 1; i < points.size(); i++) {
            List<List<RouteFinder.Leg>> joined = new ArrayList<List<RouteFinder.Leg>>();
            for (List<RouteFinder.Leg> head : paths) {
                for (List<RouteFinder.Leg> tail : finder.routes(points.get(i - 1), points.get(i), lines, 3)) {
                    List<RouteFinder.Leg> path = join(head, tail);
                    if (path != null) {
                        joined.add(path);
                    }
                }
            }
            paths = joined;
        }
        if (paths.isEmpty()) {
            return null;
        }
        int basis = query.get("basis") != null ? Integer.parseInt(query.get("basis")) : 1;
        boolean forward = basis != 2 && basis != 4;
        Calendar ready = (Calendar) date.clone();
        if (basis == 3) {
            // the day's first trains: from 4 a.m., when the day before's trains have all arrived
            ready.set(Calendar.HOUR_OF_DAY, 4);
            ready.set(Calendar.MINUTE, 0);
        } else if (basis == 4) {
            // the day's last trains: all arrivals up to 3 a.m. the next morning
            ready.set(Calendar.HOUR_OF_DAY, 0);
            ready.set(Calendar.MINUTE, 0);
            ready.add(Calendar.HOUR_OF_DAY, 27);
        }
        int transfer = transferMinutes(query.get("walk"));
        List<Timed> found = new ArrayList<Timed>();
        for (List<RouteFinder.Leg> path : paths) {
            Calendar at = ready;
            for (int n = 0; n < 3; n++) {
                List<RouteFinder.Leg> legs = finder.timed(path, at, transfer, forward);
                int metres = 0;
                int charge = 0;
                for (RouteFinder.Leg leg : legs) {
                    metres += finder.metres(leg);
                    charge += finder.isShinkansen(leg.line) ? RouteFinder.SHINKANSEN_CHARGE : 0;
                }
                Timed route = new Timed(legs, RouteFinder.fare(metres) + charge);
                boolean same = false;
                for (Timed other : found) {
                    same |= other.dep() == route.dep() && other.arv() == route.arv()
                            && RouteFinder.param(other.legs).equals(RouteFinder.param(legs));
                }
                if (!same) {
                    found.add(route);
                }
                at = (Calendar) (forward ? legs.get(0).depTime : legs.get(legs.size() - 1).arvTime).clone();
                at.add(Calendar.MINUTE, forward ? 1 : -1);
            }
        }
        final String sort = query.get("sort") != null ? query.get("sort") : "0";
        final boolean byDeparture = forward;
        Collections.sort(found, new Comparator<Timed>() {
            @Override
            public int compare(Timed a, Timed b) {
                int c = "1".equals(sort) ? a.fare - b.fare : "2".equals(sort) ? a.legs.size() - b.legs.size() : 0;
                if (c == 0) {
                    // earliest arrival (latest departure by arrival or last train), then the shorter ride
                    c = byDeparture ? Long.compare(a.arv(), b.arv()) : Long.compare(b.dep(), a.dep());
                }
                return c != 0 ? c : Long.compare(a.arv() - a.dep(), b.arv() - b.dep());
            }
        });
        JSONArray routes = new JSONArray();
        String routeInfoId = "TS" + points.hashCode() + "-" + new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(date.getTime());
        StringBuilder kthIds = new StringBuilder();
        for (int r = 0; r < found.size() && r < 3; r++) {
            String kthId = routeInfoId + "-" + (r + 1);
            kthIds.append(r == 0 ? "" : ",").append(kthId);
            routes.put(route(finder, found.get(r), r, kthId));
        }
        JSONArray vias = new JSONArray();
        for (String via : points.subList(1, points.size() - 1)) {
            vias.put(node(data.getStation(via)));
        }
        JSONObject condition = new JSONObject();
        for (String kind : new String[] {"airplane", "shinkansen", "bus", "ferry"}) {
            condition.put(kind, query.containsKey(kind) ? Integer.parseInt(query.get(kind)) : 1);
        }
        condition.put("limitedExpress", query.containsKey("paidtrain") ? Integer.parseInt(query.get("paidtrain")) : 1);
        condition.put("highwayBus", query.containsKey("expressbus") ? Integer.parseInt(query.get("expressbus")) : 1);
        StubData.Station start = data.getStation(points.get(0));
        StubData.Station goal = data.getStation(points.get(points.size() - 1));
        return new JSONObject().put("start", node(start)).put("goal", node(goal)).put("via", vias)
                .put("basis", String.valueOf(basis)).put("sort", sort)
                .put("walkSpeed", query.get("walk") != null ? query.get("walk") : "2").put("condition", condition)
                .put("routeInfoID", routeInfoId).put("kthRouteIDList", kthIds.toString())
                .put("kthRouteID", routeInfoId + "-1").put("searchId", routeInfoId)
                .put("routeTitle", start.name + "\u2192" + goal.name).put("routes", routes);
    }

    /** head then tail, a leg going on along the same line in the same direction joined into one; null if a station repeats. */
    private static List<RouteFinder.Leg> join(List<RouteFinder.Leg> head, List<RouteFinder.Leg> tail) {
        List<RouteFinder.Leg> path = new ArrayList<RouteFinder.Leg>(head);
        List<String> seen = new ArrayList<String>();
        for (RouteFinder.Leg leg : head) {
            seen.addAll(leg.stops().subList(seen.isEmpty() ? 0 : 1, leg.stops().size()));
        }
        for (RouteFinder.Leg leg : tail) {
            List<String> stops = leg.stops();
            if (!seen.isEmpty() && !Collections.disjoint(stops.subList(1, stops.size()), seen)) {
                return null;
            }
            seen.addAll(seen.isEmpty() ? stops : stops.subList(1, stops.size()));
            RouteFinder.Leg last = path.isEmpty() ? null : path.get(path.size() - 1);
            if (last != null && last.line == leg.line && last.reverse == leg.reverse) {
                path.set(path.size() - 1, new RouteFinder.Leg(leg.line, last.dep, leg.arv));
            } else {
                path.add(leg);
            }
        }
        return path;
    }

    private static JSONObject node(StubData.Station station) throws JSONException {
        return new JSONObject().put("name", station.name).put("nodeId", station.code);
    }

    private static final String[] LINE_COLORS = {"#FF80C241", "#FFF15A22", "#FFF68B1E", "#FF00B2E5", "#FF9B7CB6", "#FF1E90FF"};

    /** One route in ResultParser's format (as DailyHandler.myRouteSearch writes it). */
    private JSONObject route(RouteFinder finder, Timed timed, int index, String kthId) throws JSONException {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        List<RouteFinder.Leg> legs = timed.legs;
        List<StubData.Line> lines = finder.network(true);
        int totalMin = (int) ((timed.arv() - timed.dep()) / 60000);
        JSONArray sections = new JSONArray();
        JSONArray summarySections = new JSONArray();
        for (int i = 0; i < legs.size(); i++) {
            RouteFinder.Leg leg = legs.get(i);
            StubData.Station s = data.getStation(leg.dep);
            StubData.Station t = data.getStation(leg.arv);
            String color = LINE_COLORS[lines.indexOf(leg.line) % LINE_COLORS.length];
            JSONObject move = new JSONObject().put("walkDir", "").put("distance", String.valueOf(finder.metres(leg)))
                    .put("realLines", new JSONArray().put(new JSONObject().put("lineID", leg.line.id)
                            .put("ud", leg.reverse ? "up" : "down")))
                    .put("method", new JSONObject().put("trainUseAnything", true).put("transferUseAnything", true));
            sections.put(new JSONObject().put("positionName", s.name)
                    .put("orvName", s.name).put("orvTermianlCode", s.code)
                    .put("dnvName", t.name).put("dnvTermianlCode", t.code)
                    .put("realLine", leg.line.id).put("realLineName", leg.line.name)
                    .put("realLineColor", color).put("viewRealLineName", true)
                    .put("trainName", leg.line.name)
                    .put("trainDest", data.getStation(leg.terminal()).name)
                    // a section is its station: the previous ride's arrival there, then this ride's departure
                    .put("departureTimeYMD", ymd.format(leg.depTime.getTime()))
                    .put("arrivalTimeYMD", ymd.format((i == 0 ? leg.depTime : legs.get(i - 1).arvTime).getTime()))
                    .put("sectionTime", String.valueOf((leg.arvTime.getTimeInMillis() - leg.depTime.getTimeInMillis()) / 60000))
                    .put("callingAtSize", leg.stops().size() - 2)
                    .put("departure", i == 0)
                    .put("move", move)
                    .put("startLocation", DailyHandler.location(s)).put("goalLocation", DailyHandler.location(t)));
            summarySections.put(new JSONObject().put("lineName", leg.line.name).put("realLineName", leg.line.name)
                    .put("realLineColor", color).put("viewRealLineName", true)
                    .put("type", new JSONObject().put("train", true)));
        }
        StubData.Station goal = data.getStation(legs.get(legs.size() - 1).arv);
        String departure = ymd.format(legs.get(0).depTime.getTime());
        String arrival = ymd.format(legs.get(legs.size() - 1).arvTime.getTime());
        // the last section only marks the arrival station
        sections.put(new JSONObject().put("positionName", goal.name)
                .put("orvName", goal.name).put("orvTermianlCode", goal.code)
                .put("dnvName", goal.name).put("dnvTermianlCode", goal.code)
                .put("departureTimeYMD", arrival).put("arrivalTimeYMD", arrival).put("arrival", true)
                .put("startLocation", DailyHandler.location(goal)).put("goalLocation", DailyHandler.location(goal)));
        JSONObject summary = new JSONObject()
                .put("departureTimeYMD", departure).put("arrivalTimeYMD", arrival)
                .put("totalTime", totalMin).put("transferCount", legs.size() - 1)
                .put("totalCharge", String.valueOf(timed.fare)).put("icTotalCharge", String.valueOf(timed.fare - 4))
                .put("fastest", index == 0).put("railInfo", false)
                .put("sortValue", String.valueOf(totalMin)).put("sections", summarySections);
        return new JSONObject()
                .put("departureTimeYMD", departure).put("arrivalTimeYMD", arrival)
                .put("totalCharge", timed.fare).put("icTotalCharge", timed.fare - 4)
                .put("count", index).put("kthrouteNo", kthId).put("myRouteParam", RouteFinder.param(legs))
                .put("summary", summary).put("sections", sections);
    }

    /**
     * train/stops?train=(line-up|down-station-yyyyMMddHHmmss, the trainId of a section)&from=&to=: the
     * stops of that train over its whole line, {"stopStations":[{"nodeId","stationName",
     * "arrivalTime" (yyyyMMddHHmm),"congestion" (DailyHandler.level at that hour)}]}.
     */
    JSONObject stops(Map<String, String> query) throws JSONException, ParseException {
        String[] train = query.get("train").split("-");
        RouteFinder finder = new RouteFinder(data);
        StubData.Line line = finder.line(train[0]);
        List<String> order = new ArrayList<String>(line.stations);
        if ("up".equals(train[1])) {
            Collections.reverse(order);
        }
        Calendar at = Calendar.getInstance();
        at.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(train[3]));
        for (int i = order.indexOf(train[2]); i > 0; i--) {
            at.add(Calendar.MINUTE, -finder.minutesOn(line, order.get(i - 1), order.get(i)));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        JSONArray stops = new JSONArray();
        for (int i = 0; i < order.size(); i++) {
            if (i > 0) {
                at.add(Calendar.MINUTE, finder.minutesOn(line, order.get(i - 1), order.get(i)));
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
}

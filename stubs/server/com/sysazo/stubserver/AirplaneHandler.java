/*
 * Loads airports and flights from airplane.tsv in the data folder when constructed: rows whose
 * first column is "airport" become airports keyed by node id, and every other row that is not
 * blank or starting with # becomes a flight kept as its raw columns, where "-" reads as null.
 * handle sends the goals, timetable and detail paths to methods that build JSON from these lists
 * held in memory. A null answer gives 404, an IllegalArgumentException from the airport or date
 * checks gives 400, a JSONException gives 500, and the exchange is closed in every case. The
 * timetable keeps the flights between the two airports whose weekday column 13 holds the date's
 * day, sorts them by the departure text in column 7, and writes each HHmm time as that date with a
 * +09:00 offset.
 */
package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (test code): the airplane timetable, computed from data/airplane.tsv.
 * Times are ISO 8601 (DateUtil.DateFormatType.DATETIME_ISO8601) in +09:00.
 * <ul>
 * <li>airplane/goals?from=: {"railRoadList":[{"downStationName","downStationCode","upStationName":"",
 * "upStationCode":"",..}]} one entry per airport with a flight from the airport, in data order
 * (empty for an airport without flights).</li>
 * <li>airplane/timetable?from=&to=&date=yyyyMMdd: {"list":[{"id","name","departure_time",
 * "arrival_time","line":{"name","id"},"linkURL"}]} the flights between the airports that run on
 * the date's day of the week, by departure; no list when there is none.</li>
 * <li>airplane/detail?id=&from=&to=&date=: {"detailInfo":{..,"info":[{"flights":[{"start","goal"}]}]},
 * "departureInfo":{"code"},"arrivalInfo":{"code"},"jalAnaLink"} of the flight; 404 if unknown.</li>
 * </ul>
 */
public class AirplaneHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static class Airport {
        String nodeId;
        String name;
        String weather;
        String terminal;
    }

    private static class Flight {
        String[] row;
        String get(int column) {
            return "-".equals(row[column]) ? null : row[column];
        }
    }

    private final Map<String, Airport> airports = new LinkedHashMap<String, Airport>();
    private final List<Flight> flights = new ArrayList<Flight>();

    public AirplaneHandler(StubData data) throws IOException {
        for (String line : Files.readAllLines(new File(data.getDir(), "airplane.tsv").toPath(), UTF8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] row = line.split("\t");
            if ("airport".equals(row[0])) {
                Airport airport = new Airport();
                airport.nodeId = row[1];
                airport.name = row[2];
                airport.weather = row[3];
                airport.terminal = row[4];
                airports.put(airport.nodeId, airport);
            } else {
                Flight flight = new Flight();
                flight.row = row;
                flights.add(flight);
            }
        }
    }

    /** Serves airplane/ on the server. */
    public static void register(HttpServer server, StubData data) throws IOException {
        server.createContext("/airplane/", new AirplaneHandler(data));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
            JSONObject answer;
            if ("/airplane/goals".equals(path)) {
                answer = goals(query.get("from"));
            } else if ("/airplane/timetable".equals(path)) {
                answer = timetable(query);
            } else if ("/airplane/detail".equals(path)) {
                answer = detail(query);
            } else {
                answer = null;
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found: " + exchange.getRequestURI());
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private JSONObject goals(String from) throws JSONException {
        if (from == null) {
            throw new IllegalArgumentException("from is required");
        }
        List<String> goals = new ArrayList<String>();
        for (Flight flight : flights) {
            if (flight.get(5).equals(from) && !goals.contains(flight.get(6))) {
                goals.add(flight.get(6));
            }
        }
        JSONArray list = new JSONArray();
        for (String nodeId : goals) {
            Airport goal = airport(nodeId);
            list.put(new JSONObject().put("railRoadCode", "").put("railRoadName", "")
                    .put("downStationName", goal.name).put("downStationCode", goal.nodeId)
                    .put("upStationName", "").put("upStationCode", "")
                    .put("longitude", "").put("latitude", ""));
        }
        return new JSONObject().put("railRoadList", list);
    }

    private JSONObject timetable(Map<String, String> query) throws JSONException {
        String from = airport(query.get("from")).nodeId;
        String to = airport(query.get("to")).nodeId;
        String date = date(query.get("date"));
        List<Flight> found = new ArrayList<Flight>();
        for (Flight flight : flights) {
            if (flight.get(5).equals(from) && flight.get(6).equals(to) && runsOn(flight, date)) {
                found.add(flight);
            }
        }
        if (found.isEmpty()) {
            return new JSONObject();
        }
        Collections.sort(found, new Comparator<Flight>() {
            @Override
            public int compare(Flight a, Flight b) {
                return a.get(7).compareTo(b.get(7));
            }
        });
        JSONArray list = new JSONArray();
        for (Flight flight : found) {
            JSONObject item = new JSONObject().put("id", flight.get(1)).put("name", flight.get(2))
                    .put("departure_time", iso(date, flight.get(7))).put("arrival_time", iso(date, flight.get(8)))
                    .put("line", new JSONObject().put("name", flight.get(3)).put("id", flight.get(4)));
            if (flight.get(12) != null) {
                item.put("linkURL", flight.get(12));
            }
            list.put(item);
        }
        return new JSONObject().put("list", list);
    }

    /** Whether the flight runs on the date (yyyyMMdd): its days 1 (Monday) .. 7, every day without. */
    private static boolean runsOn(Flight flight, String date) {
        if (flight.row.length <= 13) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                Integer.parseInt(date.substring(6, 8)));
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return flight.get(13).indexOf(Character.forDigit(day, 10)) >= 0;
    }

    private JSONObject detail(Map<String, String> query) throws JSONException {
        String date = date(query.get("date"));
        Flight flight = null;
        for (Flight candidate : flights) {
            if (candidate.get(1).equals(query.get("id"))) {
                flight = candidate;
            }
        }
        if (flight == null) {
            return null;
        }
        Airport from = airport(flight.get(5));
        Airport to = airport(flight.get(6));
        JSONObject start = end(from, date, flight.get(7), flight.get(9))
                .put("status", new JSONObject().put("code", flight.get(11)).put("name", ""));
        JSONObject goal = end(to, date, flight.get(8), flight.get(10));
        JSONObject detailInfo = new JSONObject()
                .put("departureTerminalName", from.terminal).put("arrivalTerminalName", to.terminal)
                .put("updateTime", date.substring(4, 6) + "/" + date.substring(6) + " 06:00")
                .put("count", 1).put("currentStatus", flight.get(11))
                .put("info", new JSONArray().put(new JSONObject().put("company", flight.get(3))
                        .put("no", flight.get(2))
                        .put("flights", new JSONArray().put(new JSONObject().put("start", start).put("goal", goal)))));
        JSONObject json = new JSONObject().put("detailInfo", detailInfo)
                .put("departureInfo", new JSONObject().put("code", from.weather).put("name", from.name))
                .put("arrivalInfo", new JSONObject().put("code", to.weather).put("name", to.name));
        if (flight.get(12) != null) {
            json.put("jalAnaLink", flight.get(12));
        }
        return json;
    }

    private static JSONObject end(Airport airport, String date, String time, String gate) throws JSONException {
        JSONObject end = new JSONObject()
                .put("times", new JSONObject().put("scheduled", iso(date, time)))
                .put("airport", new JSONObject().put("code", airport.nodeId).put("name", airport.name))
                .put("terminal", new JSONObject().put("name", airport.terminal));
        if (gate != null) {
            end.put("gate", new JSONObject().put("name", gate));
        }
        return end;
    }

    private Airport airport(String nodeId) {
        Airport airport = nodeId == null ? null : airports.get(nodeId);
        if (airport == null) {
            throw new IllegalArgumentException("unknown airport: " + nodeId);
        }
        return airport;
    }

    private static String date(String value) {
        if (value == null || !value.matches("\\d{8}")) {
            throw new IllegalArgumentException("date must be yyyyMMdd: " + value);
        }
        return value;
    }

    private static String iso(String date, String hhmm) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) + "T"
                + hhmm.substring(0, 2) + ":" + hhmm.substring(2) + ":00+09:00";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

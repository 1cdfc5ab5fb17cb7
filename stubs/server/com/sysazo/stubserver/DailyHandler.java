package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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
 * Paths (see UrlBuilder): myroute/list, myroute/routes, myroute/geofence, daily/myroute (the
 * registered my routes of data/myroutes.tsv: {"myRouteList":[...]}); daily/commuter (the commuter
 * pass of data/commuter.tsv: {"myRouteParam", "commuterList":[legs]}); daily/congestion?start=&goal=
 * (hourly congestion of both stations for the next 24 hours, computed from the hour and the number
 * of lines that stop at the station: {"predictions":[{"items":{...}}]}); daily/weather?startLat=&startLon=
 * &goalLat=&goalLon= (milliseconds; the forecast of both points every 3 hours from now, computed from the
 * latitude and the hour: {"startWeather":{"hourForecast":{"forecasts":[...],"observatory":{"name"}},
 * "daySummary":{...}}, "goalWeather":...}).
 */
public class DailyHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** From this level on, a prediction within the next two hours raises an alert. */
    static final int ALERT_LEVEL = 4;

    private final StubData data;
    private final List<String[]> myRoutes;
    private final List<String[]> commuter;

    DailyHandler(StubData data) throws IOException {
        this.data = data;
        myRoutes = readTsv(new File(data.getDir(), "myroutes.tsv"));
        commuter = readTsv(new File(data.getDir(), "commuter.tsv"));
    }

    public static void register(HttpServer server, StubData data) throws IOException {
        DailyHandler handler = new DailyHandler(data);
        server.createContext("/myroute/list", handler);
        server.createContext("/myroute/routes", handler);
        server.createContext("/myroute/geofence", handler);
        server.createContext("/daily/", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            dispatch(exchange);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, e.toString().getBytes(UTF8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("/myroute/list".equals(path) || "/myroute/routes".equals(path) || "/myroute/geofence".equals(path)
                || "/daily/myroute".equals(path)) {
            sendJson(exchange, new JSONObject().put("myRouteList", myRouteList()));
        } else if ("/daily/commuter".equals(path)) {
            sendJson(exchange, commuter());
        } else if ("/daily/congestion".equals(path)) {
            StubData.Station start = data.getStation(query.get("start"));
            StubData.Station goal = data.getStation(query.get("goal"));
            if (start == null || goal == null) {
                send(exchange, 400, "no such station".getBytes(UTF8), "text/plain");
                return;
            }
            JSONArray predictions = new JSONArray();
            Calendar now = Calendar.getInstance();
            predictions.put(new JSONObject().put("items", congestion(start, now)));
            predictions.put(new JSONObject().put("items", congestion(goal, now)));
            sendJson(exchange, new JSONObject().put("predictions", predictions));
        } else if ("/daily/weather".equals(path)) {
            Calendar now = Calendar.getInstance();
            sendJson(exchange, new JSONObject()
                    .put("startWeather", weather(millis(query, "startLat"), millis(query, "startLon"), now))
                    .put("goalWeather", weather(millis(query, "goalLat"), millis(query, "goalLon"), now)));
        } else {
            send(exchange, 404, "not found".getBytes(UTF8), "text/plain");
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
        for (int i = 0; i < 8; i++) {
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

    private JSONArray myRouteList() throws JSONException {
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
                    .put("para", start.code + "-" + goal.code).put("orderIndex", i)
                    .put("key", row.length > 4 ? row[4] : ""));
        }
        return list;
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
            if (i <= 2 && level >= ALERT_LEVEL) {
                alert = true;
            }
            values.put(new JSONObject().put("time", iso.format(time.getTime()))
                    .put("congestionLevel", String.valueOf(level)).put("ratio", String.valueOf(level * 40)));
            time.add(Calendar.HOUR_OF_DAY, 1);
        }
        return new JSONObject().put("id", station.code).put("name", station.name)
                .put("congestionAlert", alert).put("congestion", values);
    }

    private static List<String[]> readTsv(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (!file.exists()) {
            return rows;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                rows.add(line.split("\t"));
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, json.toString().getBytes(UTF8), "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

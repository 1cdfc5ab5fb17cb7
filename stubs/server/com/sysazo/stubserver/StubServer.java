package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own web server (test code), on the JDK's com.sun.net.httpserver.
 * Tests and the start command run it in-process on 127.0.0.1 with a free port and point
 * UrlBuilder at getBaseUrl(). Every answer is computed from the request and StubData.
 *
 * Paths (see UrlBuilder): app/info, app/transfer_type, station/db, station/nearby?lat=&lon=
 * (micro degrees). Anything else is 404; a bad parameter is 400.
 */
public class StubServer {

    /** Radius and count of the nearby-station answer. */
    public static final int NEARBY_RADIUS_M = 2000;
    public static final int NEARBY_LIMIT = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final StubData data;
    private final HttpServer server;
    private byte[] stationDb;

    private StubServer(StubData data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes(UTF8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.createContext("/railmap/", new RailMapHandler(data));
        RailInfoHandler.register(server, data);
        DailyHandler.register(server, data);
        AccountHandler.register(server, data);
        TimetableHandler.register(server, data);
        AirplaneHandler.register(server, data);
        CongestionHandler.register(server, data);
        AreaQualityHandler.register(server, data);
        TransferSearchHandler.register(server, data);
        StationInfoHandler.register(server, data);
    }

    /**
     * Starts a server on 127.0.0.1 with a free port, on the data of StubData.load().
     */
    public static StubServer start() throws IOException {
        return start(StubData.load());
    }

    public static StubServer start(StubData data) throws IOException {
        StubServer stub = new StubServer(data);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public StubData getData() {
        return data;
    }

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("/app/info".equals(path)) {
            JSONObject json = new JSONObject();
            json.put("flag", Boolean.parseBoolean(data.getAppValue("flag")));
            json.put("displayTimetableTopBanner", Boolean.parseBoolean(data.getAppValue("displayTimetableTopBanner")));
            json.put("stationDbVersion", data.getAppValue("stationDbVersion"));
            sendJson(exchange, json);
        } else if ("/app/transfer_type".equals(path)) {
            JSONObject json = new JSONObject();
            for (String key : new String[] {"smart_transfer", "sugotoku_transfer", "apppass_transfer", "android_transfer"}) {
                json.put(key, data.getAppValue(key));
            }
            sendJson(exchange, json);
        } else if ("/station/db".equals(path)) {
            send(exchange, 200, "application/octet-stream", getStationDb());
        } else if ("/station/nearby".equals(path)) {
            sendNearby(exchange, query);
        } else {
            send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(UTF8));
        }
    }

    private synchronized byte[] getStationDb() throws IOException {
        if (stationDb == null) {
            stationDb = StationDbBuilder.build(data, data.getAppValue("stationDbVersion"));
        }
        return stationDb;
    }

    /**
     * {"nodes":[{"nodeId","name","kana","prefectureCode","prefectureName","latitudeMillisec",
     * "longitudeMillisec","distance","lines":[..]}]}: the stations within NEARBY_RADIUS_M of the
     * point, nearest first.
     */
    private void sendNearby(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        double latitude;
        double longitude;
        try {
            latitude = Integer.parseInt(query.get("lat")) / 1e6;
            longitude = Integer.parseInt(query.get("lon")) / 1e6;
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "lat and lon (micro degrees) are required".getBytes(UTF8));
            return;
        }
        JSONArray nodes = new JSONArray();
        List<StubData.Nearby> found = data.findNearby(latitude, longitude, NEARBY_RADIUS_M, NEARBY_LIMIT);
        for (StubData.Nearby nearby : found) {
            StubData.Station station = nearby.station;
            JSONObject node = new JSONObject();
            node.put("nodeId", station.code);
            node.put("name", station.name);
            node.put("kana", station.kana);
            node.put("prefectureCode", station.prefectureCode);
            node.put("prefectureName", station.prefectureName);
            node.put("latitudeMillisec", String.valueOf(station.getLatitudeMillisec()));
            node.put("longitudeMillisec", String.valueOf(station.getLongitudeMillisec()));
            node.put("distance", nearby.distance);
            node.put("lines", new JSONArray(station.lines));
            nodes.put(node);
        }
        sendJson(exchange, new JSONObject().put("nodes", nodes));
    }

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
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

    /** The contents error the app shows (ContentsError: title and message). */
    static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("title", code).put("message", message));
    }

    static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(UTF8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}

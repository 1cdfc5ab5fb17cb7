/*
 * Checks congestion post and point-out queries against the station data and the numeric ranges,
 * and answers with status 200 and success "1" or "0" either way. Each valid report appends a
 * "node/rail" key to one shared list while holding that list's lock, and count scans the list in
 * the same block, so the count includes the report just added. Other paths give 404.
 */
package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (test code): congestion posts (see UrlBuilder.buildUrl(CongestionReport...)).
 * <ul>
 * <li>congestion/post?node=&rail=&congestion=&operation=[&train=...]: a station report.</li>
 * <li>congestion/pointout?node=&rail=&train=&congestion=[&position=&comment=]: a report on a train.</li>
 * </ul>
 * Both answer {"success":"1","count":N} (N = reports kept for the node and rail) when the line stops
 * at the station, congestion is a level 0-4, operation (post) a status 0-2, the point-out has a train
 * and its position is forward, middle or backward (or absent); else {"success":"0"}.
 */
public class CongestionHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Levels of level_texts and statuses of status_texts. */
    static final int LEVELS = 5;
    static final int STATUSES = 3;

    private static final List<String> POSITIONS = Arrays.asList("forward", "middle", "backward");

    private final StubData data;
    /** Accepted reports as "node/rail". */
    private final List<String> reports = new ArrayList<String>();

    public CongestionHandler(StubData data) {
        this.data = data;
    }

    public static void register(HttpServer server, StubData data) {
        server.createContext("/congestion/", new CongestionHandler(data));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
            boolean valid;
            if ("/congestion/post".equals(path)) {
                valid = stopsAt(query) && inRange(query.get("congestion"), LEVELS)
                        && inRange(query.get("operation"), STATUSES);
            } else if ("/congestion/pointout".equals(path)) {
                String position = query.get("position");
                valid = stopsAt(query) && inRange(query.get("congestion"), LEVELS)
                        && query.get("train") != null && !query.get("train").isEmpty()
                        && (position == null || POSITIONS.contains(position));
            } else {
                send(exchange, 404, ("no such path: " + path).getBytes(UTF8));
                return;
            }
            JSONObject answer = new JSONObject().put("success", valid ? "1" : "0");
            if (valid) {
                synchronized (reports) {
                    String key = query.get("node") + "/" + query.get("rail");
                    reports.add(key);
                    answer.put("count", count(key));
                }
            }
            send(exchange, 200, answer.toString().getBytes(UTF8));
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private int count(String key) {
        int count = 0;
        for (String report : reports) {
            if (report.equals(key)) {
                count++;
            }
        }
        return count;
    }

    private boolean stopsAt(Map<String, String> query) {
        StubData.Station station = data.getStation(query.get("node"));
        return station != null && station.lines.contains(query.get("rail"));
    }

    private static boolean inRange(String value, int size) {
        try {
            int index = Integer.parseInt(value);
            return index >= 0 && index < size;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server (test code): the train service information and my-rail paths,
 * computed from StubData and the notices in data/railmap_railinfo.tsv (shared with
 * RailMapHandler). The my-rail list and the delivery settings live in this handler, so each
 * server starts with none.
 * <ul>
 * <li>railinfo/areas: {"areas":[{"name","areaCode","count","section"}]} one area per prefecture
 * (areaCode = prefecture code), count = notices on lines that stop there.</li>
 * <li>railinfo/rails?area=: {"rails":[{"railId","railName"}]} the lines that stop in the area.</li>
 * <li>railinfo/detail?rails=ID,ID: {"railInfo":[notice...]} the notices of those lines.</li>
 * <li>railinfo/station?node= and railinfo/nearby?node=: {"railInfo":[notices of the station's
 * lines], "otherRailInfo":[notices of lines sharing a station with them], "rails":[{"railId",
 * "railName","condition"}]}.</li>
 * <li>railinfo/myrail: {"myRailInfo":[{"railId","railName","condition"}] per my rail,
 * "otherRailInfo":[], "weather":[{"railId","railName","alerts":["東京都 大雨警報",..]}]}: per my rail
 * the alerts of data/weather_alerts.tsv in the prefectures it runs through (none: left out).</li>
 * <li>myrail/rails?node=: {"rails":[{"railId","railName","iconName","nodeId","nodeName"}]} the
 * lines that stop at the station; myrail/list: the my rails in the same form; myrail/register
 * (POST {"add":[..],"remove":[..],"push":bool}): changes the list and answers it.</li>
 * <li>myrail/setting?token=: {"tokenUpdate","items":[{"iconName","railId","railName",
 * "railInformation","weather"}],"setting":{"time","day","weatherLevel"}}; myrail/setting/save
 * (POST {"token","push","rails":[ID],"weather":[ID],"setting":{..}}) and myrail/token?token=:
 * {"success":true}.</li>
 * </ul>
 * A notice's condition is its label (e.g. "遅延"); a line without a notice is "normal".
 */
public class RailInfoHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Icon of every line in the my-rail answers. */
    static final String ICON_NAME = "cicon06w.png";

    private final StubData data;
    private final List<String[]> notices = new ArrayList<String[]>();
    /** Weather alerts: prefecture code, alert name. */
    private final List<String[]> weatherAlerts;

    /** My rails by "railId/nodeId", in registration order. */
    private final Map<String, JSONObject> myRails = new LinkedHashMap<String, JSONObject>();
    private final Set<String> railInformationIds = new LinkedHashSet<String>();
    private final Set<String> weatherIds = new LinkedHashSet<String>();
    private JSONObject setting = new JSONObject();
    private String token = "";

    public RailInfoHandler(StubData data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(new File(data.getDir(), "railmap_railinfo.tsv").toPath(), UTF8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                notices.add(line.split("\t"));
            }
        }
        weatherAlerts = StubData.readTsv(new File(data.getDir(), "weather_alerts.tsv"));
    }

    /**
     * Serves railinfo/ and myrail/ on the server, with one handler so both see the same my rails.
     */
    public static void register(HttpServer server, StubData data) throws IOException {
        RailInfoHandler handler = new RailInfoHandler(data);
        server.createContext("/railinfo/", handler);
        server.createContext("/myrail/", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                dispatch(exchange);
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if ("/railinfo/areas".equals(path)) {
            StubServer.sendJson(exchange, new JSONObject().put("areas", areas()));
        } else if ("/railinfo/rails".equals(path)) {
            JSONArray rails = new JSONArray();
            for (StubData.Line line : data.getLines().values()) {
                if (stopsIn(line, query.get("area"))) {
                    rails.put(new JSONObject().put("railId", line.id).put("railName", line.name));
                }
            }
            StubServer.sendJson(exchange, new JSONObject().put("rails", rails));
        } else if ("/railinfo/detail".equals(path)) {
            List<String> ids = new ArrayList<String>();
            if (query.get("rails") != null) {
                for (String id : query.get("rails").split(",")) {
                    ids.add(id.trim());
                }
            }
            StubServer.sendJson(exchange, new JSONObject().put("railInfo", noticesOf(ids)));
        } else if ("/railinfo/station".equals(path) || "/railinfo/nearby".equals(path)) {
            StubData.Station station = data.getStation(query.get("node"));
            if (station == null) {
                StubServer.send(exchange, 404, "text/plain", "no such station".getBytes(UTF8));
            } else {
                StubServer.sendJson(exchange, stationInfo(station));
            }
        } else if ("/railinfo/myrail".equals(path)) {
            JSONArray items = new JSONArray();
            JSONArray weather = new JSONArray();
            Set<String> seen = new LinkedHashSet<String>();
            for (JSONObject rail : myRails.values()) {
                if (seen.add(rail.getString("railId"))) {
                    StubData.Line line = data.getLines().get(rail.getString("railId"));
                    items.put(railStatus(line));
                    JSONArray alerts = weatherAlerts(line);
                    if (alerts.length() > 0) {
                        weather.put(new JSONObject().put("railId", line.id).put("railName", line.name).put("alerts", alerts));
                    }
                }
            }
            StubServer.sendJson(exchange, new JSONObject().put("myRailInfo", items).put("otherRailInfo", new JSONArray())
                    .put("weather", weather));
        } else if ("/myrail/rails".equals(path)) {
            StubData.Station station = data.getStation(query.get("node"));
            if (station == null) {
                StubServer.send(exchange, 404, "text/plain", "no such station".getBytes(UTF8));
            } else {
                JSONArray rails = new JSONArray();
                for (String id : station.lines) {
                    rails.put(myRail(data.getLines().get(id), station));
                }
                StubServer.sendJson(exchange, new JSONObject().put("rails", rails));
            }
        } else if ("/myrail/list".equals(path)) {
            StubServer.sendJson(exchange, new JSONObject().put("rails", new JSONArray(myRails.values())));
        } else if ("/myrail/register".equals(path)) {
            register(new JSONObject(readBody(exchange)));
            StubServer.sendJson(exchange, new JSONObject().put("rails", new JSONArray(myRails.values())));
        } else if ("/myrail/setting".equals(path)) {
            StubServer.sendJson(exchange, settings(query.get("token")));
        } else if ("/myrail/setting/save".equals(path)) {
            saveSettings(new JSONObject(readBody(exchange)));
            StubServer.sendJson(exchange, new JSONObject().put("success", true));
        } else if ("/myrail/token".equals(path)) {
            token = query.get("token") == null ? "" : query.get("token");
            StubServer.sendJson(exchange, new JSONObject().put("success", true));
        } else {
            StubServer.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(UTF8));
        }
    }

    /** One area per prefecture, in station order; the Kanto prefectures (8-14) share a section. */
    private JSONArray areas() throws JSONException {
        Map<Integer, String> prefectures = new LinkedHashMap<Integer, String>();
        for (StubData.Station station : data.getStations().values()) {
            prefectures.put(station.prefectureCode, station.prefectureName);
        }
        JSONArray areas = new JSONArray();
        for (Map.Entry<Integer, String> prefecture : prefectures.entrySet()) {
            String code = String.valueOf(prefecture.getKey());
            int count = 0;
            for (String[] notice : notices) {
                StubData.Line line = data.getLines().get(notice[1]);
                if (line != null && stopsIn(line, code)) {
                    count++;
                }
            }
            int number = prefecture.getKey();
            areas.put(new JSONObject().put("name", prefecture.getValue()).put("areaCode", code).put("count", count)
                    .put("section", number >= 8 && number <= 14 ? "関東" : "その他"));
        }
        return areas;
    }

    /** "prefecture alert" for each alert in a prefecture the line runs through, in running order. */
    private JSONArray weatherAlerts(StubData.Line line) {
        Set<String> alerts = new LinkedHashSet<String>();
        for (String code : line.stations) {
            StubData.Station station = data.getStation(code);
            for (String[] alert : weatherAlerts) {
                if (alert[0].equals(String.valueOf(station.prefectureCode))) {
                    alerts.add(station.prefectureName + " " + alert[1]);
                }
            }
        }
        return new JSONArray(alerts);
    }

    private boolean stopsIn(StubData.Line line, String areaCode) {
        for (String code : line.stations) {
            if (String.valueOf(data.getStation(code).prefectureCode).equals(areaCode)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject stationInfo(StubData.Station station) throws JSONException {
        Set<String> others = new LinkedHashSet<String>();
        for (String id : station.lines) {
            for (String code : data.getLines().get(id).stations) {
                others.addAll(data.getStation(code).lines);
            }
        }
        others.removeAll(station.lines);
        JSONArray rails = new JSONArray();
        for (String id : station.lines) {
            rails.put(railStatus(data.getLines().get(id)));
        }
        return new JSONObject().put("railInfo", noticesOf(station.lines))
                .put("otherRailInfo", noticesOf(new ArrayList<String>(others))).put("rails", rails);
    }

    /** {"railId","railName","condition"}: the first notice's condition, else "normal". */
    private JSONObject railStatus(StubData.Line line) throws JSONException {
        String condition = "normal";
        for (String[] notice : notices) {
            if (notice[1].equals(line.id)) {
                condition = notice[4];
                break;
            }
        }
        return new JSONObject().put("railId", line.id).put("railName", line.name).put("condition", condition);
    }

    /** The notices of the lines, in the lines' order, as the detail items RailInfoContentsParser reads. */
    private JSONArray noticesOf(List<String> lineIds) throws JSONException {
        JSONArray array = new JSONArray();
        for (String id : lineIds) {
            for (String[] row : notices) {
                StubData.Line line = data.getLines().get(row[1]);
                StubData.Station from = data.getStation(row[2]);
                StubData.Station to = data.getStation(row[3]);
                if (!row[1].equals(id) || line == null || from == null || to == null) {
                    continue;
                }
                JSONObject link = new JSONObject().put("linkId", line.id)
                        .put("direction", line.stations.indexOf(from.code) < line.stations.indexOf(to.code) ? "down" : "up")
                        .put("fromNode", new JSONObject().put("nodeId", from.code).put("name", from.name))
                        .put("toNode", new JSONObject().put("nodeId", to.code).put("name", to.name));
                array.put(new JSONObject().put("railInfoId", row[0]).put("railId", line.id).put("railName", line.name)
                        .put("sectionName", from.name + "〜" + to.name).put("condition", row[4]).put("iconName", row[5])
                        .put("color", row[6]).put("opacity", row[7]).put("time", row[8]).put("summary", row[9])
                        .put("detail", row[10]).put("unUseSection", new JSONArray()).put("links", new JSONArray().put(link)));
            }
        }
        return array;
    }

    private JSONObject myRail(StubData.Line line, StubData.Station station) throws JSONException {
        return new JSONObject().put("railId", line.id).put("railName", line.name).put("iconName", ICON_NAME)
                .put("nodeId", station.code).put("nodeName", station.name);
    }

    /** Adds the known lines of "add" and drops those of "remove"; new rails get rail information by push. */
    private void register(JSONObject request) throws JSONException {
        JSONArray add = request.optJSONArray("add");
        for (int i = 0; add != null && i < add.length(); i++) {
            JSONObject rail = add.getJSONObject(i);
            StubData.Line line = data.getLines().get(rail.optString("railId"));
            StubData.Station station = data.getStation(rail.optString("nodeId"));
            if (line != null && station != null) {
                String key = line.id + "/" + station.code;
                if (!myRails.containsKey(key)) {
                    myRails.put(key, myRail(line, station));
                    railInformationIds.add(line.id);
                }
            }
        }
        JSONArray remove = request.optJSONArray("remove");
        for (int i = 0; remove != null && i < remove.length(); i++) {
            JSONObject rail = remove.getJSONObject(i);
            myRails.remove(rail.optString("railId") + "/" + rail.optString("nodeId"));
        }
    }

    /** tokenUpdate is true when the request's token differs from the one last sent to myrail/token. */
    private JSONObject settings(String requestToken) throws JSONException {
        JSONArray items = new JSONArray();
        Set<String> seen = new LinkedHashSet<String>();
        for (JSONObject rail : myRails.values()) {
            String id = rail.getString("railId");
            if (seen.add(id)) {
                items.put(new JSONObject().put("iconName", ICON_NAME).put("railId", id)
                        .put("railName", rail.getString("railName"))
                        .put("railInformation", railInformationIds.contains(id)).put("weather", weatherIds.contains(id)));
            }
        }
        String current = requestToken == null ? "" : requestToken;
        return new JSONObject().put("tokenUpdate", !current.equals(token)).put("items", items).put("setting", setting);
    }

    private void saveSettings(JSONObject request) throws JSONException {
        railInformationIds.clear();
        JSONArray rails = request.optJSONArray("rails");
        for (int i = 0; rails != null && i < rails.length(); i++) {
            railInformationIds.add(rails.getString(i));
        }
        weatherIds.clear();
        JSONArray weather = request.optJSONArray("weather");
        for (int i = 0; weather != null && i < weather.length(); i++) {
            weatherIds.add(weather.getString(i));
        }
        if (request.optJSONObject("setting") != null) {
            setting = request.getJSONObject("setting");
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        String body = new String(out.toByteArray(), UTF8);
        return body.isEmpty() ? "{}" : body;
    }
}

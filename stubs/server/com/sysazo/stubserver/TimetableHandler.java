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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's server (test code): station and bus stop timetables, the free-word station
 * search and the nearby bus stops, computed from StubData, data/timetable.tsv, data/busstops.tsv
 * (the bus stops and bus routes) and data/superexpress.tsv (the Shinkansen stations and lines, kept
 * out of StubData so that the route search and the maps keep their network).
 * A line's "up" direction runs toward its first station in lines.tsv, "down" toward its last; so
 * does a bus route's toward its first and last stop. A bus stop code names its stop as a node.
 * <ul>
 * <li>timetable/rails?node=: {"railList":[{"nodeId","stationName","railId","railName",
 * "upDirection","downDirection","upDestinationName","downDestinationName"}]} one per line (bus
 * route) that stops there; a direction is the code of its terminal, "" when no train leaves that way.</li>
 * <li>timetable/trains?sCode=&rCode=&updown=up|down[&date=yyyyMMddHHmm&basis=1-4&goal=] (the names
 * of the timetable deep link; sName, rName, destination, bookmark and its filter are ignored): the
 * timetable in the form TimetableParser reads: dayKey and currentTimeKey of the date (else now;
 * basis 3 first train = "0000", 4 last train = "2359"), the header, and the departures of each day
 * type. With goal, only if the goal lies ahead in that direction. Each train has the trainId
 * train/stops reads (line-up|down-station-yyyyMMddHHmmss) and the congestionLevel (1-5) of the
 * station at its hour.</li>
 * <li>timetable/freeword?word=&offset=&limit=&mode=default|station|busstop: {"stations":[{"name",
 * "nodeId"}],"busStops":[..],"stationNextKey","busStopNextKey"}: the names (or kana) containing
 * the word, page offset (0, 1, ..) of limit each; a next key is present when another page
 * follows. default answers the first page of both lists, station/busstop that page of one.</li>
 * <li>bus/nearby?x=&y=: {"nodes":[{"name","nodeId","distance","prefectureName","longitude",
 * "latitude"}]} the bus stops within 2 km, nearest first, at most 3; x is the latitude and y the
 * longitude in milliseconds of arc (as TimetableTopFragment sends them), and so are the answers.</li>
 * </ul>
 */
public class TimetableHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    static final int NEARBY_RADIUS_M = 2000;
    static final int NEARBY_LIMIT = 3;

    /** Keys of the day types, in timetable.tsv column order, and their train lists. */
    private static final String[] DAY_KEYS = {"weekDay", "saturDay", "sunDay"};
    private static final String[] DAY_LISTS = {"weekday", "saturday", "holiday"};

    private static class Schedule {
        String lineColor;
        String trainType;
        int minutesPerStop;
        /** Per day type: first and last departure (minutes of the day) and interval. */
        final int[][] days = new int[3][];
    }

    private final StubData data;
    private final Map<String, Schedule> schedules = new HashMap<String, Schedule>();
    private final Map<String, StubData.Station> busStops = new LinkedHashMap<String, StubData.Station>();
    /** The Shinkansen stations not in stations.tsv, and the Shinkansen lines and bus routes. */
    private final Map<String, StubData.Station> extraStations = new LinkedHashMap<String, StubData.Station>();
    private final Map<String, StubData.Line> extraLines = new LinkedHashMap<String, StubData.Line>();

    public TimetableHandler(StubData data) throws IOException {
        this.data = data;
        for (String[] row : readTsv(new File(data.getDir(), "timetable.tsv"))) {
            Schedule schedule = new Schedule();
            schedule.lineColor = row[1];
            schedule.trainType = row[2];
            schedule.minutesPerStop = Integer.parseInt(row[3]);
            for (int d = 0; d < 3; d++) {
                String[] v = row[4 + d].split(",");
                schedule.days[d] = new int[] {minutes(v[0]), minutes(v[1]), Integer.parseInt(v[2])};
            }
            schedules.put(row[0], schedule);
        }
        // busstops.tsv: bus stops and "route" rows; superexpress.tsv: "station" and "line" rows.
        List<String[]> rows = readTsv(new File(data.getDir(), "busstops.tsv"));
        rows.addAll(readTsv(new File(data.getDir(), "superexpress.tsv")));
        for (String[] row : rows) {
            if ("station".equals(row[0])) {
                extraStations.put(row[1], new StubData.Station(row[1], row[2], row[3], Integer.parseInt(row[4]), row[5],
                        Double.parseDouble(row[6]), Double.parseDouble(row[7])));
            } else if ("line".equals(row[0]) || "route".equals(row[0])) {
                StubData.Line line = new StubData.Line(row[1], row[2]);
                for (String code : row[3].split(",")) {
                    line.stations.add(code);
                }
                extraLines.put(line.id, line);
            } else {
                busStops.put(row[0], new StubData.Station(row[0], row[1], row[2], 0, row[3],
                        Double.parseDouble(row[4]), Double.parseDouble(row[5])));
            }
        }
    }

    private StubData.Station getStation(String code) {
        return data.getStation(code) != null ? data.getStation(code)
                : extraStations.get(code) != null ? extraStations.get(code) : busStops.get(code);
    }

    private StubData.Line getLine(String id) {
        return data.getLines().get(id) != null ? data.getLines().get(id) : extraLines.get(id);
    }

    /** The lines stopping at the station: its lines in StubData, then the Shinkansen lines and bus routes. */
    private List<StubData.Line> linesAt(StubData.Station station) {
        List<StubData.Line> found = new ArrayList<StubData.Line>();
        for (String lineId : station.lines) {
            found.add(data.getLines().get(lineId));
        }
        for (StubData.Line line : extraLines.values()) {
            if (line.stations.contains(station.code)) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * Serves timetable/ and bus/nearby on the server.
     */
    public static void register(HttpServer server, StubData data) throws IOException {
        TimetableHandler handler = new TimetableHandler(data);
        server.createContext("/timetable/", handler);
        server.createContext("/bus/nearby", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            dispatch(exchange);
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        } catch (IllegalArgumentException e) {
            send(exchange, 400, e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject answer;
        if ("/timetable/rails".equals(path)) {
            answer = rails(station(query.get("node")));
        } else if ("/timetable/trains".equals(path)) {
            answer = trains(query);
        } else if ("/timetable/freeword".equals(path)) {
            answer = freeword(query);
        } else if ("/bus/nearby".equals(path)) {
            answer = nearbyBusStops(query);
        } else {
            send(exchange, 404, "no such path: " + path);
            return;
        }
        byte[] body = answer.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private StubData.Station station(String code) {
        StubData.Station station = code == null ? null : getStation(code);
        if (station == null) {
            throw new IllegalArgumentException("unknown node: " + code);
        }
        return station;
    }

    private JSONObject rails(StubData.Station station) throws JSONException {
        JSONArray list = new JSONArray();
        for (StubData.Line line : linesAt(station)) {
            int index = line.stations.indexOf(station.code);
            String first = line.stations.get(0);
            String last = line.stations.get(line.stations.size() - 1);
            JSONObject rail = new JSONObject();
            rail.put("nodeId", station.code);
            rail.put("stationName", station.name);
            rail.put("railId", line.id);
            rail.put("railName", line.name);
            rail.put("upDirection", index > 0 ? first : "");
            rail.put("downDirection", index < line.stations.size() - 1 ? last : "");
            rail.put("upDestinationName", getStation(first).name);
            rail.put("downDestinationName", getStation(last).name);
            list.put(rail);
        }
        return new JSONObject().put("railList", list);
    }

    private JSONObject trains(Map<String, String> query) throws JSONException {
        StubData.Station station = station(query.get("sCode"));
        StubData.Line line = getLine(query.get("rCode"));
        Schedule schedule = line == null ? null : schedules.get(line.id);
        if (schedule == null || !line.stations.contains(station.code)) {
            throw new IllegalArgumentException("no timetable of rail " + query.get("rCode") + " at " + station.code);
        }
        boolean up = "up".equals(query.get("updown"));
        if (!up && !"down".equals(query.get("updown"))) {
            throw new IllegalArgumentException("updown must be up or down");
        }
        // The stations in running order of the chosen direction.
        List<String> order = new ArrayList<String>(line.stations);
        if (up) {
            Collections.reverse(order);
        }
        int index = order.indexOf(station.code);
        String terminal = order.get(order.size() - 1);
        boolean reachesGoal = query.get("goal") == null || order.indexOf(query.get("goal")) > index;

        Calendar date = parseDate(query.get("date"));
        String basis = query.get("basis");
        String timeKey = "3".equals(basis) ? "0000" : "4".equals(basis) ? "2359"
                : new SimpleDateFormat("HHmm", Locale.US).format(date.getTime());
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date.getTime());
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        int dayType = dayOfWeek == Calendar.SATURDAY ? 1 : dayOfWeek == Calendar.SUNDAY ? 2 : 0;

        JSONObject json = new JSONObject();
        json.put("dayKey", DAY_KEYS[dayType]);
        json.put("updown", up ? "up" : "down");
        json.put("currentTimeKey", timeKey);
        json.put("stationKana", station.kana);
        json.put("previousStationName", index > 0 ? getStation(order.get(index - 1)).name : null);
        json.put("nextStationName", index < order.size() - 1 ? getStation(order.get(index + 1)).name : null);
        json.put("busLocation", false);
        json.put("specifiedTrainUnavailable", false);
        // names the timetable on the point-out (correction report) page
        json.put("pointOutInfo", station.code + "-" + line.id + "-" + (up ? "up" : "down"));
        JSONObject header = new JSONObject();
        header.put("stationName", station.name);
        header.put("railName", line.name);
        header.put("lineColor", schedule.lineColor);
        header.put("destination", getStation(terminal).name);
        header.put("iconName", "");
        header.put("nodeId", station.code);
        header.put("railId", line.id);
        header.put("terminal", index == order.size() - 1);
        header.put("bus", busStops.containsKey(station.code));
        header.put("ferry", false);
        json.put("header", header);

        for (int d = 0; d < 3; d++) {
            JSONArray list = new JSONArray();
            int[] times = schedule.days[d];
            int offset = index * schedule.minutesPerStop;
            for (int start = times[0]; reachesGoal && index < order.size() - 1 && start <= times[1]; start += times[2]) {
                int time = start + offset;
                if (time >= 24 * 60) {
                    break;
                }
                JSONObject train = new JSONObject();
                train.put("date", day);
                train.put("hour", String.format(Locale.US, "%02d", time / 60));
                train.put("minute", String.format(Locale.US, "%02d", time % 60));
                train.put("trainType", schedule.trainType);
                train.put("trainName", line.name);
                train.put("trainId", String.format(Locale.US, "%s-%s-%s-%s%02d%02d00", line.id, up ? "up" : "down",
                        station.code, day, time / 60, time % 60));
                train.put("operatorId", "");
                train.put("arrivalStationName", getStation(terminal).name);
                train.put("arrivalNodeId", terminal);
                train.put("firstStopMark", index == 0 ? "始" : "");
                train.put("congestionLevel", String.valueOf(DailyHandler.level(station, time / 60)));
                train.put("skyLiner", false);
                train.put("upDown", up ? "1" : "2");
                list.put(train);
            }
            json.put(DAY_LISTS[d], list);
        }
        return json;
    }

    private JSONObject freeword(Map<String, String> query) throws JSONException {
        String word = query.get("word");
        if (word == null || word.isEmpty()) {
            throw new IllegalArgumentException("word is required");
        }
        int offset = intParam(query, "offset", 0);
        int limit = intParam(query, "limit", 25);
        String mode = query.get("mode") == null ? "default" : query.get("mode");

        List<String[]> stations = new ArrayList<String[]>();
        List<StubData.Station> all = new ArrayList<StubData.Station>(data.getStations().values());
        all.addAll(extraStations.values());
        for (StubData.Station station : all) {
            if (station.name.contains(word) || station.kana.contains(word)) {
                stations.add(new String[] {station.name, station.code});
            }
        }
        List<String[]> stops = new ArrayList<String[]>();
        for (StubData.Station stop : busStops.values()) {
            if (stop.name.contains(word) || stop.kana.contains(word)) {
                stops.add(new String[] {stop.name, stop.code});
            }
        }
        JSONObject json = new JSONObject();
        if (!"busstop".equals(mode)) {
            page(json, "stations", "stationNextKey", stations, offset, limit);
        }
        if (!"station".equals(mode)) {
            page(json, "busStops", "busStopNextKey", stops, offset, limit);
        }
        return json;
    }

    private static void page(JSONObject json, String key, String nextKey, List<String[]> nodes, int offset,
                             int limit) throws JSONException {
        JSONArray list = new JSONArray();
        int from = Math.min(offset * limit, nodes.size());
        int to = Math.min(from + limit, nodes.size());
        for (String[] node : nodes.subList(from, to)) {
            list.put(new JSONObject().put("name", node[0]).put("nodeId", node[1]));
        }
        json.put(key, list);
        if (to < nodes.size()) {
            json.put(nextKey, String.valueOf(offset + 1));
        }
    }

    private JSONObject nearbyBusStops(Map<String, String> query) throws JSONException {
        final double latitude = intParam(query, "x", Integer.MIN_VALUE) / 3600000.0;
        final double longitude = intParam(query, "y", Integer.MIN_VALUE) / 3600000.0;
        if (latitude < -90 || longitude < -180) {
            throw new IllegalArgumentException("x (latitude) and y (longitude) in milliseconds are required");
        }
        List<StubData.Station> found = new ArrayList<StubData.Station>();
        for (StubData.Station stop : busStops.values()) {
            if (StubData.distance(latitude, longitude, stop.latitude, stop.longitude) <= NEARBY_RADIUS_M) {
                found.add(stop);
            }
        }
        Collections.sort(found, new Comparator<StubData.Station>() {
            @Override
            public int compare(StubData.Station a, StubData.Station b) {
                return StubData.distance(latitude, longitude, a.latitude, a.longitude)
                        - StubData.distance(latitude, longitude, b.latitude, b.longitude);
            }
        });
        if (found.isEmpty()) {
            return StubServer.error("E_NO_BUSSTOP", "no bus stop within " + NEARBY_RADIUS_M + " m");
        }
        JSONArray nodes = new JSONArray();
        for (StubData.Station stop : found.subList(0, Math.min(NEARBY_LIMIT, found.size()))) {
            JSONObject node = new JSONObject();
            node.put("name", stop.name);
            node.put("nodeId", stop.code);
            node.put("distance", StubData.distance(latitude, longitude, stop.latitude, stop.longitude));
            node.put("prefectureName", stop.prefectureName);
            node.put("longitude", String.valueOf(Math.round(stop.longitude * 3600000.0)));
            node.put("latitude", String.valueOf(Math.round(stop.latitude * 3600000.0)));
            nodes.put(node);
        }
        return new JSONObject().put("nodes", nodes);
    }

    private static Calendar parseDate(String value) {
        Calendar calendar = Calendar.getInstance();
        if (value != null && !value.isEmpty()) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(value));
            } catch (ParseException e) {
                throw new IllegalArgumentException("date must be yyyyMMddHHmm: " + value);
            }
        }
        return calendar;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a number: " + value);
        }
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    private static List<String[]> readTsv(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), UTF8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}

package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's server (test code): the rail map paths, computed from StubData and
 * data/railmap_maps.tsv, data/railmap_railinfo.tsv.
 * <ul>
 * <li>railmap/version: {"maps":[{"mapId","name","version","url","railInfoUrl","stations"}]}, the
 * stations as in the map's railmap.json</li>
 * <li>railmap/ID.zip: map.png (the stations in the map's box and the lines between them) and
 * railmap.json {"stations":[{"nodeId","name","x","y","radius"}], "railInfo":[{"linkId",
 * "direction","seq","fromNodeId","toNodeId","fromName","lineName","path"}], "railInfoMarks":
 * [{"linkId","direction","seq","fromNodeId","toNodeId","x","y"}]}. Each line (linkId = line id)
 * has its segments once per direction: "down" in running order, "up" in reverse order; a
 * segment's from/to always follow the running order.</li>
 * <li>railmap/railinfo?mapId=ID: {"railInfo":[...]} the notices with a section on that map.</li>
 * </ul>
 */
public class RailMapHandler implements HttpHandler {

    public static final int STATION_RADIUS = 10;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int LINE_WIDTH = 6;
    private static final int[] LINE_COLORS = {0x80C241, 0xF15A22, 0x0072BC, 0x00B2E5, 0x9C27B0, 0x795548};

    /** One rail map: a box of latitude and longitude drawn on width x height pixels. */
    static class MapDef {
        final int id;
        final String name;
        final int version;
        final double south;
        final double west;
        final double north;
        final double east;
        final int width;
        final int height;

        MapDef(String[] row) {
            id = Integer.parseInt(row[0]);
            name = row[1];
            version = Integer.parseInt(row[2]);
            south = Double.parseDouble(row[3]);
            west = Double.parseDouble(row[4]);
            north = Double.parseDouble(row[5]);
            east = Double.parseDouble(row[6]);
            width = Integer.parseInt(row[7]);
            height = Integer.parseInt(row[8]);
        }

        boolean contains(StubData.Station station) {
            return station.latitude >= south && station.latitude <= north && station.longitude >= west
                    && station.longitude <= east;
        }

        int x(StubData.Station station) {
            return (int) Math.round((station.longitude - west) / (east - west) * (width - 1));
        }

        int y(StubData.Station station) {
            return (int) Math.round((north - station.latitude) / (north - south) * (height - 1));
        }
    }

    private final StubData data;
    private final Map<Integer, MapDef> maps = new LinkedHashMap<Integer, MapDef>();
    private final List<String[]> notices = new ArrayList<String[]>();

    public RailMapHandler(StubData data) throws IOException {
        this.data = data;
        for (String[] row : StubData.readTsv(new File(data.getDir(), "railmap_maps.tsv"))) {
            MapDef map = new MapDef(row);
            maps.put(map.id, map);
        }
        notices.addAll(StubData.readTsv(new File(data.getDir(), "railmap_railinfo.tsv")));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("/railmap/version".equals(path)) {
                sendVersion(exchange);
            } else if ("/railmap/railinfo".equals(path)) {
                MapDef map = maps.get(parseId(queryValue(exchange.getRequestURI().getRawQuery(), "mapId")));
                if (map == null) {
                    StubServer.send(exchange, 404, "text/plain", "no such map".getBytes(UTF8));
                } else {
                    sendRailInfo(exchange, map);
                }
            } else if (path.startsWith("/railmap/") && path.endsWith(".zip")) {
                MapDef map = maps.get(parseId(path.substring("/railmap/".length(), path.length() - 4)));
                if (map == null) {
                    StubServer.send(exchange, 404, "text/plain", "no such map".getBytes(UTF8));
                } else {
                    StubServer.send(exchange, 200, "application/zip", buildZip(map));
                }
            } else {
                StubServer.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(UTF8));
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 500, "text/plain", e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private void sendVersion(HttpExchange exchange) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (MapDef map : maps.values()) {
            array.put(new JSONObject().put("mapId", map.id).put("name", map.name).put("version", map.version)
                    .put("url", "railmap/" + map.id + ".zip").put("railInfoUrl", "railmap/railinfo?mapId=" + map.id)
                    .put("stations", stations(map)));
        }
        StubServer.sendJson(exchange, new JSONObject().put("maps", array));
    }

    /** The stations of a line that lie on the map, in running order. */
    private List<StubData.Station> stationsOnMap(StubData.Line line, MapDef map) {
        List<StubData.Station> list = new ArrayList<StubData.Station>();
        for (String code : line.stations) {
            StubData.Station station = data.getStation(code);
            if (map.contains(station)) {
                list.add(station);
            }
        }
        return list;
    }

    /** Segments of a line on the map: pairs of stations next to each other in running order. */
    private List<StubData.Station[]> segments(StubData.Line line, MapDef map) {
        List<StubData.Station[]> list = new ArrayList<StubData.Station[]>();
        for (int i = 0; i + 1 < line.stations.size(); i++) {
            StubData.Station from = data.getStation(line.stations.get(i));
            StubData.Station to = data.getStation(line.stations.get(i + 1));
            if (map.contains(from) && map.contains(to)) {
                list.add(new StubData.Station[] {from, to});
            }
        }
        return list;
    }

    /** The stations in the map's box with their circles on the map. */
    private JSONArray stations(MapDef map) throws JSONException {
        JSONArray stations = new JSONArray();
        for (StubData.Station station : data.getStations().values()) {
            if (map.contains(station)) {
                stations.put(new JSONObject().put("nodeId", station.code).put("name", station.name)
                        .put("x", map.x(station)).put("y", map.y(station)).put("radius", STATION_RADIUS));
            }
        }
        return stations;
    }

    byte[] buildZip(MapDef map) throws IOException, JSONException {
        JSONArray stations = stations(map);
        JSONArray links = new JSONArray();
        JSONArray marks = new JSONArray();
        for (StubData.Line line : data.getLines().values()) {
            List<StubData.Station[]> segments = segments(line, map);
            for (String direction : new String[] {"down", "up"}) {
                for (int seq = 0; seq < segments.size(); seq++) {
                    StubData.Station[] segment = segments.get("down".equals(direction) ? seq : segments.size() - 1 - seq);
                    int x1 = map.x(segment[0]);
                    int y1 = map.y(segment[0]);
                    int x2 = map.x(segment[1]);
                    int y2 = map.y(segment[1]);
                    links.put(new JSONObject().put("linkId", line.id).put("direction", direction).put("seq", seq)
                            .put("fromNodeId", segment[0].code).put("toNodeId", segment[1].code)
                            .put("fromName", segment[0].name).put("lineName", line.name)
                            .put("path", "M " + x1 + " " + y1 + " L " + x2 + " " + y2));
                    marks.put(new JSONObject().put("linkId", line.id).put("direction", direction).put("seq", seq)
                            .put("fromNodeId", segment[0].code).put("toNodeId", segment[1].code)
                            .put("x", Math.max(1, (x1 + x2) / 2)).put("y", Math.max(1, (y1 + y2) / 2)));
                }
            }
        }
        JSONObject json = new JSONObject().put("stations", stations).put("railInfo", links).put("railInfoMarks", marks);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("map.png"));
        zip.write(drawMap(map));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("railmap.json"));
        zip.write(json.toString().getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private void sendRailInfo(HttpExchange exchange, MapDef map) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (String[] row : notices) {
            StubData.Line line = data.getLines().get(row[1]);
            StubData.Station from = data.getStation(row[2]);
            StubData.Station to = data.getStation(row[3]);
            if (line == null || from == null || to == null) {
                continue;
            }
            int fromIndex = line.stations.indexOf(from.code);
            int toIndex = line.stations.indexOf(to.code);
            int low = Math.min(fromIndex, toIndex);
            int high = Math.max(fromIndex, toIndex);
            boolean onMap = false;
            for (int i = low; i < high; i++) {
                if (map.contains(data.getStation(line.stations.get(i))) && map.contains(data.getStation(line.stations.get(i + 1)))) {
                    onMap = true;
                }
            }
            if (!onMap || fromIndex < 0 || toIndex < 0) {
                continue;
            }
            JSONObject link = new JSONObject().put("linkId", line.id).put("direction", fromIndex < toIndex ? "down" : "up")
                    .put("fromNode", new JSONObject().put("nodeId", from.code).put("name", from.name))
                    .put("toNode", new JSONObject().put("nodeId", to.code).put("name", to.name));
            array.put(new JSONObject().put("railInfoId", row[0]).put("railId", line.id).put("railName", line.name)
                    .put("sectionName", from.name + "〜" + to.name).put("condition", row[4]).put("iconName", row[5])
                    .put("color", row[6]).put("opacity", row[7]).put("time", row[8]).put("summary", row[9])
                    .put("detail", row[10]).put("unUseSection", new JSONArray()).put("links", new JSONArray().put(link)));
        }
        StubServer.sendJson(exchange, new JSONObject().put("railInfo", array));
    }

    /** The map image: the lines, then a white circle with a dark ring per station. */
    byte[] drawMap(MapDef map) throws IOException {
        int[] pixels = new int[map.width * map.height];
        java.util.Arrays.fill(pixels, 0xF5F5F5);
        int colorIndex = 0;
        for (StubData.Line line : data.getLines().values()) {
            int color = LINE_COLORS[colorIndex++ % LINE_COLORS.length];
            for (StubData.Station[] segment : segments(line, map)) {
                int x1 = map.x(segment[0]);
                int y1 = map.y(segment[0]);
                int x2 = map.x(segment[1]);
                int y2 = map.y(segment[1]);
                int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
                for (int s = 0; s <= steps; s++) {
                    int x = steps == 0 ? x1 : x1 + (x2 - x1) * s / steps;
                    int y = steps == 0 ? y1 : y1 + (y2 - y1) * s / steps;
                    fillCircle(pixels, map, x, y, LINE_WIDTH / 2, color);
                }
            }
        }
        for (StubData.Station station : data.getStations().values()) {
            if (map.contains(station)) {
                fillCircle(pixels, map, map.x(station), map.y(station), STATION_RADIUS, 0x333333);
                fillCircle(pixels, map, map.x(station), map.y(station), STATION_RADIUS - 3, 0xFFFFFF);
            }
        }
        return encodePng(map.width, map.height, pixels);
    }

    private static void fillCircle(int[] pixels, MapDef map, int cx, int cy, int r, int color) {
        for (int y = cy - r; y <= cy + r; y++) {
            for (int x = cx - r; x <= cx + r; x++) {
                if (x >= 0 && y >= 0 && x < map.width && y < map.height && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                    pixels[y * map.width + x] = color;
                }
            }
        }
    }

    static byte[] encodePng(int width, int height, int[] pixels) throws IOException {
        byte[] raw = new byte[height * (width * 3 + 1)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                int rgb = pixels[y * width + x];
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[] {8, 2, 0, 0, 0});
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] typeBytes = type.getBytes(UTF8);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String queryValue(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}

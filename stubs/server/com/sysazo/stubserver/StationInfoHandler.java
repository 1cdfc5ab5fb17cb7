package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Station pages and route sharing of the server stand-in (test code):
 * - station/exits?node=&line=&direction=up|down: the exits of data/exits.tsv at the station, each
 *   with the car nearest to it on a 10-car train of that line and direction ("up" runs toward the
 *   line's first station, car 1 in front): {"items":[{"exitName","carPosition"}]}; none when the line
 *   does not stop there.
 * - station/inner_map?depNode=&depRid=&depDir=&arvNode=&arvRid=&arvDir=: the platforms of
 *   data/inner_maps.tsv of the arriving and the departing line: {"items":[{"imageUrl","lineName",
 *   "directionName","note"}]}; station/inner_map/image?node=&line=&dir= a PNG of the platform, drawn
 *   in a colour of its own per platform.
 * - shorturl?url=: {"shorturl"} a short address of the url (the same url, the same address);
 *   s/ID the page of a short address (HTML naming the long url), 404 when unknown.
 * - coupon/media?goal=: the gourmet coupons of data/coupons.tsv at the goal station (see coupons).
 * - log/route_event (POST form): counts the events per event name, {"success":"1","count":N}; a
 *   form without event or routeInfoID gives {"success":"0"}.
 * - taxi/allocation?x=&y=: whether a taxi company of data/taxi_areas.tsv serves the map tile (zoom
 *   14, its centre inside the company's area): {"taxiAllocated":bool,"companies":[name,..]}.
 *   area/tile?x=&y= (My Route's taxi link) answers the same.
 */
public class StationInfoHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Cars of a train, for the car nearest an exit. */
    static final int CARS = 10;

    private final StubData data;
    private final List<String> shortUrls = new ArrayList<String>();
    private final Map<String, Integer> events = new java.util.HashMap<String, Integer>();

    StationInfoHandler(StubData data) {
        this.data = data;
    }

    public static void register(HttpServer server, StubData data) {
        StationInfoHandler handler = new StationInfoHandler(data);
        server.createContext("/station/exits", handler);
        server.createContext("/station/inner_map", handler);
        server.createContext("/shorturl", handler);
        server.createContext("/s/", handler);
        server.createContext("/log/route_event", handler);
        server.createContext("/coupon/media", handler);
        server.createContext("/taxi/allocation", handler);
        server.createContext("/area/tile", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
            if ("/station/exits".equals(path)) {
                StubServer.sendJson(exchange, exits(query.get("node"), query.get("line"), query.get("direction")));
            } else if ("/station/inner_map".equals(path)) {
                StubServer.sendJson(exchange, innerMap(query, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"));
            } else if ("/station/inner_map/image".equals(path)) {
                String[] row = RouteResultExtras.platform(readTsv("inner_maps.tsv"), query.get("node"), query.get("line"));
                if (row == null) {
                    StubServer.send(exchange, 404, "text/plain", "no such platform".getBytes(UTF8));
                } else {
                    StubServer.send(exchange, 200, "image/png", png(160, 90, (row[0] + row[1] + query.get("dir")).hashCode()));
                }
            } else if ("/coupon/media".equals(path)) {
                StubServer.sendJson(exchange, coupons(query.get("goal"), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"));
            } else if ("/taxi/allocation".equals(path) || "/area/tile".equals(path)) {
                StubServer.sendJson(exchange, taxiAllocation(Integer.parseInt(query.get("x")), Integer.parseInt(query.get("y"))));
            } else if ("/shorturl".equals(path)) {
                String url = query.get("url");
                if (url == null || url.isEmpty()) {
                    StubServer.send(exchange, 400, "text/plain", "url is required".getBytes(UTF8));
                    return;
                }
                StubServer.sendJson(exchange, new JSONObject().put("shorturl",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + "/s/" + shortId(url)));
            } else if (path.startsWith("/s/")) {
                String url = longUrl(path.substring(3));
                if (url == null) {
                    StubServer.send(exchange, 404, "text/plain", "no such address".getBytes(UTF8));
                } else {
                    StubServer.send(exchange, 200, "text/html; charset=UTF-8",
                            ("<html><body><a href=\"/" + url + "\">" + url + "</a></body></html>").getBytes(UTF8));
                }
            } else {
                Map<String, String> form = StubServer.parseQuery(read(exchange.getRequestBody()));
                StubServer.sendJson(exchange, routeEvent(form));
            }
        } catch (JSONException | RuntimeException e) {
            StubServer.send(exchange, 400, "text/plain", e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    JSONObject exits(String node, String line, String direction) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        StubData.Line rail = line != null ? data.getLines().get(line) : null;
        if (rail != null && rail.stations.contains(node)) {
            for (String[] row : readTsv("exits.tsv")) {
                if (row[0].equals(node)) {
                    double place = Double.parseDouble(row[2]);
                    // the front of a train bound up (toward the first station) stops at place 0
                    double fromFront = "up".equals(direction) ? place : 1 - place;
                    int car = 1 + (int) Math.round(fromFront * (CARS - 1));
                    items.put(new JSONObject().put("exitName", row[1]).put("carPosition", car + "号車付近"));
                }
            }
        }
        return new JSONObject().put("items", items);
    }

    JSONObject innerMap(Map<String, String> query, String base) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        List<String[]> rows = readTsv("inner_maps.tsv");
        for (String side : new String[] {"arv", "dep"}) {
            String node = query.get(side + "Node");
            String line = query.get(side + "Rid");
            String dir = query.get(side + "Dir");
            String[] row = node != null && line != null ? RouteResultExtras.platform(rows, node, line) : null;
            if (row == null) {
                continue;
            }
            StubData.Line rail = data.getLines().get(line);
            String terminal = rail.stations.get("up".equals(dir) ? 0 : rail.stations.size() - 1);
            items.put(new JSONObject()
                    .put("imageUrl", base + "station/inner_map/image?node=" + node + "&line=" + line + "&dir=" + dir)
                    .put("lineName", rail.name)
                    .put("directionName", data.getStation(terminal).name + "方面 " + row["up".equals(dir) ? 2 : 3])
                    .put("note", row[4]));
        }
        return new JSONObject().put("items", items);
    }

    /**
     * The gourmet coupons of data/coupons.tsv at the goal station, valid from today for their days:
     * {"result":[{"resultType":"gourmetCoupon","label","providerCode","isOkDisplay","more":{..},
     * "item":[{"gourmetCoupon":{"title","link","image","spotName","categoryName","distance","providerName",
     * "limitDate":{"key","value"},"caution1":{"key","value"}}}]}]}; no result entry when there are none.
     */
    JSONObject coupons(String goal, String base) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        for (String[] row : readTsv("coupons.tsv")) {
            if (row[0].equals(goal)) {
                java.util.Calendar until = java.util.Calendar.getInstance();
                until.add(java.util.Calendar.DATE, Integer.parseInt(row[6]));
                JSONObject coupon = new JSONObject().put("title", row[1]).put("spotName", row[2])
                        .put("categoryName", row[3]).put("distance", row[4]).put("providerName", "stub")
                        .put("link", base + "page/coupon?node=" + goal + "&id=" + items.length())
                        .put("limitDate", new JSONObject().put("key", "有効期限")
                                .put("value", new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(until.getTime())));
                if (!row[5].isEmpty()) {
                    coupon.put("caution1", new JSONObject().put("key", "条件").put("value", row[5]));
                }
                items.put(new JSONObject().put("gourmetCoupon", coupon));
            }
        }
        JSONArray result = new JSONArray();
        if (items.length() > 0) {
            result.put(new JSONObject().put("resultType", "gourmetCoupon").put("label", "クーポン")
                    .put("providerCode", "stub").put("isOkDisplay", true)
                    .put("more", new JSONObject().put("title", "もっと見る")
                            .put("link", base + "page/coupons?node=" + goal)
                            .put("webViewLink", base + "page/coupons?node=" + goal))
                    .put("item", items));
        }
        return new JSONObject().put("result", result);
    }

    /** The companies of data/taxi_areas.tsv whose area (south, west, north, east) holds the tile's centre. */
    JSONObject taxiAllocation(int tileX, int tileY) throws IOException, JSONException {
        double n = 1 << 14;
        double lon = (tileX + 0.5) / n * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (tileY + 0.5) / n))));
        JSONArray companies = new JSONArray();
        for (String[] row : readTsv("taxi_areas.tsv")) {
            if (lat >= Double.parseDouble(row[1]) && lon >= Double.parseDouble(row[2])
                    && lat <= Double.parseDouble(row[3]) && lon <= Double.parseDouble(row[4])) {
                companies.put(row[0]);
            }
        }
        return new JSONObject().put("taxiAllocated", companies.length() > 0).put("companies", companies);
    }

    private synchronized String shortId(String url) {
        if (!shortUrls.contains(url)) {
            shortUrls.add(url);
        }
        return Integer.toString(shortUrls.indexOf(url) + 1, 36);
    }

    private synchronized String longUrl(String id) {
        try {
            int index = Integer.parseInt(id, 36) - 1;
            return index >= 0 && index < shortUrls.size() ? shortUrls.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private synchronized JSONObject routeEvent(Map<String, String> form) throws JSONException {
        String event = form.get("event");
        if (event == null || event.isEmpty() || form.get("routeInfoID") == null) {
            return new JSONObject().put("success", "0");
        }
        Integer count = events.get(event);
        events.put(event, count == null ? 1 : count + 1);
        return new JSONObject().put("success", "1").put("count", events.get(event));
    }

    private List<String[]> readTsv(String name) throws IOException {
        return StubData.readTsv(new File(data.getDir(), name));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    /** A solid PNG of the size in the colour (RGB of the seed). */
    static byte[] png(int width, int height, int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            deflate.write(0);
            for (int x = 0; x < width; x++) {
                deflate.write(seed >> 16 & 0xff);
                deflate.write(seed >> 8 & 0xff);
                deflate.write(seed & 0xff);
            }
        }
        deflate.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(body.length);
        byte[] name = type.getBytes(UTF8);
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}

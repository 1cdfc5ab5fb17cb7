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
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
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
 * {"error":{"code","message"}}.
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
        server.createContext("/transfer/search", new TransferSearchHandler(data));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject result = search(parseQuery(exchange.getRequestURI().getRawQuery()));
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
            for (int j = 0; j < sections.length(); j++) {
                JSONObject move = sections.getJSONObject(j).optJSONObject("move");
                if (move != null) {
                    // a ride on a rail line: the line icon of the app
                    move.getJSONObject("method").put("transferUseAnything", true);
                    sections.getJSONObject(j).put("realLineIconName", "trn_resultdetail_icon_line.png");
                }
            }
        }
        return result;
    }

    /** The weather at the station at the time (yyyyMMddHHmmss): icon "1" fine, "2" cloudy, "3" rain. */
    private JSONObject weather(String station, String time) throws JSONException {
        String code = DailyHandler.weatherCode(data.getStation(station).latitude, Integer.parseInt(time.substring(8, 10)));
        return new JSONObject().put("icon", code.substring(0, 1)).put("rainOrSnow", code.startsWith("3"))
                .put("code", code);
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

    private static void send(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

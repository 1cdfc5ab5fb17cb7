package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Account, document, opinion and dress-up part of the server stand-in (test code).
 *
 * Paths (see UrlBuilder): account/status ({"isMember":bool,"info":".."} from data/account.properties);
 * account/info (HTML: the member state with the billing, restore, browser and mail links);
 * account/member?client=TYPE (HTML: the member page for where it was opened from);
 * account/check (JSON: the member state); page/login (HTML: the login page with its reminder link);
 * page/pass_route (HTML: the commuter pass legs of data/commuter.tsv, linking to commuter/regist);
 * commuter/regist (HTML whose controlWebview() sends the pass rails to the app as
 * webviewcontrol://commuter?query={"rails":[{"rName","rId","nId"}]});
 * page/KEY and help/KEY (HTML document titled by KEY);
 * opinion (POST form opinion=..&check=1: {"success":"1"} for a non-empty opinion, else "0";
 * an opinion asking for a reply also gets a "message" pointing to the support desk);
 * dressup/list (the items of data/dressup_items.tsv: {"items":{"free":{..},"pay":{..}}});
 * dressup/ID.zip (resource.json of the item: version, colours, header theme, expiry).
 */
public class AccountHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Properties account = new Properties();
    private final List<String[]> dressItems;
    private final StubData data;
    private final List<String[]> commuter;

    AccountHandler(StubData data) throws IOException {
        this.data = data;
        commuter = StubData.readTsv(new File(data.getDir(), "commuter.tsv"));
        File file = new File(data.getDir(), "account.properties");
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                account.load(new InputStreamReader(in, UTF8));
            } finally {
                in.close();
            }
        }
        dressItems = StubData.readTsv(new File(data.getDir(), "dressup_items.tsv"));
    }

    public static void register(HttpServer server, StubData data) throws IOException {
        AccountHandler handler = new AccountHandler(data);
        server.createContext("/account/", handler);
        server.createContext("/page/", handler);
        server.createContext("/help/", handler);
        server.createContext("/opinion", handler);
        server.createContext("/dressup/", handler);
        server.createContext("/commuter/", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            dispatch(exchange);
        } catch (JSONException | RuntimeException e) {
            StubServer.send(exchange, 400, "text/plain", e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private boolean isMember() {
        return Boolean.parseBoolean(account.getProperty("member", "false"));
    }

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if ("/account/status".equals(path) || "/account/check".equals(path)) {
            StubServer.sendJson(exchange, new JSONObject().put("isMember", isMember()).put("info", account.getProperty("info", "0")));
        } else if ("/account/info".equals(path)) {
            StringBuilder body = new StringBuilder();
            body.append("<p>会員状態: ").append(isMember() ? "月額会員" : "未登録").append("</p>");
            if (!isMember()) {
                body.append("<p><a href=\"device:billing?type=monthly&amp;invite=\">月額会員に登録</a></p>");
                body.append("<p><a href=\"device:billing?type=restore\">購入情報を復元</a></p>");
            }
            body.append("<p><a href=\"browser:").append(base).append("help/faq\">よくある質問</a></p>");
            body.append("<p><a href=\"mailto:support@example.com?subject=%E3%81%8A%E5%95%8F%E3%81%84%E5%90%88%E3%82%8F%E3%81%9B&amp;body=\\n\">お問い合わせ</a></p>");
            sendHtml(exchange, "アカウント情報", body.toString());
        } else if ("/account/member".equals(path)) {
            String client = query.get("client");
            StringBuilder body = new StringBuilder();
            body.append("<p>").append(client == null ? "会員" : client).append(" の機能は会員向けです。</p>");
            body.append("<p><a href=\"device:billing?type=monthly&amp;invite=\">月額会員に登録</a></p>");
            sendHtml(exchange, "会員登録", body.toString());
        } else if ("/page/login".equals(path)) {
            StringBuilder body = new StringBuilder();
            body.append("<p>").append(isMember() ? "ログイン済みです" : "会員IDでログイン").append("</p>");
            body.append("<p><a href=\"").append(base).append("page/login_reminder\">IDを忘れた方</a></p>");
            sendHtml(exchange, "ログイン", body.toString());
        } else if ("/page/pass_route".equals(path)) {
            StringBuilder body = new StringBuilder();
            for (String[] leg : commuter) {
                body.append("<p>").append(data.getStation(leg[0]).name).append(" - ").append(data.getStation(leg[1]).name)
                        .append(" (").append(data.getLines().get(leg[2]).name).append(")</p>");
            }
            body.append("<p><a href=\"").append(base).append("commuter/regist\">定期券の路線をMy路線に登録</a></p>");
            sendHtml(exchange, "定期券", body.toString());
        } else if ("/commuter/regist".equals(path)) {
            sendHtml(exchange, "定期券の路線", "<script>function controlWebview() { location.href = '"
                    + commuterControlUrl() + "'; }</script>");
        } else if (path.startsWith("/page/") || path.startsWith("/help/")) {
            String key = path.substring(path.indexOf('/', 1) + 1);
            if (key.isEmpty()) {
                StubServer.send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
                return;
            }
            sendHtml(exchange, key, "<p>" + key + "</p>");
        } else if ("/opinion".equals(path)) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), UTF8));
            String opinion = form.get("opinion");
            JSONObject result = new JSONObject();
            boolean hasOpinion = opinion != null && !opinion.trim().isEmpty();
            result.put("success", hasOpinion ? "1" : "0");
            if (hasOpinion && (opinion.contains("問い合わせ") || opinion.contains("返信"))) {
                result.put("message", "ご返信が必要なお問い合わせはサポート窓口へお送りください。");
            }
            StubServer.sendJson(exchange, result);
        } else if ("/dressup/list".equals(path)) {
            StubServer.sendJson(exchange, new JSONObject().put("items", new JSONObject()
                    .put("free", itemList(base, true)).put("pay", itemList(base, false))));
        } else if (path.startsWith("/dressup/") && path.endsWith(".zip")) {
            String productId = path.substring("/dressup/".length(), path.length() - ".zip".length());
            String[] item = findItem(productId);
            if (item == null) {
                StubServer.send(exchange, 404, "text/plain", "no such item".getBytes(UTF8));
                return;
            }
            StubServer.send(exchange, 200, "application/zip", resourceZip(item));
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
        }
    }

    /** The page's notice to the app: webviewcontrol://commuter?query={"rails":[{"rName","rId","nId"}]} of the pass legs. */
    private String commuterControlUrl() throws JSONException, UnsupportedEncodingException {
        JSONArray rails = new JSONArray();
        for (String[] leg : commuter) {
            rails.put(new JSONObject().put("rName", data.getLines().get(leg[2]).name).put("rId", leg[2]).put("nId", leg[0]));
        }
        return "webviewcontrol://commuter?query="
                + java.net.URLEncoder.encode(new JSONObject().put("rails", rails).toString(), "UTF-8");
    }

    private JSONObject itemList(String base, boolean free) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] item : dressItems) {
            if ("1".equals(item[3]) != free) {
                continue;
            }
            list.put(new JSONObject().put("productId", item[0]).put("name", item[1]).put("providerName", item[2])
                    .put("isFree", free).put("version", item[4]).put("expirationDate", item[5])
                    .put("resourceUrl", base + "dressup/" + item[0] + ".zip"));
        }
        return new JSONObject().put("pickUp", false).put("list", list);
    }

    private String[] findItem(String productId) {
        for (String[] item : dressItems) {
            if (item[0].equals(productId)) {
                return item;
            }
        }
        return null;
    }

    private static byte[] resourceZip(String[] item) throws IOException, JSONException {
        JSONObject resource = new JSONObject().put("version", item[4]).put("expireDate", item[5])
                .put("colorPrimary", item[6]).put("colorPrimaryDark", item[7]).put("colorSecondary", item[8])
                .put("headerTheme", item[9]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("resource.json"));
        zip.write(resource.toString().getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static void sendHtml(HttpExchange exchange, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        StubServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(UTF8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }
}

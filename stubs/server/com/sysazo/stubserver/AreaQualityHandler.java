/*
 * Takes POSTed batches of samples on the actionAnalytics path: the body must be deflate-encoded,
 * is read whole, inflated with Inflater and unpacked as a MessagePack array of maps whose values
 * become strings or JSON null. Any decoding failure, a missing or empty device header, or a count
 * header that differs from the number of samples gives 400. Accepted samples and their batch sizes
 * are appended while holding the handler's lock, which the storage path also takes before it
 * reports them.
 */
package com.sysazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for the receiver of the area quality tracker (test code), on the app's server.
 * <ul>
 * <li>receiver/actionAnalytics (POST, Content-Encoding deflate): a zlib-packed MessagePack array of
 * maps, one per sample; x-nt-connect-log-count must give their number and
 * x-up-universally-uniqueid the device. The samples are kept in arrival order; the answer is
 * {"received":N,"stored":TOTAL}. A bad body or header answers 400.</li>
 * <li>receiver/storage/update.json (GET): {"stored":TOTAL,"batches":[N,..],"rows":[{..},..]},
 * what was stored so far.</li>
 * </ul>
 */
public class AreaQualityHandler implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final List<JSONObject> rows = new ArrayList<JSONObject>();
    private final List<Integer> batches = new ArrayList<Integer>();

    public static void register(HttpServer server, StubData data) {
        server.createContext("/receiver/", new AreaQualityHandler());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("/receiver/storage/update.json".equals(path)) {
                synchronized (this) {
                    JSONObject json = new JSONObject().put("stored", rows.size())
                            .put("batches", new JSONArray(batches)).put("rows", new JSONArray(rows));
                    StubServer.sendJson(exchange, json);
                }
            } else if ("/receiver/actionAnalytics".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                receive(exchange);
            } else {
                StubServer.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(UTF8));
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 500, "text/plain", e.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private void receive(HttpExchange exchange) throws IOException, JSONException {
        String count = exchange.getRequestHeaders().getFirst("x-nt-connect-log-count");
        String uuid = exchange.getRequestHeaders().getFirst("x-up-universally-uniqueid");
        List<JSONObject> samples;
        try {
            if (!"deflate".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                throw new IOException("not deflated");
            }
            samples = unpack(inflate(readAll(exchange.getRequestBody())));
        } catch (IOException e) {
            samples = null;
        } catch (DataFormatException e) {
            samples = null;
        }
        if (samples == null || uuid == null || uuid.isEmpty() || !String.valueOf(samples.size()).equals(count)) {
            StubServer.send(exchange, 400, "text/plain", "a deflated sample array with its count is required".getBytes(UTF8));
            return;
        }
        synchronized (this) {
            rows.addAll(samples);
            batches.add(samples.size());
            StubServer.sendJson(exchange, new JSONObject().put("received", samples.size()).put("stored", rows.size()));
        }
    }

    private static List<JSONObject> unpack(byte[] body) throws IOException, JSONException {
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(body);
        try {
            List<JSONObject> list = new ArrayList<JSONObject>();
            int size = unpacker.unpackArrayHeader();
            for (int i = 0; i < size; i++) {
                JSONObject row = new JSONObject();
                for (Map.Entry<Value, Value> entry : unpacker.unpackValue().asMapValue().entrySet()) {
                    Value value = entry.getValue();
                    row.put(entry.getKey().asStringValue().asString(), value.isNilValue() ? JSONObject.NULL
                            : value.asStringValue().asString());
                }
                list.add(row);
            }
            return list;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            unpacker.close();
        }
    }

    private static byte[] inflate(byte[] body) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated");
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

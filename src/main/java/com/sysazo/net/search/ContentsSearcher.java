package com.sysazo.net.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.commons.net.SearchCache;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends one request at a time on a worker thread. The callback's onBackgroundParseContents runs
 * on that thread; the finish, failure, contents-error and cancel calls come on the main thread.
 * A reply with an HTTP error status (or none at all) is a SearchFailure; a reply carrying
 * {"error":{..}} is a ContentsError.
 */
public class ContentsSearcher {

    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    private static final String CACHE_PREFERENCE = "search_cache";

    private final int id = ID_COUNTER.incrementAndGet();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SearchCallback callback;

    /** The request being run; a new request or cancel() replaces it. */
    private volatile Request current;

    /** The last request made, run again by start(Activity). */
    private Request last;

    /** Set by a subclass after a request so that isCached() skips the next one. */
    protected SearchCache<?> cacheEntry;

    private static class Request {
        final URL url;
        final String method;
        final String contentType;
        final byte[] body;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Request(URL url, String method, String contentType, byte[] body) {
            this.url = url;
            this.method = method;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public int getId() {
        return id;
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends a GET to url.
     */
    public void search(Context context, URL url) {
        requestContents(context, url);
    }

    /**
     * Sends a GET to url, whatever the cache says.
     */
    public void requestContents(Context context, URL url) {
        run(new Request(url, "GET", null, null));
    }

    /**
     * Sends a POST with a JSON body.
     */
    public void post(Context context, URL url, String json) {
        run(new Request(url, "POST", "application/json; charset=UTF-8", toBytes(json)));
    }

    /**
     * Sends a POST with the parameters as a form.
     */
    public void post(Context context, URL url, Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        run(new Request(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", toBytes(form.toString())));
    }

    /**
     * Runs the last request again, unless one is running or none was made.
     */
    public void start(Activity activity) {
        Request request = last;
        if (request != null && !isRunning()) {
            run(new Request(request.url, request.method, request.contentType, request.body));
        }
    }

    public boolean isRunning() {
        return current != null;
    }

    /**
     * Stops the running request and reports onSearchCancel. Returns false when nothing ran.
     */
    public boolean cancel() {
        if (!stop()) {
            return false;
        }
        final SearchCallback target = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSearchCancel();
                }
            }
        });
        return true;
    }

    /**
     * Stops the running request without reporting it and forgets the last request, so
     * start(Activity) does nothing until the next one.
     */
    public void reset() {
        stop();
        last = null;
    }

    private boolean stop() {
        Request request = current;
        if (request == null) {
            return false;
        }
        request.cancelled = true;
        current = null;
        HttpURLConnection connection = request.connection;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (RuntimeException e) {
                // the JVM's disconnect is not thread-safe and may meet the worker closing the same
                // connection; the request is cancelled either way
            }
        }
        return true;
    }

    /**
     * True while the entry of an earlier request is younger than SearchCache.MAX_AGE_MILLIS.
     */
    public boolean isCached() {
        return cacheEntry != null && !cacheEntry.isExpired();
    }

    /**
     * Records the cache entry (URL, account and time) in the preferences.
     */
    public void saveCache(Context context) {
        if (cacheEntry == null || cacheEntry.getUrl() == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CACHE_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit()
                .putString(cacheEntry.getUrl().toString(), cacheEntry.getKey() + "\t" + cacheEntry.getTime())
                .apply();
    }

    private static byte[] toBytes(String text) {
        try {
            return text == null ? new byte[0] : text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void run(final Request request) {
        Request running = current;
        if (running != null) {
            running.cancelled = true;
        }
        current = request;
        last = request;
        final SearchCallback target = callback;
        if (target != null) {
            target.onSearchStart();
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(request, target);
            }
        }, "ContentsSearcher-" + id);
        worker.start();
    }

    private void execute(final Request request, final SearchCallback target) {
        int statusCode = 0;
        byte[] body;
        try {
            HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
            request.connection = connection;
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(request.method);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.contentType);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.body);
                } finally {
                    out.close();
                }
            }
            statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                connection.disconnect();
                deliverFailure(request, target, new SearchFailure(statusCode, connection.getResponseMessage()));
                return;
            }
            InputStream in = connection.getInputStream();
            try {
                body = readAll(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            deliverFailure(request, target, new SearchFailure(statusCode, e.toString()));
            return;
        }
        if (request.cancelled) {
            return;
        }
        JSONObject json = null;
        String text = new String(body, java.nio.charset.Charset.forName("UTF-8")).trim();
        if (text.startsWith("{")) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = null;
            }
        }
        ContentsError contentsError = ContentsError.from(json);
        if (contentsError != null) {
            deliverContentsError(request, target, contentsError);
            return;
        }
        final SearchResult result = new SearchResult(json, body);
        if (target != null) {
            try {
                target.onBackgroundParseContents(result);
            } catch (RuntimeException e) {
                deliverContentsError(request, target, new ContentsError("", e.toString()));
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(request) && target != null) {
                    target.onSearchFinish(result);
                }
            }
        });
    }

    private void deliverFailure(final Request request, final SearchCallback target, final SearchFailure failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(request) && target != null) {
                    target.onSearchFailure(failure);
                }
            }
        });
    }

    private void deliverContentsError(final Request request, final SearchCallback target, final ContentsError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(request) && target != null) {
                    target.onSearchContentsError(error);
                }
            }
        });
    }

    /**
     * On the main thread: ends the request unless it was cancelled or replaced meanwhile.
     */
    private boolean finish(Request request) {
        if (request.cancelled) {
            return false;
        }
        if (current == request) {
            current = null;
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}

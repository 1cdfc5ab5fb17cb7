package com.sysazo.commons.net;

import java.net.URL;

/**
 * Marks one request as answered for one account: the URL, the account key and when it was made.
 * It counts as cached for MAX_AGE_MILLIS and only for the same account.
 */
public class SearchCache<T> {

    public static final long MAX_AGE_MILLIS = 60L * 60L * 1000L;

    private final URL url;

    private final T key;

    private final long time;

    public SearchCache(URL url, T key) {
        this(url, key, System.currentTimeMillis());
    }

    public SearchCache(URL url, T key, long time) {
        this.url = url;
        this.key = key;
        this.time = time;
    }

    public URL getUrl() {
        return url;
    }

    public T getKey() {
        return key;
    }

    public long getTime() {
        return time;
    }

    public boolean isExpired() {
        long age = System.currentTimeMillis() - time;
        return age < 0 || age > MAX_AGE_MILLIS;
    }
}

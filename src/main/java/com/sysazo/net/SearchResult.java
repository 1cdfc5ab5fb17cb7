package com.sysazo.net;

import org.json.JSONObject;

/**
 * The reply to one request. The value starts as the raw body (byte[]); a parser replaces it with
 * the object it reads. The body is also read as JSON when it is a JSON object.
 */
public class SearchResult {

    private final JSONObject json;

    private final byte[] body;

    private Object value;

    public SearchResult(JSONObject json, byte[] body) {
        this.json = json;
        this.body = body;
        this.value = body;
    }

    /**
     * True when the reply holds contents: a JSON object or a non-empty body.
     */
    public boolean isSuccess() {
        return json != null || hasContents();
    }

    public boolean hasContents() {
        return body != null && body.length > 0;
    }

    public boolean isJson() {
        return json != null;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * True when the body is not JSON, so the value is the raw bytes.
     */
    public boolean isBinary() {
        return json == null && body != null;
    }

    public boolean hasRawData() {
        return json != null || hasContents();
    }

    /**
     * The body as the server sent it: the JSON object, or else the bytes.
     */
    public Object getRawData() {
        return json != null ? json : body;
    }

    public boolean hasValue() {
        return value != null;
    }

    /**
     * True when there is no value, e.g. after a parser found nothing to read.
     */
    public boolean isEmpty() {
        return value == null;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

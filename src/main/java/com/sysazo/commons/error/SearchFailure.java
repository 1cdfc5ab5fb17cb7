package com.sysazo.commons.error;

/**
 * A request that got no usable answer: the HTTP status of the reply, or 0 when no reply came
 * (no connection, timeout, I/O error).
 */
public class SearchFailure {

    private final int statusCode;

    private final String message;

    public SearchFailure(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}

package com.sysazo.net;

import org.json.JSONObject;

/**
 * An error the server reports inside a successful reply: {"error":{"title":..,"message":..}}.
 */
public class ContentsError {

    private final String title;

    private final String message;

    public ContentsError(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Returns the error carried by the reply, or null when it carries none.
     */
    public static ContentsError from(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject error = json.optJSONObject("error");
        if (error == null) {
            return null;
        }
        return new ContentsError(error.optString("title", ""), error.optString("message", ""));
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Reads JSON without throwing: getString works on org.json objects and fromJson decodes with Gson.
 * Missing or bad input becomes "" or null.
 */
package com.sysazo.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * JSONの読み出し.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * 文字列値を読む.
     *
     * @return 値, キーが無いかnullなら空文字
     */
    public static String getString(JSONObject json, String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both give ""
        // rather than optString's text for null.
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * JSON文字列をオブジェクトにする.
     *
     * @return オブジェクト, JSONが空か不正ならnull
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Any JsonSyntaxException from malformed text becomes null.
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}

/*
 * Holds an optional message and URL read from a JSON object. When the object is null or has no
 * "message" key, both fields stay null.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import java.io.Serializable;

import org.json.JSONObject;

public class AdditionalInfo implements Serializable {

    private String mMessage;
    private String mUrl;

    public AdditionalInfo(JSONObject obj) {
        if (obj == null || !obj.has("message")) {
            return;
        }
        // Once "message" is present, the URL is read with optString, so a missing "url" still
        // gives a non-null value.
        mMessage = obj.optString("message");
        mUrl = obj.optString("url");
    }

    public String getMessage() {
        return mMessage;
    }

    public String getUrl() {
        return mUrl;
    }

}

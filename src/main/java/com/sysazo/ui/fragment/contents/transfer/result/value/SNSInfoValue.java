/*
 * Holds the sharing data of a route result, parsed from JSON with JsonHelper: a short URL, a key,
 * a title taken from "body", and the original URL.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class SNSInfoValue implements Serializable {
    private String mShorturl;
    private String mKey;
    private String mTitle;
    private String mOriginalUrl;

    /**
     * Package-private, so instances are built from JSON only inside this package.
     */
    SNSInfoValue(JSONObject json) {
        mShorturl = JsonHelper.getString(json, "shorturl");
        mKey = JsonHelper.getString(json, "key");
        mTitle = JsonHelper.getString(json, "body");
        mOriginalUrl = JsonHelper.getString(json, "url");
    }

    /**
     * The share dialog passes this URL on when it has no short URL, so it is the input for
     * creating one.
     */
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public String getTitle() {
        return mTitle;
    }
}

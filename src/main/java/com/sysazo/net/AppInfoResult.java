package com.sysazo.net;

import org.json.JSONObject;

/**
 * The app-info answer: {"flag":bool,"stationDbVersion":"N",...}.
 */
public class AppInfoResult {

    private final boolean flag;

    private final String stationDbVersion;

    public AppInfoResult(JSONObject json) {
        flag = json != null && json.optBoolean("flag", false);
        stationDbVersion = json == null ? null : json.optString("stationDbVersion", null);
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * The server's station DB version as a numeric string, or null when absent.
     */
    public String getStationDbVersion() {
        return stationDbVersion;
    }
}

/*
 * Holds one area rail's id and name. The parser fills both with JSONObject.optString, so an
 * omitted value arrives as an empty string.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import java.io.Serializable;

/**
 * エリア内の路線。
 */
public class RailInfoRailItem implements Serializable {

    private final String railId;
    private final String railName;

    public RailInfoRailItem(String railId, String railName) {
        this.railId = railId;
        this.railName = railName;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }
}

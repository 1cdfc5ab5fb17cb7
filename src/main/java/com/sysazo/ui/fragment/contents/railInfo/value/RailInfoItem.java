/*
 * Holds one rail's status row: its id, its name and the RailInfoCondition parsed from the
 * response. It does not override equals, so list lookups such as contains compare by identity.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import java.io.Serializable;

/**
 * 1路線の運行状況(My路線の状況一覧の1行)。
 */
public class RailInfoItem implements Serializable {

    private final String railId;
    private final String railName;
    private final RailInfoCondition condition;

    public RailInfoItem(String railId, String railName, RailInfoCondition condition) {
        this.railId = railId;
        this.railName = railName;
        this.condition = condition;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    public RailInfoCondition getCondition() {
        return condition;
    }
}

/*
 * Holds one rail's weather alerts for the expandable weather list. The alerts are copied into an
 * owned list at construction, and a null alert list leaves that list empty.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * My路線の沿線に出ている気象警報・注意報。
 */
public class RailWeatherInfo implements Serializable {

    private final String railId;
    private final String railName;
    private final ArrayList<String> alerts = new ArrayList<String>();

    public RailWeatherInfo(String railId, String railName, List<String> alerts) {
        this.railId = railId;
        this.railName = railName;
        if (alerts != null) {
            this.alerts.addAll(alerts);
        }
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    /**
     * 警報・注意報の文言(例: "東京都 大雨警報")。
     */
    public List<String> getAlerts() {
        // Returns the owned list itself, so a caller that changes it changes this object.
        return alerts;
    }
}

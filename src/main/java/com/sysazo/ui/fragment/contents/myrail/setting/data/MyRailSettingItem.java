/*
 * Immutable record of one My rail (icon, id, name) with its two delivery flags; SettingParser
 * builds one per object in "items", and the values never change after construction.
 */
package com.sysazo.ui.fragment.contents.myrail.setting.data;

import java.io.Serializable;

/**
 * 配信設定の対象になるMy路線1件と、運行情報・天候情報を配信するかどうか。
 */
public class MyRailSettingItem implements Serializable {

    private final String iconName;
    private final String railId;
    private final String railName;
    private final boolean railInformation;
    private final boolean weather;

    public MyRailSettingItem(String iconName, String railId, String railName, boolean railInformation, boolean weather) {
        this.iconName = iconName;
        this.railId = railId;
        this.railName = railName;
        // Set when railway operation information should be delivered for this rail; the parser
        // uses false when the key is absent.
        this.railInformation = railInformation;
        // Set when weather information should be delivered for this rail.
        this.weather = weather;
    }

    public String getIconName() {
        return iconName;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    public boolean isRailInformation() {
        return railInformation;
    }

    public boolean isWeather() {
        return weather;
    }
}

/*
 * Mutable holder for the delivery detail settings, where each value stays null until a setter
 * runs; SettingParser fills it, and MyRailSettingAccessor maps a null or unknown value to the
 * default radio button.
 */
package com.sysazo.ui.fragment.contents.myrail.setting.data;

import java.io.Serializable;

/**
 * 配信の詳細設定: 時間帯("7_22", "7_last", "first_22", "first_last")、曜日("weekday", "everyday")、
 * 天候情報のレベル("warnings", "advisories", "all")。
 */
public class MyRailSettingCallback implements Serializable {

    private String time;
    private String day;
    private String weatherLevel;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeatherLevel() {
        return weatherLevel;
    }

    public void setWeatherLevel(String weatherLevel) {
        this.weatherLevel = weatherLevel;
    }
}

/*
 * Maps the delivery detail settings to and from the detail dialog's radio button ids through three
 * pairs of parallel arrays. A lookup by value falls back to index 0 when nothing matches, and a
 * lookup by id keeps the current value when nothing matches.
 */
package com.sysazo.ui.fragment.contents.myrail.setting.model;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingCallback;

/**
 * 配信の詳細設定の値と、詳細設定ダイアログのラジオボタンIDとを相互に変換する。
 * 値が無い場合は既定のボタン(7:00-22:00、毎日、警報)になる。
 */
public final class MyRailSettingAccessor {

    /**
     * Each *_VALUES array must stay index-aligned with its *_IDS array, and index 0 of each pair
     * is the default.
     */
    private static final String[] TIME_VALUES = {"7_22", "7_last", "first_22", "first_last"};
    private static final int[] TIME_IDS = {R.id.messaging_time_7_22_radiobutton, R.id.messaging_time_7_last_radiobutton,
            R.id.messaging_time_first_22_radiobutton, R.id.messaging_time_first_last_radiobutton};

    private static final String[] DAY_VALUES = {"everyday", "weekday"};
    private static final int[] DAY_IDS = {R.id.messaging_day_everyday_radiobutton, R.id.messaging_day_weekday_radiobutton};

    private static final String[] WEATHER_VALUES = {"warnings", "advisories", "all"};
    private static final int[] WEATHER_IDS = {R.id.weather_level_warnings_radiobutton, R.id.weather_level_advisories_radiobutton,
            R.id.weather_level_all_radiobutton};

    private MyRailSettingAccessor() {
    }

    /**
     * A null setting or null time gives the default button, as toId receives null.
     */
    public static int getTimeButtonId(MyRailSettingCallback setting) {
        return toId(setting != null ? setting.getTime() : null, TIME_VALUES, TIME_IDS);
    }

    /**
     * The setting must not be null, because its current time is read.
     */
    public static void setTimeButtonId(MyRailSettingCallback setting, int buttonId) {
        setting.setTime(toValue(buttonId, TIME_VALUES, TIME_IDS, setting.getTime()));
    }

    public static int getDayButtonId(MyRailSettingCallback setting) {
        // For example "weekday" matches index 1 and gives the weekday button, while "holiday"
        // gives the everyday button.
        return toId(setting != null ? setting.getDay() : null, DAY_VALUES, DAY_IDS);
    }

    public static void setDayButtonId(MyRailSettingCallback setting, int buttonId) {
        setting.setDay(toValue(buttonId, DAY_VALUES, DAY_IDS, setting.getDay()));
    }

    public static int getWeatherButtonId(MyRailSettingCallback setting) {
        return toId(setting != null ? setting.getWeatherLevel() : null, WEATHER_VALUES, WEATHER_IDS);
    }

    public static void setWeatherButtonId(MyRailSettingCallback setting, int buttonId) {
        setting.setWeatherLevel(toValue(buttonId, WEATHER_VALUES, WEATHER_IDS, setting.getWeatherLevel()));
    }

    /**
     * values[i].equals(value) is safe with a null value, which simply matches nothing and returns
     * ids[0].
     */
    private static int toId(String value, String[] values, int[] ids) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return ids[i];
            }
        }
        return ids[0];
    }

    /**
     * 不明なボタンIDでは今の値を変えない。
     */
    private static String toValue(int buttonId, String[] values, int[] ids, String current) {
        // For example the advisories button id matches index 1 and yields "advisories".
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == buttonId) {
                return values[i];
            }
        }
        return current;
    }
}

/*
 * Saves the start and goal stations of the last transfer search. Every field, including node ids
 * and coordinates, is written as a string into one preference file through a single private save
 * helper. Only the two station names have getters, and each falls back to null when nothing was
 * saved.
 */
package com.sysazo.prefs;

import android.content.Context;

import com.sysazo.util.PreferenceHelper;

/**
 * 直近の乗換検索の出発・到着駅(名前, ノードID, 緯度経度)の保存.
 */
public final class StationStore {

    private static final String FILE = "pref_station";
    private static final String KEY_START_NAME = "start_station_name";
    private static final String KEY_GOAL_NAME = "goal_station_name";
    private static final String KEY_START_NODE_ID = "start_node_id";
    private static final String KEY_GOAL_NODE_ID = "goal_node_id";
    private static final String KEY_START_LATITUDE = "start_latitude";
    private static final String KEY_START_LONGITUDE = "start_longitude";
    private static final String KEY_GOAL_LATITUDE = "goal_latitude";
    private static final String KEY_GOAL_LONGITUDE = "goal_longitude";

    private StationStore() {
    }

    /**
     * Every setter goes through here, so all values share the file and the String type. Callers
     * therefore pass coordinates already as text.
     */
    private static void save(Context context, String key, String value) {
        PreferenceHelper.putString(context, FILE, key, value);
    }

    public static void saveStartStationName(Context context, String value) {
        save(context, KEY_START_NAME, value);
    }

    public static void saveGoalStationName(Context context, String value) {
        save(context, KEY_GOAL_NAME, value);
    }

    public static void saveStartNodeId(Context context, String value) {
        save(context, KEY_START_NODE_ID, value);
    }

    public static void saveGoalNodeId(Context context, String value) {
        save(context, KEY_GOAL_NODE_ID, value);
    }

    public static void saveStartLatitude(Context context, String value) {
        save(context, KEY_START_LATITUDE, value);
    }

    public static void saveStartLongitude(Context context, String value) {
        save(context, KEY_START_LONGITUDE, value);
    }

    public static void saveGoalLatitude(Context context, String value) {
        save(context, KEY_GOAL_LATITUDE, value);
    }

    public static void saveGoalLongitude(Context context, String value) {
        save(context, KEY_GOAL_LONGITUDE, value);
    }

    /**
     * @return 保存された出発駅名, 無ければnull
     */
    public static String getStartStationName(Context context) {
        // Returns null when no start station name was ever saved.
        return PreferenceHelper.getString(context, FILE, KEY_START_NAME, null);
    }

    /**
     * @return 保存された到着駅名, 無ければnull
     */
    public static String getGoalStationName(Context context) {
        // Returns null when no goal station name was ever saved.
        return PreferenceHelper.getString(context, FILE, KEY_GOAL_NAME, null);
    }
}

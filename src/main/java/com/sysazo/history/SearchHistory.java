/*
 * Reads the start and goal node ids of the most recent transfer search from a shared preference
 * file through PreferenceHelper, giving null when none is stored.
 */
package com.sysazo.history;

import android.content.Context;

import com.sysazo.util.PreferenceHelper;

/**
 * 直近の乗換検索の出発・到着駅. 検索時に StationStore が保存した値を読む.
 */
public final class SearchHistory {

    /** StationStore の保存先と同じ */
    private static final String FILE = "pref_station";

    private static final String KEY_START_NODE_ID = "start_node_id";

    private static final String KEY_GOAL_NODE_ID = "goal_node_id";

    private SearchHistory() {
    }

    /**
     * The null default makes a missing key come back as null rather than an empty string.
     */
    public static String getLastStartNodeId(Context context) {
        return PreferenceHelper.getString(context, FILE, KEY_START_NODE_ID, null);
    }

    public static String getLastGoalNodeId(Context context) {
        return PreferenceHelper.getString(context, FILE, KEY_GOAL_NODE_ID, null);
    }
}

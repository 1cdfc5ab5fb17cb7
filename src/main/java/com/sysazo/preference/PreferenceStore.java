/*
 * Saves the rail map view state in its own preference file, separate from app state. The map id
 * and center coordinates go through PreferenceHelper as ints, while rotation and zoom are written
 * directly as floats. Only the map id has a getter here.
 */
package com.sysazo.preference;

import android.content.Context;

import com.sysazo.util.PreferenceHelper;

/**
 * 路線図の表示状態(地図ID, 中心, 回転, 拡大率)の保存.<br>
 * Kept in "railmap_config" with the other rail map settings.
 */
public final class PreferenceStore {

    private static final String FILE = "railmap_config";
    private static final String KEY_MAP_ID = "pref_key_selected_map_id";
    private static final String KEY_CENTER_X = "pref_key_center_x";
    private static final String KEY_CENTER_Y = "pref_key_center_y";
    private static final String KEY_ROTATION = "pref_key_rotation";
    private static final String KEY_ZOOM = "pref_key_zoom";

    private PreferenceStore() {
    }

    /**
     * @return 選択中の地図ID, 未選択なら0
     */
    public static int getSelectedMapId(Context context) {
        // Returns 0 when no map id has been saved.
        return PreferenceHelper.getInt(context, FILE, KEY_MAP_ID, 0);
    }

    public static void setMapId(Context context, int mapId) {
        PreferenceHelper.putInt(context, FILE, KEY_MAP_ID, mapId);
    }

    public static void setCenterX(Context context, int x) {
        PreferenceHelper.putInt(context, FILE, KEY_CENTER_X, x);
    }

    public static void setCenterY(Context context, int y) {
        PreferenceHelper.putInt(context, FILE, KEY_CENTER_Y, y);
    }

    public static void setRotation(Context context, double rotation) {
        // The double is narrowed to float before it is stored, so any precision beyond float is
        // lost. apply() queues the write rather than blocking the caller.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putFloat(KEY_ROTATION, (float) rotation).apply();
    }

    public static void setZoom(Context context, double zoom) {
        // Narrows to float in the same way as setRotation.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putFloat(KEY_ZOOM, (float) zoom).apply();
    }
}

/*
 * Persists spots and notification history as Gson JSON in the private pref_geofence preferences.
 * Spots live in one map keyed by id in insertion order. Every read parses the whole map again, and
 * save reads, updates and rewrites it, so each call returns new objects, and changes made to a
 * returned spot are stored only when it is saved again. History is read and written as one whole
 * list.
 */
package com.sysazo.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ジオフェンスのスポットと通知履歴を保存する.
 */
public class GeofenceStore {

    private static final String PREF_NAME = "pref_geofence";
    private static final String KEY_SPOTS = "geofence_spots";
    private static final String KEY_HISTORY = "geofence_history";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public GeofenceStore(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private Map<String, GeofenceSpot> loadSpots() {
        final String json = preferences.getString(KEY_SPOTS, null);
        // No saved value gives an empty map, as does JSON that parses to null.
        if (json == null) {
            return new LinkedHashMap<>();
        }
        final Map<String, GeofenceSpot> spots = gson.fromJson(json,
                new TypeToken<LinkedHashMap<String, GeofenceSpot>>() { }.getType());
        return spots == null ? new LinkedHashMap<String, GeofenceSpot>() : spots;
    }

    /**
     * スポットを保存する. 同じIDのスポットは置き換える.
     */
    public void save(GeofenceSpot spot) {
        final Map<String, GeofenceSpot> spots = loadSpots();
        // Replacing an existing id keeps its original position in the LinkedHashMap, so list order
        // stays the order spots were first saved.
        spots.put(spot.getId(), spot);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load sees the new map.
        preferences.edit().putString(KEY_SPOTS, gson.toJson(spots)).apply();
    }

    /**
     * @return IDのスポット、無ければnull
     */
    public GeofenceSpot getSpot(String id) {
        return loadSpots().get(id);
    }

    public List<GeofenceSpot> getSpotList() {
        return new ArrayList<>(loadSpots().values());
    }

    public Set<String> getSpotIdSet() {
        return new LinkedHashSet<>(loadSpots().keySet());
    }

    public List<GeofenceHistory> getHistoryList() {
        final String json = preferences.getString(KEY_HISTORY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        final List<GeofenceHistory> list = gson.fromJson(json,
                new TypeToken<ArrayList<GeofenceHistory>>() { }.getType());
        return list == null ? new ArrayList<GeofenceHistory>() : list;
    }

    public void saveHistoryList(List<GeofenceHistory> historyList) {
        preferences.edit().putString(KEY_HISTORY, gson.toJson(historyList)).apply();
    }

    /**
     * 通知履歴を消す. スポットの設定は残し、再登録に使えるようにする.
     */
    public void reset() {
        // Only history is removed; spots remain for getSpotList.
        preferences.edit().remove(KEY_HISTORY).apply();
    }
}

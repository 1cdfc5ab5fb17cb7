/*
 * Stores and looks up rail-map stations: each row ties a map ID to a node ID, a name, map
 * coordinates and a hit radius. The static helpers all go through the ContentResolver against the
 * station table URI, so they work from any Context and do not need a provider instance.
 * queryStations is the single read path, and its fixed ordering by map ID then _id fixes the order
 * of every list result. replaceStations writes a map's rows, which getNodeIdsForMap,
 * getStationsForNode and getStationAt then read back.
 */
package com.sysazo.provider.railmap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysazo.commons.database.DatabaseProvider;
import com.sysazo.ui.fragment.contents.railmap.RailMapDBHelper;
import com.sysazo.ui.fragment.contents.railmap.RailMapStation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 路線図DBプロバイダ.
 */
public class RailMapProvider extends DatabaseProvider {
    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.railmap";

    RailMapDBHelper dbHelper;

    public RailMapProvider() {
        super(PROVIDER_NAME, RailMapSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Built on first use once getContext() is set, then reused for every later call.
        if (dbHelper == null) {
            dbHelper = new RailMapDBHelper(getContext());
        }
        return dbHelper;
    }

    /**
     * GetコンテンツURIを返す.
     * @return 路線図DBのContentURI
     */
    public static Uri getContentUri() {
        return PROVIDER_NAME == null ? null : Uri.parse("content://" + PROVIDER_NAME);
    }

    /**
     * @return 駅テーブルのContentURI
     */
    public static Uri getStationUri() {
        // Appends the station table name to the base URI; every query, delete and insert in this
        // class goes through it.
        return Uri.withAppendedPath(getContentUri(), RailMapSchema.TABLE_STATION);
    }

    /**
     * @return 路線図に載っている駅のノードID(重複なし、登録順)
     */
    public static List<String> getNodeIdsForMap(Context context, int mapId) {
        // A LinkedHashSet drops repeated node IDs but keeps first-seen order. For example, rows
        // with nodes A, B, A give [A, B].
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        for (RailMapStation station : queryStations(context, RailMapSchema.COLUMN_MAP_ID + " = ?",
                new String[] {String.valueOf(mapId)})) {
            ids.add(station.getNodeId());
        }
        return new ArrayList<String>(ids);
    }

    /**
     * @return ノードの駅(路線図ごとに1つ、路線図ID順)
     */
    public static List<RailMapStation> getStationsForNode(Context context, String nodeId) {
        // A null node returns an empty list instead of binding null into the selection.
        if (nodeId == null) {
            return new ArrayList<RailMapStation>();
        }
        return queryStations(context, RailMapSchema.COLUMN_NODE_ID + " = ?", new String[] {nodeId});
    }

    /**
     * 路線図上の点(x, y)を円に含む駅のうち中心が最も近いもの.
     *
     * @return 駅、無ければnull
     */
    public static RailMapStation getStationAt(Context context, int mapId, int x, int y) {
        String xs = String.valueOf(x);
        String ys = String.valueOf(y);
        // SQL first keeps only stations whose bounding square contains the point (|x − cx| ≤ r and
        // |y − cy| ≤ r); the loop below then applies the exact circle test.
        List<RailMapStation> candidates = queryStations(context, RailMapSchema.COLUMN_MAP_ID + " = ? AND ABS("
                + RailMapSchema.COLUMN_X + " - ?) <= " + RailMapSchema.COLUMN_RADIUS + " AND ABS("
                + RailMapSchema.COLUMN_Y + " - ?) <= " + RailMapSchema.COLUMN_RADIUS,
                new String[] {String.valueOf(mapId), xs, ys});
        RailMapStation nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (RailMapStation station : candidates) {
            // Squares are computed in long, so large coordinate differences do not overflow int.
            long dx = station.getMapX() - x;
            long dy = station.getMapY() - y;
            long distance = dx * dx + dy * dy;
            long radius = station.getRadius();
            // Compares squared values, so no square root is needed. With a station at (100,100)
            // and r=10, the point (106,108) gives 36+64=100 ≤ 100, a hit, while (108,108) passes
            // the square filter but gives 128 > 100 and is rejected. The strict < keeps the first
            // station in query order on a tie.
            if (distance <= radius * radius && distance < nearestDistance) {
                nearest = station;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * 路線図の駅を入れ替える(路線図の読み込み時).
     *
     * @return 入れた件数
     */
    public static int replaceStations(Context context, int mapId, List<RailMapStation> stations) {
        // Removes all existing rows for this map first, so loading a map replaces its stations
        // instead of adding duplicates.
        context.getContentResolver().delete(getStationUri(), RailMapSchema.COLUMN_MAP_ID + " = ?",
                new String[] {String.valueOf(mapId)});
        ContentValues[] values = new ContentValues[stations.size()];
        for (int i = 0; i < stations.size(); i++) {
            RailMapStation station = stations.get(i);
            ContentValues value = new ContentValues();
            value.put(RailMapSchema.COLUMN_MAP_ID, mapId);
            value.put(RailMapSchema.COLUMN_NODE_ID, station.getNodeId());
            value.put(RailMapSchema.COLUMN_NAME, station.getName());
            value.put(RailMapSchema.COLUMN_X, station.getMapX());
            value.put(RailMapSchema.COLUMN_Y, station.getMapY());
            value.put(RailMapSchema.COLUMN_RADIUS, station.getRadius());
            values[i] = value;
        }
        // An empty list skips bulkInsert and returns 0, which leaves the map with no stations
        // after the delete above.
        return values.length == 0 ? 0 : context.getContentResolver().bulkInsert(getStationUri(), values);
    }

    private static List<RailMapStation> queryStations(Context context, String selection, String[] args) {
        List<RailMapStation> list = new ArrayList<RailMapStation>();
        // Sorting by map ID then _id gives results in map order and, within a map, in insertion
        // order.
        Cursor cursor = context.getContentResolver().query(getStationUri(), null, selection, args,
                RailMapSchema.COLUMN_MAP_ID + ", _id");
        // A null cursor from the resolver is treated as no rows.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
                // return a column, instead of reading index −1.
                list.add(new RailMapStation(
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailMapSchema.COLUMN_MAP_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailMapSchema.COLUMN_NODE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailMapSchema.COLUMN_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailMapSchema.COLUMN_X)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailMapSchema.COLUMN_Y)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailMapSchema.COLUMN_RADIUS))));
            }
        } finally {
            // Closed in finally so the cursor is released even when a row fails to convert.
            cursor.close();
        }
        return list;
    }
}

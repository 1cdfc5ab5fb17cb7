/*
 * Reads stations from the local station database through the content resolver, addressing each
 * table under LocalStationDBProvider's content URI. Lookups by node ID and the nearby search both
 * go through queryStations, which maps each row to a NodeData, ordered by node_id. The nearby
 * search narrows rows with a latitude/longitude box in milliseconds of arc. It then measures each
 * candidate exactly, sorts by distance and keeps the closest ones. getStoredVersion reads the
 * version row and falls back to "0".
 */
package com.sysazo.provider.localstation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sysazo.location.LocationUtil;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 駅ローカルマスタDB(LocalStationDBProvider)の読み出し.
 */
public final class LocalStationProvider {

    /** 近くの駅を探す半径(m). */
    public static final int NEARBY_RADIUS_M = 3000;

    /** 近くの駅の最大件数. */
    public static final int NEARBY_LIMIT = 10;

    /** 緯度1度あたりのm. */
    private static final double METERS_PER_DEGREE = 111320.0;

    private LocalStationProvider() {
    }

    private static Uri tableUri(String table) {
        return Uri.withAppendedPath(LocalStationDBProvider.getContentUri(), table);
    }

    /**
     * @return ノードIDの駅、無ければnull
     */
    public static NodeData getStation(Context context, String nodeId) {
        if (nodeId == null) {
            return null;
        }
        // node_id is the primary key, so at most one row matches; an unknown ID gives an empty
        // list and therefore null.
        ArrayList<NodeData> list = queryStations(context, LocalStationSchema.COLUMN_NODE_ID + " = ?", new String[] {nodeId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 地点から {@link #NEARBY_RADIUS_M} 以内の駅を近い順に最大 {@link #NEARBY_LIMIT} 件.
     *
     * @param latitudeMillisec  緯度(ミリ秒)
     * @param longitudeMillisec 経度(ミリ秒)
     */
    public static ArrayList<NearbyNodeData> findNearby(Context context, int latitudeMillisec, int longitudeMillisec) {
        // Converts milliseconds of arc to degrees (3600 s × 1000 ms per degree), e.g. 126000000 →
        // 35.0.
        final double latDegrees = latitudeMillisec / 3600000.0;
        // Half-height of the search box in ms: 3000 / 111320 × 3600000 ≈ 97017.6, rounded to
        // 97018.
        final long latRange = Math.round(NEARBY_RADIUS_M / METERS_PER_DEGREE * 3600000.0);
        // A degree of longitude shrinks with cos(latitude), and the 0.01 floor keeps the divisor
        // from reaching zero near the poles. At 35°, cos ≈ 0.819, so lonRange ≈ 118437 ms.
        final double cos = Math.max(0.01, Math.cos(Math.toRadians(latDegrees)));
        final long lonRange = Math.round(NEARBY_RADIUS_M / (METERS_PER_DEGREE * cos) * 3600000.0);
        // The box is only an SQL prefilter, and its corners lie farther out than the radius, so
        // each row is measured again below.
        ArrayList<NodeData> candidates = queryStations(context,
                LocalStationSchema.COLUMN_LATITUDE_MS + " BETWEEN ? AND ? AND "
                        + LocalStationSchema.COLUMN_LONGITUDE_MS + " BETWEEN ? AND ?",
                new String[] {
                        String.valueOf(latitudeMillisec - latRange), String.valueOf(latitudeMillisec + latRange),
                        String.valueOf(longitudeMillisec - lonRange), String.valueOf(longitudeMillisec + lonRange)});
        ArrayList<NearbyNodeData> nearby = new ArrayList<NearbyNodeData>();
        for (NodeData node : candidates) {
            // Rows without coordinates can't be measured and are skipped; non-null values must be
            // integer strings or parseInt throws.
            if (node.getLatitudeMillisec() == null || node.getLongitudeMillisec() == null) {
                continue;
            }
            // NodeData keeps coordinates as strings, so they are parsed back to ms before
            // LocationUtil.distance, and the result is compared with NEARBY_RADIUS_M.
            int distance = LocationUtil.distance(latitudeMillisec, longitudeMillisec,
                    Integer.parseInt(node.getLatitudeMillisec()), Integer.parseInt(node.getLongitudeMillisec()));
            if (distance <= NEARBY_RADIUS_M) {
                NearbyNodeData data = new NearbyNodeData();
                data.setName(node.getName());
                data.setNodeId(node.getNodeId());
                data.setKana(node.getKana());
                data.setLatitudeMillisec(node.getLatitudeMillisec());
                data.setLongitudeMillisec(node.getLongitudeMillisec());
                data.setDistance(distance);
                nearby.add(data);
            }
        }
        // Sorts ascending by distance; Collections.sort is stable, so equal distances keep the
        // node_id order of the query.
        Collections.sort(nearby, new Comparator<NearbyNodeData>() {
            @Override
            public int compare(NearbyNodeData lhs, NearbyNodeData rhs) {
                return lhs.getDistance() - rhs.getDistance();
            }
        });
        // Drops the farthest entries until at most NEARBY_LIMIT remain.
        while (nearby.size() > NEARBY_LIMIT) {
            nearby.remove(nearby.size() - 1);
        }
        return nearby;
    }

    /**
     * @return 端末にあるDBの版、無ければ"0"
     */
    public static String getStoredVersion(Context context) {
        Cursor cursor = context.getContentResolver().query(tableUri(LocalStationSchema.TABLE_DB_VERSION),
                new String[] {LocalStationSchema.COLUMN_VERSION}, null, null, null);
        // No cursor, no row and a null value all give "0"; a stored value is returned with
        // surrounding whitespace trimmed.
        if (cursor == null) {
            return "0";
        }
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0).trim();
            }
            return "0";
        } finally {
            cursor.close();
        }
    }

    private static ArrayList<NodeData> queryStations(Context context, String selection, String[] args) {
        ArrayList<NodeData> list = new ArrayList<NodeData>();
        // A null projection reads every column, and rows come back ordered by node_id;
        // getColumnIndexOrThrow throws if a named column is missing.
        Cursor cursor = context.getContentResolver().query(tableUri(LocalStationSchema.TABLE_STATION), null,
                selection, args, LocalStationSchema.COLUMN_NODE_ID);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // The NodeData constructor takes longitude before latitude, so this argument order
                // must stay as is.
                list.add(new NodeData(
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_NODE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_LONGITUDE_MS)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_LATITUDE_MS)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_KANA))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

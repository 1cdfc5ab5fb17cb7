/*
 * Reads and writes the railinfo table through the content resolver, addressed under
 * RailInfoDBProvider's content URI. Rows are grouped by map ID. replaceRailLinks clears a map's
 * rows with deleteRailLinks and then bulk-inserts the new ones. getRailLinks reads back one link
 * and direction of a map, in seq order, as RailInfoLink objects.
 */
package com.sysazo.provider.railinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoLink;

import java.util.ArrayList;
import java.util.List;

/**
 * 運行情報DB(RailInfoDBProvider)の読み書き.
 */
public final class RailInfoProvider {

    private RailInfoProvider() {
    }

    private static Uri tableUri() {
        return Uri.withAppendedPath(RailInfoDBProvider.getContentUri(), RailInfoSchema.TABLE_RAILINFO);
    }

    /**
     * @return 路線図のリンク(link_id, direction)の区間(seq順)
     */
    public static ArrayList<RailInfoLink> getRailLinks(Context context, int mapId, String linkId, String direction) {
        ArrayList<RailInfoLink> links = new ArrayList<RailInfoLink>();
        // A null link ID or direction can match no row, so an empty list is returned without
        // querying.
        if (linkId == null || direction == null) {
            return links;
        }
        // Filters on map_id, link_id and direction with bound arguments, passing the map ID as its
        // decimal text, and sorts by seq.
        Cursor cursor = context.getContentResolver().query(tableUri(), null,
                RailInfoSchema.COLUMN_MAP_ID + " = ? AND " + RailInfoSchema.COLUMN_LINK_ID + " = ? AND "
                        + RailInfoSchema.COLUMN_DIRECTION + " = ?",
                new String[] {String.valueOf(mapId), linkId, direction}, RailInfoSchema.COLUMN_SEQ);
        // A null cursor is treated as no rows.
        if (cursor == null) {
            return links;
        }
        try {
            while (cursor.moveToNext()) {
                // Argument order follows the RailInfoLink constructor: link ID, direction, seq,
                // from and to node IDs, from name, line name, path.
                links.add(new RailInfoLink(
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_LINK_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_DIRECTION)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_SEQ)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_FROM_NODE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_TO_NODE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_FROM_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_LINE_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoSchema.COLUMN_PATH))));
            }
        } finally {
            cursor.close();
        }
        return links;
    }

    /**
     * 路線図の区間を入れ替える(路線図の読み込み時).
     */
    public static void replaceRailLinks(Context context, int mapId, List<RailInfoLink> links) {
        // Deletion runs first, whatever the list holds, so an empty list leaves the map with no
        // rows; the delete and the insert are separate resolver calls. For example, mapId 3 with
        // two links removes every map_id 3 row and then inserts two.
        deleteRailLinks(context, mapId);
        if (links.isEmpty()) {
            return;
        }
        // Builds one ContentValues per link, in list order, each stamped with mapId; _id is left
        // for SQLite to assign.
        ContentValues[] values = new ContentValues[links.size()];
        for (int i = 0; i < links.size(); i++) {
            RailInfoLink link = links.get(i);
            ContentValues value = new ContentValues();
            value.put(RailInfoSchema.COLUMN_MAP_ID, mapId);
            value.put(RailInfoSchema.COLUMN_LINK_ID, link.getLinkId());
            value.put(RailInfoSchema.COLUMN_DIRECTION, link.getDirection());
            value.put(RailInfoSchema.COLUMN_SEQ, link.getSeq());
            value.put(RailInfoSchema.COLUMN_FROM_NODE_ID, link.getFromNodeId());
            value.put(RailInfoSchema.COLUMN_TO_NODE_ID, link.getToNodeId());
            value.put(RailInfoSchema.COLUMN_FROM_NAME, link.getFromName());
            value.put(RailInfoSchema.COLUMN_LINE_NAME, link.getLineName());
            value.put(RailInfoSchema.COLUMN_PATH, link.getPath());
            values[i] = value;
        }
        context.getContentResolver().bulkInsert(tableUri(), values);
    }

    public static void deleteRailLinks(Context context, int mapId) {
        context.getContentResolver().delete(tableUri(), RailInfoSchema.COLUMN_MAP_ID + " = ?",
                new String[] {String.valueOf(mapId)});
    }
}

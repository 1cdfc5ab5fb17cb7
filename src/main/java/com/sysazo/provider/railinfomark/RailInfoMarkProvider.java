/*
 * Reads and writes per-section mark positions in the railinfo_mark table through the content
 * resolver. replaceMarks removes a map's rows and bulk-inserts the new list. getMarks returns one
 * map's rows for a link and direction, ordered by seq, as RailInfoItem objects with x and y read
 * as ints.
 */
package com.sysazo.provider.railinfomark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 運行情報マークDB(RailInfoMarkDBProvider)の読み書き.
 */
public final class RailInfoMarkProvider {

    private RailInfoMarkProvider() {
    }

    private static Uri tableUri() {
        return Uri.withAppendedPath(RailInfoMarkDBProvider.getContentUri(), RailInfoMarkSchema.TABLE_RAILINFO_MARK);
    }

    /**
     * @return 路線図のリンク(link_id, direction)の区間ごとのマーク位置(seq順)
     */
    public static List<RailInfoItem> getMarks(Context context, int mapId, String linkId, String direction) {
        List<RailInfoItem> marks = new ArrayList<RailInfoItem>();
        // A null link ID or direction returns an empty list without a query.
        if (linkId == null || direction == null) {
            return marks;
        }
        // Binds the map ID as decimal text next to link_id and direction; seq orders the result.
        Cursor cursor = context.getContentResolver().query(tableUri(), null,
                RailInfoMarkSchema.COLUMN_MAP_ID + " = ? AND " + RailInfoMarkSchema.COLUMN_LINK_ID + " = ? AND "
                        + RailInfoMarkSchema.COLUMN_DIRECTION + " = ?",
                new String[] {String.valueOf(mapId), linkId, direction}, RailInfoMarkSchema.COLUMN_SEQ);
        // No cursor counts as no marks.
        if (cursor == null) {
            return marks;
        }
        try {
            while (cursor.moveToNext()) {
                // Argument order follows the RailInfoItem constructor: link ID, direction, seq,
                // from and to node IDs, then x and y.
                marks.add(new RailInfoItem(
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_LINK_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_DIRECTION)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_SEQ)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_FROM_NODE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_TO_NODE_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_X)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(RailInfoMarkSchema.COLUMN_Y))));
            }
        } finally {
            cursor.close();
        }
        return marks;
    }

    /**
     * 路線図のマーク位置を入れ替える(路線図の読み込み時).
     */
    public static void replaceMarks(Context context, int mapId, List<RailInfoItem> marks) {
        // Runs first even for an empty list, which then just clears the map; the delete and the
        // insert are two separate resolver calls. For example, mapId 5 with three marks deletes
        // every map_id 5 row and inserts three.
        deleteMarks(context, mapId);
        if (marks.isEmpty()) {
            return;
        }
        // Each mark becomes one row, in list order, stamped with mapId; _id is assigned by SQLite.
        ContentValues[] values = new ContentValues[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            RailInfoItem mark = marks.get(i);
            ContentValues value = new ContentValues();
            value.put(RailInfoMarkSchema.COLUMN_MAP_ID, mapId);
            value.put(RailInfoMarkSchema.COLUMN_LINK_ID, mark.getLinkId());
            value.put(RailInfoMarkSchema.COLUMN_DIRECTION, mark.getDirection());
            value.put(RailInfoMarkSchema.COLUMN_SEQ, mark.getSeq());
            value.put(RailInfoMarkSchema.COLUMN_FROM_NODE_ID, mark.getFromNodeId());
            value.put(RailInfoMarkSchema.COLUMN_TO_NODE_ID, mark.getToNodeId());
            value.put(RailInfoMarkSchema.COLUMN_X, mark.getX());
            value.put(RailInfoMarkSchema.COLUMN_Y, mark.getY());
            values[i] = value;
        }
        context.getContentResolver().bulkInsert(tableUri(), values);
    }

    /**
     * Deletes every row of the map, binding mapId as its decimal text.
     */
    public static void deleteMarks(Context context, int mapId) {
        context.getContentResolver().delete(tableUri(), RailInfoMarkSchema.COLUMN_MAP_ID + " = ?",
                new String[] {String.valueOf(mapId)});
    }
}

/*
 * Defines the railinfo table: the column names used by RailInfoProvider, the CREATE statement run
 * by RailInfoDBHelper, and getSchema, which lists the table as a single TableInfo.
 */
package com.sysazo.provider.railinfo;

import com.sysazo.commons.database.TableInfo;

import java.util.ArrayList;

/**
 * 運行情報DBのテーブル定義.<br>
 * railinfo: 路線図ごとのリンク(link_id, direction)を区間(seq順)に分けたもの. 区間は
 * from_node_id→to_node_id、区間の始点の駅名 from_name、路線名 line_name、路線図上の線
 * path(SVGのパスデータ、路線図画像のピクセル座標).
 */
public final class RailInfoSchema {

    public static final String TABLE_RAILINFO = "railinfo";

    /**
     * map_id groups rows per rail map; link_id plus direction picks a link within it, and seq
     * orders its sections.
     */
    public static final String COLUMN_MAP_ID = "map_id";
    public static final String COLUMN_LINK_ID = "link_id";
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_FROM_NODE_ID = "from_node_id";
    public static final String COLUMN_TO_NODE_ID = "to_node_id";
    public static final String COLUMN_FROM_NAME = "from_name";
    public static final String COLUMN_LINE_NAME = "line_name";
    public static final String COLUMN_PATH = "path";

    /**
     * _id is an autoincrement key. map_id, link_id, direction, seq and both node IDs are NOT NULL,
     * so inserting a link without them fails, while from_name, line_name and path may be null.
     */
    public static final String CREATE_RAILINFO = "CREATE TABLE " + TABLE_RAILINFO + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MAP_ID + " INTEGER NOT NULL, "
            + COLUMN_LINK_ID + " TEXT NOT NULL, "
            + COLUMN_DIRECTION + " TEXT NOT NULL, "
            + COLUMN_SEQ + " INTEGER NOT NULL, "
            + COLUMN_FROM_NODE_ID + " TEXT NOT NULL, "
            + COLUMN_TO_NODE_ID + " TEXT NOT NULL, "
            + COLUMN_FROM_NAME + " TEXT, "
            + COLUMN_LINE_NAME + " TEXT, "
            + COLUMN_PATH + " TEXT)";

    private RailInfoSchema() {
    }

    public static ArrayList<TableInfo> getSchema() {
        ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        tables.add(new TableInfo(TABLE_RAILINFO));
        return tables;
    }
}

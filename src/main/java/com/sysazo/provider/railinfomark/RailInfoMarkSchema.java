/*
 * Defines the railinfo_mark table for RailInfoMarkDBHelper and RailInfoMarkProvider: its column
 * names, its CREATE statement and a getSchema list holding the one table.
 */
package com.sysazo.provider.railinfomark;

import com.sysazo.commons.database.TableInfo;

import java.util.ArrayList;

/**
 * 運行情報マークDBのテーブル定義.<br>
 * railinfo_mark: 路線図ごとのリンク(link_id, direction)の区間(seq順)ごとのマーク位置
 * (x, y: 路線図画像のピクセル、0はマーク無し).
 */
public final class RailInfoMarkSchema {

    public static final String TABLE_RAILINFO_MARK = "railinfo_mark";

    public static final String COLUMN_MAP_ID = "map_id";
    public static final String COLUMN_LINK_ID = "link_id";
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_FROM_NODE_ID = "from_node_id";
    public static final String COLUMN_TO_NODE_ID = "to_node_id";
    public static final String COLUMN_X = "x";
    public static final String COLUMN_Y = "y";

    /**
     * Every column except the autoincrement _id is NOT NULL, so a mark with a null link ID,
     * direction or node ID fails to insert; x and y are stored as integers.
     */
    public static final String CREATE_RAILINFO_MARK = "CREATE TABLE " + TABLE_RAILINFO_MARK + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MAP_ID + " INTEGER NOT NULL, "
            + COLUMN_LINK_ID + " TEXT NOT NULL, "
            + COLUMN_DIRECTION + " TEXT NOT NULL, "
            + COLUMN_SEQ + " INTEGER NOT NULL, "
            + COLUMN_FROM_NODE_ID + " TEXT NOT NULL, "
            + COLUMN_TO_NODE_ID + " TEXT NOT NULL, "
            + COLUMN_X + " INTEGER NOT NULL, "
            + COLUMN_Y + " INTEGER NOT NULL)";

    private RailInfoMarkSchema() {
    }

    /**
     * Returns a fresh list with a single TableInfo for railinfo_mark.
     */
    public static ArrayList<TableInfo> getSchema() {
        ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        tables.add(new TableInfo(TABLE_RAILINFO_MARK));
        return tables;
    }
}

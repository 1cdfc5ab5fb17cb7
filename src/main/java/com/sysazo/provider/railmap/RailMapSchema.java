/*
 * Names the station table of the rail map database and its columns, holds its CREATE statement,
 * and lists it as the single TableInfo from getSchema.
 */
package com.sysazo.provider.railmap;

import com.sysazo.commons.database.TableInfo;

import java.util.ArrayList;

/**
 * 路線図DBのテーブル定義.<br>
 * station: 路線図上の駅の円(map_id, node_id, name, x, y, radius). 座標は路線図画像のピクセル.
 */
public final class RailMapSchema {

    public static final String TABLE_STATION = "station";

    public static final String COLUMN_MAP_ID = "map_id";
    public static final String COLUMN_NODE_ID = "node_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_X = "x";
    public static final String COLUMN_Y = "y";
    public static final String COLUMN_RADIUS = "radius";

    /**
     * _id is an autoincrement key. map_id, x, y and radius are NOT NULL integers, node_id is NOT
     * NULL text, and name may be null.
     */
    public static final String CREATE_STATION = "CREATE TABLE " + TABLE_STATION + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MAP_ID + " INTEGER NOT NULL, "
            + COLUMN_NODE_ID + " TEXT NOT NULL, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_X + " INTEGER NOT NULL, "
            + COLUMN_Y + " INTEGER NOT NULL, "
            + COLUMN_RADIUS + " INTEGER NOT NULL)";

    private RailMapSchema() {
    }

    /**
     * Builds a new list on each call.
     */
    public static ArrayList<TableInfo> getSchema() {
        ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        tables.add(new TableInfo(TABLE_STATION));
        return tables;
    }
}

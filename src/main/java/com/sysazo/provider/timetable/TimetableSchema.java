/*
 * Names the timetable history table and its columns, holds the CREATE statement run by
 * TimetableDBHelper, and lists the table for TimetableDBProvider's constructor.
 */
package com.sysazo.provider.timetable;

import com.sysazo.commons.database.TableInfo;

import java.util.ArrayList;

/**
 * 時刻表の検索履歴のテーブル定義.
 */
public final class TimetableSchema {

    public static final String TABLE_HISTORY = "timetable_history";

    public static final String COLUMN_NODE_ID = "node_id";
    public static final String COLUMN_STATION_NAME = "station_name";
    public static final String COLUMN_RAIL_ID = "rail_id";
    public static final String COLUMN_RAIL_NAME = "rail_name";
    public static final String COLUMN_UPDOWN = "updown";
    public static final String COLUMN_DESTINATION = "destination";
    public static final String COLUMN_UPDATED = "updated";

    /**
     * Only updated is NOT NULL, so the station, rail and direction fields may be null; the
     * autoincrement _id orders rows saved in the same millisecond.
     */
    public static final String CREATE_HISTORY = "CREATE TABLE " + TABLE_HISTORY + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NODE_ID + " TEXT, "
            + COLUMN_STATION_NAME + " TEXT, "
            + COLUMN_RAIL_ID + " TEXT, "
            + COLUMN_RAIL_NAME + " TEXT, "
            + COLUMN_UPDOWN + " TEXT, "
            + COLUMN_DESTINATION + " TEXT, "
            + COLUMN_UPDATED + " INTEGER NOT NULL)";

    private TimetableSchema() {
    }

    /**
     * Returns a new one-element list on each call.
     */
    public static ArrayList<TableInfo> getSchema() {
        ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        tables.add(new TableInfo(TABLE_HISTORY));
        return tables;
    }
}
